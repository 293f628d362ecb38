package com.norravia.sdkcall.tools.entity;

/**
 * A push whose status is still to be reported (HttpClient.pushCallBack); kept by notification id
 * under SPUtils "push_notifications".
 */
public class PushNotificationBeen {
    private int notification_id;
    private int status;

    @Override
    public String toString() {
        return "PushNotificationBeen{" +
                "notification_id=" + notification_id +
                ", status=" + status +
                '}';
    }
}
