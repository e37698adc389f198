/*
 * Tests the conversation list. It merges rows from the local last-message store and from Firebase
 * under last_message/<me>, newest first, with an unread badge when the count is above zero. The
 * search box filters rows while live Firebase changes keep updating them. Tapping a row opens
 * ChatActivity for the other party. Children under Group belong to group chats and must not appear
 * as conversations.
 */
package com.os.goraid.fragment;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.activity.ChatActivity;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.constant.Constant;
import com.os.goraid.database.DatabaseHandler;
import com.os.goraid.databasemodel.LastMessageFirebase;
import com.os.goraid.tempmodel.ChatBuddyDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageFragmentTest extends AppTest {
    /**
     * Taken once, so each message's age in milliseconds is exact; 120000 means two minutes before
     * now.
     */
    private final long now = System.currentTimeMillis();

    private LastMessageFirebase lastMessage(String from, String fromName, String to, String toName, String text, long ago, int unread) {
        // now - ago is a long subtraction done first, and adding "" then turns the result into the
        // timestamp string.
        return new LastMessageFirebase(from, fromName, "", to, toName, "", text, now - ago + "", "text", unread);
    }

    private MainActivity openMessages() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_message));
        waitUntil(() -> activity.findViewById(R.id.fragment_messages_recyclerview) != null);
        return activity;
    }

    private static String row(RecyclerView list, int position) {
        return texts(list.getChildAt(position));
    }

    @Test
    public void conversationsNewestFirstWithBadgesFilterAndOpenChat() throws Exception {
        String me = id(signIn("Misty", "Waterflower", "misty13@example.org"));
        // Brock exists only in the local store and Gary only in Firebase, so two rows prove both
        // sources are read.
        DatabaseHandler.getDataBaseHandler(app).lastMessageHelpter.insertLastMessage(lastMessage("51", "Brock Harrison", me, "Misty", "Rocks!", 120000, 0));
        FirebaseDatabase.getInstance().getReference().child("last_message/" + me + "/52")
                .setValue(lastMessage("52", "Gary Oak", me, "Misty", "Smell ya later", 60000, 3).toMap());

        MainActivity activity = openMessages();
        RecyclerView list = activity.findViewById(R.id.fragment_messages_recyclerview);
        waitUntil(() -> list.getChildCount() == 2);
        // Gary at one minute ago is newer than Brock at two minutes ago, so Gary is first with
        // badge 3.
        assertTrue(row(list, 0), row(list, 0).contains("Gary Oak") && row(list, 0).contains("Smell ya later") && row(list, 0).contains("3"));
        // Brock's count of 0 must show no badge digit.
        assertTrue(row(list, 1).contains("Brock Harrison") && !row(list, 1).contains("0\n"));

        EditText search = activity.findViewById(R.id.search_message_et);
        // "ROCK" never appears in that case, yet Brock's row stays and Gary's goes, so the filter
        // ignores case.
        search.setText("ROCK");
        settle();
        assertEquals(1, list.getChildCount());
        assertTrue(row(list, 0).contains("Brock Harrison"));
        // A live change while the search hides a row: clearing the search still shows both.
        FirebaseDatabase.getInstance().getReference().child("last_message/" + me + "/51")
                .setValue(lastMessage("51", "Brock Harrison", me, "Misty", "Rocks again", 100000, 0).toMap());
        // The change is written while the filter is on, and the visible Brock row must still
        // update.
        waitUntil(() -> row(list, 0).contains("Rocks again"));
        // A search of only a space shows all rows again.
        search.setText(" ");
        settle();
        assertEquals(2, list.getChildCount());

        // Gary (one minute ago) stays newer than Brock (100000 ms ago), so Brock is the second
        // row.
        list.getChildAt(1).findViewById(R.id.item_notification_cardview).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The other party travels as a serializable ChatBuddyDetail under Constant.BUDDY.
        ChatBuddyDetail buddy = (ChatBuddyDetail) chat.getSerializableExtra(Constant.BUDDY);
        assertEquals("51", buddy.getId());
        assertEquals("Brock Harrison", buddy.getName());
    }

    /** A group message changes last_message/<me>/Group while a conversation is listed. */
    @Test
    public void liveChangesReplaceTheRowAndGroupChangesAreSkipped() throws Exception {
        String me = id(signIn("Misty", "Waterflower", "misty13b@example.org"));
        DatabaseReference mine = FirebaseDatabase.getInstance().getReference().child("last_message/" + me);
        mine.child("51").setValue(lastMessage("51", "Brock Harrison", me, "Misty", "Rocks!", 120000, 1).toMap());
        // Here the signed-in user is the sender, and the row must still show the other party,
        // Gary.
        mine.child("52").setValue(lastMessage(me, "Misty Waterflower", "52", "Gary Oak", "Hi Gary", 60000, 0).toMap());
        // The Group child holds only an unread count, unlike a conversation entry.
        mine.child("Group/1").setValue(Collections.singletonMap("UnreadCount", 1));
        MainActivity activity = openMessages();
        RecyclerView list = activity.findViewById(R.id.fragment_messages_recyclerview);
        waitUntil(() -> list.getChildCount() == 2);

        Map<String, Object> groupMessage = new HashMap<>();
        groupMessage.put("message", "Raid at noon");
        groupMessage.put("timestamp", now + "");
        groupMessage.put("UnreadCount", 2);
        // updateChildren merges message, timestamp and count into the group node, firing a change
        // the list must skip.
        mine.child("Group/1").updateChildren(groupMessage);
        // An age of 0 makes Brock newest, so his row moves to the top with badge 2.
        mine.child("51").setValue(lastMessage("51", "Brock Harrison", me, "Misty", "Onix evolved", 0, 2).toMap());
        waitUntil(() -> row(list, 0).contains("Onix evolved"));
        assertTrue(row(list, 0).contains("Brock Harrison") && row(list, 0).contains("2"));
        assertTrue(row(list, 1).contains("Gary Oak") && row(list, 1).contains("Hi Gary"));
        assertEquals(2, list.getChildCount());
        // The group's text must not appear anywhere on screen.
        assertFalse(texts(activity).contains("Raid at noon"));
    }
}
