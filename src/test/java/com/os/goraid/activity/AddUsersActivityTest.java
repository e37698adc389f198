/*
 * Tests the screen for finding and inviting buddies, reached as a user would: from MainActivity's
 * profile entry through its invite button. openAddUsers selects the navigation item, lets the
 * fragment settle, clicks invite and builds the activity from the intent MainActivity started. The
 * tests type into the search field and then check the rows shown, each row's invite button and the
 * friend requests the stub backend recorded.
 */
package com.os.goraid.activity;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddUsersActivityTest extends AppTest {

    @Test
    public void inviteABuddyFoundByName() throws Exception {
        JsonObject me = signIn("Ivo", "Inviter", "ivo@invite.test");
        JsonObject alma = register("Alma", "Quokka", "alma@invite.test");
        AddUsersActivity users = openAddUsers();
        RecyclerView list = users.findViewById(R.id.activity_add_users_recyclerview);
        // Waits until at least two rows are laid out, meaning the user list has loaded.
        waitUntil(() -> list.getChildCount() > 1);

        ((EditText) users.findViewById(R.id.add_user_list_et_search)).setText("Quokka");
        settle();
        assertEquals("Alma Quokka\n", texts(list));
        list.getChildAt(0).findViewById(R.id.item_add_users_iv_invite).performClick();
        // After the invite the row's button becomes GONE while the row itself stays.
        waitUntil(() -> list.getChildAt(0).findViewById(R.id.item_add_users_iv_invite).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getChildAt(0).getVisibility());
        // The backend must hold a request from the signed-in user to the invited one.
        assertTrue(server.friendRequests.stream().anyMatch(r -> r.from.equals(id(me)) && r.to.equals(id(alma))));
    }

    @Test
    public void filterMatchesFirstOrLastNameAnyCaseAndRowsFollowTheRelation() throws Exception {
        JsonObject me = signIn("Fay", "Filter", "fay@filter.test");
        register("Xylo", "Stranger", "x1@filter.test");
        JsonObject pending = register("Pen", "Xylo", "x2@filter.test");
        JsonObject buddy = register("Bud", "Xylo", "x3@filter.test");
        // One user only sends a request; the other's request is accepted below, giving one pending
        // relation and one buddy.
        post("friend_request", "user_id", id(pending), "access_token", token(pending), "friend_id", id(me));
        post("friend_request", "user_id", id(buddy), "access_token", token(buddy), "friend_id", id(me));
        String request = server.friendRequests.stream().filter(r -> r.from.equals(id(buddy))).findFirst().get().id;
        post("friend_request_process", "user_id", id(me), "access_token", token(me), "request_id", request, "status", "accepted");
        AddUsersActivity users = openAddUsers();
        RecyclerView list = users.findViewById(R.id.activity_add_users_recyclerview);
        waitUntil(() -> list.getChildCount() > 1);
        int all = list.getAdapter().getItemCount();
        // The list holds every registered user except the signed-in one.
        assertEquals(server.users.size() - 1, all);

        EditText search = users.findViewById(R.id.add_user_list_et_search);
        search.setText("xYLo");
        settle();
        // Three users have "xylo" in a name, in any case. The accepted buddy's row is counted by
        // the adapter but is not visible, so texts lists only the stranger and the pending
        // requester.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Xylo Stranger\nPen Xylo\n", texts(list));
        // The first row, a user with no relation, still offers the invite button.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_add_users_iv_invite).getVisibility());
        search.setText("  ");
        settle();
        assertEquals(all, list.getAdapter().getItemCount());
    }

    private AddUsersActivity openAddUsers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile));
        settle();
        main.findViewById(R.id.fragment_profile_tv_invite).performClick();
        // getNextStartedActivity gives the intent MainActivity fired, so the activity is built
        // with whatever extras real navigation passes.
        return Robolectric.buildActivity(AddUsersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
