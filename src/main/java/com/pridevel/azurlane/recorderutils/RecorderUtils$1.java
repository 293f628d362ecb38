package com.pridevel.azurlane.recorderutils;

import com.mivinor.WjdlryoJ;

// Class and field names are resolved by name from native code.
class RecorderUtils$1 extends Thread {
    final byte[] val$data;
    final String val$fileName;

    static {
        WjdlryoJ.classes2ab0(5);
    }

    RecorderUtils$1(String fileName, byte[] data) {
        this.val$fileName = fileName;
        this.val$data = data;
    }

    @Override
    public native void run();
}
