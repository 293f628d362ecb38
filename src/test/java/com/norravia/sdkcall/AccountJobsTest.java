/*
 * Runs the SDK's account flows as Unity calls them and checks both the Unity callback and what the
 * local BackendServer recorded. Each test first calls start(), which creates the Host, starts its
 * server and inits the SDK. NorraVia calls are sent as script lines. call() waits for the named
 * callback and returns its JSON, while host.run returns the value of a synchronous call. Requests,
 * accounts, links and mailed codes are read back from the server object. The login result stays in
 * the NorraViaUtils singleton between tests, so it is cleared after each one.
 */
package com.norravia.sdkcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norravia.sdkcall.tools.entity.LoginCache;
import com.norravia.sdkcall.tools.utils.NorraViaUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.BackendServer;
import start.Host;

/** The account jobs (J14-J17, J22-J24) as Unity runs them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Prefix that makes a script line call a static NorraVia method; every SDK call below is built
     * as NV plus the method text.
     */
    private static final String NV = "com.norravia.sdkcall.NorraVia.";
    private static final String MAIL = "player@example.com";

    /**
     * Both fields are set only by start(), so a test must call it before using host, server, init
     * or call.
     */
    private Host host;
    private BackendServer server;

    /** Starts the app and a fresh server, then inits the SDK. */
    private JSONObject start() throws Exception {
        host = new Host();
        // The host starts its server before the SDK is initialised, and the same server object is
        // then fetched through the host so the test can inspect it.
        host.run("!server");
        server = (BackendServer) host.run("$server");
        return init();
    }

    /** The login of this run ends with the test (the SDK keeps it in a singleton). */
    @After
    public void forgetTheLogin() {
        NorraViaUtils.getInstance().setLoginResult(null);
    }

    private JSONObject init() throws Exception {
        // $url sits inside the script text, so the host resolves it, and init follows whichever
        // server start() brought up.
        return call(NV + "SDKInit($url, \"googleplay\", true, false)", "OnInitNotify");
    }

    /** Runs the line, then waits (at most 10 s) for the next Unity message with this METHOD. */
    private JSONObject call(String line, String method) throws Exception {
        return UnityMessages.answer(host, method, line);
    }

    private JSONObject guestLogin() throws Exception {
        // Platform 0 with an empty account and code is the device login; j14 reads LOGIN_PLATFORM
        // 0 back after it.
        return call(NV + "SDKLogin(0, \"\", \"\", false)", "OnLoginNotify");
    }

    private String mailCode() throws Exception {
        // The request must succeed before the code is read, and the code is taken from what the
        // server mailed rather than from the Unity message.
        assertEquals(0, call(NV + "SDKVerificationCodeReq(\"" + MAIL + "\")", "OnVerificationCodeNotify").getInt("R_CODE"));
        return server.lastMailCode(MAIL);
    }

    private long count(String path) {
        // The server's request list grows over the whole test, so this counts every matching call
        // made since start().
        return server.requests().stream().filter(r -> path.equals(r.get("path"))).count();
    }

    @Test
    public void j14InitReportsTheCachedLoginAndFailures() throws Exception {
        // No login is saved yet, so the first init reports ISCACHE 0; after the guest login, a
        // second init reports 1 with that UID and platform.
        JSONObject first = start();
        assertEquals(0, first.getInt("R_CODE"));
        assertEquals(0, first.getInt("ISCACHE"));
        // Error-code text is returned directly by host.run; no callback is awaited.
        assertEquals("Initialization failed", host.run(NV + "SDKGetErrorCode(100230)"));
        assertFalse(((String) host.run(NV + "SDKGetDeviceID()")).isEmpty());
        String uid = guestLogin().getString("UID");
        JSONObject again = init();
        assertEquals(1, again.getInt("ISCACHE"));
        assertEquals(uid, again.getString("LOGIN_UID"));
        assertEquals(0, again.getInt("LOGIN_PLATFORM"));
        // No server there, then a settings call that fails.
        assertEquals(100230, call(NV + "SDKInit(\"http://127.0.0.1:9/\", \"googleplay\", true, false)", "OnInitNotify").getInt("R_CODE"));
        // The URL string is extended inside the script, so the server answers but the settings
        // path under it does not exist, and init fails with the same code as the unreachable port.
        assertEquals(100230, call(NV + "SDKInit($url.concat(\"missing/\"), \"googleplay\", true, false)", "OnInitNotify").getInt("R_CODE"));
    }

    @Test
    public void j15GuestLoginKeepsItsTokenAndPassesTheCaptcha() throws Exception {
        start();
        JSONObject login = guestLogin();
        assertEquals(0, login.getInt("R_CODE"));
        // The first guest login creates the account the server made first (uids().get(0)) and
        // reports ISNEW 1.
        assertEquals(1, login.getInt("ISNEW"));
        assertEquals(server.uids().get(0), login.getString("UID"));
        JSONObject second = guestLogin();
        assertEquals(0, second.getInt("ISNEW"));
        // Only one user/create across two logins shows that the second login reused the saved
        // account instead of making a new one.
        assertEquals(1, count("user/create"));
        assertEquals(0, call(NV + "QuickLogin()", "OnLoginNotify").getInt("LOGIN_PLATFORM"));

        // These settings only reach the SDK through the init that follows, which fetches them
        // again.
        server.settings().put("GEETEST_ENABLE", 1);
        server.settings().put("GEETEST_ID", "captcha-1");
        init();
        // Not awaited: with the captcha enabled, the login pauses until the captcha client
        // finishes, and that step sends OnLoginNotify.
        host.run(NV + "SDKLogin(0, \"\", \"\", false)");
        assertEquals(0, call("com.geetest.captcha.GTCaptcha4Client.solve()", "OnLoginNotify").getInt("R_CODE"));
        // reduce((a, b) -> b) keeps the last user/login request, which is the one made after the
        // captcha was solved; get() fails the test if there is none.
        Map<String, Object> sent = server.requests().stream().filter(r -> "user/login".equals(r.get("path")))
                .reduce((a, b) -> b).get();
        assertEquals("captcha-1", ((Map<?, ?>) sent.get("params")).get("captcha_id"));
        host.run(NV + "SDKLogin(0, \"\", \"\", false)");
        // Closing the captcha without solving it ends the pending login with 100310.
        assertEquals(100310, call("com.geetest.captcha.GTCaptcha4Client.close()", "OnLoginNotify").getInt("R_CODE"));
    }

    @Test
    public void j16MigrationCodeLogsAFreshInstallIntoTheAccount() throws Exception {
        start();
        String uid = guestLogin().getString("UID");
        JSONObject code = call(NV + "SDKTranscodeReq()", "OnMigrationCodeNotify");
        // The migration code returned to Unity is the transcode stored on the server's account.
        assertEquals(server.account(uid).get("transcode"), code.getString("MIGRATIONCODE"));
        // Clearing the shared preferences drops the cached login, so init reports ISCACHE 0 as on
        // a new device.
        NorraViaUtils.getInstance().getSp().clear();
        assertEquals(0, init().getInt("ISCACHE"));
        // Unity passes the code first, then the uid (DevicePlugin.TransCodeLogin(trans_code, trans_uid)).
        assertEquals(100150, call(NV + "SDKLogin(1, \"WRONG\", \"" + uid + "\", false)", "OnLoginNotify").getInt("R_CODE"));
        JSONObject login = call(NV + "SDKLogin(1, \"" + code.getString("MIGRATIONCODE") + "\", \"" + uid + "\", false)", "OnLoginNotify");
        assertEquals(0, login.getInt("R_CODE"));
        assertEquals(uid, login.getString("UID"));
    }

    @Test
    public void j17MailCodeLinksLogsInAndUnlinks() throws Exception {
        start();
        String uid = guestLogin().getString("UID");
        // mailCode() runs while the string is built, so the code is requested and read before
        // SDKLink is sent.
        JSONObject link = call(NV + "SDKLink(4, \"" + MAIL + "\", \"" + mailCode() + "\")", "OnLinkNotify");
        assertEquals(0, link.getInt("R_CODE"));
        assertEquals(MAIL, link.getString("SOCAIL_NAME"));
        // A second code is needed for this login, and the mail login gives back the guest UID
        // because the mail is now linked to it with platform 4.
        JSONObject login = call(NV + "SDKRegistLogin(\"" + MAIL + "\", \"" + mailCode() + "\")", "OnLoginNotify");
        assertEquals(uid, login.getString("UID"));
        assertEquals(4, login.getInt("LOGIN_PLATFORM"));
        assertEquals(4, call(NV + "QuickLogin()", "OnLoginNotify").getInt("LOGIN_PLATFORM"));
        // A fresh code is requested here; the wrong code 000000 is rejected with 100303, and then
        // the earlier code, read again, still logs in.
        mailCode();
        assertEquals(100303, call(NV + "SDKLogin(4, \"" + MAIL + "\", \"000000\", false)", "OnLoginNotify").getInt("R_CODE"));
        assertEquals(0, call(NV + "SDKLogin(4, \"" + MAIL + "\", \"" + server.lastMailCode(MAIL) + "\", false)", "OnLoginNotify").getInt("R_CODE"));
        // Unlinking needs yet another code, and afterwards the server account has no links at all.
        assertEquals(0, call(NV + "SDKUnLink(4, \"" + MAIL + "\", \"" + mailCode() + "\")", "OnUnLinkNotify").getInt("R_CODE"));
        assertTrue(((Map<?, ?>) server.account(uid).get("links")).isEmpty());
        // The cache falls back to the device login; a missing Amazon name stays empty, not "null".
        LoginCache cache = new LoginCache().getCache();
        // After the unlink, the saved login platform is back at 0.
        assertEquals(0, cache.login_platfrom);
        cache.login_yostar = MAIL;
        cache.login_amazon = null;
        cache.loginSave();
        // Saving a null field and reloading gives "" for it.
        cache = new LoginCache().getCache();
        assertEquals("", cache.login_amazon);
        // Unlinking platform 4 in the cache object and reloading again yields platform 0.
        cache.unlink(4);
        assertEquals(0, new LoginCache().getCache().login_platfrom);
    }

    @Test
    public void j22NewAccountLinkDeleteRebornAndClear() throws Exception {
        start();
        String guest = guestLogin().getString("UID");
        // The mail is not linked to the guest account yet; with the last argument true, this login
        // gives a new account (ISNEW 1) with a different UID.
        JSONObject mailLogin = call(NV + "SDKLogin(4, \"" + MAIL + "\", \"" + mailCode() + "\", true)", "OnLoginNotify");
        assertEquals(1, mailLogin.getInt("ISNEW"));
        assertFalse(guest.equals(mailLogin.getString("UID")));
        // The e-mail moves to this device's guest account, which logs in.
        JSONObject relink = call(NV + "SDKNewAccountLink()", "OnLinkNotify");
        assertEquals(0, relink.getInt("R_CODE"));
        assertEquals(MAIL, relink.getString("SOCAIL_NAME"));
        assertEquals(guest, host.run(NV + "GetPresentUID()"));
        // The account the mail came from is left with no links.
        assertTrue(((Map<?, ?>) server.account(mailLogin.getString("UID")).get("links")).isEmpty());
        // updateUnityToken replaces the present access token and returns 0; the original token is
        // put back before the account steps that follow.
        String token = (String) host.run(NV + "GetPresentAccessToken()");
        assertEquals(0, host.run(NV + "updateUnityToken(\"next\", \"" + guest + "\")"));
        assertEquals("next", host.run(NV + "GetPresentAccessToken()"));
        host.run(NV + "updateUnityToken(\"" + token + "\", \"" + guest + "\")");

        JSONObject deleted = call(NV + "SDKDeleteAccount()", "OnDeleteAccountNotify");
        assertEquals(0, deleted.getInt("R_CODE"));
        // Deletion reports a cooling period, and during it QuickLogin fails with 100233 until
        // SDKRebornAccount restores the account.
        assertEquals(1, deleted.getInt("HAS_COOL_DAYS"));
        assertEquals(100233, call(NV + "QuickLogin()", "OnLoginNotify").getInt("R_CODE"));
        assertEquals(0, call(NV + "SDKRebornAccount()", "OnRebornAccountNotify").getInt("R_CODE"));
        assertEquals(0, call(NV + "QuickLogin()", "OnLoginNotify").getInt("R_CODE"));
        assertEquals(0, call(NV + "SDKClearAccount()", "OnClearAccountInfoNotify").getInt("R_CODE"));
        // After clearing, no present UID is held, and the getter returns "".
        assertEquals("", host.run(NV + "GetPresentUID()"));
    }

    @Test
    public void j23BirthSurveyAndIdentityCheck() throws Exception {
        start();
        String uid = guestLogin().getString("UID");
        // 20000131 is accepted; 20000231 (31 February) is refused with 100170 and never sent,
        // since only one birth_set request exists and the stored birth stays the first one.
        assertEquals(0, call(NV + "SDKSetBirth(\"20000131\")", "OnSetBrithNotify").getInt("R_CODE"));
        assertEquals(100170, call(NV + "SDKSetBirth(\"20000231\")", "OnSetBrithNotify").getInt("R_CODE"));
        assertEquals(1, count("user/birth_set"));
        assertEquals("20000131", server.account(uid).get("birth"));

        // The survey opens the web activity on the server's survey page and reports success at
        // once.
        assertEquals(0, call(NV + "ShowSurvey($activity, \"spring\", \"player-1\", \"\")", "OnUserSurveyNotify").getInt("R_CODE"));
        assertTrue(host.activity() instanceof WebCustormerServiceActivity);
        assertTrue(host.activity().getIntent().getStringExtra(WebCustormerServiceActivity.WEB_URL)
                .startsWith(server.url() + "user/survey_page?sid="));
        // Closes the survey page so the later certification pages open on a fresh activity.
        host.run("$activity.finish()");

        // While the server's KMC status is unchanged, certification succeeds without opening a
        // page.
        assertEquals(0, call(NV + "SDKCert($activity)", "OnCertNotify").getInt("R_CODE"));
        server.setKmcStatus(uid, 2);
        // With status 2 certification opens the KMC start page; no callback comes yet, so the host
        // waits 500 ms before the activity is checked.
        host.run(NV + "SDKCert($activity)");
        host.run("!wait 500");
        assertTrue(host.activity().getIntent().getStringExtra(WebCustormerServiceActivity.WEB_URL)
                .startsWith(server.url() + "user/kmc_start?kmc_request_id="));
        // The user leaves the identity page without verifying.
        assertEquals(300210, call("$activity.finish()", "OnCertNotify").getInt("R_CODE"));
    }

    @Test
    public void j24Agreements() throws Exception {
        start();
        // The agreement URL comes back directly and matches the server's.
        assertEquals(server.agreementUrl(), host.run(NV + "SDKGetAgreement()"));
        // Agreements arrives as a JSON array written as a string, so it is compared as text.
        assertEquals("[\"Terms of Service\",\"Privacy Policy\"]",
                call(NV + "SDKGetAgreementInfo()", "OnGetAgreementNotify").getString("Agreements"));
        // The server has no agreement to give: its error answer, without a list, reaches the game as a failure.
        server.agreements().remove("AGREEMENT");
        assertEquals(100404, call(NV + "SDKGetAgreementInfo()", "OnGetAgreementNotify").getInt("R_CODE"));
        assertEquals("[\"Payment Services Act notice\"]",
                call(NV + "SDKGetShopAgreementInfo(\"SHOP_AGREEMENT_1\")", "OnGetShopAgreementNotify").getString("SHOP_AGREEMENT"));
        // Under-age notice is off by default (isSHOW 0).
        assertEquals(0, call(NV + "SDKGetUnderAgeAgrement()", "OnGetUnderAgeAgreementNotify").getInt("isSHOW"));

        // LOCATION kr with AGREEMENT_VERSION 2 makes the next init ask for the agreement popup and
        // show the under-age notice.
        server.settings().put("LOCATION", "kr");
        server.settings().put("AGREEMENT_VERSION", "2");
        assertEquals(1, init().getInt("IS_POPUP_AGREEMENT"));
        assertEquals(1, call(NV + "SDKGetUnderAgeAgrement()", "OnGetUnderAgeAgreementNotify").getInt("isSHOW"));
        // Confirming the under-age notice turns isSHOW back to 0.
        host.run(NV + "SDKConfrimUnder()");
        assertEquals(0, call(NV + "SDKGetUnderAgeAgrement()", "OnGetUnderAgeAgreementNotify").getInt("isSHOW"));
        // Confirming the agreement stops the popup at the next init, and rejecting it brings the
        // popup back.
        host.run(NV + "SDKConifrmAgreement()");
        assertEquals(0, init().getInt("IS_POPUP_AGREEMENT"));
        host.run(NV + "SDKRejectAgreement()");
        assertEquals(1, init().getInt("IS_POPUP_AGREEMENT"));
    }
}
