package com.norravia.sdkcall.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file. Values keep the type they were put with (String, Integer, Boolean, Long,
 * Float), and getSharedPreference returns the stored value whatever default is given, so a null
 * default still yields a stored String.
 */
public class SharedPreferencesHelper {

    private final SharedPreferences sp;

    public SharedPreferencesHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public Object getSharedPreference(String key, Object defaultValue) {
        Object value = sp.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void clear() {
        sp.edit().clear().apply();
    }

    /**
     * Drops the quick-login pair, so the next QuickLogin falls back to the device login.
     */
    public void clearLogin() {
        sp.edit().remove("login_token").remove("login_uid").apply();
    }
}
