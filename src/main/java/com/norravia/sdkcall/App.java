package com.norravia.sdkcall;

import android.app.Application;
import android.content.Context;

/**
 * The application the SDK works in, also before SDKInit (the preferences are read before SDKInit
 * has an activity): the process's running application, or the one SDKInit set where that cannot be
 * asked for.
 */
public class App {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        try {
            Object current = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (current != null) {
                return (Application) current;
            }
        } catch (Exception e) {
            // not available: the application SDKInit set
        }
        return application;
    }
}
