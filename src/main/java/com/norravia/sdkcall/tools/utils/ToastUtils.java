package com.norravia.sdkcall.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norravia.sdkcall.App;

/**
 * The SDK's test-environment toasts, from any thread: they are shown on the main thread, and only
 * in debug mode (LogUtil.DEBUG: the game's debug flag at init, then the server's app_debug).
 */
public class ToastUtils {

    public static void showLong(final CharSequence text) {
        if (!LogUtil.DEBUG) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
