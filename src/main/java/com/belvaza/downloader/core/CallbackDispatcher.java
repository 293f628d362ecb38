package com.belvaza.downloader.core;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.belvaza.downloader.DownloadListener;
import com.belvaza.downloader.DownloadMultiListener;
import com.belvaza.downloader.YsDownloadProvider;
import com.belvaza.downloader.state.State;
import com.belvaza.downloader.util.Utils;
import com.ys.download.impl.LiveService;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects what the running DownloadRequests report and hands it, on the main thread, to the
 * batch's DownloadMultiListener and to LiveService, which shows the download notification.
 */
public class CallbackDispatcher {
    /**
     * Progress callbacks, speed samples and notification updates come at most once an interval.
     */
    private static final long INTERVAL = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bytes read since the last speed sample.
     */
    private final AtomicLong bytes = new AtomicLong();
    /**
     * Bytes of the batch on disk, resumed parts included.
     */
    private final AtomicLong downloadedBytes = new AtomicLong();
    private volatile DownloadMultiListener listener;
    private int totalCount;
    private int endCount;
    private boolean isComplete;
    private long totalLength;
    private long lastCallbackTime;
    private String speed = Utils.calculateSpeed(0);

    private final DownloadListener dispatcher = new DownloadListener() {
        @Override
        public void taskStart(final String txtFile) {
            final DownloadMultiListener l = listener;
            handler.post(() -> l.taskStart(txtFile));
        }

        @Override
        public void progress(final String name, final long current, final long total) {
            final DownloadMultiListener l = listener;
            handler.post(() -> l.progress(name, current, total));
        }

        @Override
        public void taskEnd(final String filePath, final State state, final String msg, final String md5, final String txtFile,
                            final long txtLength, final Exception e, final int retryCount) {
            synchronized (CallbackDispatcher.this) {
                endCount++;
                isComplete &= state == State.COMPLETED;
            }
            final DownloadMultiListener l = listener;
            handler.post(() -> l.taskEnd(filePath, state, msg, md5, txtFile, txtLength, e, retryCount));
        }
    };

    public DownloadListener dispatch() {
        return dispatcher;
    }

    public void increaseBytes(long n) {
        bytes.addAndGet(n);
    }

    public void increaseDownloadedBytes(long n) {
        downloadedBytes.addAndGet(n);
    }

    /**
     * True once an interval, and then the speed is sampled and the notification updated.
     */
    public synchronized boolean isNeedCallbackProgress() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastCallbackTime < INTERVAL) {
            return false;
        }
        speed = Utils.calculateSpeed(bytes.getAndSet(0) * 1000 / (now - lastCallbackTime));
        lastCallbackTime = now;
        showNotification(false);
        return true;
    }

    /**
     * A new batch resets the counters; lines enqueued while one runs add to it.
     */
    synchronized void start(DownloadMultiListener listener, int count, long length, boolean isNewBatch) {
        this.listener = listener;
        if (isNewBatch) {
            totalCount = 0;
            endCount = 0;
            totalLength = 0;
            isComplete = true;
            bytes.set(0);
            downloadedBytes.set(0);
            // The first chunk read reports at once.
            lastCallbackTime = SystemClock.elapsedRealtime() - INTERVAL;
        }
        totalCount += count;
        totalLength += length;
    }

    /**
     * Every request of the batch has returned: complete only if each one ended COMPLETED.
     */
    synchronized void end() {
        final boolean complete = isComplete && endCount == totalCount;
        isComplete = complete;
        showNotification(true);
        final DownloadMultiListener l = listener;
        handler.post(() -> l.allTaskEnd(complete));
    }

    /**
     * Starts LiveService with the batch's state; each start updates its notification.
     */
    private void showNotification(boolean isEnd) {
        final Intent intent = new Intent(YsDownloadProvider.context, LiveService.class);
        intent.putExtra("isEnd", isEnd);
        intent.putExtra("isComplete", isComplete);
        intent.putExtra("totalCount", totalCount);
        intent.putExtra("endCount", endCount);
        intent.putExtra("current", downloadedBytes.get());
        intent.putExtra("total", totalLength);
        intent.putExtra("speed", speed);
        handler.post(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                YsDownloadProvider.context.startForegroundService(intent);
            } else {
                YsDownloadProvider.context.startService(intent);
            }
        });
    }
}
