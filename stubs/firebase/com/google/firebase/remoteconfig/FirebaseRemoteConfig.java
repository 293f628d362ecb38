// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase.remoteconfig).
// fetchAndActivate() reads the config values, a JSON object of key to value (or a fetch answer
// with such an object under "entries"), from the source that the system property
// firebase.remoteconfig.source names: a file path, or a file: or http(s): URL on this machine.
// Activated values are kept in the app's SharedPreferences, as the real library keeps them on
// disk; getString/getBoolean answer from the activated values.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    public static final String SOURCE_PROPERTY = "firebase.remoteconfig.source";

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Context context;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != context) {
            instance = new FirebaseRemoteConfig(context);
        }
        return instance;
    }

    /** Fetches in the background; the task answers true when the activated values changed. */
    public Task<Boolean> fetchAndActivate() {
        final String source = System.getProperty(SOURCE_PROPERTY);
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        Thread fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (source == null || source.isEmpty()) {
                        throw new IOException("no remote config source: set " + SOURCE_PROPERTY);
                    }
                    JSONObject json = new JSONObject(read(source));
                    JSONObject entries = json.optJSONObject("entries") != null ? json.optJSONObject("entries") : json;
                    String values = entries.toString();
                    boolean changed;
                    synchronized (FirebaseRemoteConfig.this) {
                        SharedPreferences sp = prefs();
                        changed = !values.equals(sp.getString("activated", "{}"));
                        sp.edit().putString("activated", values).commit();
                    }
                    System.out.println("FirebaseRemoteConfig: activated " + values);
                    task.setResult(changed);
                } catch (Exception e) {
                    System.out.println("FirebaseRemoteConfig: fetch failed: " + e.getMessage());
                    task.setException(e);
                }
            }
        }, "remote-config-fetch");
        fetch.setDaemon(true);
        fetch.start();
        return task.getTask();
    }

    public String getString(String key) {
        try {
            synchronized (this) {
                return new JSONObject(prefs().getString("activated", "{}")).optString(key, "");
            }
        } catch (Exception e) {
            return "";
        }
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("firebase_remote_config_stand_in", Context.MODE_PRIVATE);
    }

    private static String read(String source) throws IOException {
        InputStream in;
        if (source.contains("://")) {
            URL url = new URL(source);
            if (!url.getProtocol().equals("file") && !InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
                throw new IOException("remote config source is not on this machine: " + source);
            }
            in = url.openStream();
        } else {
            in = new FileInputStream(new File(source));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
