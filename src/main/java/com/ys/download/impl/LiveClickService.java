/*
 * Brings the app's flagged Unity activity back to the front when the service is started while the
 * app's process is not in the foreground. onStartCommand looks up the activity class through
 * getUnityPlayer, asks isAppForeground whether the package's process is foreground, and launches
 * the activity only when both checks allow it. The service stops itself after every start and
 * returns START_NOT_STICKY, so each start is a one-shot check that keeps no state between starts.
 */
package com.ys.download.impl;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class LiveClickService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Scans the package's declared activities, re-reading each one with its meta-data, and returns
     * the class of the first whose meta-data boolean unityplayer.UnityActivity is true; a missing
     * key reads as false. A class that fails to load is logged and the scan moves on to the next
     * activity; null comes back when none qualifies or the package lookup fails.
     */
    Class<?> getUnityPlayer() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities == null) {
                return null;
            }

            for (ActivityInfo activityInfo : info.activities) {
                ComponentName componentName = new ComponentName(getPackageName(), activityInfo.name);
                ActivityInfo activityWithMetaData = getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
                if (activityWithMetaData.metaData != null) {
                    Boolean value = activityWithMetaData.metaData.getBoolean("unityplayer.UnityActivity");
                    if (value) {
                        try {
                            return Class.forName(activityWithMetaData.name);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    log(activityWithMetaData.name + "3333");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy onDestroy onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log("onStartCommand");
        if (intent == null) {
            log("intent 为空");
            stopSelf();
            return START_NOT_STICKY;
        }
        // With no flagged activity there is nothing to bring to the front.
        Class<?> unityPlayer = getUnityPlayer();
        if (!isAppForeground(this) && unityPlayer != null) {
            log("不在前台，进行跳转");
            Intent i = new Intent(this, unityPlayer);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP together
            // with SINGLE_TOP reuses an existing instance in the task instead of stacking a new
            // one on top.
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        // Reached on every start with a non-null intent, whether or not an activity was launched.
        stopSelf();
        return START_NOT_STICKY;
    }

    void log(String msg) {
        Log.e("LiveClickService", msg);
    }

    /**
     * 判断应用进程是否在前台
     */
    public final boolean isAppForeground(Context context) {
        if (null == context) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != am) {
            List<ActivityManager.RunningAppProcessInfo> runningProcessList = am.getRunningAppProcesses();
            if (null != runningProcessList) {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcessList) {
                    log(processInfo.processName + "                            " + context.getPackageName() + "    " + processInfo.importance);
                    // Only the process named after the package counts, and only at
                    // IMPORTANCE_FOREGROUND; a process that is merely visible or running a service
                    // makes this return false.
                    if (TextUtils.equals(processInfo.processName, context.getPackageName())
                            && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
