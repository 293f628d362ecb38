// Stand-in for Adjust SDK v4's Adjust (com.adjust.sdk). Nothing is sent to Adjust's servers:
// what the SDK would send (events with token, revenue, order id and callback parameters, resume
// and pause, the push token) is printed and kept, in order, in Adjust.tracked for the start and
// the tests. The device's advertising id is made once per install and kept; the Adjust device id
// (adid) is computed from it and the app token.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Adjust {
    /** Every tracked item, one line each, oldest first. */
    public static final List<String> tracked = new ArrayList<>();

    private static AdjustConfig config;
    private static String adid;
    private static final Set<String> orderIds = new HashSet<>();

    /** Starts the SDK with the config; an invalid config (no app token, unknown environment) is refused. */
    public static void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null || !adjustConfig.isValid()) {
            System.out.println("Adjust: config not valid, SDK not started");
            return;
        }
        config = adjustConfig;
        orderIds.clear();
        adid = hex(adjustConfig.appToken + ":" + advertisingId(adjustConfig.context)).substring(0, 32);
        record("start app " + adjustConfig.appToken + " " + adjustConfig.environment + " adid " + adid
                + " secret " + adjustConfig.secretId + " fbAppId " + adjustConfig.fbAppId
                + " sendInBackground " + adjustConfig.sendInBackground);
    }

    /** Reads the device's advertising id and hands it to the listener on the main thread. */
    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        final String id = advertisingId(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onDeviceIdsRead.onGoogleAdIdRead(id);
            }
        });
    }

    public static void onResume() {
        if (started()) {
            record("resume");
        }
    }

    public static void onPause() {
        if (started()) {
            record("pause");
        }
    }

    public static void setPushToken(String token, Context context) {
        record("push token " + token);
    }

    /** Tracks the event; an event without a token, or whose order id was already tracked, is skipped. */
    public static void trackEvent(AdjustEvent event) {
        if (!started()) {
            return;
        }
        if (event == null || event.eventToken == null || event.eventToken.isEmpty()) {
            System.out.println("Adjust: event without token skipped");
            return;
        }
        if (event.orderId != null && !orderIds.add(event.orderId)) {
            System.out.println("Adjust: duplicated order id " + event.orderId + ", event skipped");
            return;
        }
        record(event.toString());
        final OnEventTrackingSucceededListener listener = config.onEventTrackingSucceededListener;
        if (listener != null) {
            final AdjustEventSuccess success = new AdjustEventSuccess(event.eventToken, adid, "Event tracked");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinishedEventTrackingSucceeded(success);
                }
            });
        }
    }

    private static boolean started() {
        if (config == null) {
            System.out.println("Adjust: SDK not started");
        }
        return config != null;
    }

    private static void record(String line) {
        synchronized (tracked) {
            tracked.add(line);
        }
        System.out.println("Adjust " + line);
    }

    private static String advertisingId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("advertising_id", id).apply();
        }
        return id;
    }

    private static String hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
