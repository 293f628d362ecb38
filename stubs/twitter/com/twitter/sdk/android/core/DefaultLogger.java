// Stand-in for Twitter Kit's DefaultLogger (com.twitter.sdk.android.core): logs to android.util.Log
// what is at or above its level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, msg, t);
        }
    }
}
