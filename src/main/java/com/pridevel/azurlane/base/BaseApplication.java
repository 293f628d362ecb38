/*
 * An Application subclass whose startup and add, remove and clear-all activity methods are all
 * native. No Java code here touches the acList field.
 */
package com.pridevel.azurlane.base;

import android.app.Activity;
import android.app.Application;

import com.mivinor.WjdlryoJ;

import java.util.List;

public class BaseApplication extends Application {

    private List<Activity> acList;

    // Registers the native method bodies of this class.
    static {
        WjdlryoJ.classesab0(0);
    }

    @Override
    public native void  onCreate();

    public native void addActivity(Activity ac);

    public native void removeActivity(Activity ac);

    public native void removeAllActivity();

}
