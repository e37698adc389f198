package com.os.goraid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared handler per process. All three helpers wrap the same connection, opened once in the
 * constructor.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHandler mDatabaseHandler;

    // Database Name
    private static final String DATABASE_NAME = "goraid.db";

    public GroupChatHistoryHelper groupChatHistoryHelper;
    public ChatHistoryHelper chatHistoryHelper;
    public LastMessageHelpter lastMessageHelpter;

    /**
     * Synchronized so concurrent first calls cannot build two handlers over the same file.
     */
    public static synchronized DatabaseHandler getDataBaseHandler(Context context) {
        if (mDatabaseHandler == null)
            mDatabaseHandler = new DatabaseHandler(context);
        return mDatabaseHandler;
    }

    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The first getReadableDatabase call runs onCreate when the file is new. It normally
        // returns the writable connection, which is why the helpers can insert through it.
        groupChatHistoryHelper = new GroupChatHistoryHelper(getReadableDatabase());
        chatHistoryHelper = new ChatHistoryHelper(getReadableDatabase());
        lastMessageHelpter = new LastMessageHelpter(getReadableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds fresh helpers on the passed db, because onCreate runs inside the constructor's
        // first getReadableDatabase call, before the helper fields are assigned.
        new GroupChatHistoryHelper(db).onCreate();
        new ChatHistoryHelper(db).onCreate();
        new LastMessageHelpter(db).onCreate();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + GroupChatHistoryHelper.TABLE_GROUP_CHAT_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + LastMessageHelpter.TABLE_LAST_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + ChatHistoryHelper.TABLE_CHAT_HISTORY);
    }

    /**
     * Closes this handler's connection and drops the static reference; the next
     * getDataBaseHandler call builds a new handler.
     */
    public void onLogOutAndRestore() {
        close();
        mDatabaseHandler = null;
    }

    /**
     * Deletes rows but keeps the tables, unlike each helper's clearDatabase, which drops its
     * table.
     */
    public void clearDataBase() {
        getReadableDatabase().execSQL("delete from  " + GroupChatHistoryHelper.TABLE_GROUP_CHAT_HISTORY);
        getReadableDatabase().execSQL("delete from  " + LastMessageHelpter.TABLE_LAST_MESSAGE);
        getReadableDatabase().execSQL("delete from  " + ChatHistoryHelper.TABLE_CHAT_HISTORY);
    }
}
