package com.belvaza.downloader.core;

import com.belvaza.downloader.DownloadMultiListener;
import com.belvaza.downloader.DownloadRequest;
import com.belvaza.downloader.YsDownload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the DownloadRequests of a batch on a few background threads. A batch lasts until every
 * request of it has returned; lines enqueued meanwhile join it.
 */
public class DownloadDispatcher {
    private static final int MAX_RUNNING = 3;
    public String baseUrl;
    public String rootPath;
    /**
     * Read by the running requests after each chunk; set by cancel, cleared by the next enqueue.
     */
    public volatile boolean isCancelAll;
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(MAX_RUNNING, MAX_RUNNING,
            30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Requests enqueued and not yet returned.
     */
    private int running;

    public DownloadDispatcher() {
        executor.allowCoreThreadTimeOut(true);
    }

    public void setDownloadConfig(String baseUrl, String root) {
        this.baseUrl = baseUrl;
        this.rootPath = root;
    }

    /**
     * @param lines one file a line, "file,length,md5key[,retryCount]"
     */
    public synchronized void enqueue(List<String> lines, DownloadMultiListener listener) {
        long totalLength = 0;
        for (String line : lines) {
            totalLength += Long.parseLong(line.split(",")[1]);
        }
        isCancelAll = false;
        YsDownload.with().callbackDispatcher().start(listener, lines.size(), totalLength, running == 0);
        for (String line : lines) {
            final DownloadRequest request = DownloadRequest.obtain();
            request.content = line;
            running++;
            executor.execute(() -> {
                try {
                    request.run();
                } finally {
                    end(1);
                }
            });
        }
    }

    /**
     * Requests not started yet are dropped; running ones stop after their next chunk.
     */
    public synchronized void cancel() {
        isCancelAll = true;
        List<Runnable> dropped = new ArrayList<>();
        executor.getQueue().drainTo(dropped);
        if (!dropped.isEmpty()) {
            end(dropped.size());
        }
    }

    public synchronized boolean isDownloading() {
        return running > 0;
    }

    /**
     * Called by a request when it is done with its connection and files.
     */
    public void finish(DownloadRequest request) {
        request.recycle();
    }

    public void onDestroy() {
        cancel();
    }

    private synchronized void end(int count) {
        running -= count;
        if (running == 0) {
            YsDownload.with().callbackDispatcher().end();
        }
    }
}
