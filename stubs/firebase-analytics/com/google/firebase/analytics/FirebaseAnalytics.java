/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), FirebaseAnalytics only,
 * with the members the SDK calls. The real library needs Google's measurement service; this one
 * checks each event the way Firebase does (a name of 1 to 40 letters, digits and underscores that
 * starts with a letter) and writes the events it accepts to the log, in order.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}")) {
            Log.w("FA", "Invalid event name, event dropped: " + name);
            return;
        }
        Log.i("FA", "Logging event: " + name + (params == null ? "" : " " + params));
    }
}
