package com.os.goraid.databasemodel;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * One group chat message. The toMap keys are the field names, so the map reads back into this
 * class. id is local only.
 */
@IgnoreExtraProperties
public class GroupChat {
    private int id;
    private String group_id;
    private String sender_id;
    private String Sender_Name;
    private String Sender_img;
    private String Message;
    private String Timestamp;

    public GroupChat() {
    }

    public GroupChat(String group_id, String sender_id, String sender_Name, String sender_img, String message, String timestamp) {
        this.group_id = group_id;
        this.sender_id = sender_id;
        Sender_Name = sender_Name;
        Sender_img = sender_img;
        Message = message;
        Timestamp = timestamp;
    }

    public GroupChat(int id, String group_id, String sender_id, String sender_Name, String sender_img, String message, String timestamp) {
        this(group_id, sender_id, sender_Name, sender_img, message, timestamp);
        this.id = id;
    }

    /**
     * Timestamp stays a String of epoch milliseconds, since the chat query orders and starts at it
     * as text.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("group_id", group_id);
        result.put("sender_id", sender_id);
        result.put("Sender_Name", Sender_Name);
        result.put("Sender_img", Sender_img);
        result.put("Message", Message);
        result.put("Timestamp", Timestamp);
        return result;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getSender_Name() {
        return Sender_Name;
    }

    public String getSender_img() {
        return Sender_img;
    }

    public String getMessage() {
        return Message;
    }

    public String getTimestamp() {
        return Timestamp;
    }
}
