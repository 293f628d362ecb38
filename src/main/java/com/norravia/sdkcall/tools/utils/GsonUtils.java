/*
 * Wraps one shared Gson: objects go out through gsonToString, and text comes back through
 * gsonToBean or gsonToHashMaps. Empty text returns null, and a parse failure is logged and also
 * returns null, so callers must check for null.
 */
package com.norravia.sdkcall.tools.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.norravia.sdkcall.tools.entity.PushNotificationBeen;

import java.util.HashMap;

/**
 * JSON text to and from objects. Empty or unreadable text reads as null.
 */
public class GsonUtils {

    private static final Gson gson = new Gson();

    public static String gsonToString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T gsonToBean(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            LogUtil.e("gsonToBean " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * The push records kept by notification id.
     */
    public static HashMap<Integer, PushNotificationBeen> gsonToHashMaps(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The anonymous TypeToken keeps the generic map type, so Gson reads each JSON key as
            // an Integer and each value as a PushNotificationBeen rather than a plain Map.
            return gson.fromJson(json, new TypeToken<HashMap<Integer, PushNotificationBeen>>() {
            }.getType());
        } catch (JsonParseException e) {
            LogUtil.e("gsonToHashMaps: " + e.getMessage());
            return null;
        }
    }
}
