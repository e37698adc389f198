package com.os.goraid.responsemodel.notification.list;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One notification. Names and image are the sender's; type is one of the Constant push types.
 */
public class Datum {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("raid_id")
    @Expose
    private String raidId;
    @SerializedName("request_id")
    @Expose
    private String requestId;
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

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImage() {
        return image;
    }

    public String getRaidId() {
        return raidId;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getCreated() {
        return created;
    }
}
