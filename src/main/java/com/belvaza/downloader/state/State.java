package com.belvaza.downloader.state;

/**
 * How a download ended.
 */
public enum State {
    COMPLETED,
    ERROR,
    CANCELED
}
