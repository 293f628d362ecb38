/*
 * Robolectric tests drive the SDK's Unity-facing static calls through a Host script runner against
 * a local backend, and read each result from the JSON of the Unity message it sends. One test
 * covers the pass web page: its address, the page's native bridge answers, back and close, and a
 * missing page setting. The other covers system share, clipboard, store link and safe area. Each
 * test builds its own host and settings.
 */
package com.norravia.sdkcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.norravia.sdkcall.tools.utils.NorraViaUtils;
import com.pridevel.azurlane.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PassPageShareTest {
    private static final String SDK = "com.norravia.sdkcall.NorraVia.";

    /** The app, the stand-in server whose settings name the pass page, SDKInit and, if asked, a guest login. */
    private static Host start(boolean login) throws Exception {
        Host host = new Host();
        // "!server" binds $server and $url, which every later line of the setup uses, so it must
        // come first.
        host.run("!server");
        host.run("$merge = new java.util.HashMap()");
        // The page address is the server URL with "pass" appended, so the expected page address
        // later starts with $url.
        host.run("$merge.put(\"WEB_URL\", $url.concat(\"pass\"))");
        host.run("$merge.put(\"ONE_KEY_ENABLE\", 1)");
        host.run("$settings = $server.settings()");
        host.run("$settings.put(\"MERGE_TO_4X\", $merge)");
        host.run("$settings.put(\"LOCATION\", \"ja\")");
        // The settings are filled before SDKInit because init reads them; the first test re-runs
        // init after removing a setting to change the outcome.
        assertEquals(0, call(host, SDK + "SDKInit($url, \"\", true, false)", "OnInitNotify").getInt("R_CODE"));
        if (login) {
            // A guest login (platform 0) supplies the access token and name that the pass page
            // address carries.
            assertEquals(0, call(host, SDK + "SDKLogin(0, \"\", \"\", false)", "OnLoginNotify").getInt("R_CODE"));
        }
        return host;
    }

    /** Runs the line and waits (10 s at most) for its Unity message of the method. */
    private static JSONObject call(Host host, String line, String method) throws Exception {
        // Records the message count, runs the line, then polls in 100 ms waits up to 100 times and
        // parses the text between the first '(' and the last ')' of the first matching message.
        return UnityMessages.answer(host, method, line);
    }

    @Test
    public void passPageOpensWithTheUserAndReportsTheBindingOrItsClosing() throws Exception {
        Host host = start(true);
        String url = (String) host.run("$url");
        // A non-empty token is needed, or the expected address could not tell a dropped token from
        // an empty one.
        String token = NorraViaUtils.getInstance().getAccessToken();
        assertTrue(token.length() > 0);

        host.run(SDK + "SDKBindYostarPass($activity)");
        assertTrue(host.activity() instanceof YostarWebViewActivity);
        WebView web = host.activity().findViewById(R.id.webView);
        // authLang is fixed at en, while language comes from LOCATION "ja" and oneKeyEnable from
        // ONE_KEY_ENABLE 1; the email and initURL are URI-encoded.
        String page = url + "pass?authLang=en&language=ja&accessToken=" + token + "&oneKeyEnable=1&currentEmail="
                + Uri.encode(NorraViaUtils.getInstance().getYostarName()) + "&initURL=" + Uri.encode(url);
        assertEquals(page, web.getUrl());
        // The escaped quotes make the page call Android.callNative with
        // {"type":"isBindPass","message":"1"}, as its JavaScript would.
        assertEquals(0, call(host, "!page Android.callNative(\"{\\\"type\\\":\\\"isBindPass\\\",\\\"message\\\":\\\"1\\\"}\")",
                "OnBindYostarPassNotify").getInt("R_CODE"));
        // Answering the bind finishes the web screen and returns to the game's activity.
        assertTrue(host.activity() instanceof MainActivity);

        // Only type isBindPass with message "1" binds.
        host.run(SDK + "SDKBindYostarPass($activity)");
        assertEquals(300300, call(host, "!page Android.callNative(\"{\\\"type\\\":\\\"isBindPass\\\",\\\"message\\\":\\\"0\\\"}\")",
                "OnBindYostarPassNotify").getInt("R_CODE"));

        // Back goes back in the page's history; close leaves the page unbound.
        host.run(SDK + "SDKBindYostarPass($activity)");
        // Each bind opens a new web activity, so the view must be looked up again.
        web = host.activity().findViewById(R.id.webView);
        host.run("$help = $url.concat(\"pass/help\")");
        host.run("!page open $help");
        assertEquals(url + "pass/help", web.getUrl());
        // One history step back lands on the first pass page address, not on a close.
        host.run("!click iv_back");
        assertEquals(page, web.getUrl());
        assertEquals(300300, call(host, "!click iv_close", "OnBindYostarPassNotify").getInt("R_CODE"));
        assertTrue(host.activity() instanceof MainActivity);

        // Without the page's address in the settings the page closes at once, unbound.
        host.run("$settings.remove(\"MERGE_TO_4X\")");
        // Init is run again so the removed setting takes effect.
        call(host, SDK + "SDKInit($url, \"\", true, false)", "OnInitNotify");
        assertEquals(300300, call(host, SDK + "SDKBindYostarPass($activity)", "OnBindYostarPassNotify").getInt("R_CODE"));
        assertTrue(host.activity() instanceof MainActivity);
    }

    @Test
    public void shareClipboardStorePageAndSafeArea() throws Exception {
        Host host = start(false);
        // The device decodes real images only (Robolectric's decoder takes any bytes unless told).
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        assertEquals(0, call(host, SDK + "SystemShare(\"Come and play\", \"\")", "OnSystemShareNotify").getInt("R_CODE"));
        // The recorded intent is a chooser whose EXTRA_INTENT wraps the actual send intent.
        Intent send = ((Intent) host.run("$intent")).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));

        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG decodes even with invalid image data refused, so the share goes
            // through.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(0, call(host, SDK + "SystemShare(\"\", \"" + png.getPath() + "\")", "OnSystemShareNotify").getInt("R_CODE"));
        send = ((Intent) host.run("$intent")).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through the app's FileProvider under its cache path, not as a file
        // path.
        assertEquals("content://com.pridevel.azurlane.fileprovider/cache/share.png", uri.toString());

        // A file that is no image, and nothing at all, are not shared.
        File notes = new File(png.getParent(), "notes.txt");
        // The two bytes "no" fail decoding, so the result is 300100 even with text present.
        Files.write(notes.toPath(), "no".getBytes());
        assertEquals(300100, call(host, SDK + "SystemShare(\"Come and play\", \"" + notes.getPath() + "\")",
                "OnSystemShareNotify").getInt("R_CODE"));
        assertEquals(100600, call(host, SDK + "SystemShare(\"\", \"\")", "OnSystemShareNotify").getInt("R_CODE"));

        // The clipboard call answers with its return value, not a Unity message.
        assertEquals(0, host.run(SDK + "SDKToClipboard(\"UID 12345\")"));
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("UID 12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        host.run(SDK + "SDKStore()");
        assertEquals("market://details?id=com.pridevel.azurlane", ((Intent) host.run("$intent")).getData().toString());

        JSONObject safeArea = new JSONObject((String) host.run(SDK + "GetSafeAreaImpl()"));
        // The test display reports no notch and no top inset, so both come back as 0.
        assertEquals(0, safeArea.getInt("NOTCH"));
        assertEquals(0, safeArea.getInt("TOP"));
    }
}
