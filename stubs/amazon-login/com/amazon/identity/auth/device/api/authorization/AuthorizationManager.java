// Stand-in for Login with Amazon's AuthorizationManager (com.amazon.identity.auth.device.api.authorization):
// a sign-in stand-in. The user answers the sign-in screen by cancelling, unless the user's part is
// played by userSignsIn(name, email) (a test's call, or a start-script line): then authorize()
// grants the scopes asked for and answers an access token. The grant (user, scopes, token) is
// kept in the app's SharedPreferences, as the library keeps its tokens, so getToken() and
// User.fetch() answer from it later. Amazon's user id is computed from the e-mail; the token from
// the user, the app and a grant count:
//   "lwa." + base64url({"user_id":..,"name":..,"email":..,"aud":package,"scope":..,"n":count})
//          + "." + base64url(SHA-256 of that JSON)
// so the game server's stand-in can read the user back from the token it is given.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class AuthorizationManager {
    private static String userName;
    private static String userEmail;

    /** The user's part: the next sign-in screens are answered by this Amazon user (null: cancelled). */
    public static synchronized void userSignsIn(String name, String email) {
        userName = name;
        userEmail = email;
        System.out.println("Login with Amazon: " + (email == null ? "the user cancels sign-in" : email + " signs in"));
    }

    public static void authorize(AuthorizeRequest request) {
        if (request.scopes.isEmpty()) {
            throw new IllegalArgumentException("no scopes requested");
        }
        final String token;
        synchronized (AuthorizationManager.class) {
            token = userEmail == null ? null : grant(request.requestContext.getContext(), request.scopes);
        }
        System.out.println("Login with Amazon: authorize -> " + (token == null ? "cancelled" : token));
        request.requestContext.answer(new Consumer<AuthorizeListener>() {
            @Override
            public void accept(AuthorizeListener listener) {
                if (token == null) {
                    listener.onCancel(new AuthCancellation("The user cancelled the sign-in"));
                } else {
                    listener.onSuccess(new AuthorizeResult(token));
                }
            }
        });
    }

    /** The kept token when every scope asked for was granted; otherwise a result without token. */
    public static void getToken(Context context, Scope[] scopes, final Listener<AuthorizeResult, AuthError> listener) {
        SharedPreferences sp = prefs(context);
        List<String> granted = Arrays.asList(sp.getString("scopes", "").split(" "));
        String token = sp.getString("token", null);
        for (Scope scope : scopes) {
            if (!granted.contains(scope.getName())) {
                token = null;
            }
        }
        final AuthorizeResult result = new AuthorizeResult(token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("login_with_amazon_stand_in", Context.MODE_PRIVATE);
    }

    private static String grant(Context context, List<Scope> scopes) {
        try {
            SharedPreferences sp = prefs(context);
            List<String> names = new ArrayList<>();
            for (Scope scope : scopes) {
                names.add(scope.getName());
            }
            String scope = String.join(" ", names);
            int count = sp.getInt("grants", 0) + 1;
            String userId = "amzn1.account."
                    + hex(userEmail.toLowerCase(Locale.ROOT)).substring(0, 28).toUpperCase(Locale.ROOT);
            String claims = new JSONObject().put("user_id", userId).put("name", userName).put("email", userEmail)
                    .put("aud", context.getPackageName()).put("scope", scope).put("n", count).toString();
            byte[] json = claims.getBytes(StandardCharsets.UTF_8);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json);
            String token = "lwa." + base64url(json) + "." + base64url(digest);
            sp.edit().putInt("grants", count).putString("user_id", userId).putString("name", userName)
                    .putString("email", userEmail).putString("scopes", scope).putString("token", token).commit();
            return token;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String base64url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
