/*
 * Tests the global-messages screen. A signed-in user joins group 3 on the backend, and an unread
 * count is written to the user's Firebase entry for that group. The screen is opened from the
 * drawer and should list the group with that count, following later changes live. Tapping the row
 * starts GlobalChatActivity with the group as a parcel, and the join button starts
 * AvailableGroupListActivity.
 */
package com.os.goraid.fragment;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.activity.AvailableGroupListActivity;
import com.os.goraid.activity.GlobalChatActivity;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.responsemodel.grouplist.Datum;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GlobalMessagesFragmentTest extends AppTest {

    @Test
    public void myGroupsWithUnreadCountsOpenChatAndJoinScreen() throws Exception {
        JsonObject user = signIn("Misty", "Waterflower", "misty15@example.org");
        // A status of 1 is what the test expects from a successful join, and the group must be
        // joined before the screen loads so it is listed.
        assertEquals(1, post("join_group", "user_id", id(user), "access_token", token(user), "group_id", "3").get("status").getAsInt());
        // The unread count lives under last_message/<user>/Group/<group id>/UnreadCount, and the
        // row's badge is read from it.
        DatabaseReference unread = FirebaseDatabase.getInstance().getReference().child("last_message/" + id(user) + "/Group/3/UnreadCount");
        unread.setValue(2);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_global_message));
        waitUntil(() -> activity.findViewById(R.id.fragment_global_messages_recyclerview) != null);
        RecyclerView list = activity.findViewById(R.id.fragment_global_messages_recyclerview);
        waitUntil(() -> list.getChildCount() == 1);
        // Rows may hold empty text views, so runs of newlines are collapsed before comparing name,
        // description and badge.
        assertEquals("Hamburg Raiders\nRaid meetups in Hamburg\n2\n", texts(list.getChildAt(0)).replaceAll("\n+", "\n"));
        // The alert text stays hidden because the user has at least one group.
        assertEquals(View.GONE, activity.findViewById(R.id.alert_tv).getVisibility());
        unread.setValue(5);
        // Writing 5 to the same node must reach the visible row without reopening the screen.
        waitUntil(() -> texts(list.getChildAt(0)).contains("5"));

        list.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalChatActivity.class.getName(), chat.getComponent().getClassName());
        Datum group = chat.getParcelableExtra("GlobalMessage");
        assertEquals("3", group.getId());
        // The user who just joined is expected last in the group's member list carried to the
        // chat.
        assertEquals(id(user), group.getUsers().get(group.getUsers().size() - 1).getId());
        activity.findViewById(R.id.join_group_bt).performClick();
        assertEquals(AvailableGroupListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
