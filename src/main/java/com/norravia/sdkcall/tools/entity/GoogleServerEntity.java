package com.norravia.sdkcall.tools.entity;

/**
 * Answer of the Google conversion call; only logged, so nothing of it is kept but the fact that
 * one arrived.
 */
public class GoogleServerEntity {

    @Override
    public String toString() {
        return "GoogleServerEntity{}";
    }
}
