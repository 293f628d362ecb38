// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging). The
// registration token is made once per install from a random installation id and kept in the
// app's SharedPreferences, so every getToken() of the install answers the same token.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final Context context;
    private boolean deliveryMetricsExportToBigQuery;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new FirebaseMessaging(context);
        }
        return instance;
    }

    public void setDeliveryMetricsExportToBigQuery(boolean enable) {
        deliveryMetricsExportToBigQuery = enable;
    }

    public Task<String> getToken() {
        SharedPreferences sp = context.getSharedPreferences("firebase_messaging_stand_in", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            String installationId = UUID.randomUUID().toString();
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256")
                        .digest((installationId + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
                token = installationId.replace("-", "") + ":"
                        + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            sp.edit().putString("token", token).apply();
            System.out.println("FirebaseMessaging: new token " + token);
        }
        return Tasks.forResult(token);
    }
}
