/*
 * Holds one notification with its sender id, its receiver ids and whether replies are allowed; the
 * in-memory cache stores it and replaces its receiver array as receivers are removed.
 */
package com.ibm.collaboration.realtime.notifications.announce;

import com.ibm.collaboration.realtime.notification.Notification;

public class NotificationContext {
    protected String _senderId;
    protected String[] _receiverId;
    protected Notification _notification;
    /**
     * False unless set through the four-argument constructor or setAllowResponse; the cache keeps
     * the context for reply lookup only when this is true.
     */
    protected boolean _allowResponse;

    public boolean isAllowResponse() {
        return _allowResponse;
    }

    public void setAllowResponse(boolean allowResponse) {
        this._allowResponse = allowResponse;
    }

    public NotificationContext(String senderId, String[] receiverId, Notification notification) {
        this._senderId = senderId;
        // The receiver array is kept as given, without a copy.
        this._receiverId = receiverId;
        this._notification = notification;
    }

    public NotificationContext(String senderId, String[] receiverId, Notification notification, boolean allowResponse) {
        this._senderId = senderId;
        this._receiverId = receiverId;
        this._notification = notification;
        this._allowResponse = allowResponse;
    }

    public Notification getNotification() {
        return _notification;
    }

    public void setExNotification(Notification notification) {
        this._notification = notification;
    }

    public String[] getReceiverId() {
        return _receiverId;
    }

    public void setReceiverId(String[] receiverId) {
        this._receiverId = receiverId;
    }

    public String getSenderId() {
        return _senderId;
    }

    public void setSenderId(String senderId) {
        this._senderId = senderId;
    }


}
