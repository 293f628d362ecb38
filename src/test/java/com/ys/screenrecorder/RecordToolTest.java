package com.ys.screenrecorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class RecordToolTest {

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

        host.run("com.ys.screenrecorder.RecordTool.Stop()");
        assertTrue(host.saw("OnScreenRecordFinish(true)"));
        assertTrue(host.saw("service com.ys.screenrecorder.RecordService destroyed"));
        assertFalse(RecordTool.IsRecording());
    }

    @Test
    public void refusedConsentOnlyReportsTheResultCode() throws Exception {
        Host host = start();
        host.run("!result 0");
        assertTrue(host.saw("OnStartActResult(0)"));
        assertFalse(host.saw("OnScreenRecordStart"));
        assertFalse(host.saw("RecordService created"));
    }
}
