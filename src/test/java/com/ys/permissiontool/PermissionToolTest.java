package com.ys.permissiontool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PermissionToolTest {

    @Test
    public void requestsReachTheCallBackWithTheUsersAnswers() throws Exception {
        Host host = new Host();
        host.run("com.ys.permissiontool.PermissionTool.Init($activity)");
        host.run("com.ys.permissiontool.PermissionTool.SetCallBack(proxy)");
        host.run("com.ys.permissiontool.PermissionTool.RequestSingle(\"android.permission.RECORD_AUDIO\")");
        host.run("!deny android.permission.RECORD_AUDIO");
        assertTrue(host.saw("OnSingleResult(android.permission.RECORD_AUDIO, false)"));
        assertTrue(host.saw("finished com.ys.permissiontool.PermissionRequestActivity"));

        host.run("com.ys.permissiontool.PermissionTool.SetCallBack(proxy)");
        host.run("com.ys.permissiontool.PermissionTool.RequestMulti([\"android.permission.RECORD_AUDIO\", \"android.permission.CAMERA\"])");
        host.run("!grant android.permission.CAMERA");
        assertTrue(host.saw("OnMultiResult([android.permission.CAMERA, android.permission.RECORD_AUDIO], [true, false])"));
        assertEquals(true, host.run("com.ys.permissiontool.PermissionTool.IsPermissionGranted(\"android.permission.CAMERA\")"));
        assertEquals(-1, host.run("com.ys.permissiontool.PermissionTool.CheckPermission(\"android.permission.RECORD_AUDIO\")"));
        assertFalse((Boolean) host.run("com.ys.permissiontool.PermissionTool.ShouldShowRequestPermissionRationale(\"android.permission.CAMERA\")"));

        host.run("com.ys.permissiontool.PermissionTool.OpenAppDetailSetting()");
        assertTrue(host.saw("act=android.settings.APPLICATION_DETAILS_SETTINGS dat=package:"));
    }
}
