/*
 * Drives the squad screens through Robolectric against the shared test server and checks what the
 * user sees at each step. The first test starts from the main drawer and joins the signed-in user
 * to every existing raid, so the available list starts empty. It then has a second user host a
 * raid and a third join it, refreshes the list, filters it and opens the raid's detail to join it.
 * The second test checks that a search typed after a failed offline load leaves the screen open.
 */
package com.os.goraid.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AvailableSquadActivityTest extends AppTest {

    @Test
    public void joinAnAvailableSquadFromItsDetail() throws Exception {
        // The default zone is saved so the finally block can restore it for other tests. Kolkata
        // is UTC+5:30, so the raid stored for 04:05 is expected to show as 09:35 AM (04:05 +
        // 5:30).
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            JsonObject me = signIn("Iris", "Dragon", "iris.available@example.org");
            JsonObject host = register("Clair", "Blackthorn", "clair.available@example.org");
            JsonObject other = register("Koga", "Ninja", "koga.available@example.org");
            // Iterates a snapshot of the raid ids. Joining each raid the server already has leaves
            // nothing for this user to join, which is why the empty-state text is expected below.
            for (String open : new ArrayList<>(server.raids.keySet())) {
                post("join_raid", "user_id", id(me), "access_token", token(me), "raid_id", open);
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            NavigationView drawer = main.findViewById(R.id.nav_view);
            main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_squads));
            settle();
            // The join button on the squads section starts AvailableSquadActivity, which is then
            // built from that same intent.
            main.findViewById(R.id.join_squad_bt).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(AvailableSquadActivity.class.getName(), next.getComponent().getClassName());
            AvailableSquadActivity squads = Robolectric.buildActivity(AvailableSquadActivity.class, next).setup().get();
            RecyclerView list = squads.findViewById(R.id.available_squad_recyclerView);
            // No squad to join: a search finds nothing and the screen stays.
            waitUntil(() -> squads.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
            ((EditText) squads.findViewById(R.id.search_squad_et)).setText("markt");
            settle();
            // With nothing loaded, a search must not finish the activity, and the empty-state text
            // must still be there.
            assertFalse(squads.isFinishing());
            assertTrue(texts(squads).contains("No squads yet"));

            // The raid id is the first element of the response's data array. One host plus one
            // joiner is why the detail later reads "2 joined".
            String raidId = post("create_raid", "user_id", id(host), "access_token", token(host), "gym_id", "12",
                    "raid_datetime", "2031-02-03 04:05:00", "raid_end_time", "2031-02-03 05:05:00").getAsJsonArray("data").get(0).getAsString();
            post("join_raid", "user_id", id(other), "access_token", token(other), "raid_id", raidId);
            // The current adapter is kept so the wait below can tell when a refresh has installed
            // a different adapter instance, which marks the reload as done.
            RecyclerView.Adapter before = list.getAdapter();
            pull(squads.findViewById(R.id.available_squad_swipeRefreshLayout));
            waitUntil(() -> list.getAdapter() != before);
            ((EditText) squads.findViewById(R.id.search_squad_et)).setText("checkpoint");
            // Lowercase "checkpoint" is expected to match rows titled "Checkpoint Charlie", so the
            // filter must ignore case.
            settle();
            View row = null;
            // Every visible row must be for that gym. Only the row showing the new raid's local
            // time is kept for the tap.
            for (int i = 0; i < list.getChildCount(); i++) {
                assertTrue(texts(list.getChildAt(i)).startsWith("Checkpoint Charlie\n"));
                if (texts(list.getChildAt(i)).contains("03/02/2031 09:35 AM")) row = list.getChildAt(i);
            }
            row.performClick();

            // The detail screen is built from the intent that the row tap started. Its text lists
            // the raid id, gym, member count and local raid time in that order.
            SquadDetailActivity detail = Robolectric.buildActivity(SquadDetailActivity.class, shadowOf(squads).getNextStartedActivity()).setup().get();
            assertTrue(texts(detail).contains(raidId + "\nGym\nCheckpoint Charlie\nMembers\n2 joined\nRaid time\n03/02/2031 09:35 AM\n"));
            View joinButton = detail.findViewById(R.id.content_squad_detail_iv_join_squad);
            // Joining hides the button and raises the count from 2 to 3, and the server's raid
            // then lists this user as a member.
            joinButton.performClick();
            waitUntil(() -> joinButton.getVisibility() == View.GONE);
            assertTrue(texts(detail).contains("3 joined"));
            assertTrue(server.raids.get(raidId).members.contains(id(me)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void searchAfterAFailedLoad() throws Exception {
        // The screen is built directly, without going through MainActivity.
        signIn("Lt", "Surge", "surge.available@example.org");
        // Offline, so the first load fails; a search then has no list to filter.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AvailableSquadActivity squads = Robolectric.buildActivity(AvailableSquadActivity.class).setup().get();
        ((EditText) squads.findViewById(R.id.search_squad_et)).setText("markt");
        settle();
        assertFalse(squads.isFinishing());
    }

    /** A pull on the list: the refresh listener the screen set on the layout. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reflection reads the private mListener field to get the listener the screen installed.
        // Calling onRefresh on it runs the same reload that a swipe would, without simulating the
        // gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
