/*
 * A Service whose binding, start handling, teardown and notification-channel setup are all native.
 * The Java side only holds the channel id string and fields for a notification builder and
 * manager, which no Java code here assigns.
 */
package com.pridevel.azurlane.recorderutils;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.mivinor.WjdlryoJ;

public class RecordService extends Service {
    /**
     * An instance field rather than a static constant, so every service object carries its own
     * copy.
     */
    private final String channelId = "screenRecord";

    private NotificationCompat.Builder builder;
    private NotificationManager manager;

    // Registers the native method bodies of this class.
    static {
        WjdlryoJ.classes2ab0(7);
    }

    @Override
    public native IBinder onBind(Intent intent);

    @Override
    public native void onCreate();

    @Override
    public native int onStartCommand(Intent intent, int flags, int startId);

    @Override
    public native void onDestroy();

    public native void initChannel();

}
