/*
 * Estimates the free megabytes on the volume the app is installed on, picking external storage or
 * the data directory. Any thrown error leaves the result at -1.
 */
package prinelor.com.ys_utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DiskspaceUtil {

    public static int getFreeDiskspace(Activity mActivity) {
        int freeSpace = -1;
        try {
            if (isInstalledOnSdCard(mActivity)) {
                // Dividing by 1024 twice turns bytes into megabytes, so 5,368,709,120 free bytes
                // gives 5120 before the int cast.
                freeSpace = (int) (android.os.Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024);
            } else {
                freeSpace = (int) (android.os.Environment.getDataDirectory().getFreeSpace() / 1024 / 1024);
            }
        } catch (Throwable e) {
        }

        return freeSpace;
    }

    public static boolean isInstalledOnSdCard(Activity mActivity) {
        // The install-location flag is read only above API level 7; older releases, or a package
        // that is not found, fall through to the path test.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            PackageManager packageManager = mActivity.getPackageManager();
            try {
                PackageInfo pInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
                return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        try {
            String filesDir = mActivity.getFilesDir().getAbsolutePath();
            if (filesDir.startsWith("/data/")) {
                return false;
            } else if (filesDir.contains("/mnt/") || filesDir.contains("/sdcard/")) {
                return true;
            }
        } catch (Throwable e) {
        }

        // A path that matches neither pattern, or a failure while reading the path, counts as
        // internal storage.
        return false;
    }

}
