/*
 * Runs RecorderUtils through Host. init, setupVideo and setFileName come before prepareRecorder,
 * which starts the consent screen for result code 200. Giving that code with result -1, Android's
 * RESULT_OK, to OnScreenCaptureActivityResult creates RecordService, and cleanUpRecorder destroys
 * it. The second half supplies the virtual display and the recorded clip.mp4 itself, then checks
 * that stopRecording copies those bytes into the video collection and closes the stream.
 */
package com.pridevel.azurlane.recorderutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class RecorderUtilsTest {

    @Test
    public void consentStartsAndCleanUpStopsTheRecordService() throws Exception {
        Host host = new Host();
        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.init($activity)");
        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.setupVideo(720, 1280, 6000000, 30)");
        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.setFileName(\"clip\")");
        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.prepareRecorder($activity)");
        // The consent screen is started for a result, and this request code is the one
        // OnScreenCaptureActivityResult must be given back.
        assertEquals(200, shadowOf(host.activity()).getNextStartedActivityForResult().requestCode);

        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.OnScreenCaptureActivityResult($activity, 200, -1, new android.content.Intent())");
        assertTrue(host.saw("service com.pridevel.azurlane.recorderutils.RecordService created"));
        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.cleanUpRecorder()");
        assertTrue(host.saw("service com.pridevel.azurlane.recorderutils.RecordService destroyed"));

        // A recording stopped on Q+ is copied into the shared media (the hidden RecordService's
        // part, its virtual display and the recorder's file, is played here).
        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.prepareRecorder($activity)");
        RecorderUtils.mVirtualDisplay = host.activity().getSystemService(DisplayManager.class)
                .createVirtualDisplay("clip", 720, 1280, 320, null, 0);
        // The name matches the clip given to setFileName. Its two bytes are what the copy into
        // shared media must reproduce.
        Files.write(new File(host.activity().getExternalFilesDir(""), "clip.mp4").toPath(), new byte[]{7, 8});
        boolean[] closed = {false};
        ByteArrayOutputStream media = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        ContentResolver resolver = host.activity().getContentResolver();
        // Ids start at 1, so the inserted video row's uri ends in 1, the uri the stream is
        // registered under; without that match the writes would not reach media.
        shadowOf(resolver).setNextDatabaseIdForInserts(1);
        shadowOf(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), media);
        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.stopRecording($activity)");
        // The copy is checked only after this 1.5 s wait, as it may complete after stopRecording
        // returns.
        host.run("!wait 1500");
        assertArrayEquals(new byte[]{7, 8}, media.toByteArray());
        // Proves the stream was closed after the bytes were written, not just written to.
        assertTrue(closed[0]);
    }
}
