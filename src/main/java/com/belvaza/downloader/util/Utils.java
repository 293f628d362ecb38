package com.belvaza.downloader.util;

public class Utils {

    /**
     * 每秒下载字节换算单位数度
     */
    public static String calculateSpeed(long setByte) {
        long unit1 = 1024;
        long unit2 = unit1 * unit1;

        if (setByte < unit1) {
            return setByte + "B/S";
        } else if (setByte < unit2) {
            return (setByte / unit1) + "KB/S";
        } else {
            // KB values are truncated, e.g. 1536 gives "1KB/S", while 1572864 gives "1.50MB/S"
            // using the default locale's decimal separator.
            double a = setByte / (double) unit2;
            return String.format("%.2f", a) + "MB/S";
        }
    }

}
