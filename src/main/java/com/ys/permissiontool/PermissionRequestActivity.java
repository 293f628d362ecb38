/*
 * Asks the system for runtime permissions on behalf of PermissionTool and reports the answer back.
 * PermissionTool starts this screen with an intent carrying a mode and either one permission name
 * or an array of names. onCreate registers two launchers, reads the intent and launches the one
 * that matches the mode. Each launcher's result handler passes the outcome to the callback held by
 * PermissionTool's singleton, then clears that callback and finishes the screen, so each launch
 * serves one request.
 */
package com.ys.permissiontool;

import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

public class PermissionRequestActivity extends AppCompatActivity {
    private ActivityResultLauncher singlePermissionLauncher;
    private ActivityResultLauncher multiPermissionLauncher;

    /**
     * The single-permission contract returns only a boolean, so the requested name is kept here to
     * be passed to the callback with it.
     */
    private String curSinglePermissionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // tryRequest launches these launchers, so they must be registered first. A recreated
        // screen asks nothing again: the pending result comes to the launcher registered anew.
        initLauncher();
        if (savedInstanceState == null) {
            tryRequest();
        } else {
            // The field did not survive recreation, and the result handler still needs the name,
            // so it is read again from the same extra that was requested.
            this.curSinglePermissionName = getIntent().getStringExtra(PermissionTool.Single_Permission_Intent_key);
        }

        super.onCreate(savedInstanceState);
    }

    private void initLauncher() {
        singlePermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    logd(String.format("<-------------Single permission name: %s, result: %s>", this.curSinglePermissionName, isGranted));

                    PermissionCallBack callBack = PermissionTool.GetInstance().GetCallBack();
                    if (callBack != null) {
                        callBack.OnSingleResult(this.curSinglePermissionName, isGranted);
                    }

                    // The callback is cleared after reporting, so a result arriving later with no
                    // new SetCallBack is not reported.
                    this.curSinglePermissionName = null;
                    PermissionTool.GetInstance().ClearCallBack();
                    this.finish();
                });

        multiPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                map -> {
                    // The two arrays are parallel: results[i] belongs to permissions[i]. For
                    // example, a map of CAMERA=true and RECORD_AUDIO=false gives [CAMERA,
                    // RECORD_AUDIO] and [true, false], in the map's iteration order, which need
                    // not be the order requested.
                    int size = map.size();
                    String[] permissionArr = new String[size];
                    boolean[] resultArr = new boolean[size];

                    int i = 0;
                    for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                        String permission = entry.getKey();
                        boolean result = entry.getValue();

                        permissionArr[i] = permission;
                        resultArr[i] = result;
                        i++;

                        logd(String.format("<-------------Multi permission name: %s, result: %s>", permission, result));
                    }

                    PermissionCallBack callBack = PermissionTool.GetInstance().GetCallBack();
                    if (callBack != null) {
                        callBack.OnMultiResult(permissionArr, resultArr);
                    }

                    PermissionTool.GetInstance().ClearCallBack();
                    this.finish();
                }
        );
    }

    private void tryRequest() {
        // The default 0 matches neither SingleMode (1) nor MultiMode (2). With no mode, a null
        // name or an empty array, nothing is launched, so no handler runs and the callback is
        // never called.
        int requestType = this.getIntent().getIntExtra(PermissionTool.Request_Permission_Mode_Key, 0);
        if(requestType == PermissionTool.SingleMode) {
            String permission = getIntent().getStringExtra(PermissionTool.Single_Permission_Intent_key);
            if(permission != null) {
                requestSingle(permission);
            }
        } else if(requestType == PermissionTool.MultiMode) {
            String[] permissions = getIntent().getStringArrayExtra(PermissionTool.Multi_Permission_Intent_Key);
            if(permissions != null && permissions.length > 0) {
                requestMulti(permissions);
            }
        }
    }

    /**
     * The name is stored before launching because the result handler reads it to report which
     * permission was answered.
     */
    public void requestSingle(String permission) {
        this.curSinglePermissionName = permission;
        singlePermissionLauncher.launch(permission);
    }

    public void requestMulti(String[] permissions) {
        multiPermissionLauncher.launch(permissions);
    }

    private void logd(String log) {
        Log.d("com.ys.permissiontool", log);
    }
}
