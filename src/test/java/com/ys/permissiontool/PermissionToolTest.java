/*
 * Drives PermissionTool through Host's text statements: Init with the activity, SetCallBack with
 * proxy, then a single or multi request. Host's !deny and !grant answer the system dialog, and the
 * callback's results appear in what the host saw. The second test builds PermissionRequestActivity
 * by hand with single-mode extras and recreates it while the dialog is pending. It then checks
 * that the new instance does not ask again and that the old request's answer still reaches the
 * callback under the permission's name.
 */
package com.ys.permissiontool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
        // A denied single request reports false, and the request screen finishes once the answer
        // is delivered.
        assertTrue(host.saw("OnSingleResult(android.permission.RECORD_AUDIO, false)"));
        assertTrue(host.saw("finished com.ys.permissiontool.PermissionRequestActivity"));

        host.run("com.ys.permissiontool.PermissionTool.SetCallBack(proxy)");
        host.run("com.ys.permissiontool.PermissionTool.RequestMulti([\"android.permission.RECORD_AUDIO\", \"android.permission.CAMERA\"])");
        host.run("!grant android.permission.CAMERA");
        // The callback lists CAMERA before RECORD_AUDIO, the reverse of the request order. Only
        // CAMERA was granted, so RECORD_AUDIO comes back false.
        assertTrue(host.saw("OnMultiResult([android.permission.CAMERA, android.permission.RECORD_AUDIO], [true, false])"));
        assertEquals(true, host.run("com.ys.permissiontool.PermissionTool.IsPermissionGranted(\"android.permission.CAMERA\")"));
        // -1 is PackageManager.PERMISSION_DENIED, returned as the raw value for a permission that
        // was never granted.
        assertEquals(-1, host.run("com.ys.permissiontool.PermissionTool.CheckPermission(\"android.permission.RECORD_AUDIO\")"));
        assertFalse((Boolean) host.run("com.ys.permissiontool.PermissionTool.ShouldShowRequestPermissionRationale(\"android.permission.CAMERA\")"));

        host.run("com.ys.permissiontool.PermissionTool.OpenAppDetailSetting()");
        // Only the start of the intent's text is matched, because the package name after package:
        // depends on the app under test.
        assertTrue(host.saw("act=android.settings.APPLICATION_DETAILS_SETTINGS dat=package:"));
    }

    @Test
    public void recreatedRequestIsNotAskedAgainAndKeepsItsName() throws Exception {
        Host host = new Host();
        host.run("com.ys.permissiontool.PermissionTool.Init($activity)");
        host.run("com.ys.permissiontool.PermissionTool.SetCallBack(proxy)");
        Intent intent = new Intent(host.activity(), PermissionRequestActivity.class)
                .putExtra(PermissionTool.Request_Permission_Mode_Key, PermissionTool.SingleMode)
                .putExtra(PermissionTool.Single_Permission_Intent_key, "android.permission.RECORD_AUDIO");
        ActivityController<PermissionRequestActivity> screen = Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup();
        // Taken from the first instance, because after the recreate the answer is delivered with
        // this request's code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // The screen turns while the system's dialog shows.
        screen.recreate();
        assertNull(shadowOf(screen.get()).getLastRequestedPermission());
        // Grant result 0 is PERMISSION_GRANTED. It is delivered to the new instance, which still
        // has to know the permission's name to report it.
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(host.saw("OnSingleResult(android.permission.RECORD_AUDIO, true)"));
    }
}
