/*
 * Shows and updates a single download-progress notification with id 321 while keeping the service
 * in the foreground. onCreate resolves the small icon and then builds the channel and one shared
 * builder; each onStartCommand reads the intent extras either as a progress update or as an end
 * state, updates that builder and reposts the notification. Because the builder is reused,
 * settings from earlier starts, such as the last progress value or an end title, stay in effect
 * until a later start overwrites them. Tapping the notification opens the activity flagged
 * unityplayer.UnityActivity, when one exists.
 */
package com.ys.download.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class LiveService extends Service {

    /**
     * 渠道id
     */
    private final String channelId = "download";

    /**
     * 通知对象
     */
    private NotificationManager manager;
    /**
     * 通知对象配置
     */
    private NotificationCompat.Builder builder;
    /**
     * 通知内容
     */
    private String content;

    private PendingIntent openIntent;
    private boolean isEnd;
    private boolean isComplete;
    int pbProgress;
    String defaultTitle = "下载中";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getIcon has to run first because initChannel hands smallIcon to the builder.
        getIcon();
        initChannel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // Removes the same id 321 that onStartCommand posts and uses for the foreground state.
        if (manager != null)
            manager.cancel(321);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isEnd = intent.getBooleanExtra("isEnd", false);
        isComplete = intent.getBooleanExtra("isComplete", false);
        Notification notification = null;
        if (isEnd) {
            // isComplete is only read when isEnd is set; a complete end fills the bar to 100,
            // while a failed end leaves the bar at whatever progress the shared builder last held.
            if (isComplete) {
                int resID = getResources().getIdentifier("belvaza_download_complete", "string", getPackageName());
                String title = getResources().getString(resID);
                notification = builder.setContentTitle(title)
                        .setContentText("")
                        .setProgress(100, 100, false)
                        .build();
            } else {
                int resID = getResources().getIdentifier("belvaza_download_failure", "string", getPackageName());
                String title = getResources().getString(resID);
                notification = builder.setContentTitle(title)
                        .setContentText("")
                        .build();
            }
        } else {
            // A progress start replaces the stored totals with the values from its extras.
            totalCount = intent.getIntExtra("totalCount", 0);
            currentTotalOffset = intent.getLongExtra("current", 0);
            totalLength = intent.getLongExtra("total", 0);
            // Unlike the other counters, which fall back to 0, endCount keeps its previous value
            // when the extra is absent.
            endCount = intent.getIntExtra("endCount", endCount);
            String speed = intent.getStringExtra("speed");
            content = speed + "        " + endCount + "/" + totalCount;
            // Percentage of bytes done, truncated to an int: current 50 of total 200 gives 0.25 *
            // 100 = 25.
            pbProgress = (int) (((float) currentTotalOffset / (float) totalLength) * 100);
            notification = builder.setContentText(content)
                    .setProgress(100, pbProgress, false)
                    .build();
        }
        // Both calls use id 321, so each start replaces the one notification rather than adding
        // another.
        startForeground(321, notification);
        manager.notify(321, notification);
        return START_NOT_STICKY;
    }

    /**
     * 最小 icon
     */
    int smallIcon;

    /**
     * Starts from the application icon and switches to the drawable named by the YS_DOWNLOAD_ICON
     * application meta-data, but only when that name resolves to a non-zero resource id; a failed
     * package lookup keeps the application icon.
     */
    void getIcon() {
        smallIcon = getApplicationInfo().icon;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                if (appInfo.metaData.containsKey("YS_DOWNLOAD_ICON")) {
                    String iconName = appInfo.metaData.getString("YS_DOWNLOAD_ICON");
                    int iconID = getBaseContext().getResources().getIdentifier(iconName, "drawable", getPackageName());
                    if (iconID != 0) {
                        smallIcon = iconID;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Same lookup as in LiveClickService: the class of the first activity whose meta-data boolean
     * unityplayer.UnityActivity is true, or null.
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

    void initChannel() {
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
            // Clearing the sound keeps the channel silent, so repeated progress updates make no
            // noise on Android O and later.
            notificationChannel.setSound(null, null);
            manager.createNotificationChannel(notificationChannel);
        }
        int resID = getResources().getIdentifier("belvaza_download_title", "string", getPackageName());
        defaultTitle = getResources().getString(resID);
        // The builder is made once, so a second initChannel call refreshes defaultTitle but not
        // the title, icon or tap target already held in the builder.
        if (builder == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            Class<?> unityPlayer = getUnityPlayer();
            if (unityPlayer != null)
                intent.setClass(this, unityPlayer);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. With no
            // flagged activity the notification opens nothing.
            openIntent = unityPlayer == null ? null : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            builder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(defaultTitle)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(openIntent)
                    .setSmallIcon(smallIcon);
        }
    }

    void log(String msg) {
        Log.e("LiveService", msg);
    }

    /**
     * 总资源
     */
    private int totalCount;
    /**
     * 当前总下载进度
     */
    private long currentTotalOffset;
    /**
     * 总资源大小
     */
    private long totalLength;

    /**
     * 结束的个数
     */
    private int endCount;

}
