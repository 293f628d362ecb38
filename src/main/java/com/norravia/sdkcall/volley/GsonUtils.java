package com.norravia.sdkcall.volley;

/**
 * The HTTP layer's name for tools.utils.GsonUtils.
 */
public class GsonUtils {

    public static <T> T gsonToBean(String json, Class<T> cls) {
        return com.norravia.sdkcall.tools.utils.GsonUtils.gsonToBean(json, cls);
    }
}
