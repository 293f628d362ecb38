package com.pridevel.azurlane.recorderutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(200, shadowOf(host.activity()).getNextStartedActivityForResult().requestCode);

        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.OnScreenCaptureActivityResult($activity, 200, -1, new android.content.Intent())");
        assertTrue(host.saw("service com.pridevel.azurlane.recorderutils.RecordService created"));
        host.run("com.pridevel.azurlane.recorderutils.RecorderUtils.cleanUpRecorder()");
        assertTrue(host.saw("service com.pridevel.azurlane.recorderutils.RecordService destroyed"));
    }
}
