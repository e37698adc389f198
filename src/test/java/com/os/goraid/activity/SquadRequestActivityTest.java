/*
 * Follows squad invitations from the drawer's squad list to the request screen. A host creates two
 * raids and invites the signed-in user to both. The list must show both with the host's name and
 * the gym. Accepting or rejecting a row removes it and records the answer on the server.
 */
package com.os.goraid.activity;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SquadRequestActivityTest extends AppTest {

    @Test
    public void invitationsAreAcceptedOrRejectedAndLeaveTheList() throws Exception {
        JsonObject me = signIn("Tracey", "Sketchit", "tracey.invites@example.org");
        JsonObject host = register("Lance", "Dragon", "lance.invites@example.org");
        // Gyms "2" and "9" give the two rows distinct gym names, which is how the rows are told
        // apart below.
        String join = raid(host, "2"), skip = raid(host, "9");
        post("raid_request", "user_id", id(host), "access_token", token(host), "raid_id", join, "invited_to", new String[]{id(me)});
        post("raid_request", "user_id", id(host), "access_token", token(host), "raid_id", skip, "invited_to", new String[]{id(me)});

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_squads));
        settle();
        // On the squads screen this button opens SquadRequestActivity, and the intent it started
        // is reused to build that activity.
        main.friend_request_bt.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SquadRequestActivity.class.getName(), next.getComponent().getClassName());
        SquadRequestActivity requests = Robolectric.buildActivity(SquadRequestActivity.class, next).setup().get();
        RecyclerView list = requests.findViewById(R.id.activity_squad_request_recyclerview);
        waitUntil(() -> list.getChildCount() == 2);
        assertTrue(texts(list).contains("Lance Dragon\nWeltzeituhr\n"));
        assertTrue(texts(list).contains("Lance Dragon\nMarx-Engels-Forum\n"));

        // Accepting row 0 must add the user to the joined raid's members and leave only the
        // Marx-Engels-Forum row; rows leave the list asynchronously, so each answer waits on the
        // child count.
        list.getChildAt(0).findViewById(R.id.item_squad_request_iv_accept).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        assertTrue(server.raids.get(join).members.contains(id(me)));
        assertTrue(texts(list).contains("Marx-Engels-Forum"));
        list.getChildAt(0).findViewById(R.id.item_squad_request_iv_reject).performClick();
        waitUntil(() -> list.getChildCount() == 0);
        assertFalse(server.raids.get(skip).members.contains(id(me)));
        // Every invitation to the user must end with status accepted for the joined raid and
        // rejected for the other.
        for (BackendServer.Req x : server.raidRequests)
            if (x.to.equals(id(me))) assertEquals(x.raidId.equals(join) ? "accepted" : "rejected", x.status);
    }

    /**
     * Creates a raid at the given gym with fixed start and end times an hour apart, and returns
     * the id the server puts first in its data array.
     */
    private static String raid(JsonObject owner, String gymId) throws Exception {
        return post("create_raid", "user_id", id(owner), "access_token", token(owner), "gym_id", gymId,
                "raid_datetime", "2030-05-01 17:00:00", "raid_end_time", "2030-05-01 18:00:00").getAsJsonArray("data").get(0).getAsString();
    }
}
