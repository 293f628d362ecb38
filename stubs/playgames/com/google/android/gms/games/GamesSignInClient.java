// Stand-in for Play Games Services v2's GamesSignInClient (com.google.android.gms.games).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
    /** A one-time server auth code for the signed-in player, for the game server to exchange. */
    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);
}
