/*
 * Gson model of one notification: id, message text, read flag and creation time, with a setter
 * only for the read flag.
 */
package com.os.goraid.responsemodel.notification.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One notification.
 */
public class Datum {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * 1 once read, else 0.
     */
    @SerializedName("is_read")
    @Expose
    private int isRead;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("created")
    @Expose
    private String created;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getIsRead() {
        return isRead;
    }

    /**
     * Lets the read flag change locally, e.g. from 0 to 1, without a new list request; nothing
     * here sends the change to the server.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getCreated() {
        return created;
    }
}
