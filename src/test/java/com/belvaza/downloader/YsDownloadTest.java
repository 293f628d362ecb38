/*
 * Tests the downloader end to end under Robolectric, against a local server that serves random
 * bytes from a temp directory. Each test enqueues comma-separated lines naming a path under the
 * download root, a length and mostly a server key. A listener records every callback in a shared
 * event list and stores the batch result from allTaskEnd. awaitBatch polls for that result while
 * running main-thread posts and feeding each LiveService start to one service controller.
 * Assertions then check the files on disk, the recorded events, notification 321 and the activity
 * that LiveClickService starts.
 */
package com.belvaza.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.belvaza.downloader.state.State;
import com.pridevel.azurlane.MainActivity;
import com.ys.download.impl.LiveClickService;
import com.ys.download.impl.LiveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class YsDownloadTest {
    private Application app;
    private BackendServer server;
    private File served;
    private File root;
    private ServiceController<LiveService> live;
    /**
     * Synchronized because the listener's callbacks can come from threads other than the test's,
     * which is also why batchComplete is volatile.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Null means the current batch has not ended yet; awaitBatch polls until allTaskEnd sets it,
     * and a test running a second batch must reset it to null first.
     */
    private volatile Boolean batchComplete;
    /**
     * The isEnd extra of each LiveService start, in order, so a test can tell the first
     * notification from the final one.
     */
    private final List<Boolean> liveStarts = new ArrayList<>();

    /** Unity's side of a batch. */
    private final DownloadMultiListener listener = new DownloadMultiListener() {
        @Override
        public void taskStart(String txtFile) {
            events.add("start " + txtFile);
        }

        @Override
        public void progress(String name, long current, long total) {
            events.add("progress " + name + " " + current + "/" + total);
        }

        @Override
        public void taskEnd(String filePath, State state, String msg, String md5, String txtFile, long txtLength,
                            Exception e, int retryCount) {
            // msg is appended after a space, so an empty message leaves a trailing space, as in
            // "end b.txt COMPLETED ".
            events.add("end " + txtFile + " " + state + " " + msg);
        }

        @Override
        public void allTaskEnd(boolean isComplete) {
            batchComplete = isComplete;
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The host creates the manifest's providers with the application.
        Robolectric.setupContentProvider(YsDownloadProvider.class);
        served = Files.createTempDirectory("served").toFile();
        // The download root; "dir" is created up front because the first test writes a partial
        // file into it before anything is enqueued.
        root = new File(app.getFilesDir(), "res");
        new File(root, "dir").mkdirs();
        // Port 0 lets the server take any free port, and its url() is then used to build the
        // download base.
        server = BackendServer.start(0, served);
        YsDownload.with().setDownloadConfig(server.url() + "files", root.getPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Seeding Random with the length makes the bytes repeatable per length, and each file is
     * stored under its key, which is the name the enqueued line asks for.
     */
    private byte[] serve(String key, int length) throws Exception {
        byte[] data = new byte[length];
        new Random(length).nextBytes(data);
        Files.write(new File(served, key).toPath(), data);
        return data;
    }

    /** Waits for the batch's end, running the main thread's posts and LiveService's starts. */
    private void awaitBatch() throws Exception {
        // A 20 second deadline; when it expires batchComplete is still null for the test's
        // assertions.
        long end = System.currentTimeMillis() + 20000;
        while (batchComplete == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent start;
            // Drains every queued service start, not only one, so LiveService keeps up with all
            // the notification updates posted so far.
            while ((start = shadowOf(app).getNextStartedService()) != null) {
                assertEquals(LiveService.class.getName(), start.getComponent().getClassName());
                liveStarts.add(start.getBooleanExtra("isEnd", false));
                // Only the first start builds the controller; later starts reuse it, so one
                // LiveService instance receives every command.
                if (live == null) {
                    live = Robolectric.buildService(LiveService.class, start).create();
                }
                live.withIntent(start).startCommand(0, 1);
            }
        }
    }

    private Notification notification() {
        // Every test reads the notification with id 321.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(321);
    }

    @Test
    public void downloadResumesAndNotifies() throws Exception {
        byte[] a = serve("k1", 100000);
        byte[] b = serve("k2", 5);
        // A partial a.bin from an earlier run: only the rest is fetched, with a Range request.
        byte[] head = new byte[4000];
        Files.write(new File(root, "dir/a.bin.temp").toPath(), head);
        // The expected file is the 4000 zero bytes already on disk followed by the server's bytes
        // from offset 4000 to 99999.
        System.arraycopy(head, 0, a, 0, head.length);

        YsDownload.with().enqueue(Arrays.asList("dir/a.bin,100000,k1", "b.txt,5,k2,1"), listener);
        assertTrue(YsDownload.with().isDownloading());
        awaitBatch();

        assertTrue(batchComplete);
        assertFalse(YsDownload.with().isDownloading());
        assertArrayEquals(a, Files.readAllBytes(new File(root, "dir/a.bin").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(root, "b.txt").toPath()));
        assertFalse(new File(root, "dir/a.bin.temp").exists());
        // The start and end events carry the relative name, but progress carries the full path
        // under the root, here reaching 100000 of 100000.
        assertTrue(events.containsAll(Arrays.asList("start dir/a.bin", "start b.txt", "end dir/a.bin COMPLETED ",
                "end b.txt COMPLETED ", "progress " + root + "/dir/a.bin 100000/100000")));
        // Shown with the first chunk, updated at the end.
        assertFalse(liveStarts.get(0));
        assertTrue(liveStarts.get(liveStarts.size() - 1));
        assertEquals("Download complete",
                notification().extras.getString(Notification.EXTRA_TITLE));

        // The notification's click opens the Unity activity.
        Intent click = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), click.getComponent().getClassName());
        // LiveClickService brings it to the front when the app is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A cached importance makes the app's only process look like it is in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        Robolectric.buildService(LiveClickService.class, new Intent(app, LiveClickService.class)).create().startCommand(0, 1);
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
    }

    @Test
    public void missingFileEndsWithErrorAndCancelStops() throws Exception {
        YsDownload.with().enqueue(Arrays.asList("gone.bin,10,nokey"), listener);
        awaitBatch();
        assertFalse(batchComplete);
        // There is no file named "nokey", so the server answers 404 and the task ends with that
        // response code; only one task ran, so the list must match exactly.
        assertEquals(Arrays.asList("start gone.bin", "end gone.bin ERROR responseCode=404"), events);
        assertEquals("Download failed",
                notification().extras.getString(Notification.EXTRA_TITLE));

        List<String> lines = new ArrayList<>();
        // Twelve files of 300000 to 300011 bytes, each length seeding different data, so the batch
        // is still running when cancel is called.
        for (int i = 0; i < 12; i++) {
            serve("c" + i, 300000 + i);
            lines.add("c" + i + ".bin," + (300000 + i) + ",c" + i);
        }
        // Cleared so that awaitBatch waits for the second batch rather than returning at once on
        // the first result.
        batchComplete = null;
        YsDownload.with().enqueue(lines, listener);
        YsDownload.with().cancel();
        awaitBatch();
        assertFalse(batchComplete);
        assertFalse(YsDownload.with().isDownloading());
        // c11.bin is the last line, and after the cancel it is never written.
        assertFalse(new File(root, "c11.bin").exists());
    }

    @Test
    public void badLinesAndBodiesEndTheirTasks() throws Exception {
        byte[] a = serve("whole", 100000);
        // A server that ignores Range, answering 200 with the whole body and "Accept-Ranges: bytes",
        // and whose connection for "cut" drops halfway through the body.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets status 200 with the whole length, but for paths ending in "cut" only
        // half the body is written before closing.
        plain.createContext("/", ex -> {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.sendResponseHeaders(200, a.length);
            ex.getResponseBody().write(a, 0, ex.getRequestURI().getPath().endsWith("cut") ? a.length / 2 : a.length);
            ex.close();
        });
        plain.start();
        YsDownload.with().setDownloadConfig("http://127.0.0.1:" + plain.getAddress().getPort(), root.getPath());
        // Even with this partial file, a.bin must equal the whole served body, because the 200
        // answer carries all bytes from offset zero.
        Files.write(new File(root, "a.bin.temp").toPath(), new byte[4000]);
        // d.bin has no key field, and its task ends with "content is error"; c.bin ends with
        // "stream ended early".
        YsDownload.with().enqueue(Arrays.asList("a.bin,100000,whole", "c.bin,100000,cut", "d.bin,5"), listener);
        awaitBatch();
        plain.stop(0);

        assertFalse(batchComplete);
        assertArrayEquals(a, Files.readAllBytes(new File(root, "a.bin").toPath()));
        assertTrue(events.containsAll(Arrays.asList("end a.bin COMPLETED ", "end c.bin ERROR stream ended early",
                "end d.bin ERROR content is error")));
    }

    @Test
    public void noUnityActivityOpensNothing() throws Exception {
        // Clears the meta-data of every activity in the package, and the test then expects
        // LiveClickService to start no activity.
        for (ActivityInfo info : shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).activities) {
            info.metaData = null;
        }
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // The same background state as in the first test, so the only difference is the removed
        // meta-data.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        Robolectric.buildService(LiveService.class).create();
        Robolectric.buildService(LiveClickService.class, new Intent(app, LiveClickService.class)).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
