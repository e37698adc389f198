/*
 * Checks the local chat database through the helpers DatabaseHandler exposes. One-to-one history
 * is found by the other party and group history by group, both in ascending timestamp order
 * whatever the insert order. A row id looks up its own row, and the last message for a user is the
 * newest. clearDataBase empties the tables while leaving them usable.
 */
package com.os.goraid.database;

import com.google.gson.Gson;
import com.os.goraid.AppTest;
import com.os.goraid.databasemodel.Chat;
import com.os.goraid.databasemodel.GroupChat;
import com.os.goraid.databasemodel.LastMessageFirebase;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DatabaseHandlerTest extends AppTest {

    /**
     * Builds a text message between two ids, with names made of "name" plus the id and with empty
     * images.
     */
    private static Chat chat(String from, String to, String text, String timestamp) {
        return new Chat(from, "name" + from, "", to, "name" + to, "", text, timestamp, "text");
    }

    @Test
    public void historyRowsPerUserAndPerGroupInTimeOrder() {
        DatabaseHandler database = DatabaseHandler.getDataBaseHandler(app);
        // The messages go in out of time order, so the read must sort: "first" comes before
        // "second" even though it was inserted later. Messages in both directions between 1 and 2
        // are returned for "2", while the 1-3 message is not.
        database.chatHistoryHelper.insertChatHistory(chat("1", "2", "second", "1500000002000"));
        database.chatHistoryHelper.insertChatHistory(chat("2", "1", "first", "1500000001000"));
        database.chatHistoryHelper.insertChatHistory(chat("1", "3", "other", "1500000000000"));
        ArrayList<Chat> withTwo = database.chatHistoryHelper.getAllChatHistory("2");
        assertEquals(2, withTwo.size());
        assertEquals("first", withTwo.get(0).getMessage());
        assertEquals("2", withTwo.get(0).getSender_id());
        assertEquals("second", withTwo.get(1).getMessage());
        assertEquals("other", database.chatHistoryHelper.getAllChatHistory("3").get(0).getMessage());

        // Group history is keyed by the first argument, the group id: group 1 returns "early" then
        // "late", and group 3 is empty even though "3" sends in both groups.
        database.groupChatHistoryHelper.insertGroupChatHistory(new GroupChat("1", "2", "name2", "", "late", "1500000002000"));
        database.groupChatHistoryHelper.insertGroupChatHistory(new GroupChat("1", "3", "name3", "", "early", "1500000001000"));
        database.groupChatHistoryHelper.insertGroupChatHistory(new GroupChat("2", "3", "name3", "", "elsewhere", "1500000000000"));
        ArrayList<GroupChat> groupOne = database.groupChatHistoryHelper.getAllGroupChatHistory("1");
        assertEquals(2, groupOne.size());
        assertEquals("early", groupOne.get(0).getMessage());
        assertEquals("3", groupOne.get(0).getSender_id());
        assertEquals("late", groupOne.get(1).getMessage());
        assertTrue(database.groupChatHistoryHelper.getAllGroupChatHistory("3").isEmpty());
    }

    @Test
    public void rowIdFindsItsRowAndLastMessageIsTheLatest() {
        ChatHistoryHelper history = DatabaseHandler.getDataBaseHandler(app).chatHistoryHelper;
        history.insertChatHistory(chat("1", "2", "first", "1500000001000"));
        long rowId = history.insertChatHistory(chat("2", "1", "latest", "1500000002000"));
        assertEquals(rowId, history.getIdByRowId(rowId));
        // The detail is checked through its Gson form, which must hold the id of the later insert
        // and that insert's timestamp.
        String detail = new Gson().toJson(history.getLastMessageDetail("1"));
        assertTrue(detail, detail.contains("\"id\":" + rowId + ",") && detail.contains("\"1500000002000\""));
    }

    @Test
    public void clearDataBaseEmptiesTheTablesAndKeepsThem() {
        DatabaseHandler database = DatabaseHandler.getDataBaseHandler(app);
        database.chatHistoryHelper.insertChatHistory(chat("1", "2", "hi", "1500000000000"));
        database.groupChatHistoryHelper.insertGroupChatHistory(new GroupChat("1", "2", "name2", "", "hi", "1500000000000"));
        database.lastMessageHelpter.insertLastMessage(new LastMessageFirebase("1", "a", "", "2", "b", "", "hi", "1500000000000", "text", 1));
        database.clearDataBase();
        assertTrue(database.chatHistoryHelper.getAllChatHistory("2").isEmpty());
        assertTrue(database.groupChatHistoryHelper.getAllGroupChatHistory("1").isEmpty());
        assertTrue(database.lastMessageHelpter.getAllLastMessage().isEmpty());
        // A fresh insert after clearing must be readable, which shows the table was emptied rather
        // than dropped.
        database.chatHistoryHelper.insertChatHistory(chat("1", "2", "again", "1500000001000"));
        assertEquals(1, database.chatHistoryHelper.getAllChatHistory("2").size());
    }
}
