package com.norravia.sdkcall.tools.entity;

/**
 * A push whose status is still to be reported (HttpClient.pushCallBack); kept by notification id
 * under SPUtils "push_notifications".
 */
public class PushNotificationBeen {
    private int notification_id;
    private int status;

    public PushNotificationBeen(int notification_id, int status) {
        this.notification_id = notification_id;
        this.status = status;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "PushNotificationBeen{" +
                "notification_id=" + notification_id +
                ", status=" + status +
                '}';
    }
}
