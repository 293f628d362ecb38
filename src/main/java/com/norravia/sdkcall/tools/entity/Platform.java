/*
 * Gives each login platform a fixed integer index. LoginCache compares these indexes and stores
 * them as its current platform value.
 */
package com.norravia.sdkcall.tools.entity;

public enum Platform {
    DEVICE(0),
    TRANSCODE(1),
    TWITTER(2),
    FACEBOOK(3),
    YOSTAR(4),
    GOOGLE(5),
    AU(6),
    Apple(7),
    GOOGLEPLAY(8);

    private int index;

    Platform(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
