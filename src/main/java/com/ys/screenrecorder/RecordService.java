/*
 * Runs as a foreground service that hosts screen recording when RecordTool starts it, which it
 * does from Android Q on. onCreate creates the notification channel and builder. Each
 * onStartCommand promotes the service to the foreground with that notification, then hands the
 * intent, which carries the consent result code and data, to RecordTool to begin recording.
 * RecordTool.StopRecording stops the service.
 */
package com.ys.screenrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class RecordService extends Service {
    private NotificationManager manager;
    private final String channelId = "YSRecorderChannelID";
    private final String channelName = "YSRecorderChannelName";
    private NotificationCompat.Builder builder;

    @Override
    public void onCreate() {
        super.onCreate();
        initChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = builder.build();
        // startForeground runs before recording starts because from Android Q a media projection
        // needs a running foreground service.
        startForeground(RecordTool.GetInstance().StartForegroundID, notification);
        RecordTool.GetInstance().StartRecordingFromServer(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initChannel() {
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        // The builder is built once, and the title is read from RecordTool at that moment, so
        // SetServerInfo must run before the service is created.
        if(builder == null) {
            builder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(RecordTool.GetInstance().NotiContentTitle)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setSmallIcon(getApplicationInfo().icon);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
