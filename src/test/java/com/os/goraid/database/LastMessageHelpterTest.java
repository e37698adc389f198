/*
 * Tests the local store of last messages, with the signed-in user set to "1". The store keeps one
 * row per pair of users, whichever way a message went, and lists rows newest first. Each row shows
 * the other party. insertLastMessage returns 0 when it adds a new pair and 100 when it replaces
 * the message of a known pair. setUnreadCount returns how many rows it changed, and the order of
 * its two ids decides whether anything matches.
 */
package com.os.goraid.database;

import com.os.goraid.AppTest;
import com.os.goraid.databasemodel.LastMessageFirebase;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.tempmodel.Message;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class LastMessageHelpterTest extends AppTest {

    /**
     * Names and images come from the ids, so a message from "2" carries "name2" and "img2". This
     * lets a row string show which party was picked for display.
     */
    private static LastMessageFirebase message(String from, String to, String text, String timestamp, int unread) {
        return new LastMessageFirebase(from, "name" + from, "img" + from, to, "name" + to, "img" + to, text, timestamp, "text", unread);
    }

    @Test
    public void oneRowPerPairNewestFirstShowingTheOtherParty() {
        // The user id must be set before reading, because getAllMessage picks the other party
        // relative to this id.
        PreferenceUserUtil.getObj(app).setPreferenceStringData(PreferenceUserUtil.KEY_USER_ID, "1");
        LastMessageHelpter helper = DatabaseHandler.getDataBaseHandler(app).lastMessageHelpter;
        assertEquals(0, helper.insertLastMessage(message("1", "2", "hi", "1500000000000", 0)));
        assertEquals(0, helper.insertLastMessage(message("3", "1", "yo", "1500000001000", 4)));
        // 2→1 is the same pair as the first 1→2 message, so this replaces it (100) and the pair
        // count stays at two.
        assertEquals(100, helper.insertLastMessage(message("2", "1", "hey", "1500000002000", 2)));
        List<Message> rows = helper.getAllMessage(app);
        assertEquals(2, rows.size());
        // "hey" at ...2000 is newer than "yo" at ...1000, so it comes first, shown as user 2
        // because the reader is user 1.
        assertEquals("2|name2|img2|hey|2", row(rows.get(0)));
        assertEquals("3|name3|img3|yo|4", row(rows.get(1)));

        // The stored row is now 2→1, so ("1","2") matches nothing while ("2","1") clears its count
        // of 2 to 0.
        assertEquals(0, helper.setUnreadCount("1", "2"));
        assertEquals(1, helper.setUnreadCount("2", "1"));
        assertEquals(0, helper.getAllMessage(app).get(0).getUnreadCount());

        // 1→3 replaces the 3→1 row, and at ...3000 it becomes the newest, still shown as user 3.
        assertEquals(100, helper.insertLastMessage(message("1", "3", "ok", "1500000003000", 0)));
        assertEquals("3|name3|img3|ok|0", row(helper.getAllMessage(app).get(0)));
        assertEquals(2, helper.getAllLastMessage().size());
    }

    private static String row(Message m) {
        return m.getId() + "|" + m.getName() + "|" + m.getImage() + "|" + m.getMessage() + "|" + m.getUnreadCount();
    }
}
