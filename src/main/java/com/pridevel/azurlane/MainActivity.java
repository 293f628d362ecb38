package com.pridevel.azurlane;

import android.content.Intent;
import android.os.Bundle;

import com.mivinor.WjdlryoJ;
import com.pridevel.azurlane.base.BaseUnityActivity;

/**
 * Every override here is native. The static block must have run before any of them is called.
 */
public class MainActivity extends BaseUnityActivity {

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public native void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);

    public static native int getMaxFreqCPUIndex();

    public native void bindCpu();

    static {
        // Class initialization loads the native library through WjdlryoJ and passes 3 before
        // onCreate can run.
        WjdlryoJ.classes2ab0(3);
    }


	@Override
	public native void onMultiWindowModeChanged(boolean entry);

}
