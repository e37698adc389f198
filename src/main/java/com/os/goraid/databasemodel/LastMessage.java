package com.os.goraid.databasemodel;

/**
 * Local id, unread count and timestamp of the latest stored chat row.
 */
public class LastMessage {
    private int id;
    private int unreadCount;
    private String timestamp;

    public LastMessage(int id, int unreadCount, String timestamp) {
        this.id = id;
        this.unreadCount = unreadCount;
        this.timestamp = timestamp;
    }
}
