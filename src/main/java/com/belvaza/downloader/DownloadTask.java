/*
 * A pooled, mutable holder for one download's settings and results: URL, redirect, target file,
 * listener, breakpoint info, length, retry count and failure. It exposes them as public fields
 * plus getter and setter pairs. Instances come from obtain(), which reuses a released object when
 * one is available. They go back through recycle(), which clears every field before releasing, and
 * a task must not be used afterwards because obtain() can return it again.
 */
package com.belvaza.downloader;

import androidx.core.util.Pools;

import com.belvaza.downloader.breakpoint.BreakPointInfo;

import java.io.File;

public class DownloadTask {
    public String redirectLocation;
    public String url;
    public File targetFile;
    public boolean isMultiTask;
    public DownloadListener listener;
    public BreakPointInfo breakPointInfo;
    public String extraInfo;
    public boolean isAcceptRange;
    public String txtPath;
    public long fileLength;
    public Exception e;
    public int retryCount;

    public DownloadTask() {
    }

    /**
     * Sets only url and targetFile; the other fields keep their defaults.
     */
    public DownloadTask(String url, File targetFile) {
        this.url = url;
        this.targetFile = targetFile;
    }

    /**
     * Keeps up to 10 released tasks; being synchronized lets obtain and recycle run on different
     * threads.
     */
    private static final Pools.SynchronizedPool<DownloadTask> pools = new Pools.SynchronizedPool<>(10);

    public static DownloadTask obtain() {
        DownloadTask task = pools.acquire();
        if (task == null) {
            task = new DownloadTask();
        }
        return task;
    }

    public void recycle() {
        this.url = null;
        this.redirectLocation = null;
        this.targetFile = null;
        this.listener = null;
        this.breakPointInfo = null;
        this.isMultiTask = false;
        this.isAcceptRange = false;
        this.extraInfo = null;
        this.txtPath = null;
        this.fileLength = 0;
        this.e = null;
        this.retryCount = 0;

        // Releasing the same task twice makes the pool throw IllegalStateException.
        pools.release(this);
    }

    public String getRedirectLocation() {
        return redirectLocation;
    }

    public File getTargetFile() {
        return targetFile;
    }

    /**
     * Throws NullPointerException when targetFile is unset, as after recycle().
     */
    public String getFileName() {
        return targetFile.getName();
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setException(Exception e) {
        this.e = e;
    }

    public Exception getException() {
        return this.e;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getTxtPath() {
        return txtPath;
    }

    public void setTxtPath(String txtPath) {
        this.txtPath = txtPath;
    }

    public BreakPointInfo getBreakPointInfo() {
        return breakPointInfo;
    }

    public void setBreakPointInfo(BreakPointInfo breakPointInfo) {
        this.breakPointInfo = breakPointInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isMultiTask() {
        return isMultiTask;
    }

    public void setMultiTask(boolean multiTask) {
        isMultiTask = multiTask;
    }

    public String getUrl() {
        return url;
    }

    public void setAcceptRange(boolean acceptRange) {
        isAcceptRange = acceptRange;
    }

    public boolean isAcceptRange() {
        return isAcceptRange;
    }

    public void setRedirectLocation(String redirectLocation) {
        this.redirectLocation = redirectLocation;
    }

}
