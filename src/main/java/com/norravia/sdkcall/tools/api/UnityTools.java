/*
 * Reaches the Unity Android player through reflection. The player class is looked up by name, its
 * currentActivity field is read, and UnitySendMessage is invoked to deliver a string to a named
 * game object and method.
 */
package com.norravia.sdkcall.tools.api;

import android.app.Activity;

import com.norravia.sdkcall.tools.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityTools {

    /**
     * Returns null, after logging the failure, when the Unity player class is not on the
     * classpath.
     */
    public static Class getUnityClass() {
        try {
            return Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException e) {
            LogUtil.e("" + e.getMessage());
            return null;
        }
    }

    public static Activity getUnityInstance() {
        LogUtil.e("sendUnityMessage - method getInstance");
        Class main = getUnityClass();
        try {
            Field reff = main.getField("currentActivity");
            LogUtil.e(reff.getName());
            // Reads the public static currentActivity field; null is returned if the field is
            // missing or inaccessible.
            return (Activity) reff.get(main);
        } catch (NoSuchFieldException e) {
            LogUtil.e("" + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            LogUtil.e("" + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public static void sendUnityMessage(String callName, String callMethod, String message) {
        LogUtil.e("NorraViaStatus - method call:" + message);
        Class main = getUnityClass();
        // Invokes every public method named UnitySendMessage statically with the three strings;
        // failures are logged, not rethrown.
        for (Method m : main.getMethods()) {
            if (m.getName().equals("UnitySendMessage")) {
                LogUtil.e("sendUnityMessage - method get");
                try {
                    m.invoke(null, callName, callMethod, message);
                } catch (IllegalAccessException e) {
                    LogUtil.e("" + e.getMessage());
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    LogUtil.e("" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
}
