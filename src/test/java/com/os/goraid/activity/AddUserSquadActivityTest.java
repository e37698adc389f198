/*
 * Tests searching and inviting on the screen that adds users to a raid squad, and the search on
 * the available squads list. Each test signs a user in, registers others through the stub backend,
 * creates a raid with create_raid and opens AddUserSquadActivity with that raid's id as the
 * "raidId" extra. After typing a search it either settles the looper or checks at once, which
 * shows whether filtering must be synchronous. The backend's recorded raidRequests confirm what an
 * invite sent.
 */
package com.os.goraid.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddUserSquadActivityTest extends AppTest {

    @Test
    public void inviteAFoundUserToMySquad() throws Exception {
        JsonObject me = signIn("Brock", "Pewter", "brock.invite@example.org");
        JsonObject friend = register("Erika", "Celadonia", "erika.invite@example.org");
        // create_raid answers a data array whose first element is the new raid's id.
        String raidId = post("create_raid", "user_id", id(me), "access_token", token(me), "gym_id", "4",
                "raid_datetime", "2030-05-01 17:00:00", "raid_end_time", "2030-05-01 18:00:00").getAsJsonArray("data").get(0).getAsString();
        AddUserSquadActivity activity = Robolectric.buildActivity(AddUserSquadActivity.class,
                new Intent(app, AddUserSquadActivity.class).putExtra("raidId", raidId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_add_user_squad_recyclerview);
        // Waits until an adapter is attached before searching.
        waitUntil(() -> list.getAdapter() != null);

        ((EditText) activity.findViewById(R.id.add_user_list_et_search)).setText("celadon");
        settle();
        // Only the registered user whose last name contains "celadon" is left, so matching ignores
        // case; the row shows first and last name.
        assertEquals(1, list.getChildCount());
        assertEquals("Erika Celadonia\n", texts(list));
        list.getChildAt(0).findViewById(R.id.item_add_users_iv_invite).performClick();
        // An invited user must leave the list, so the row count drops to zero.
        waitUntil(() -> list.getChildCount() == 0);
        // The last recorded raid request is the invite just sent; both its raid and its recipient
        // are checked.
        BackendServer.Req invite = server.raidRequests.get(server.raidRequests.size() - 1);
        assertEquals(raidId, invite.raidId);
        assertEquals(id(friend), invite.to);
    }

    @Test
    public void searchesMatchFirstOrLastNameAndGymNameAndBlankRestores() throws Exception {
        JsonObject me = signIn("Bugsy", "Azalea", "bugsy.search@example.org");
        register("Quillon", "Ashgrove", "quillon.search@example.org");
        register("Marlo", "Quillonby", "marlo.search@example.org");
        JsonObject host = register("Falkner", "Violet", "falkner.search@example.org");
        String mine = post("create_raid", "user_id", id(me), "access_token", token(me), "gym_id", "4",
                "raid_datetime", "2030-05-01 17:00:00", "raid_end_time", "2030-05-01 18:00:00").getAsJsonArray("data").get(0).getAsString();
        post("create_raid", "user_id", id(host), "access_token", token(host), "gym_id", "10",
                "raid_datetime", "2030-05-01 17:00:00", "raid_end_time", "2030-05-01 18:00:00");

        AddUserSquadActivity users = Robolectric.buildActivity(AddUserSquadActivity.class,
                new Intent(app, AddUserSquadActivity.class).putExtra("raidId", mine)).setup().get();
        RecyclerView userList = users.findViewById(R.id.activity_add_user_squad_recyclerview);
        waitUntil(() -> userList.getAdapter() != null);
        // The full count is kept to check that a blank search restores every user.
        int allUsers = userList.getAdapter().getItemCount();
        EditText userSearch = users.findViewById(R.id.add_user_list_et_search);
        userSearch.setText("quillon");
        settle();
        // One row matches on the first name and the other on the last name, so both names are
        // searched.
        assertEquals("Quillon Ashgrove\nMarlo Quillonby\n", texts(userList));
        // An upper-case query matches mixed-case text, so case is ignored.
        userSearch.setText("ASHGROVE");
        settle();
        assertEquals("Quillon Ashgrove\n", texts(userList));
        userSearch.setText("  ");
        // A search of only spaces counts as blank. The count is read without settle, so the full
        // list must come back as soon as the text changes.
        assertEquals(allUsers, userList.getAdapter().getItemCount());

        AvailableSquadActivity squads = Robolectric.buildActivity(AvailableSquadActivity.class).setup().get();
        RecyclerView squadList = squads.findViewById(R.id.available_squad_recyclerView);
        waitUntil(() -> squadList.getAdapter() != null);
        int allSquads = squadList.getAdapter().getItemCount();
        EditText squadSearch = squads.findViewById(R.id.search_squad_et);
        // Surrounding spaces are trimmed and case ignored; every remaining row must begin with the
        // one gym title that contains the query.
        squadSearch.setText(" TOR ");
        settle();
        assertTrue(squadList.getChildCount() > 0);
        for (int i = 0; i < squadList.getChildCount(); i++)
            assertTrue(texts(squadList.getChildAt(i)).startsWith("Brandenburger Tor\n"));
        squadSearch.setText("no such gym");
        // Checked without settle: a query with no match empties the adapter at once.
        assertEquals(0, squadList.getAdapter().getItemCount());
        squadSearch.setText("");
        assertEquals(allSquads, squadList.getAdapter().getItemCount());
    }
}
