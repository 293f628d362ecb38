/*
 * Formats a download rate given in bytes per second as a readable string using 1024-based units.
 */
package com.belvaza.downloader.util;

public class Utils {

    /**
     * 每秒下载字节换算单位数度
     */
    public static String calculateSpeed(long bytesPerSecond) {
        long kilo = 1024;
        long mega = kilo * kilo;

        if (bytesPerSecond < kilo) {
            return bytesPerSecond + "B/S";
        } else if (bytesPerSecond < mega) {
            // Integer division truncates, so 1536 bytes per second gives 1KB/S.
            return (bytesPerSecond / kilo) + "KB/S";
        } else {
            double megabytes = bytesPerSecond / (double) mega;
            return String.format("%.2f", megabytes) + "MB/S";
        }
    }

}
