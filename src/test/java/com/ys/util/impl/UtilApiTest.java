/*
 * Exercises the UtilApi singleton, rebound before each test to a MainActivity that Robolectric
 * builds fresh. The tests cover brightness behind the write-settings app-op, the web-view bridge
 * in both directions, and opening another app by URI. WebViewListenerUtils is a singleton too, so
 * its listener can outlive a test; webView therefore clears it before it starts.
 */
package com.ys.util.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridevel.azurlane.MainActivity;
import com.ys.webview.WebViewActivity;
import com.ys.webview.WebViewListenerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilApiTest {
    private Activity activity;
    private UtilApi api;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can start other
        // activities for the assertions to inspect.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = UtilApi.getInstance();
        api.setActivity(activity);
    }

    /**
     * Sets the OPSTR_WRITE_SETTINGS mode for this app's uid and package in the shadow
     * AppOpsManager. hasWriteSettingPermission is expected to follow that mode.
     */
    private void writeSettings(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    @Test
    public void brightness() {
        // MODE_ERRORED means denied, so setBrightness must open the ACTION_MANAGE_WRITE_SETTINGS
        // screen for a result instead of writing.
        writeSettings(AppOpsManager.MODE_ERRORED);
        assertFalse(api.hasWriteSettingPermission());
        api.setBrightness(0.5f);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        assertTrue(api.hasWriteSettingPermission());
        // The mode is set to 1 first, so reading "0" afterwards shows that setting a level
        // switched the mode.
        api.setBrightnessMode(1);
        api.setBrightness(0.5f);
        // A level switches to manual mode; 0.5 of 255 is stored as 127 and read back as 0.5.
        assertEquals("0,0.5", api.getBrightnessMode());
        // Switching back to mode 1 must keep the stored level, so the result reads "1,0.5".
        api.setBrightnessMode(1);
        assertEquals("1,0.5", api.getBrightnessMode());
        // A device whose locale writes decimals with a comma reads the same.
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY, 0.5 formatted with the default locale would read "0,5". The
        // finally block restores the default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1,0.5", api.getBrightnessMode());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void webView() throws Exception {
        // With no listener, callWebView has no page to reach and must log that fact under the tag
        // "UtilApi".
        WebViewListenerUtils.getInstance().setCallWebViewListener(null);
        api.callWebView("title", "x", "1");
        assertTrue(ShadowLog.getLogsForTag("UtilApi").stream().anyMatch(l -> l.msg.equals("CallWebViewListener is null")));

        List<String> received = new ArrayList<>();
        // Each message from the page is recorded as type|param|callid.
        api.setWebViewMsgCallback((type, param, callid) -> received.add(type + "|" + param + "|" + callid));
        // ShadowWebView only records the URL and does not fetch it. The second argument, true, is
        // expected to make the page request SENSOR_LANDSCAPE.
        api.openWebView("http://127.0.0.1:1/page.html", true);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the started intent hands it whatever openWebView put into
        // that intent.
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.get().getRequestedOrientation());
        ShadowWebView webView = shadowOf((WebView) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://127.0.0.1:1/page.html", webView.getLastLoadedUrl());

        // The page's part: its script calls the bridge.
        Object bridge = webView.getJavascriptInterface("YsWebView");
        // setAccessible is needed because getMethod finds a public method, but invoking it still
        // fails if the bridge's class is not public.
        Method post = bridge.getClass().getMethod("postMessage", String.class, String.class, String.class);
        post.setAccessible(true);
        post.invoke(bridge, "ready", "{\"a\":1}", "0");
        assertEquals(Arrays.asList("ready|{\"a\":1}|0"), received);

        api.callWebView("title", "say \"hi\"", "7");
        // The JavaScript is evaluated only once the main looper has been idled. Quotes in the
        // parameter must reach the page escaped as \".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callWebView(\"title\",\"say \\\"hi\\\"\",\"7\")", webView.getLastEvaluatedJavascript());
        // Destroying the page must clear the listener it registered.
        page.pause().stop().destroy();
        assertNull(WebViewListenerUtils.getInstance().getCallWebViewListener());
    }

    @Test
    public void linkThirdApp() {
        assertFalse(api.linkThirdApp(""));
        assertTrue(api.linkThirdApp("market://details?id=com.example.other"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.other"), view.getData());
        // NEW_TASK must be set on the VIEW intent.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
