/*
 * Provides static checks and requests for runtime permissions, all backed by one instance kept in
 * inst. Init must run first with the host activity, because every static method uses inst and that
 * activity. Requests start PermissionRequestActivity with extras under the key constants below.
 * The callback given to SetCallBack is read and cleared by that activity when the system answers.
 */
package com.ys.permissiontool;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionTool {
    public static PermissionTool inst;
    public static PermissionTool GetInstance() {
        return inst;
    }

    private Activity activity;
    public PermissionTool(Activity activity) {
        this.activity = activity;
    }
    public static void Init(Activity activity) {
        inst = new PermissionTool(activity);
    }

    /**
     * GetCallBack and ClearCallBack are instance methods, but they read and write inst's field,
     * not the receiver's.
     */
    public PermissionCallBack callBack;
    public static void SetCallBack(PermissionCallBack callBack) {
        inst.callBack = callBack;
    }
    public PermissionCallBack GetCallBack() {
        return inst.callBack;
    }
    public void ClearCallBack() {
        inst.callBack = null;
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the activity held at
     * Init.
     */
    public static int CheckPermission(String permission) {
        return ContextCompat.checkSelfPermission(inst.activity, permission);
    }
    public static boolean IsPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(inst.activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * True when the user has denied the permission before without choosing not to be asked again.
     */
    public static boolean ShouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(inst.activity, permission);
    }

    public static String Single_Permission_Intent_key = "Single_Permission_Intent_key";
    public static String Multi_Permission_Intent_Key = "Multi_Permission_Intent_Key";
    public static String Request_Permission_Mode_Key = "Request_Permission_Mode_Key";
    public static int SingleMode = 1;
    /**
     * 1 << 1 gives 2, which differs from SingleMode and from the default 0 the request screen
     * reads back.
     */
    public static int MultiMode = SingleMode << 1;
    /**
     * The callback is read only when the result arrives, so SetCallBack must have been called by
     * then.
     */
    public static void RequestSingle(String permission) {
        Intent intent = new Intent(inst.activity, PermissionRequestActivity.class);
        intent.putExtra(Request_Permission_Mode_Key, SingleMode);
        intent.putExtra(Single_Permission_Intent_key, permission);
        inst.activity.startActivity(intent);
    }
    public static void RequestMulti(String[] permissions) {
        Intent intent = new Intent(inst.activity, PermissionRequestActivity.class);
        intent.putExtra(Request_Permission_Mode_Key, MultiMode);
        intent.putExtra(Multi_Permission_Intent_Key, permissions);
        inst.activity.startActivity(intent);
    }

    public static void OpenAppDetailSetting() {
        Intent intent = new Intent();
        // Opens the system page for this app's details, addressed by a "package:" URI built from
        // the host activity's package name.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", inst.activity.getPackageName(), null);
        intent.setData(uri);
        inst.activity.startActivity(intent);
    }
}
