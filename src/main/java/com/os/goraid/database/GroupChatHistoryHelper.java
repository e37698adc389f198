package com.os.goraid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.os.goraid.databasemodel.GroupChat;

import java.util.ArrayList;

/**
 * Reads and writes group_chat_history through a database handed in by the caller.
 */
public class GroupChatHistoryHelper {


    // database name
    private static final String DATABASE_NAME = "goraid";
    private static final int DATABASE_VERSION = 9;

    // group chat history table name
    public static final String TABLE_GROUP_CHAT_HISTORY = "group_chat_history";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_SENDER_ID = "sender_id";
    private static final String KEY_SENDER_NAME = "sender_name";
    private static final String KEY_SENDER_IMAGE = "sender_image";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_MESSAGE = "message";
    SQLiteDatabase db;

    public GroupChatHistoryHelper(SQLiteDatabase db) {
        this.db = db;
    }


    /**
     * IF NOT EXISTS makes a repeat call harmless.
     */
    public void onCreate() {
        Log.d(">>" + DATABASE_NAME, ">>" + TABLE_GROUP_CHAT_HISTORY);
        String CREATE_GROUP_CHAT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_GROUP_CHAT_HISTORY + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_GROUP_ID + " TEXT, "
                + KEY_SENDER_ID + " TEXT, "
                + KEY_SENDER_NAME + " TEXT, "
                + KEY_SENDER_IMAGE + " TEXT, "
                + KEY_MESSAGE + " TEXT, "
                + KEY_TIMESTAMP + " TEXT)";
        db.execSQL(CREATE_GROUP_CHAT_TABLE);
    }

    /**
     * Returns one group's messages, ascending by TEXT timestamp, so order is lexicographic. A
     * group with no rows gives an empty list.
     */
    public ArrayList<GroupChat> getAllGroupChatHistory(String groupId) {
        ArrayList<GroupChat> chatList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_GROUP_CHAT_HISTORY, null, KEY_GROUP_ID + " = ?", new String[]{groupId}, null, null, KEY_TIMESTAMP);
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                int tempId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                String tempGroupId = cursor.getString(cursor.getColumnIndex(KEY_GROUP_ID));
                String senderId = cursor.getString(cursor.getColumnIndex(KEY_SENDER_ID));
                String senderName = cursor.getString(cursor.getColumnIndex(KEY_SENDER_NAME));
                String senderImage = cursor.getString(cursor.getColumnIndex(KEY_SENDER_IMAGE));
                String message = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE));
                String timestamp = cursor.getString(cursor.getColumnIndex(KEY_TIMESTAMP));
                chatList.add(new GroupChat(tempId, tempGroupId, senderId, senderName, senderImage, message, timestamp));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return chatList;
    }

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert. There is no duplicate check, so
     * inserting the same message twice stores two rows.
     */
    public long insertGroupChatHistory(GroupChat chat) {
        ContentValues values = new ContentValues();
        values.put(KEY_GROUP_ID, chat.getGroup_id());
        values.put(KEY_SENDER_ID, chat.getSender_id());
        values.put(KEY_SENDER_NAME, chat.getSender_Name());
        values.put(KEY_SENDER_IMAGE, chat.getSender_img());
        values.put(KEY_MESSAGE, chat.getMessage());
        values.put(KEY_TIMESTAMP, chat.getTimestamp());
        return db.insert(TABLE_GROUP_CHAT_HISTORY, null, values);
    }

    /**
     * Drops the table; queries fail until onCreate runs again.
     */
    public void clearDatabase() {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP_CHAT_HISTORY);
    }
}
