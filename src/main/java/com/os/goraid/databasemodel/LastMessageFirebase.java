/*
 * Holds the latest message of a conversation together with an unread counter and converts it to
 * and from a key-value map for Firebase Realtime Database. Its keys match those of Chat with an
 * added UnreadCount entry, and toMap again derives Date and Time strings from the millisecond
 * Timestamp. The map methods carry @Exclude so Firebase's bean mapping skips them, and
 * @IgnoreExtraProperties lets stored records carry keys that have no field.
 */
package com.os.goraid.databasemodel;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class LastMessageFirebase {
    private int id;
    private String sender_id;
    private String Sender_Name;
    private String Sender_img;
    private String Reciver_Id;
    private String Reciver_Name;
    private String Reciver_img;
    private String Message;
    private String Timestamp;
    private String Chat_Type;
    /**
     * Count kept as an int; two getter and setter pairs with different spellings both read and
     * write this one field.
     */
    private int UnreadCount;


    public LastMessageFirebase() {
    }

    /**
     * id is left at 0; every other field comes from the arguments.
     */
    public LastMessageFirebase(String sender_id, String sender_Name, String sender_img, String reciver_Id, String reciver_Name, String reciver_img, String message, String timestamp, String Chat_Type, int unReadCount) {
        this.sender_id = sender_id;
        Sender_Name = sender_Name;
        Sender_img = sender_img;
        Reciver_Id = reciver_Id;
        Reciver_Name = reciver_Name;
        Reciver_img = reciver_img;
        Message = message;
        Timestamp = timestamp;
        this.Chat_Type = Chat_Type;
        this.UnreadCount = unReadCount;

    }


    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("sender_id", sender_id);
        result.put("Sender_Name", Sender_Name);
        result.put("Sender_img", Sender_img);
        result.put("Reciver_Id", Reciver_Id);
        result.put("Reciver_Name", Reciver_Name);
        result.put("Reciver_img", Reciver_img);
        result.put("Message", Message);
        result.put("Timestamp", Timestamp);

        // With the 12-hour pattern below, a moment at 09:30 local time formats as "09:30 AM".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

        // Timestamp holds milliseconds since the epoch
        Calendar cal = Calendar.getInstance();
        // Throws NumberFormatException when Timestamp is null or not a whole number; Date and Time
        // follow the device's default time zone.
        cal.setTimeInMillis(Long.valueOf(Timestamp));

        result.put("Date", df.format(cal.getTime()));
        result.put("Time", sdf.format(cal.getTime()));
        result.put("Chat_Type", Chat_Type);
        // The count goes in as an Integer; id is not put in the map.
        result.put("UnreadCount", UnreadCount);
        return result;
    }


    @Exclude
    public void fromMap(HashMap<String, Object> result) {
        sender_id = (String) result.get("sender_id");
        Sender_Name = (String) result.get("Sender_Name");
        Sender_img = (String) result.get("Sender_img");
        Reciver_Id = (String) result.get("Reciver_Id");
        Reciver_Name = (String) result.get("Reciver_Name");
        Reciver_img = (String) result.get("Reciver_img");
        Message = (String) result.get("Message");
        Timestamp = (String) result.get("Timestamp");
        Chat_Type = (String) result.get("Chat_Type");

        // A missing count keeps the current value instead of resetting it. Otherwise the value is
        // turned into text and parsed, so a Long 3 or a String "3" both give 3, while text that is
        // not a plain integer, such as "3.0", throws NumberFormatException.
        if (result.get("UnreadCount") != null) {
            this.UnreadCount = Integer.parseInt("" + result.get("UnreadCount"));
        }
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getSender_Name() {
        return Sender_Name;
    }

    public void setSender_Name(String sender_Name) {
        Sender_Name = sender_Name;
    }

    public String getSender_img() {
        return Sender_img;
    }

    public void setSender_img(String sender_img) {
        Sender_img = sender_img;
    }

    public String getReciver_Id() {
        return Reciver_Id;
    }

    public void setReciver_Id(String reciver_Id) {
        Reciver_Id = reciver_Id;
    }

    public String getReciver_Name() {
        return Reciver_Name;
    }

    public void setReciver_Name(String reciver_Name) {
        Reciver_Name = reciver_Name;
    }

    public String getReciver_img() {
        return Reciver_img;
    }

    public void setReciver_img(String reciver_img) {
        Reciver_img = reciver_img;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getUnreadCount() {
        return UnreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        UnreadCount = unreadCount;
    }


    public String getChat_Type() {
        return Chat_Type;
    }

    public void setChat_Type(String chat_Type) {
        Chat_Type = chat_Type;
    }


    /**
     * Same field as getUnreadCount and setUnreadCount under a second spelling.
     */
    public int getUnReadCount() {
        return UnreadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.UnreadCount = unReadCount;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

}
