package com.norravia.sdkcall.tools.entity;

/**
 * The store channel an account was created on (the channelId the server answers, which is the pay
 * store id sent at creation), as the number the game gets in CHANNEL_ID; 0 when unknown.
 */
public enum Channel {
    GOOGLEPLAY("googleplay", 1),
    AMAZON("amazon", 2),
    SAMSUNG("samsung", 3),
    ONESTORE("onestore", 4),
    AU("au", 5);

    private final String channelId;
    private final int index;

    Channel(String channelId, int index) {
        this.channelId = channelId;
        this.index = index;
    }

    public static int getIndex(String channelId) {
        for (Channel channel : values()) {
            if (channel.channelId.equals(channelId)) {
                return channel.index;
            }
        }
        return 0;
    }
}
