package com.os.goraid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.os.goraid.databasemodel.Chat;
import com.os.goraid.databasemodel.LastMessage;

import java.util.ArrayList;

/**
 * Reads and writes the chat_history table through a database handed in by the caller; this class
 * never opens or closes it.
 */
public class ChatHistoryHelper {


    // chat history table name
    public static final String TABLE_CHAT_HISTORY = "chat_history";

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

    private static final String KEY_IS_SEEN = "is_seen";
    SQLiteDatabase db;

    public ChatHistoryHelper(SQLiteDatabase db) {
        this.db = db;
    }


    /**
     * IF NOT EXISTS makes a repeat call harmless. Every column but id is TEXT, so timestamps
     * compare as strings.
     */
    public void onCreate() {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CHAT_HISTORY + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SENDER_ID + " TEXT, "
                + KEY_SENDER_NAME + " TEXT, "
                + KEY_SENDER_IMAGE + " TEXT, "
                + KEY_RECEIVER_ID + " TEXT, "
                + KEY_RECEIVER_NAME + " TEXT, "
                + KEY_RECEIVER_IMAGE + " TEXT, "
                + KEY_MESSAGE + " TEXT, "
                + KEY_TYPE + " TEXT, "
                + KEY_IS_SEEN + " TEXT, "
                + KEY_TIMESTAMP + " TEXT"
                + " );";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    public ArrayList<Chat> getAllChatHistory(String userId) {
        ArrayList<Chat> chatList = new ArrayList<>();
        // Picks rows where the user is either sender or receiver, ordered ascending by the TEXT
        // timestamp. The order is lexicographic: "9" sorts after "10" unless timestamps have equal
        // length.
        Cursor cursor = db.query(TABLE_CHAT_HISTORY, null, KEY_RECEIVER_ID + " = ? OR " + KEY_SENDER_ID + " = ?", new String[]{userId, userId}, null, null, KEY_TIMESTAMP);
        // No matching rows gives an empty list, never null.
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                int tempId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                String senderId = cursor.getString(cursor.getColumnIndex(KEY_SENDER_ID));
                String senderName = cursor.getString(cursor.getColumnIndex(KEY_SENDER_NAME));
                String senderImage = cursor.getString(cursor.getColumnIndex(KEY_SENDER_IMAGE));
                String receiverId = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_ID));
                String receiverName = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_NAME));
                String receiverImage = cursor.getString(cursor.getColumnIndex(KEY_RECEIVER_IMAGE));
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE));

                String timestamp = cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP));
                // The is_seen column is not read here; every returned Chat is built with "1".
                chatList.add(new Chat(tempId, senderId, senderName, senderImage, receiverId, receiverName, receiverImage, message, timestamp, type, "1"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return chatList;
    }

    /**
     * Returns the new row id from AUTOINCREMENT, or -1 if SQLite rejects the insert.
     */
    public long insertChatHistory(Chat chat) {
        ContentValues values = new ContentValues();
        values.put(KEY_SENDER_ID, chat.getSender_id());
        values.put(KEY_SENDER_NAME, chat.getSender_Name());
        values.put(KEY_SENDER_IMAGE, chat.getSender_img());
        values.put(KEY_RECEIVER_ID, chat.getReciver_Id());
        values.put(KEY_RECEIVER_NAME, chat.getReciver_Name());
        values.put(KEY_RECEIVER_IMAGE, chat.getReciver_img());
        values.put(KEY_MESSAGE, chat.getMessage());
        values.put(KEY_TYPE, chat.getChat_Type());
        values.put(KEY_TIMESTAMP, chat.getTimestamp());
        values.put(KEY_IS_SEEN, chat.isSeen());
        return db.insert(TABLE_CHAT_HISTORY, null, values);
    }

    public int getIdByRowId(long id) {
        String query = "rowid = ?";
        // Stays -1 when no row matches.
        int tempId = -1;
        Cursor cursor = db.query(TABLE_CHAT_HISTORY, null, query, new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst())
            if (cursor.isAfterLast() == false) {
                tempId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
            }
        cursor.close();
        return tempId;
    }

    /**
     * The order is descending with a limit of "1", so this is the row whose timestamp sorts last
     * as text, the latest. Returns null when the user has no rows. The unread count is always 0.
     */
    public LastMessage getLastMessageDetail(String userId) {
        LastMessage lastMessages = null;
        Cursor cursor = db.query(TABLE_CHAT_HISTORY, null, KEY_RECEIVER_ID + " = ? OR " + KEY_SENDER_ID + " = ?", new String[]{userId, userId}, null, null, KEY_TIMESTAMP + " DESC", "1");
        if (cursor.moveToFirst()) {
            if (cursor.isAfterLast() == false) {
                int tempId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                String timestamp = cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP));
                lastMessages = new LastMessage(tempId, 0, timestamp);
            }
        }
        cursor.close();
        return lastMessages;
    }

    /**
     * Drops the table rather than emptying it; queries fail until onCreate runs again.
     */
    public void clearDatabase() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_HISTORY);
    }
}
