/*
 * Drives the screen recorder through RecordTool's static calls, run as text by Host, and checks
 * what each consent answer leads to. The start helper leaves RecordActivity waiting for an answer.
 * -1 (Activity.RESULT_OK) must start RecordService and a recording MediaRecorder fed by a virtual
 * display. 0 (RESULT_CANCELED) must only report the code. The tests read the private fields
 * virtualDisplay and mediaRecorder of the RecordTool instance by reflection, so renaming either
 * field breaks them.
 */
package com.ys.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class RecordToolTest {

    /**
     * The calls run in a fixed order, set-up first and Start last. Start must open RecordActivity,
     * the consent screen, which each test then answers with a "!result" command.
     */
    private Host start() throws Exception {
        Host host = new Host();
        host.run("com.ys.screenrecorder.RecordTool.Init($activity)");
        host.run("com.ys.screenrecorder.RecordTool.SetCallBack(proxy)");
        host.run("com.ys.screenrecorder.RecordTool.SetVideoInfo(720, 1280, 6000000, 30)");
        host.run("com.ys.screenrecorder.RecordTool.SetVideoFilePath(\"clip.mp4\")");
        host.run("com.ys.screenrecorder.RecordTool.Start()");
        assertTrue(host.saw("started com.ys.screenrecorder.RecordActivity"));
        return host;
    }

    @Test
    public void consentStartsTheRecordServiceAndStopFinishes() throws Exception {
        Host host = start();
        host.run("!result -1");
        assertTrue(host.saw("OnStartActResult(-1)"));
        assertTrue(host.saw("OnScreenRecordStart(true)"));
        assertTrue(host.saw("service com.ys.screenrecorder.RecordService created"));
        assertTrue(RecordTool.IsRecording());
        // The service recorded: the projection's virtual display feeds a started recorder.
        assertFalse(host.saw("! "));
        // Both fields are read by name through reflection, so they must stay instance fields of
        // the object that GetInstance returns.
        assertNotNull(ReflectionHelpers.getField(RecordTool.GetInstance(), "virtualDisplay"));
        MediaRecorder recorder = ReflectionHelpers.getField(RecordTool.GetInstance(), "mediaRecorder");
        // STATE_RECORDING is reached only after the recorder has been both prepared and started.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        host.run("com.ys.screenrecorder.RecordTool.Stop()");
        assertTrue(host.saw("OnScreenRecordFinish(true)"));
        // The recorder captured before Stop must end released, and the display field must be
        // cleared to null.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(ReflectionHelpers.getField(RecordTool.GetInstance(), "virtualDisplay"));
        assertTrue(host.saw("service com.ys.screenrecorder.RecordService destroyed"));
        assertFalse(RecordTool.IsRecording());
    }

    @Test
    public void failedStopStillReleasesTheRecorderAndStopsTheService() throws Exception {
        Host host = start();
        host.run("!result -1");
        // No frame reached the recorder: its stop throws, as a device's does.
        MediaRecorder recorder = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        };
        // Swapping the field after consent means Stop meets this recorder on its failure path: the
        // finish callback must say false, yet release, clearing the field and destroying the
        // service must all still happen.
        ReflectionHelpers.setField(RecordTool.GetInstance(), "mediaRecorder", recorder);
        host.run("com.ys.screenrecorder.RecordTool.Stop()");
        assertTrue(host.saw("OnScreenRecordFinish(false)"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(ReflectionHelpers.getField(RecordTool.GetInstance(), "mediaRecorder"));
        assertTrue(host.saw("service com.ys.screenrecorder.RecordService destroyed"));
    }

    @Test
    public void refusedConsentOnlyReportsTheResultCode() throws Exception {
        Host host = start();
        // 0 is Activity.RESULT_CANCELED. The negative checks require that neither the start
        // callback nor the service follows a refusal.
        host.run("!result 0");
        assertTrue(host.saw("OnStartActResult(0)"));
        assertFalse(host.saw("OnScreenRecordStart"));
        assertFalse(host.saw("RecordService created"));
    }
}
