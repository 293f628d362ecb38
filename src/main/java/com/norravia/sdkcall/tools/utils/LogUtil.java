package com.norravia.sdkcall.tools.utils;

import android.util.Log;

/**
 * The SDK's log. OPEN_LOG switches it on (the game's debug flag at init, then the server's
 * app_debug); DEBUG also prints each request with its answer.
 */
public class LogUtil {

    private static final String TAG = "NorraVia";
    public static boolean DEBUG = false;
    public static boolean OPEN_LOG = false;

    public static void e(String msg) {
        if (OPEN_LOG) {
            Log.e(TAG, "" + msg);
        }
    }

    public static void e(Object msg) {
        e(String.valueOf(msg));
    }

    public static void w(String msg) {
        if (OPEN_LOG) {
            Log.w(TAG, "" + msg);
        }
    }

    public static void i(String msg) {
        if (OPEN_LOG) {
            Log.i(TAG, "" + msg);
        }
    }

    public static void d(String msg) {
        if (OPEN_LOG) {
            Log.d(TAG, "" + msg);
        }
    }

    public static void printSuccess(String url, String params, String result) {
        if (DEBUG) {
            Log.i(TAG, "url:" + url + "\nparams:" + params + "\nresult:" + result);
        }
    }

    public static void printSuccess(String url, String headers, String body, String result) {
        if (DEBUG) {
            Log.i(TAG, "url:" + url + "\nheaders:" + headers + "\nbody:" + body + "\nresult:" + result);
        }
    }
}
