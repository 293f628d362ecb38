package com.belvaza.downloader;

import com.belvaza.downloader.state.State;

/**
 * What one download reports: its start, its progress in bytes and its end.
 */
public interface DownloadListener {
    void taskStart(String txtFile);

    void progress(String name, long current, long total);

    void taskEnd(String filePath, State state, String msg, String md5, String txtFile, long txtLength, Exception e, int retryCount);
}
