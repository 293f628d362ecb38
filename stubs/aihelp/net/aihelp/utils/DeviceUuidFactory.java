// Stand-in for AIHelp's DeviceUuidFactory (net.aihelp.utils): the device id AIHelp knows this
// install by, made once and kept in the app's SharedPreferences. Without a context it answers
// the id of the context AIHelp was initialized with.
package net.aihelp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUuidFactory {
    private static String uuid;

    public static synchronized String id(Context context) {
        if (uuid == null) {
            if (context == null) {
                throw new IllegalStateException("AIHelp is not initialized");
            }
            SharedPreferences sp = context.getSharedPreferences("aihelp_device", Context.MODE_PRIVATE);
            uuid = sp.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                sp.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }
}
