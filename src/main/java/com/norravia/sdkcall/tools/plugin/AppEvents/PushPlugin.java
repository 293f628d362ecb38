package com.norravia.sdkcall.tools.plugin.AppEvents;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.base.CallBack;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.norravia.sdkcall.tools.entity.PushNotificationBeen;
import com.norravia.sdkcall.tools.net.HttpClient;
import com.norravia.sdkcall.tools.utils.GsonUtils;
import com.norravia.sdkcall.tools.utils.LogUtil;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.SPUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pushes the user opened. A push's data carries "notification_id" and "extra": they reach Unity as
 * OnPushMsgReceivedNotify (at once when the SDK is initialised, otherwise from SDKInit, which
 * replays push_extra), and the click is reported to the push service (push_notifications holds the
 * clicks not reported yet).
 */
public class PushPlugin {
    private static final int STATUS_CLICKED = 1;
    private static PushPlugin instance = null;

    private PushPlugin() {
    }

    public static PushPlugin getInstance() {
        if (instance == null) {
            instance = new PushPlugin();
        }
        return instance;
    }

    /**
     * Called with the extras of the intent that opened the game. A launch that does not come from a
     * push clears push_extra, so SDKInit replays only the push of this launch.
     */
    public void pushClick(Activity activity, Bundle extras) {
        String notificationId = extras == null ? null : extras.getString("notification_id");
        if (TextUtils.isEmpty(notificationId)) {
            SPUtils.getInstance().put("push_extra", "");
            return;
        }
        String extra = extras.getString("extra", "");
        Map<String, Object> pushExtra = new HashMap<>();
        pushExtra.put("notificationID", notificationId);
        pushExtra.put("extra", extra);
        SPUtils.getInstance().put("push_extra", GsonUtils.gsonToString(pushExtra));
        try {
            Map<String, Object> clicks = NorraViaUtils.getInstance().getGs().fromJson(SPUtils.getInstance().getString("push_notifications"), Map.class);
            if (clicks == null) {
                clicks = new LinkedHashMap<>();
            }
            Map<String, Object> click = new HashMap<>();
            click.put("notification_id", Integer.parseInt(notificationId));
            click.put("status", STATUS_CLICKED);
            clicks.put(String.valueOf(Integer.parseInt(notificationId)), click);
            SPUtils.getInstance().put("push_notifications", GsonUtils.gsonToString(clicks));
        } catch (Exception e) {
            LogUtil.e("push click:" + e.getMessage());
        }
        if (NorraVia.mSdkInitFlag) {
            Map<String, Object> pushResult = ToUnityResult.getInstance().pushResult();
            pushResult.put("NOTIFICATION_ID", notificationId);
            pushResult.put("EXTRA", extra);
            ToUnityResult.getInstance().setCallbackInfo(pushResult);
            onPushCallBack(GsonUtils.gsonToHashMaps(SPUtils.getInstance().getString("push_notifications")));
        }
    }

    /**
     * Reports each stored click to the push service; a click the service acknowledged leaves
     * push_notifications.
     */
    public void onPushCallBack(HashMap<Integer, PushNotificationBeen> list) {
        if (list == null) {
            return;
        }
        for (Integer notificationId : list.keySet()) {
            HttpClient.getInstance().pushCallBack(notificationId, STATUS_CLICKED, new CallBack<Integer>() {
                @Override
                public void onSuccess(Integer id) {
                    Map<String, Object> clicks = NorraViaUtils.getInstance().getGs().fromJson(SPUtils.getInstance().getString("push_notifications"), Map.class);
                    if (clicks != null && clicks.remove(String.valueOf(id)) != null) {
                        SPUtils.getInstance().put("push_notifications", GsonUtils.gsonToString(clicks));
                    }
                }
            });
        }
    }

    /**
     * The push service knows the gamer by the SDK access token and checks the body against its
     * SHA-256 digest.
     */
    public Map<String, Object> getHeaders(Map<String, Object> body) {
        Map<String, Object> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + NorraViaUtils.getInstance().getAccessToken());
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(GsonUtils.gsonToString(body).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            headers.put("X-Body-SHA256", hex.toString());
        } catch (Exception e) {
            LogUtil.e("push headers:" + e.getMessage());
        }
        return headers;
    }
}
