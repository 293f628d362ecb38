package com.norravia.sdkcall.tools.utils;

import android.app.Application;
import android.content.Context;

import com.norravia.sdkcall.App;

/**
 * Keeps the application of the given activity or context as the SDK's context.
 */
public class Utils {

    public static void init(Context context) {
        App.setApplication((Application) context.getApplicationContext());
    }
}
