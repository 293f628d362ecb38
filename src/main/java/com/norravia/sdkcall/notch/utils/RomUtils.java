package com.norravia.sdkcall.notch.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Names the device's system build by its maker, e.g. "huawei", "xiaomi", "samsung".
 */
public class RomUtils {

    public static class RomInfo {
        private final String name;

        RomInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public static RomInfo getRomInfo() {
        return new RomInfo(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }
}
