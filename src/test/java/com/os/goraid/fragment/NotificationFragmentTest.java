/*
 * Tests the notification list. A buddy request from a second user raises the drawer badge to 1.
 * Leaving the screen before its list arrives keeps the badge, while a finished load clears it. A
 * pull-to-refresh adds a newer request at the top. Unread rows are bold, and tapping one marks it
 * read on the backend and drops the bold.
 */
package com.os.goraid.fragment;

import android.graphics.Typeface;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NotificationFragmentTest extends AppTest {

    @Test
    public void notificationsListRefreshClearBadgeAndTapMarksRead() throws Exception {
        JsonObject me = signIn("Nina", "Notes", "nina@notes.test");
        JsonObject otto = register("Otto", "Sender", "otto@notes.test");
        post("friend_request", "user_id", id(otto), "access_token", token(otto), "friend_id", id(me));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The badge is the action view of the notification menu item.
        TextView counter = (TextView) MenuItemCompat.getActionView(nav.getMenu().findItem(R.id.nav_notification));
        waitUntil(() -> "1".contentEquals(counter.getText()));

        // Leaving before the list arrives drops its answer: the badge stays.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_notification));
        // The switch runs at once, so its list request is still pending when the user moves to
        // settings.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        main.getSupportFragmentManager().executePendingTransactions();
        // Waiting for the latest dialog to close lets the abandoned request finish first.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The badge is checked with the drawer open.
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals("1", counter.getText().toString());
        drawer.closeDrawer(GravityCompat.START, false);

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_notification));
        settle();
        RecyclerView list = main.findViewById(R.id.fragment_notification_recyclerview);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Otto Sender sent you a buddy request", ((TextView) list.getChildAt(0).findViewById(R.id.item_notification_tv_message)).getText().toString());
        assertTrue(bold(list, 0));
        drawer.openDrawer(GravityCompat.START, false);
        // After the list loaded, the badge shows empty text instead of a count.
        assertEquals("", counter.getText().toString());

        JsonObject ivy = register("Ivy", "Later", "ivy@notes.test");
        post("friend_request", "user_id", id(ivy), "access_token", token(ivy), "friend_id", id(me));
        SwipeRefreshLayout swipe = main.findViewById(R.id.fragment_notification_srl);
        // SwipeRefreshLayout keeps its listener in the private field mListener, read here to start
        // a refresh as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> list.getChildCount() == 2 && !swipe.isRefreshing());
        // The newest request, from Ivy, is listed first.
        assertTrue(texts(list).startsWith("Ivy Later sent you a buddy request"));

        // Row 1 is Otto's older request, which is still unread.
        list.getChildAt(1).performClick();
        // Otto's notification is found on the backend by sender id so its read flag can be
        // checked.
        BackendServer.Note note = server.notes.stream().filter(n -> n.from.equals(id(otto))).findFirst().get();
        waitUntil(() -> note.read && !bold(list, 1));
    }

    /**
     * A row counts as unread when its message typeface has the BOLD bit, and a null typeface
     * counts as not bold.
     */
    private static boolean bold(RecyclerView list, int row) {
        Typeface typeface = ((TextView) list.getChildAt(row).findViewById(R.id.item_notification_tv_message)).getTypeface();
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }
}
