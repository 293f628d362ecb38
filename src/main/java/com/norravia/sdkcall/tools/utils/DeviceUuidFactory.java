package com.norravia.sdkcall.tools.utils;

import android.os.Build;

/**
 * Tells an emulator from a real device, from the build's names and the qemu property.
 */
public class DeviceUuidFactory {

    public static boolean isVir() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || "1".equals(CommandUtil.getSingleInstance().getProperty("ro.kernel.qemu"));
    }

    /**
     * isVir as the number sent to the game (R_VIRTUAL): 1 emulator, 0 device.
     */
    public static int isVirtual() {
        return isVir() ? 1 : 0;
    }
}
