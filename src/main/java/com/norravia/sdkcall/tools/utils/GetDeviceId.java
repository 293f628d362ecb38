package com.norravia.sdkcall.tools.utils;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's id for the SDK: a UUID derived from the device's ANDROID_ID, or, where the device
 * has none, a random UUID kept for the life of the process. SDKInit stores the first one under
 * "DeviceUuidFactory".
 */
public class GetDeviceId {

    private static String randomId;

    public interface Callback {
        void onSuccess(String adId);
    }

    public static void getDeviceStringId(Activity activity, Callback callback) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id;
        if (!TextUtils.isEmpty(androidId)) {
            id = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        } else {
            if (randomId == null) {
                randomId = UUID.randomUUID().toString();
            }
            id = randomId;
        }
        callback.onSuccess(id);
    }
}
