// Stand-in for Firebase's FirebaseApp (com.google.firebase): the default app of the process,
// bound to the application, that Messaging and Remote Config work in. The real library starts it
// from the init provider its manifest adds; here getInstance() does that start when the process
// has no app yet.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> apps = new ArrayList<>();
        if (current() != null) {
            apps.add(defaultApp);
        }
        return apps;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (current() == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (current() == null) {
            initializeApp(ActivityThread.currentApplication());
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }

    /** The default app, if it belongs to the running application (a test host starts a new one per test). */
    private static FirebaseApp current() {
        if (defaultApp != null && defaultApp.context != ActivityThread.currentApplication()) {
            defaultApp = null;
        }
        return defaultApp;
    }
}
