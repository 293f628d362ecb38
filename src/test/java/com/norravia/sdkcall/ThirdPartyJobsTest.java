package com.norravia.sdkcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.PlayGames;
import com.norravia.sdkcall.tools.entity.LoginCache;
import com.norravia.sdkcall.tools.net.AmazonClient;
import com.norravia.sdkcall.tools.plugin.LoginEvents.AmazonStorePlugin;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

import backend.BackendServer;
import start.Host;

/** The third-party account jobs (J18-J21) as Unity runs them, with the user's part at each sign-in played. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyJobsTest {
    private static final String NV = "com.norravia.sdkcall.NorraVia.";

    private Host host;
    private BackendServer server;
    private Map<String, Object> settings;

    private void start(String... settingPairs) throws Exception {
        fresh();
        host = new Host();
        host.run("!server");
        server = (BackendServer) host.run("$server");
        settings = server.settings();
        for (int i = 0; i < settingPairs.length; i += 2) {
            settings.put(settingPairs[i], settingPairs[i + 1]);
        }
    }

    /** The sign-ins played and the Facebook session end with the test. */
    @After
    public void forget() throws Exception {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        GoogleSignIn.userSignsIn(null, null);
        PlayGames.userSignsIn(null, null);
        AuthorizationManager.userSignsIn(null, null);
        fresh();
    }

    /** The SDK's login, and Amazon's request context (made with the app of its first use) and answer, start afresh. */
    private static void fresh() throws Exception {
        NorraViaUtils.getInstance().setLoginResult(null);
        for (String name : new String[]{"requestContext", "resDict"}) {
            Field field = AmazonStorePlugin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(AmazonStorePlugin.getInstance(), null);
        }
    }

    /** Runs the lines, then waits (at most 10 s) for the first new Unity message with this METHOD. */
    private JSONObject answer(String method, String... lines) throws Exception {
        return UnityMessages.answer(host, method, lines);
    }

    private JSONObject init(String store) throws Exception {
        return answer("OnInitNotify", NV + "SDKInit($url, \"" + store + "\", true, false)");
    }

    private String guestLogin() throws Exception {
        JSONObject login = answer("OnLoginNotify", NV + "SDKLogin(0, \"\", \"\", false)");
        assertEquals(0, login.getInt("R_CODE"));
        return login.getString("UID");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> links(String uid) {
        return (Map<String, Object>) server.account(uid).get("links");
    }

    @Test
    public void twitterLoginLinkUnlinkOnItsSignInScreen() throws Exception {
        start("TWITTER_KEY", "key", "TWITTER_SECRET", "secret");
        init("googleplay");
        // Without TWITTER_CLIENT_ID the plugin's onFailed reaches the screen's callback as a failure.
        assertEquals(100222, answer("OnLoginNotify", NV + "SDKLogin(2, \"\", \"\", true)").getInt("R_CODE"));
        settings.put("TWITTER_CLIENT_ID", "client");
        init("googleplay");
        // The user cancels the sign-in page.
        assertEquals(100222, answer("OnLoginNotify", NV + "SDKLogin(2, \"\", \"\", true)").getInt("R_CODE"));
        String signIn = "com.twitter.sdk.android.core.identity.OAuthActivity.userSignsIn(\"%s\")";
        JSONObject login = answer("OnLoginNotify", String.format(signIn, server.issueTwitterCode("700100", "alice")),
                NV + "SDKLogin(2, \"\", \"\", true)");
        assertEquals(0, login.getInt("R_CODE"));
        assertEquals("alice", login.getString("TWITTER_NAME"));
        assertTrue(links(login.getString("UID")).containsKey("twitter"));

        String guest = guestLogin();
        JSONObject link = answer("OnLinkNotify", String.format(signIn, server.issueTwitterCode("700200", "bert")),
                NV + "SDKLink(2, \"\", \"\")");
        assertEquals(0, link.getInt("R_CODE"));
        assertEquals("bert", link.getString("SOCAIL_NAME"));
        assertEquals(0, answer("OnUnLinkNotify", String.format(signIn, server.issueTwitterCode("700200", "bert")),
                NV + "SDKUnLink(2)").getInt("R_CODE"));
        assertTrue(links(guest).isEmpty());
        // A code the service did not issue: the token request fails.
        assertEquals(100222, answer("OnLinkNotify", String.format(signIn, "forged"),
                NV + "SDKLink(2, \"\", \"\")").getInt("R_CODE"));
    }

    @Test
    public void facebookLoginLinkUnlinkThroughItsSdk() throws Exception {
        start("FACEBOOK_APPID", "100200300");
        init("googleplay");
        String guest = guestLogin();
        JSONObject link = answer("OnLinkNotify", NV + "SDKLink(3, \"\", \"\")", "!facebook 700300 carla");
        assertEquals(0, link.getInt("R_CODE"));
        assertEquals("carla", link.getString("SOCAIL_NAME"));
        assertTrue(links(guest).containsKey("facebook"));
        assertEquals(0, answer("OnUnLinkNotify", NV + "SDKUnLink(3)", "!facebook 700300 carla").getInt("R_CODE"));
        assertTrue(links(guest).isEmpty());

        JSONObject login = answer("OnLoginNotify", NV + "SDKLogin(3, \"\", \"\", true)", "!facebook 700300 carla");
        assertEquals(0, login.getInt("R_CODE"));
        assertEquals("carla", login.getString("FACEBOOK_NAME"));
        assertEquals(100220, answer("OnLoginNotify", NV + "SDKLogin(3, \"\", \"\", true)", "!facebook")
                .getInt("R_CODE"));
        // The content screen goes away before Facebook answers: its own cancel intent is the user's cancel.
        host.run(NV + "SDKLogin(3, \"\", \"\", true)");
        NorraViaContentActivity.instance.finish();
        assertEquals(100220, answer("OnLoginNotify").getInt("R_CODE"));
    }

    @Test
    public void googleLoginAndPlayGamesAtInitWithForcedLinkAndUnlink() throws Exception {
        start();
        init("googleplay");
        assertEquals(100224, answer("OnLoginNotify", NV + "SDKLogin(5, \"\", \"\", true)").getInt("R_CODE"));

        host.run("!gms");
        settings.put("GOOGLE_CLIENT_ID", "web-client");
        PlayGames.userSignsIn("g-player-1", "Dana");
        assertEquals(0, init("googleplay").getInt("ISCACHE"));
        GoogleSignIn.userSignsIn("dana@example.com", "Dana");
        // A new account; the Play Games player, not bound yet, is bound to it.
        JSONObject login = answer("OnLoginNotify", NV + "SDKLogin(5, \"\", \"\", true)", "!result -1");
        assertEquals(100206, login.getInt("R_CODE"));
        assertEquals("dana@example.com", login.getString("GOOGLE_EMAIL"));
        assertEquals("g-player-1", login.getString("GOOGLE_PLAY_GAME_ID"));
        JSONObject cached = init("googleplay");
        assertEquals(1, cached.getInt("ISCACHE"));
        assertEquals(5, cached.getInt("LOGIN_PLATFORM"));
        assertEquals(login.getString("UID"), cached.getString("LOGIN_UID"));

        // The guest's login finds the player bound elsewhere; the game confirms the move.
        assertEquals(100201, answer("OnLoginNotify", NV + "SDKLogin(0, \"\", \"\", false)").getInt("R_CODE"));
        String guest = NorraVia.GetPresentUID();
        assertEquals(100206, answer("OnLoginNotify", NV + "SDKConfirmLinkGooglePlayGame()").getInt("R_CODE"));
        assertTrue(links(guest).containsKey("pgs"));
        assertEquals(0, answer("OnUnLinkNotify", NV + "SDKUnLink(8)").getInt("R_CODE"));
        assertTrue(links(guest).isEmpty());

        // Bound again at the next login; unlinking Google would leave only the player: the game confirms both.
        assertEquals(100206, answer("OnLoginNotify", NV + "SDKLogin(0, \"\", \"\", false)").getInt("R_CODE"));
        GoogleSignIn.userSignsIn("eve@example.com", "Eve");
        assertEquals(0, answer("OnLinkNotify", NV + "SDKLink(5, \"\", \"\")", "!result -1").getInt("R_CODE"));
        assertEquals(100214, answer("OnUnLinkNotify", NV + "SDKUnLink(5)", "!result -1").getInt("R_CODE"));
        assertEquals(0, answer("OnUnLinkNotify", NV + "SDKConfirmUnLinkGooglePlayGame()").getInt("R_CODE"));
        assertTrue(links(guest).isEmpty());
    }

    @Test
    public void anOlderContentScreenGoingAwayLeavesTheNewerOnesHandle() {
        ActivityController<NorraViaContentActivity> older = Robolectric.buildActivity(NorraViaContentActivity.class).create();
        NorraViaContentActivity newer = Robolectric.buildActivity(NorraViaContentActivity.class).create().get();
        older.destroy();
        assertSame(newer, NorraViaContentActivity.instance);
    }

    @Test
    public void amazonLoginLinkUnlinkAndTheTokenCheckOnStart() throws Exception {
        start();
        init("amazon");
        // An unlink call with a parameter only readies the plugin; coming back to the app then checks for a
        // token: it finds none and, with no request of its own, has nothing to answer.
        int quiet = UnityPlayer.messages.size();
        host.run(NV + "SDKUnLink(10, \"x\", \"y\")");
        host.run("!resume");
        host.run("!wait 2700");
        assertEquals(quiet, UnityPlayer.messages.size());
        assertTrue(host.out.stream().noneMatch(line -> line.startsWith("! ")));
        String guest = guestLogin();
        // Two requests in flight each answer their own caller.
        String access = NorraViaUtils.getInstance().getAccessToken();
        AmazonClient.getInstance().service_device_link("unknown", access, "Erin");
        AmazonClient.getInstance().service_device_unlink("unknown", access, "Erin");
        host.run("!wait 1500");
        String answers = String.join("\n", UnityPlayer.messages.subList(quiet, UnityPlayer.messages.size()));
        assertTrue(answers.contains("\"OnLinkNotify\"") && answers.contains("\"OnUnLinkNotify\""));
        assertEquals(100220, answer("OnLinkNotify", NV + "SDKLink(10, \"\", \"\")").getInt("R_CODE"));
        AuthorizationManager.userSignsIn("Erin", "erin@example.com");
        assertEquals(0, answer("OnLinkNotify", NV + "SDKLink(10, \"\", \"\")").getInt("R_CODE"));
        LoginCache cache = new LoginCache().getCache();
        assertEquals("Erin", cache.login_amazon);
        assertEquals("", cache.login_facebook);
        assertEquals(0, answer("OnUnLinkNotify", NV + "SDKUnLink(10)").getInt("R_CODE"));
        assertEquals(0, new LoginCache().getCache().login_platfrom);
        assertTrue(links(guest).isEmpty());

        JSONObject login = answer("OnLoginNotify", NV + "SDKLogin(10, \"\", \"\", true)");
        assertEquals(0, login.getInt("R_CODE"));
        assertEquals("Erin", login.getString("AMAZON_NAME"));
        // Coming back to the app checks the kept token: quietly while the grant is there, a cancel once it is gone.
        int sent = UnityPlayer.messages.size();
        host.run("!resume");
        host.run("!wait 2700");
        assertEquals(sent, UnityPlayer.messages.size());
        host.activity().getSharedPreferences("login_with_amazon_stand_in", 0).edit().clear().commit();
        host.run("!resume");
        assertEquals(100220, answer("OnLoginNotify", "!wait 2700").getInt("R_CODE"));
    }
}
