package com.belvaza.downloader.breakpoint;

/**
 * Where a DownloadTask stopped, to resume it. DownloadTask only holds it; the live path
 * (DownloadRequest) resumes from the length of its ".temp" file instead.
 */
public class BreakPointInfo {
}
