/*
 * Checks the unread-notification counter in the navigation drawer against notes held by the test
 * server. Two incoming friend requests must show "2". Once every note for the user is marked read,
 * a freshly started main screen must show an empty counter rather than "0".
 */
package com.os.goraid.activity;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;
import com.os.goraid.prefrences.PreferenceUserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MainActivityBadgeTest extends AppTest {

    @Test
    public void drawerCounterShowsUnreadCountAndNothingForZero() throws Exception {
        JsonObject me = signIn("Bea", "Badge", "bea@badge.test");
        // Two separate accounts each send one friend request, which gives the signed-in user two
        // notes.
        for (String email : new String[]{"cy@badge.test", "di@badge.test"}) {
            JsonObject other = register("Friend", "Badge", email);
            post("friend_request", "user_id", id(other), "access_token", token(other), "friend_id", id(me));
        }
        TextView counter = counter(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitUntil(() -> "2".contentEquals(counter.getText()));

        List<String> unread = new ArrayList<>();
        // Ids addressed to the user are gathered from the server's note list first and marked read
        // afterwards, with one read_notification call per note.
        for (BackendServer.Note note : server.notes) if (note.to.equals(id(me))) unread.add(note.id);
        for (String note : unread) post("read_notification", "user_id", id(me), "access_token", token(me), "notification_id", note);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty stored badge value is the zero case, and the drawer is opened without animation
        // before the counter is read.
        waitUntil(() -> PreferenceUserUtil.getObj(app).getPreferenceStringData(PreferenceUserUtil.KEY_BADGE).isEmpty());
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        assertEquals("", counter(main).getText().toString());
    }

    /**
     * The counter is the action view of the notification item in the drawer menu.
     */
    private static TextView counter(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return (TextView) MenuItemCompat.getActionView(nav.getMenu().findItem(R.id.nav_notification));
    }
}
