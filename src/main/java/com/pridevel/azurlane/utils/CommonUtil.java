package com.pridevel.azurlane.utils;

import com.mivinor.WjdlryoJ;

public class CommonUtil {

    // Registers the native method bodies of this class.
    static {
        WjdlryoJ.classes2ab0(4);
    }

    public static native String printX16(int num);

}
