/*
 * Checks analytics, push, remote config, customer service, log upload and network probes from
 * NorraVia's calls through to what they record. setUp builds a Host with its BackendServer, turns
 * on IAP_MODE_DEBUG and empties the static Adjust.tracked and UnityPlayer.messages lists that
 * assertions read. Tests put their settings on the server before init() so the init picks them up,
 * and fresh() resets by reflection the singletons built from earlier settings. Outcomes are read
 * from Adjust.tracked, Unity messages, Robolectric's ShadowLog and ShadowToast,
 * AIHelpSupport.screens, stdout and the server's request log. awaitTrue polls these while the host
 * runs. tearDown stops the server and undoes the system properties and the detection address.
 */
package com.norravia.sdkcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norravia.sdkcall.tools.net.PayHttpClient;
import com.norravia.sdkcall.tools.plugin.AppEvents.NorraViaAnalyticsPlugin;
import com.norravia.sdkcall.tools.plugin.log.LogUploadComponent;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.norravia.sdkcall.tools.utils.SPUtils;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.unity3d.player.UnityPlayer;

import net.aihelp.init.AIHelpSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import start.Host;

/**
 * Analytics (J32), push (J33), remote config (J34), customer service (J35), log upload and network
 * check (J38), from Unity's calls through the stand-ins and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * call() prepends this itself, so it receives only the method text, while host.run lines add
     * it explicitly.
     */
    private static final String SDK = "com.norravia.sdkcall.NorraVia.";

    private Host host;
    private BackendServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        host.run("!server");
        server = (BackendServer) host.run("$server");
        url = server.url();
        // Set for every test before any init reads the settings.
        server.settings().put("IAP_MODE_DEBUG", true);
        // Both lists are static and persist between tests, so they are emptied before each one.
        Adjust.tracked.clear();
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        // Undoes what logUploadAndNetworkCheck and remoteConfigValuesAndEvents set, so later tests
        // start without them.
        server.stop();
        System.clearProperty("sls.endpoint");
        System.clearProperty("firebase.remoteconfig.source");
        NorraViaUtils.getInstance().setDetectionAddress("null");
    }

    @Test
    public void analyticsReachAdjustFacebookAndFirebase() throws Exception {
        // The analytics plugin is reset and given tokens before init, so it starts with this
        // test's settings.
        analyticsSettings();
        init();
        // The start event is tracked in the background and must be awaited; the Facebook app id is
        // already recorded by then.
        awaitTrue(() -> tracked("start app adjtk production"));
        assertTrue(tracked("fbAppId 4242"));
        call("SDKLogin(0, \"\", \"\", false)", "OnLoginNotify");
        // Every event below carries this UID first in its parameters.
        String uid = NorraVia.getInstance().getAiriUid();
        assertTrue(tracked("event acc params {AIRI_UID=" + uid + "}"));

        host.run(SDK + "SDKUserEventUpload(\"level_up\", \"{\\\"level\\\":\\\"12\\\"}\")");
        // A string value "12" is passed as level=12, and a number and a boolean are passed
        // plainly, in the order given.
        assertTrue(tracked("event lvl params {AIRI_UID=" + uid + ", level=12}"));
        host.run(SDK + "SDKUserEventUpload(\"level_up\", \"{\\\"level\\\":13,\\\"boss\\\":true}\")");
        assertTrue(tracked("event lvl params {AIRI_UID=" + uid + ", level=13, boss=true}"));
        // An event without an Adjust token reaches only Facebook and Firebase.
        int adjustCount = Adjust.tracked.size();
        host.run(SDK + "SDKUserEventUpload(\"no_token\", \"{}\")");
        assertEquals(adjustCount, Adjust.tracked.size());
        host.run(SDK + "SDKOnPause()");
        host.run(SDK + "SDKOnResume()");
        assertTrue(Adjust.tracked.containsAll(List.of("pause", "resume")));

        // Retention: the device's first login was yesterday, then a week ago; each day counts once.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        NorraViaUtils utils = NorraViaUtils.getInstance();
        // retention holds the device's first login day. Set to yesterday, two logins give exactly
        // one ret2, and set to a week back the next login gives ret7.
        utils.getSp().put("retention", utils.getDayTime(today, -1));
        call("SDKLogin(0, \"\", \"\", false)", "OnLoginNotify");
        call("SDKLogin(0, \"\", \"\", false)", "OnLoginNotify");
        utils.getSp().put("retention", utils.getDayTime(today, -7));
        call("SDKLogin(0, \"\", \"\", false)", "OnLoginNotify");
        assertEquals(1, Adjust.tracked.stream().filter(t -> t.startsWith("event ret2")).count());
        assertTrue(tracked("event ret7"));

        // PayHttpClient is rebuilt so the purchase goes to this test's server, and the nanoTime
        // suffix gives each run its own order id.
        fresh(PayHttpClient.class);
        IapHelper.setPaid(true);
        try {
            call("SDKBuy(\"gem_60\", \"s1\", \"x" + System.nanoTime() + "\")", "OnBuyNotify");
        } finally {
            // The paid flag is static, so it is reset even if the purchase call throws.
            IapHelper.setPaid(false);
        }
        assertTrue(tracked("event pur revenue 0.99 USD"));
        // The first purchase is tracked both as a revenue event (0.99 USD) and as fst with the
        // currency.
        assertTrue(tracked("event fst params {AIRI_UID=" + uid + ", CURRENCY=USD"));

        for (String name : new String[]{"fb_mobile_complete_registration", "\"level\":\"12\"", "no_token",
                "secondday_retention", "seventhday_retention", "fb_mobile_purchase", "first_purchase_sdk"}) {
            // Each name is also the failure message, so a missing Facebook or Firebase ("FA") log
            // line names itself.
            assertTrue(name, logged("FacebookSDK.AppEvents", name));
        }
        for (String name : new String[]{"sign_up", "level_up Bundle[{level=12}]", "no_token", "secondday_retention",
                "seventhday_retention", "purchase Bundle", "first_purchase_sdk"}) {
            assertTrue(name, logged("FA", name));
        }

        // The server-to-server conversion goes where the setting points, with the Adjust ad id.
        host.run(SDK + "SDKServerToServer(\"dev\", \"order-1\", \"purchase\", \"0.99\", \"USD\")");
        // The conversion is sent in the background, so the request is awaited before its
        // parameters are read.
        awaitTrue(() -> !server.requests("pagead/conversion").isEmpty());
        Map<?, ?> params = (Map<?, ?>) server.requests("pagead/conversion").get(0).get("params");
        assertEquals("dev", params.get("dev_token"));
        assertEquals("order-1", params.get("link_id"));
        assertEquals(utils.getGsID(), params.get("rdid"));

        // Outside debug mode (the game's flag off, the server's app_debug 0) no test-environment toast shows.
        int toasts = ShadowToast.shownToastCount();
        server.settings().put("app_debug", 0);
        // Re-init with the game's debug flag false and the server's app_debug 0; after an event
        // and a short wait, the toast count must not have grown.
        call("SDKInit(\"" + url + "\", \"samsung\", false, true)", "OnInitNotify");
        host.run(SDK + "SDKUserEventUpload(\"level_up\", \"{}\")");
        host.run("!wait 100");
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void pushTokenAndClicks() throws Exception {
        analyticsSettings();
        // The push opens the game before the SDK is initialised: it is kept and replayed after init.
        NorraVia.mSdkInitFlag = false;
        Activity activity = host.activity();
        activity.setIntent(push("41", "{\"page\":\"mail\"}"));
        NorraVia.onCreate(activity, null);
        // Before init the push is kept and nothing reaches Unity.
        assertEquals(null, message("OnPushMsgReceivedNotify"));
        init();
        String replay = message("OnPushMsgReceivedNotify");
        // The replay carries the id and the extra as an escaped JSON string inside the message.
        assertTrue(replay, replay.contains("\"NOTIFICATION_ID\":\"41\"") && replay.contains("{\\\"page\\\":\\\"mail\\\"}"));
        // Once reported, the id leaves the kept list, and the server's callback request carries
        // it.
        awaitTrue(() -> !SPUtils.getInstance().getString("push_notifications").contains("41"));
        assertEquals("41", ((Map<?, ?>) server.requests("api/sdk/notification/push/callback").get(0).get("params")).get("notification_id"));

        // getResult is read directly; both SDK getters return this same token.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, host.run(SDK + "getPushToken()"));
        assertEquals(token, host.run(SDK + "SDKGetFirebaseToken()"));
        call("SDKLogin(0, \"\", \"\", false)", "OnLoginNotify");
        awaitTrue(() -> !server.requests("api/sdk/gamer/info/commit").isEmpty());
        // After login the gamer info commit sends the token as fcmtoken, and Adjust is given the
        // same token.
        assertEquals(token, ((Map<?, ?>) server.requests("api/sdk/gamer/info/commit").get(0).get("params")).get("fcmtoken"));
        assertTrue(tracked("push token " + token));

        // A push opened while the game runs reaches Unity at once.
        int before = UnityPlayer.messages.size();
        NorraVia.onNewIntent(activity, push("42", "{}"));
        // The message at index `before` is the first one added, so the push reached Unity during
        // onNewIntent itself.
        assertTrue(UnityPlayer.messages.get(before).contains("\"NOTIFICATION_ID\":\"42\""));
        awaitTrue(() -> server.requests("api/sdk/notification/push/callback").size() == 2);
        // A launch without a push clears the kept one.
        activity.setIntent(new Intent());
        NorraVia.onCreate(activity, null);
        // The kept extra is emptied, not removed, so the getter returns "".
        assertEquals("", SPUtils.getInstance().getString("push_extra"));
    }

    @Test
    public void remoteConfigValuesAndEvents() throws Exception {
        // The file is given to remote config through the system property; its values are strings,
        // so "true" and "false" are text.
        File config = File.createTempFile("remote_config", ".json");
        config.deleteOnExit();
        Files.write(config.toPath(), "{\"greeting\":\"hello\",\"on\":\"true\",\"off\":\"false\"}".getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.remoteconfig.source", config.getPath());
        List<Map<String, String>> entries = new ArrayList<>();
        // Each entry ties a config key to an event name; only "on", whose value is "true", logs
        // its event, while "false" and an absent key log nothing.
        for (String key : new String[]{"on", "off", "missing"}) {
            entries.add(Map.of("config_key", key, "event_name", "rc_" + key));
        }
        server.settings().put("REMOTE_CONFIG", entries);
        init();
        awaitTrue(() -> logged("FA", "Logging event: rc_on"));
        assertFalse(logged("FA", "rc_off"));
        assertFalse(logged("FA", "rc_missing"));
        assertEquals("hello", host.run(SDK + "QueryRemoteConfig(\"greeting\")"));
        // A key missing from the config returns "", not null.
        assertEquals("", host.run(SDK + "QueryRemoteConfig(\"missing\")"));
    }

    @Test
    public void customerServiceFaqOrPage() throws Exception {
        // AIHELP_MODE 1 makes ShowAiHelpFAQs open the AIHelp FAQ screen, whose description is the
        // last entry of AIHelpSupport.screens.
        server.settings().put("AIHELP_MODE", 1);
        init();
        String token = NorraVia.SDKGetFirebaseToken();
        host.run(SDK + "ShowAiHelpFAQs(\"2.5.5\", \"s1\", \"r-77\", \"Knight\", \"20240101\", 3, \"[\\\"vip\\\", \\\"ja\\\"]\")");
        String faq = AIHelpSupport.screens.get(AIHelpSupport.screens.size() - 1);
        // The tags are the given ones plus the server id s1, and the data carries the role uid,
        // the Firebase push token and a bot conversation with a human button.
        assertTrue(faq, faq.startsWith("FAQ sections for user r-77 (Knight, server s1, tags vip,ja,s1, data {"));
        assertTrue(faq, faq.contains("\"role-uid\":\"r-77\"") && faq.contains("push " + token + " (FIREBASE)")
                && faq.contains("conversation BOT_SUPPORT with a human support button"));
        // With no role the user is anonymous.
        host.run(SDK + "ShowAiHelpFAQs(\"2.5.5\", \"s1\", \"\", \"\", \"\", 0, \"[]\")");
        assertTrue(AIHelpSupport.screens.get(AIHelpSupport.screens.size() - 1).contains("(anonymous, server -1"));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // UpdateUserTag reports only on stdout, so System.out is swapped for a buffer and restored
        // in finally even if the call fails.
        System.setOut(new PrintStream(printed, true));
        try {
            host.run(SDK + "UpdateUserTag(\"r-77\", \"Knight\", \"[\\\"vip\\\"]\")");
        } finally {
            System.setOut(out);
        }
        // Without a server the tag update shows server null and adds en to the tags.
        assertTrue(printed.toString(), printed.toString().contains("AIHelp: user r-77 (Knight, server null, tags vip,en"));

        // When the settings give a customer-service URL, its page opens instead.
        server.settings().put("CUSTOMER_SERVICE_URL", url + "support");
        init();
        int screens = AIHelpSupport.screens.size();
        host.run(SDK + "ShowAiHelpFAQs(\"2.5.5\", \"s1\", \"r-77\", \"Knight\", \"20240101\", 3, \"[]\")");
        // No new AIHelp screen is added; the web activity shows the configured URL instead.
        assertEquals(screens, AIHelpSupport.screens.size());
        assertTrue(host.activity() instanceof WebCustormerServiceActivity);
        assertEquals(url + "support", host.activity().getIntent().getStringExtra(WebCustormerServiceActivity.WEB_URL));
    }

    @Test
    public void logUploadAndNetworkCheck() throws Exception {
        // Log uploads go to this server through the sls.endpoint property.
        System.setProperty("sls.endpoint", url);
        JSONObject detection = new JSONObject().put("ENABLE", 1).put("AUTO", new JSONObject()
                .put("HTTP", new JSONArray().put(url)).put("TCP", new JSONArray().put(url)));
        // The JSONObject is turned into a plain Map through Gson before it is stored in the
        // settings.
        server.settings().put("DETECTION_ADDRESS", new com.google.gson.Gson().fromJson(detection.toString(), Map.class));
        init();
        // At init no detection setting is held yet: the asset's addresses are probed.
        awaitTrue(() -> probes("init").size() >= 2);
        call("SDKLogin(0, \"\", \"\", false)", "OnLoginNotify");
        // Each event type gets two probes, HTTP first and then TCP, both aimed at this server.
        awaitTrue(() -> probes("login").size() == 2);
        JSONObject http = probes("login").get(0);
        assertEquals("http", http.getString("method"));
        // The HTTP probe of the server's root gets 404, and the TCP probe hits the server's port
        // with no loss.
        assertEquals(404, http.getInt("code"));
        JSONObject tcp = probes("login").get(1);
        assertEquals(server.port(), tcp.getInt("port"));
        assertEquals(0, tcp.getJSONArray("results").getJSONObject(0).getInt("loss"));
        fresh(PayHttpClient.class);
        call("SDKBuy(\"gem_60\", \"s1\", \"x" + System.nanoTime() + "\")", "OnBuyNotify");
        // A purchase runs the probes again under the pay event type.
        awaitTrue(() -> probes("pay").size() == 2);

        LogUploadComponent.getInstance().sendLog(Map.of("event", "open_shop"));
        awaitTrue(() -> !server.requests("logstores/log/track").isEmpty());
        Map<?, ?> batch = (Map<?, ?>) server.requests("logstores/log/track").get(0).get("params");
        // The log batch holds __logs__ and __tags__ as JSON text; the tags carry the SDK version,
        // the samsung channel and the server URL as env.
        assertEquals("open_shop", new JSONArray((String) batch.get("__logs__")).getJSONObject(0).getString("event"));
        JSONObject tags = new JSONObject((String) batch.get("__tags__"));
        assertEquals("2.5.5", tags.getString("sdk_version"));
        assertEquals("samsung", tags.getString("channel"));
        assertEquals(url, tags.getString("env"));
    }

    /** Adjust's app token, environment and event tokens, and Facebook's app id; analytics start afresh. */
    private void analyticsSettings() throws Exception {
        Map<String, Object> s = server.settings();
        s.put("ADJUST_APPID", "adjtk");
        // With ADJUST_ISDEBUG 0 the start event shows the production environment, as the analytics
        // test checks.
        s.put("ADJUST_ISDEBUG", 0);
        s.put("ADJUST_EVENTTOKENS", Map.of("account_create", "acc", "secondday_retention", "ret2",
                "seventhday_retention", "ret7", "purchase", "pur", "first_purchase_sdk", "fst", "level_up", "lvl"));
        s.put("FACEBOOK_APPID", "4242");
        fresh(NorraViaAnalyticsPlugin.class);
    }

    /** Drops the singleton, so the next use starts it afresh (with this test's settings and server). */
    private static void fresh(Class<?> singleton) throws Exception {
        // Clears the static field named instance; a class without that field fails with
        // NoSuchFieldException.
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** SDKInit with the stand-in server and the Samsung store. */
    private void init() throws Exception {
        call("SDKInit(\"" + url + "\", \"samsung\", true, true)", "OnInitNotify");
        // Work started after OnInitNotify gets 300 ms of host time before the test goes on.
        host.run("!wait 300");
    }

    /** Runs the NorraVia call, then lets the host run until a message with the text reaches Unity. */
    private String call(String call, String awaited) throws Exception {
        // Returns the whole awaited message as a string, not parsed JSON.
        return UnityMessages.await(host, awaited, SDK + call);
    }

    private void awaitTrue(BooleanSupplier done) throws Exception {
        // Up to 100 rounds of 100 ms host waits (about 10 s), then one last check, so a condition
        // that never holds fails here.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.run("!wait 100");
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean tracked(String text) {
        // The stream runs under the list's lock, as other threads may add to it while it is read.
        synchronized (Adjust.tracked) {
            return Adjust.tracked.stream().anyMatch(t -> t.contains(text));
        }
    }

    /** The last message to Unity with the text, or null. */
    private static String message(String text) {
        synchronized (UnityPlayer.messages) {
            // reduce((a, b) -> b) keeps the last matching message.
            return UnityPlayer.messages.stream().filter(m -> m.contains(text)).reduce((a, b) -> b).orElse(null);
        }
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    private static Intent push(String id, String extra) {
        // The extras are named notification_id and extra, the names used for the pushes replayed
        // in pushTokenAndClicks.
        return new Intent().putExtra("notification_id", id).putExtra("extra", extra);
    }

    /** The network-check results uploaded to the SLS stand-in for this event type, in order. */
    private List<JSONObject> probes(String eventType) {
        List<JSONObject> found = new ArrayList<>();
        try {
            // Each upload's __logs__ is a JSON array whose entries hold their result as a JSON
            // string in content, with the event type under ext.
            for (Map<String, Object> r : server.requests("logstores/network_diagnosis/track")) {
                JSONArray logs = new JSONArray((String) ((Map<?, ?>) r.get("params")).get("__logs__"));
                for (int i = 0; i < logs.length(); i++) {
                    JSONObject content = new JSONObject(logs.getJSONObject(i).getString("content"));
                    if (eventType.equals(content.getJSONObject("ext").getString("event_type"))) {
                        found.add(content);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure becomes an AssertionError, so the helper needs no throws clause
            // and a malformed upload fails the test.
            throw new AssertionError(e);
        }
        return found;
    }
}
