package com.norravia.sdkcall;

import android.app.Application;
import android.content.Context;

/**
 * The application the SDK works in. SDKInit sets it from the Unity activity; before that (the
 * preferences are read before SDKInit has an activity) it is taken from NorraVia.instance or, failing
 * that, from the process's current application.
 */
public class App {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        if (application == null && NorraVia.instance != null) {
            application = NorraVia.instance.getApplication();
        }
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return application;
    }
}
