package com.belvaza.downloader;

/**
 * Implemented by Unity (AndroidJavaProxy) to hear of a batch passed to YsDownload.enqueue: each
 * file's start, progress and end, then the end of the whole batch. Calls arrive on the main
 * thread.
 */
public interface DownloadMultiListener extends DownloadListener {
    /**
     * @param isComplete true when every file of the batch ended COMPLETED
     */
    void allTaskEnd(boolean isComplete);
}
