/*
 * Immutable message posted on the Storage bus to report whether a request succeeded and which one
 * it was.
 */
package com.welmeno.vsluh.Model;

public class NetworkEvent {

    private final boolean success;
    private final String notification;
    /**
     * The payload for a success, or null. Its type depends on the notification.
     */
    private final Object object;

    public NetworkEvent(boolean success, String notification, Object object) {
        this.success = success;
        this.notification = notification;
        this.object = object;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getNotification() {
        return notification;
    }

    public Object getObject() {
        return object;
    }
}
