package com.norravia.sdkcall.tools.entity;

/**
 * The clicked push kept under SPUtils "push_extra"; it is replayed to the game after init.
 */
public class PushResaultEntity {
    private String notificationID;
    private String extra;

    public String getNotificationID() {
        return notificationID;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "PushResaultEntity{" +
                "notificationID='" + notificationID + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
