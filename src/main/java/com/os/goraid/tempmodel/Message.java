/*
 * Holds one conversation row: the other party's id, image and name, the last message text, a
 * timestamp and an unread count, all fixed at construction. compareTo orders rows so that sorting
 * puts the newest first.
 */
package com.os.goraid.tempmodel;

/**
 * One conversation row; id is the other party. Sorts newest first by its epoch-millisecond
 * timestamp.
 */
public class Message implements Comparable<Message> {
    private String id;
    private String image;
    private String name;
    private String message;
    private String timestamp;
    private int unreadCount;

    public Message(String id, String image, String name, String message, String timestamp, int unreadCount) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.message = message;
        this.timestamp = timestamp;
        this.unreadCount = unreadCount;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public int compareTo(Message other) {
        // Arguments are swapped to sort descending: with this at 2000 and other at 1000,
        // Long.compare(1000, 2000) is negative, so this row sorts first. parseLong throws on a
        // null or non-numeric timestamp.
        return Long.compare(Long.parseLong(other.timestamp), Long.parseLong(timestamp));
    }
}
