/*
 * Holds the Play Games sign-in answer: a server-side token, the player's display name and the
 * player id. All three are read-only, because the class has no setters and no constructor.
 */
package com.norravia.sdkcall.tools.entity;

/**
 * Answer of user/google_oauth_code.
 */
public class PGSAuthResult {
    private String pgs_local_token;
    private String pgs_displayName;
    private String pgs_playerId;

    public String getPgs_local_token() {
        return pgs_local_token;
    }

    public String getPgs_displayName() {
        return pgs_displayName;
    }

    public String getPgs_playerId() {
        return pgs_playerId;
    }

    @Override
    public String toString() {
        return "PGSAuthResult{" +
                "pgs_local_token='" + pgs_local_token + '\'' +
                ", pgs_displayName='" + pgs_displayName + '\'' +
                ", pgs_playerId='" + pgs_playerId + '\'' +
                '}';
    }
}
