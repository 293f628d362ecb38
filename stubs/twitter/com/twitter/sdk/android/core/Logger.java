// Stand-in for Twitter Kit's Logger (com.twitter.sdk.android.core): where the kit logs.
package com.twitter.sdk.android.core;

public interface Logger {
    void d(String tag, String msg);

    void e(String tag, String msg, Throwable t);
}
