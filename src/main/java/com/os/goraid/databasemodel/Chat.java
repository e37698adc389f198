/*
 * Holds one chat message between a sender and a receiver and converts it to and from a plain
 * key-value map for Firebase Realtime Database. toMap writes the stored fields plus a Date and a
 * Time string derived from the millisecond Timestamp, and fromMap reads the same keys back. Both
 * map methods carry @Exclude so Firebase's own bean mapping does not treat them as properties.
 * @IgnoreExtraProperties lets stored records carry keys that have no matching field, such as Date
 * and Time.
 */
package com.os.goraid.databasemodel;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Chat {
    /**
     * Local identifier, set only by the eleven-argument constructor or setId; neither toMap nor
     * fromMap touches it.
     */
    private int id;
    private String sender_id;
    private String Sender_Name;
    private String Sender_img;
    private String Reciver_Id;
    private String Reciver_Name;
    private String Reciver_img;
    private String Message;
    /**
     * Milliseconds since the epoch kept as text; toMap parses it, so it must hold a whole number.
     */
    private String Timestamp;
    private String Chat_Type;
    /**
     * Seen flag kept as text; the nine-argument constructor starts it at "0".
     */
    private String isSeen;

    public Chat() {
    }

    /**
     * Builds a new message with isSeen set to "0" and id left at 0.
     */
    public Chat(String sender_id, String Sender_Name, String Sender_img, String Reciver_Id, String Reciver_Name, String Reciver_img, String Message, String Timestamp, String Chat_Type) {
        this.sender_id = sender_id;
        this.Sender_Name = Sender_Name;
        this.Sender_img = Sender_img;
        this.Reciver_Id = Reciver_Id;
        this.Reciver_Name = Reciver_Name;
        this.Reciver_img = Reciver_img;
        this.Message = Message;
        this.Timestamp = Timestamp;
        this.Chat_Type = Chat_Type;
        isSeen = "0";
    }

    public Chat(String sender_id, String sender_Name, String sender_img, String reciver_Id, String reciver_Name, String reciver_img, String message, String timestamp, String Chat_Type, String isSeen) {
        this.sender_id = sender_id;
        Sender_Name = sender_Name;
        Sender_img = sender_img;
        Reciver_Id = reciver_Id;
        Reciver_Name = reciver_Name;
        Reciver_img = reciver_img;
        Message = message;
        Timestamp = timestamp;
        this.Chat_Type = Chat_Type;
        this.isSeen = isSeen;
    }

    public Chat(int id, String sender_id, String sender_Name, String sender_img, String reciver_Id, String reciver_Name, String reciver_img, String message, String timestamp, String Chat_Type, String isSeen) {
        this.id = id;
        this.sender_id = sender_id;
        Sender_Name = sender_Name;
        Sender_img = sender_img;
        Reciver_Id = reciver_Id;
        Reciver_Name = reciver_Name;
        Reciver_img = reciver_img;
        Message = message;
        Timestamp = timestamp;
        this.Chat_Type = Chat_Type;
        this.isSeen = isSeen;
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

        // The first pattern gives year-month-day; the second gives a 12-hour clock with an AM/PM
        // marker, so a moment at 14:05 local time becomes "02:05 PM".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

        // Timestamp holds milliseconds since the epoch
        Calendar cal = Calendar.getInstance();
        // Long.valueOf throws NumberFormatException when Timestamp is null or not a whole number,
        // so toMap fails before returning any map. Calendar.getInstance uses the device's default
        // time zone, so Date and Time are local to the device that builds the map.
        cal.setTimeInMillis(Long.valueOf(Timestamp));

        result.put("Date", df.format(cal.getTime()));
        result.put("Time", sdf.format(cal.getTime()));
        // The map holds no id or isSeen entry, so neither is stored through it.
        result.put("Chat_Type", Chat_Type);
        return result;
    }

    @Exclude
    public void fromMap(Map<String, Object> result) {
        // Each value is cast to String: a missing key leaves the field null and a non-String value
        // throws ClassCastException. id and isSeen keep their current values, and Date and Time
        // are not read back.
        sender_id = (String) result.get("sender_id");
        Sender_Name = (String) result.get("Sender_Name");
        Sender_img = (String) result.get("Sender_img");
        Reciver_Id = (String) result.get("Reciver_Id");
        Reciver_Name = (String) result.get("Reciver_Name");
        Reciver_img = (String) result.get("Reciver_img");
        Message = (String) result.get("Message");
        Timestamp = (String) result.get("Timestamp");
        Chat_Type = (String) result.get("Chat_Type");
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

    public String getChat_Type() {
        return Chat_Type;
    }

    public void setChat_Type(String chat_Type) {
        Chat_Type = chat_Type;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    /**
     * Returns the flag exactly as stored, for example "0" for a message built by the nine-argument
     * constructor.
     */
    public String isSeen() {
        return isSeen;
    }

    public void setSeen(String seen) {
        isSeen = seen;
    }
}
