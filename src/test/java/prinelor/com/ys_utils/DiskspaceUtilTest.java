/*
 * Checks that DiskspaceUtil reports free megabytes from the data directory, unless the app's flags
 * include FLAG_EXTERNAL_STORAGE, in which case it uses external storage. Free space on the machine
 * can change between two reads, so results only need to lie within 64 MB of the test's own figure.
 */
package prinelor.com.ys_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class DiskspaceUtilTest {

    @Test
    public void freeSpaceComesFromWhereTheAppIsInstalled() throws Exception {
        Host host = new Host();
        // Dividing by 1024 twice turns bytes into whole megabytes, with the remainder truncated.
        long internal = Environment.getDataDirectory().getFreeSpace() / 1024 / 1024;
        assertEquals(false, host.run("prinelor.com.ys_utils.DiskspaceUtil.isInstalledOnSdCard($activity)"));
        int free = (Integer) host.run("prinelor.com.ys_utils.DiskspaceUtil.getFreeDiskspace($activity)");
        // The data partition is a folder of this machine (ANDROID_DATA): its free megabytes.
        assertEquals(new File(System.getenv("ANDROID_DATA")), Environment.getDataDirectory());
        assertTrue(free > 0);
        assertTrue(Math.abs(free - internal) < 64);

        // The flag is set on the shadow package manager's package info, so DiskspaceUtil is
        // expected to read the flags through the package manager.
        shadowOf(host.activity().getPackageManager()).getInternalMutablePackageInfo(host.activity().getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertEquals(true, host.run("prinelor.com.ys_utils.DiskspaceUtil.isInstalledOnSdCard($activity)"));
        long external = Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024;
        free = (Integer) host.run("prinelor.com.ys_utils.DiskspaceUtil.getFreeDiskspace($activity)");
        assertTrue(Math.abs(free - external) < 64);
    }
}
