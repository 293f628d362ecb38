package com.norravia.sdkcall;

/**
 * Callbacks a native host registers with the SDK, or that the SDK keeps for a later call from
 * the game.
 */
public class NorraViaConnect {

    /**
     * Receives every result JSON instead of UnitySendMessage when set with
     * NorraVia.getInstance().setSdkInfoCallback.
     */
    public interface SDKInfoCallback {
        void onSuccess(String json);
    }

    /**
     * Kept after a Play Games link was refused; NorraVia.SDKConfirmLinkGooglePlayGame runs it.
     */
    public interface SDKForceLinkGooglePlayGames {
        void onLink();
    }

    /**
     * Kept after an unlink was refused because of Play Games; NorraVia.SDKConfirmUnLinkGooglePlayGame
     * runs it.
     */
    public interface SDKForceUnlinkGooglePlayGames {
        void onUnlink();
    }
}
