/*
 * Opens the friend-request screen from the profile section and works through two incoming
 * requests. The first is accepted and the second rejected, and after each the test checks the list
 * size, the toast and the server's stored state.
 */
package com.os.goraid.activity;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuddyRequestActivityTest extends AppTest {

    @Test
    public void acceptOneRequestAndRejectAnother() throws Exception {
        JsonObject me = signIn("Rita", "Requests", "rita@requests.test");
        JsonObject ada = register("Ada", "Asker", "ada@requests.test");
        JsonObject rex = register("Rex", "Asker", "rex@requests.test");
        for (JsonObject asker : new JsonObject[]{ada, rex}) {
            // Each asker sends a request to the signed-in user. The list then shows them in the
            // order they were sent: Ada first, then Rex.
            post("friend_request", "user_id", id(asker), "access_token", token(asker), "friend_id", id(me));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile));
        settle();
        main.friend_request_bt.performClick();
        BuddyRequestActivity requests = Robolectric.buildActivity(BuddyRequestActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = requests.findViewById(R.id.activity_buddy_request_recyclerview);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Ada Asker\nRex Asker\n", texts(list));

        // Once Ada's row is accepted and removed, Rex's request moves to position 0. That is why
        // the next click on child 0 rejects Rex.
        list.getChildAt(0).findViewById(R.id.accept_request).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Friend request accepted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(server.users.get(id(me)).friends.contains(id(ada)));

        list.getChildAt(0).findViewById(R.id.reject_request).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Friend request rejected successfully", ShadowToast.getTextOfLatestToast());
        // A rejected request stays in the server's list with status "rejected" rather than being
        // dropped. The user's friends still number 1, which is Ada alone.
        BackendServer.Req fromRex = server.friendRequests.stream().filter(r -> r.from.equals(id(rex))).findFirst().get();
        assertEquals("rejected", fromRex.status);
        assertEquals(1, server.users.get(id(me)).friends.size());
    }
}
