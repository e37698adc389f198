package com.os.goraid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.os.goraid.databasemodel.LastMessageFirebase;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.tempmodel.Message;

import java.util.ArrayList;

/**
 * Holds one summary row per conversation between two users: the latest message plus an unread
 * count.
 */
public class LastMessageHelpter {


    // last message table name
    public static final String TABLE_LAST_MESSAGE = "last_message";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String KEY_SENDER_NAME = "sender_name";
    private static final String KEY_SENDER_IMAGE = "sender_image";
    private static final String KEY_RECEIVER_ID = "receiver_id";
    private static final String KEY_RECEIVER_NAME = "receiver_name";
    private static final String KEY_RECEIVER_IMAGE = "receiver_image";

    private static final String KEY_TIMESTAMP = "timestamp";

    private static final String KEY_MESSAGE = "message";

    private static final String KEY_TYPE = "type";

    private static final String KEY_UNREAD_COUNT = "unread_count";
    SQLiteDatabase db;

    public LastMessageHelpter(SQLiteDatabase db) {
        this.db = db;
    }


    /**
     * unread_count is INTEGER; everything else besides id is TEXT, so timestamps sort as strings.
     */
    public void onCreate() {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_LAST_MESSAGE + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TIMESTAMP + " TEXT, "
                + KEY_SENDER_ID + " TEXT, "
                + KEY_SENDER_NAME + " TEXT, "
                + KEY_SENDER_IMAGE + " TEXT, "
                + KEY_RECEIVER_ID + " TEXT, "
                + KEY_RECEIVER_NAME + " TEXT, "
                + KEY_RECEIVER_IMAGE + " TEXT, "
                + KEY_MESSAGE + " TEXT, "
                + KEY_TYPE + " TEXT, "
                + KEY_UNREAD_COUNT + " INTEGER"
                + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    /**
     * Newest first by text order of timestamp. An empty table gives an empty list.
     */
    public ArrayList<LastMessageFirebase> getAllLastMessage() {
        ArrayList<LastMessageFirebase> lastMessageList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_LAST_MESSAGE, null, null, null, null, null, KEY_TIMESTAMP + " DESC");
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                String senderId = cursor.getString(cursor.getColumnIndex(KEY_SENDER_ID));
                String senderName = cursor.getString(cursor.getColumnIndex(KEY_SENDER_NAME));
                String senderImage = cursor.getString(cursor.getColumnIndex(KEY_SENDER_IMAGE));
                String receiverId = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_ID));
                String receiverName = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_NAME));
                String receiverImage = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_IMAGE));
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                int unreadCount = cursor.getInt(cursor.getColumnIndex(KEY_UNREAD_COUNT));

                String timestamp = cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP));
                lastMessageList.add(new LastMessageFirebase(senderId, senderName, senderImage, receiverId, receiverName, receiverImage, message, timestamp, type, unreadCount));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return lastMessageList;
    }

    /**
     * Maps each row to the other party in the conversation, relative to the signed-in user.
     */
    public ArrayList<Message> getAllMessage(Context context) {
        ArrayList<Message> lastMessageList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_LAST_MESSAGE, null, null, null, null, null, KEY_TIMESTAMP + " DESC");
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                String senderId = cursor.getString(cursor.getColumnIndex(KEY_SENDER_ID));
                String senderName = cursor.getString(cursor.getColumnIndex(KEY_SENDER_NAME));
                String senderImage = cursor.getString(cursor.getColumnIndex(KEY_SENDER_IMAGE));
                String receiverId = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_ID));
                String receiverName = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_NAME));
                String receiverImage = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_IMAGE));
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));
                int unreadCount = cursor.getInt(cursor.getColumnIndex(KEY_UNREAD_COUNT));

                String timestamp = cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP));
                // If the signed-in user sent the stored message, show the receiver's details;
                // otherwise show the sender's. sender_id must not be null here.
                if (senderId.equals(PreferenceUserUtil.getObj(context).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID))) {
                    lastMessageList.add(new Message(receiverId, receiverImage, receiverName, message, timestamp, unreadCount));
                } else {
                    lastMessageList.add(new Message(senderId, senderImage, senderName, message, timestamp, unreadCount));
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return lastMessageList;
    }

    /**
     * Insert-or-update keyed by the user pair in either direction. Returns 100 when an existing
     * row was updated and 0 when a new row was inserted; the insert's own result is not returned.
     */
    public long insertLastMessage(LastMessageFirebase lastMessage) {
        long val = 0;
        ContentValues values = new ContentValues();
        values.put(KEY_UNREAD_COUNT, lastMessage.getUnreadCount());
        values.put(KEY_TIMESTAMP, lastMessage.getTimestamp());
        values.put(KEY_SENDER_ID, lastMessage.getSender_id());
        values.put(KEY_SENDER_NAME, lastMessage.getSender_Name());
        values.put(KEY_SENDER_IMAGE, lastMessage.getSender_img());
        values.put(KEY_RECEIVER_ID, lastMessage.getReciver_Id());
        values.put(KEY_RECEIVER_NAME, lastMessage.getReciver_Name());
        values.put(KEY_RECEIVER_IMAGE, lastMessage.getReciver_img());
        values.put(KEY_MESSAGE, lastMessage.getMessage());
        values.put(KEY_TYPE, lastMessage.getChat_Type());
        StringBuilder buf = new StringBuilder();
        // matches the conversation between the two users in either direction
        String where = "(( " + KEY_SENDER_ID + "=? OR " + KEY_RECEIVER_ID + "=? )AND ( " + KEY_SENDER_ID + "=? OR " + KEY_RECEIVER_ID + "=? ))";
        String senderId = String.valueOf(lastMessage.getSender_id());
        String receiverId = String.valueOf(lastMessage.getReciver_Id());
        // Example: sender "5", receiver "9" gives args {"5","5","9","9"}, matching both the 5→9
        // and 9→5 rows.
        String[] args = new String[]{senderId, senderId, receiverId, receiverId};
        buf.append(where);
        // buf is never null at this point, so the pair clause is always applied.
        Cursor cursor = db.query(TABLE_LAST_MESSAGE, null, buf == null ? null : buf.toString(), args, null, null, null);
        if (cursor.moveToFirst() && cursor.isAfterLast() == false) {
            cursor.close();
            // The + binds before == null, so the comparison is always false and the where clause
            // passed is buf.toString(). The update therefore uses the same pair clause as the
            // query and overwrites sender and receiver with the new direction.
            long id = db.update(TABLE_LAST_MESSAGE, values, KEY_SENDER_ID + buf == null ? null : buf.toString(), args);
            val = 100;
        } else {
            cursor.close();
            long id = db.insert(TABLE_LAST_MESSAGE, null, values);
        }
        return val;
    }

    /**
     * Unlike insertLastMessage, this matches only the exact sender→receiver direction. Returns the
     * number of rows changed, 0 if that direction is not stored.
     */
    public long updateLastMessage(LastMessageFirebase lastMessage) {
        ContentValues values = new ContentValues();
        values.put(KEY_UNREAD_COUNT, lastMessage.getUnreadCount());
        values.put(KEY_TIMESTAMP, lastMessage.getTimestamp());
        values.put(KEY_SENDER_ID, lastMessage.getSender_id());
        values.put(KEY_SENDER_NAME, lastMessage.getSender_Name());
        values.put(KEY_SENDER_IMAGE, lastMessage.getSender_img());
        values.put(KEY_RECEIVER_ID, lastMessage.getReciver_Id());
        values.put(KEY_RECEIVER_NAME, lastMessage.getReciver_Name());
        values.put(KEY_RECEIVER_IMAGE, lastMessage.getReciver_img());
        values.put(KEY_MESSAGE, lastMessage.getMessage());
        values.put(KEY_TYPE, lastMessage.getChat_Type());
        return db.update(TABLE_LAST_MESSAGE, values, KEY_SENDER_ID + " = ? AND " + KEY_RECEIVER_ID + " = ?", new String[]{lastMessage.getSender_id(), lastMessage.getReciver_Id()});
    }

    public long removeLastMessage(int id) {
        // Deletes by row id; returns the count removed, 0 if the id is absent.
        return db.delete(TABLE_LAST_MESSAGE, KEY_ID + " = ?", new String[]{id + ""});
    }

    /**
     * Resets unread to 0 only for a row stored with exactly this sender and receiver. Swapped ids
     * match nothing and return 0.
     */
    public long setUnreadCount(String senderId, String receiverId) {
        ContentValues values = new ContentValues();
        values.put(KEY_UNREAD_COUNT, "0");
        return db.update(TABLE_LAST_MESSAGE, values, KEY_SENDER_ID + " = ? AND " + KEY_RECEIVER_ID + " = ?", new String[]{senderId, receiverId});
    }

    /**
     * Drops the table; queries fail until onCreate runs again.
     */
    public void clearDatabase() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_MESSAGE);
    }
}
