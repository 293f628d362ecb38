package com.norravia.sdkcall.tools.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.norravia.sdkcall.App;

import java.util.Locale;

/**
 * Language and country of the device.
 */
public class DeviceUtils {

    /**
     * The app's language code, e.g. "ja", "ko", "en".
     */
    public static String getAppLanguage() {
        Context context = App.getContext();
        Locale locale = context == null ? Locale.getDefault()
                : context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * The SIM card's country code, e.g. "jp", "kr"; "" without a SIM.
     */
    public static String getSimCountryIso(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getSimCountryIso();
    }
}
