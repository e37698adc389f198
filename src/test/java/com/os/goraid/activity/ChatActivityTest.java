/*
 * Checks one-to-one chat against local SQLite history and Firebase at once. The test seeds an
 * older message both locally and in Firebase, plus a newer live message and unread counts on both
 * sides. It then opens the chat and checks the merged list and that the reader's unread count is
 * reset. Finally it sends a message and checks the trimmed text, the cleared input, the local
 * history, both last-message entries and the push note queued for the buddy.
 */
package com.os.goraid.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;
import com.os.goraid.constant.Constant;
import com.os.goraid.database.DatabaseHandler;
import com.os.goraid.databasemodel.Chat;
import com.os.goraid.databasemodel.LastMessageFirebase;
import com.os.goraid.tempmodel.ChatBuddyDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatActivityTest extends AppTest {

    @Test
    public void historyLiveMessagesSendAndUnreadCounts() throws Exception {
        String me = id(signIn("Misty", "Waterflower", "misty14@example.org"));
        String buddy = id(register("Brock", "Harrison", "brock14@example.org"));
        // The conversation key is the two ids in string order joined by an underscore. For
        // example, ids "12" and "5" give "12_5", because "1" sorts before "5".
        String chatId = me.compareTo(buddy) < 0 ? me + "_" + buddy : buddy + "_" + me;
        long now = System.currentTimeMillis();
        DatabaseHandler database = DatabaseHandler.getDataBaseHandler(app);
        // The seeded history row is one minute old. The local last-message row says "Onix!" with
        // an unread count of 2, which opening the chat must clear.
        Chat stored = new Chat(buddy, "Brock Harrison", "", me, "Misty Waterflower", "", "Pewter gym", now - 60000 + "", "text");
        database.chatHistoryHelper.insertChatHistory(stored);
        database.lastMessageHelpter.insertLastMessage(new LastMessageFirebase(buddy, "Brock Harrison", "", me, "Misty Waterflower", "", "Onix!", now - 1000 + "", "text", 2));
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        // Firebase holds the stored message again plus a newer one. The list settling at two rows
        // means the stored message and its Firebase copy show only once.
        root.child("Chat/" + chatId).push().setValue(stored.toMap());
        root.child("Chat/" + chatId).push().setValue(new Chat(buddy, "Brock Harrison", "", me, "Misty Waterflower", "", "Onix!", now - 1000 + "", "text").toMap());
        root.child("last_message/" + me + "/" + buddy).setValue(new LastMessageFirebase(buddy, "Brock Harrison", "", me, "Misty Waterflower", "", "Onix!", now - 1000 + "", "text", 2).toMap());
        // The buddy's unread count starts at 4, so the single message sent below should raise it
        // to 5.
        root.child("last_message/" + buddy + "/" + me + "/UnreadCount").setValue(4);

        ChatBuddyDetail detail = new ChatBuddyDetail();
        detail.setId(buddy);
        detail.setName("Brock Harrison");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra(Constant.BUDDY, detail)).setup().get();
        RecyclerView list = activity.findViewById(R.id.content_chat_recyclerview);
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(texts(activity).contains("Brock Harrison\n"));
        assertTrue(texts(list.getChildAt(0)).contains("Pewter gym") && texts(list.getChildAt(1)).contains("Onix!"));
        // Opening the chat must set this user's unread count to 0 both in Firebase and in the
        // local last-message table, where it was 2.
        waitUntil(() -> Long.valueOf(0).equals(firebaseValue("last_message/" + me + "/" + buddy + "/UnreadCount")));
        assertEquals(0, database.lastMessageHelpter.getAllMessage(app).get(0).getUnreadCount());

        ((EditText) activity.findViewById(R.id.content_chat_et_message)).setText(" Raid at noon? ");
        // Sending trims the padded text, clears the input, appends a third row and queues exactly
        // one note for the buddy. The wait covers both the list and the note.
        activity.findViewById(R.id.activity_chat_iv_send).performClick();
        waitUntil(() -> list.getChildCount() == 3 && notesTo(buddy).size() == 1);
        assertTrue(texts(list.getChildAt(2)).contains("Raid at noon?"));
        assertEquals("", ((EditText) activity.findViewById(R.id.content_chat_et_message)).getText().toString());
        // The three local rows are the seeded message, the live message and the sent one.
        assertEquals(3, database.chatHistoryHelper.getAllChatHistory(buddy).size());
        Map<?, ?> mine = (Map<?, ?>) firebaseValue("last_message/" + me + "/" + buddy);
        assertEquals("Raid at noon?", mine.get("Message"));
        assertEquals(0L, mine.get("UnreadCount"));
        Map<?, ?> theirs = (Map<?, ?>) firebaseValue("last_message/" + buddy + "/" + me);
        assertEquals(me, theirs.get("sender_id"));
        assertEquals(5L, theirs.get("UnreadCount"));
        BackendServer.Note note = notesTo(buddy).get(0);
        assertEquals(Constant.SINGLE_CHAT, note.type);
        assertTrue(note.message.endsWith("Raid at noon?"));
    }

    /**
     * Copies server.notes while holding the server's lock, then keeps the notes addressed to the
     * given user, so callers get a stable list to assert on.
     */
    private static ArrayList<BackendServer.Note> notesTo(String user) {
        ArrayList<BackendServer.Note> found = new ArrayList<>();
        synchronized (server) {
            for (BackendServer.Note note : new ArrayList<>(server.notes)) if (note.to.equals(user)) found.add(note);
        }
        return found;
    }
}
