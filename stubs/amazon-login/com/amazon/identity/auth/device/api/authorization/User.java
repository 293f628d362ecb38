// Stand-in for Login with Amazon's User (com.amazon.identity.auth.device.api.authorization): the
// profile of the user who granted the app access, read from the kept grant.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

/**
 * Lacks the library's getUserPostalCode() and getUserInfo(), so only id, name and e-mail can be
 * read.
 */
public class User {
    private final String userId;
    private final String userName;
    private final String userEmail;

    private User(String userId, String userName, String userEmail) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    public static void fetch(Context context, final Listener<User, AuthError> listener) {
        SharedPreferences sp = AuthorizationManager.prefs(context);
        final User user = sp.getString("token", null) == null ? null
                : new User(sp.getString("user_id", null), sp.getString("name", null), sp.getString("email", null));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    listener.onError(new AuthError("No user has authorized this app"));
                } else {
                    listener.onSuccess(user);
                }
            }
        });
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
