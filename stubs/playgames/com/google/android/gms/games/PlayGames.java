// Stand-in for Play Games Services v2's PlayGames (com.google.android.gms.games): a sign-in
// stand-in. No player is signed in to Play Games on this device, so requestServerSideAccess fails
// with SIGN_IN_REQUIRED, until the user's part is played by userSignsIn(playerId, displayName)
// (a test's call, or a start-script line). Then each request answers a new one-time server auth
// code computed from that player, the server client id and a request count:
//   "pgs." + base64url({"playerId":..,"displayName":..,"aud":serverClientId,"n":count})
//          + "." + base64url(SHA-256 of that JSON)
// so the game server's stand-in can read the player back from the code it is given.
package com.google.android.gms.games;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PlayGames {
    private static String playerId;
    private static String displayName;
    private static int requests;

    /** The user's part: the player signs in to Play Games on this device (null signs out). */
    public static synchronized void userSignsIn(String playerId, String displayName) {
        PlayGames.playerId = playerId;
        PlayGames.displayName = displayName;
        System.out.println("PlayGames: " + (playerId == null ? "no player signed in" : playerId + " signed in"));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                return serverAuthCode(serverClientId);
            }
        };
    }

    private static synchronized Task<String> serverAuthCode(String serverClientId) {
        if (serverClientId == null || serverClientId.isEmpty()) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.DEVELOPER_ERROR, "no server client id")));
        }
        if (playerId == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no player signed in")));
        }
        try {
            String claims = new JSONObject().put("playerId", playerId).put("displayName", displayName)
                    .put("aud", serverClientId).put("n", ++requests).toString();
            byte[] json = claims.getBytes(StandardCharsets.UTF_8);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json);
            return Tasks.forResult("pgs." + base64url(json) + "." + base64url(digest));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static String base64url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
