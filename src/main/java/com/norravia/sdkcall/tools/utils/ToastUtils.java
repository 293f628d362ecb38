package com.norravia.sdkcall.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norravia.sdkcall.App;

/**
 * Toasts from any thread: they are shown on the main thread.
 */
public class ToastUtils {

    public static void showLong(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
