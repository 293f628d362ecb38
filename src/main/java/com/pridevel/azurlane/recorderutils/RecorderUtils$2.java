package com.pridevel.azurlane.recorderutils;

import com.mivinor.WjdlryoJ;

// Class name is resolved by name from native code.
class RecorderUtils$2 extends Thread {

    static {
        WjdlryoJ.classes2ab0(8);
    }

    @Override
    public native void run();
}
