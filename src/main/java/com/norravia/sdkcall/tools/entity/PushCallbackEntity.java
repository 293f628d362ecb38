/*
 * Carries a notification id. toString writes it by hand as JSON with the id quoted as text, so id
 * 7 becomes {"PushCallbackEntity":{"NotificationId":"7"}}.
 */
package com.norravia.sdkcall.tools.entity;

public class PushCallbackEntity {

    private int NotificationId;

    public int getNotificationId() {
        return NotificationId;
    }

    public void setNotificationId(int notificationId) {
        NotificationId = notificationId;
    }

    @Override
    public String toString() {
        return "{\"PushCallbackEntity\":{\"NotificationId\":\"" + NotificationId + "\"}}";
    }
}
