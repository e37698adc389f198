/*
 * Checks group chat against SQLite history, Firebase and the test server. Two users join group
 * "2", and that group's entry from the list response is passed to the chat screen. The test seeds
 * an older message locally and in Firebase, plus a newer live one, and holds a database
 * transaction open while the screen starts so history loading is delayed. It then checks the
 * merged list and the reset of this user's unread count, sends a message, and checks the history,
 * the other member's last-message entry and count, and the push notes.
 */
package com.os.goraid.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;
import com.os.goraid.constant.Constant;
import com.os.goraid.database.GroupChatHistoryHelper;
import com.os.goraid.database.DatabaseHandler;
import com.os.goraid.databasemodel.GroupChat;
import com.os.goraid.responsemodel.grouplist.Datum;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GlobalChatActivityTest extends AppTest {

    @Test
    public void historyLiveMessagesSendAndMembersUnreadCounts() throws Exception {
        JsonObject user = signIn("Misty", "Waterflower", "misty16@example.org");
        JsonObject brock = register("Brock", "Harrison", "brock16@example.org");
        String me = id(user), other = id(brock);
        // Both users join group "2". Its entry from my_group_list becomes the Datum passed as the
        // "GlobalMessage" extra, and the variable stays null if that group is not listed.
        for (JsonObject u : new JsonObject[]{user, brock})
            post("join_group", "user_id", id(u), "access_token", token(u), "group_id", "2");
        Datum group = null;
        for (JsonElement g : post("my_group_list", "user_id", me, "access_token", token(user)).getAsJsonArray("data"))
            if (g.getAsJsonObject().get("id").getAsString().equals("2")) group = new Gson().fromJson(g, Datum.class);
        long now = System.currentTimeMillis();
        GroupChatHistoryHelper history = DatabaseHandler.getDataBaseHandler(app).groupChatHistoryHelper;
        // One row is seeded in local history and mirrored to Firebase, followed by a newer live
        // message. Unread counts start at 4 for this user and 1 for the other member.
        GroupChat stored = new GroupChat("2", other, "Brock Harrison", "", "Old news", now - 60000 + "");
        history.insertGroupChatHistory(stored);
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("GroupChat/2").push().setValue(stored.toMap());
        root.child("GroupChat/2").push().setValue(new GroupChat("2", other, "Brock Harrison", "", "Live one", now - 1000 + "").toMap());
        root.child("last_message/" + me + "/Group/2/UnreadCount").setValue(4);
        root.child("last_message/" + other + "/Group/2/UnreadCount").setValue(1);

        // The store is busy while the chat opens, so its history arrives after the list is shown.
        SQLiteDatabase store = DatabaseHandler.getDataBaseHandler(app).getWritableDatabase();
        store.beginTransaction();
        GlobalChatActivity activity = Robolectric.buildActivity(GlobalChatActivity.class,
                new Intent(app, GlobalChatActivity.class).putExtra("GlobalMessage", group)).setup().get();
        // setTransactionSuccessful is never called, so ending the transaction commits nothing. The
        // transaction only blocks the store while the screen starts.
        store.endTransaction();
        RecyclerView list = activity.findViewById(R.id.content_global_chat_recyclerview);
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(texts(activity).contains("Mitte Raid Squad\n"));
        assertTrue(texts(list.getChildAt(0)).contains("Old news") && texts(list.getChildAt(1)).contains("Live one"));
        // Opening the chat must reset this user's group unread count from 4 to 0.
        assertEquals(0L, firebaseValue("last_message/" + me + "/Group/2/UnreadCount"));

        ((EditText) activity.findViewById(R.id.content_global_chat_et_message)).setText("Raid at noon");
        activity.findViewById(R.id.send_msg_bt).performClick();
        // The wait covers both the third row and the note to the other member. settle then lets
        // any remaining work run before the checks.
        waitUntil(() -> list.getChildCount() == 3 && notesTo(other).size() == 1);
        settle();
        assertTrue(texts(list.getChildAt(2)).contains("Raid at noon"));
        // The three local rows are the seeded message, the live one and the sent one.
        assertEquals(3, history.getAllGroupChatHistory("2").size());
        Map<?, ?> theirs = (Map<?, ?>) firebaseValue("last_message/" + other + "/Group/2");
        assertEquals("Raid at noon", theirs.get("message"));
        // The other member's count goes from 1 to 2 with the new message. The sender's count stays
        // 0, and the sender gets no note.
        assertEquals(2L, theirs.get("UnreadCount"));
        assertEquals(0L, firebaseValue("last_message/" + me + "/Group/2/UnreadCount"));
        BackendServer.Note note = notesTo(other).get(0);
        assertEquals(Constant.GROUP_CHAT, note.type);
        assertEquals("2", note.groupId);
        assertTrue(notesTo(me).isEmpty());
    }

    /**
     * Collects notes addressed to the given user while holding the server's lock.
     */
    private static ArrayList<BackendServer.Note> notesTo(String user) {
        ArrayList<BackendServer.Note> found = new ArrayList<>();
        synchronized (server) {
            for (BackendServer.Note note : server.notes) if (note.to.equals(user)) found.add(note);
        }
        return found;
    }
}
