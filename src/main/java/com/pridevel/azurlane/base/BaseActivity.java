/*
 * An Activity whose lifecycle callbacks, receiver setup and activity clearing are all native, so
 * their behaviour is not in the Java code. The only Java-side state is a reference to an inner
 * BroadcastReceiver, whose onReceive is native too.
 */
package com.pridevel.azurlane.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivinor.WjdlryoJ;

public class BaseActivity extends Activity {

    private BaseActivityBroad baseActivityBroad;

    // Registers the native method bodies of this class.
    static {
        WjdlryoJ.classes2ab0(16);
    }

    /**
     * Non-static, so each receiver keeps a reference to its enclosing activity.
     */
    public class BaseActivityBroad extends BroadcastReceiver {

        static {
            WjdlryoJ.classes2ab0(2);
        }

        @Override
        public native void onReceive(Context context, Intent intent);
    }

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    private native void addActivityBroad();

    public native void removeAllActivity();


}
