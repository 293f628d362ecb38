/*
 * Checks that Helper.LoadBytes returns a byte range, given by name, offset and length, of a file
 * found either among the packaged assets or inside the OBB expansion zip under "assets/". The
 * set-up order matters: external storage is mounted, the app's task is made the running one, the
 * OBB is written, and only then is Helper.init called. Closing one stream or all of them must not
 * stop later reads.
 */
package com.zenvario.streamhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;

import com.pridevel.azurlane.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    /**
     * Decodes UTF-8 and passes null through, so a missing file can be asserted as null.
     */
    private static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Test
    public void loadBytesFromAssetsAndObb() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device's part: a mounted external storage, and the app's task is the running one.
        ShadowEnvironment.addExternalDir("sdcard");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // The file is named main.0.<package>.obb inside getObbDir. Its entry
        // "assets/lua/config.lua" is requested below as "lua/config.lua", without the prefix.
        File obb = new File(activity.getObbDir(), "main.0." + activity.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/lua/config.lua"));
            zip.write("return { level = 42 }".getBytes(StandardCharsets.UTF_8));
        }
        Helper.init(activity);

        // "Helper.LoadBytes reads byte ranges ..." is the packaged asset src/main/assets/streamhelper.txt.
        assertEquals("LoadBytes", text(Helper.LoadBytes("streamhelper.txt", 7, 9)));
        assertEquals("Helper", text(Helper.LoadBytes("streamhelper.txt", 0, 6)));
        // In "return { level = 42 }", offset 9 with length 5 covers "level", and offset 17 with
        // length 2 covers "42".
        assertEquals("level", text(Helper.LoadBytes("lua/config.lua", 9, 5)));
        assertEquals("return", text(Helper.LoadBytes("lua/config.lua", 0, 6)));
        // An unknown name gives null rather than an exception.
        assertNull(Helper.LoadBytes("lua/missing.lua", 0, 1));

        // A read after CloseStream, and one after CloseStreamAll, must still return the right
        // bytes.
        Helper.CloseStream("lua/config.lua");
        assertEquals("42", text(Helper.LoadBytes("lua/config.lua", 17, 2)));
        Helper.CloseStreamAll();
        assertEquals("Helper", text(Helper.LoadBytes("streamhelper.txt", 0, 6)));
    }
}
