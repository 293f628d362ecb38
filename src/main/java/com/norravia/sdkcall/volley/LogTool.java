package com.norravia.sdkcall.volley;

import android.util.Log;

/**
 * Log switch of the HTTP layer; HttpClient sets it from the server's app_debug.
 */
public class LogTool {

    public static boolean OPEN_LOG = false;

    public static void d(String msg) {
        if (OPEN_LOG) {
            Log.d("SdkClient", "" + msg);
        }
    }
}
