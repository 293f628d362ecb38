package com.norravia.sdkcall.tools.utils;

import com.norravia.sdkcall.tools.api.ToUnityResult;

import java.util.Arrays;
import java.util.Map;

/**
 * Logging and null checks of the game's calls.
 */
public class ParameterUtils {

    public static void printParameter(String method, Object... args) {
        LogUtil.i(method + Arrays.toString(args));
    }

    /**
     * When a value is null the call's reply goes out at once with 100117 (missing parameters) and
     * true is returned, so the caller stops.
     */
    public static boolean hasNullCallback(Map<String, Object> reply, Object... values) {
        for (Object value : values) {
            if (value == null) {
                reply.put("R_CODE", 100117);
                reply.put("R_MSG", AiriErrorUtils.getInstance().getErrorInfo(100117));
                ToUnityResult.getInstance().setCallbackInfo(reply);
                return true;
            }
        }
        return false;
    }
}
