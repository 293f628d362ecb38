/*
 * Fetches and activates Firebase Remote Config, then, for each entry of the given list, reads the
 * boolean stored under its config_key and sends its event_name through FirebaseAnalyticsPlugin
 * when that boolean is true. A null or empty list returns before any fetch. The loop runs in the
 * completion listener whether or not the fetch succeeded, so values come from whatever config is
 * active then.
 */
package com.norravia.sdkcall.tools.plugin.AppEvents;

import com.norravia.sdkcall.volley.LogTool;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Map;

public class RemoteConfigPlugin {

    public static void fetchData(final ArrayList<Map<String, String>> configArray) {
        if (configArray == null || configArray.size() == 0) {
            return;
        }
        FirebaseRemoteConfig firebaseRemoteConfig = getFirebaseRemoteConfig();
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                for (Map<String, String> configMap : configArray) {
                    String configKey = configMap.get("config_key");
                    String eventName = configMap.get("event_name");
                    // The instance is looked up again inside the callback rather than captured
                    // from the outer variable.
                    boolean value = getFirebaseRemoteConfig().getBoolean(configKey);
                    LogTool.d("configKey: "+configKey+"  eventName"+eventName+"  value:"+value);
                    if (value) {
                        FirebaseAnalyticsPlugin.getInstance().remoteConfigEvent(eventName);
                    }
                }
            }
        });
    }

    private static FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }
}
