package com.norravia.sdkcall.tools.utils;

import com.norravia.sdkcall.App;

/**
 * The SDK's second preferences file ("norravia_sp"): the push token and push records, the Play
 * Games pair and the last purchase's extra data. Strings only; a missing key reads "".
 */
public class SPUtils {

    private static SPUtils instance;

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return (String) helper().getSharedPreference(key, def);
    }

    public void put(String key, String value) {
        helper().put(key, value);
    }

    private SharedPreferencesHelper helper() {
        return new SharedPreferencesHelper(App.getContext(), "norravia_sp");
    }
}
