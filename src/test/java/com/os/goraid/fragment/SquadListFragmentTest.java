/*
 * Tests the squads screen opened from the drawer. With no raids it must show the "No squads yet"
 * alert. After a raid is created on the backend, reopening it must list that raid with its gym
 * name and member count. Tapping the row opens SquadDetailActivity, whose invite button must start
 * AddUserSquadActivity with the raid's id.
 */
package com.os.goraid.fragment;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.activity.AddUserSquadActivity;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.activity.SquadDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SquadListFragmentTest extends AppTest {

    @Test
    public void squadsListMySquadsAndARowOpensItsDetail() throws Exception {
        JsonObject me = signIn("Gary", "Oak", "gary.squads@example.org");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_squads));
        // alert_tv is checked for null first because it may not be in the view tree until the
        // fragment's view exists.
        waitUntil(() -> main.findViewById(R.id.alert_tv) != null && main.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
        assertTrue(texts(main).contains("No squads yet"));

        // The backend answers create_raid with a one-element data array holding the new id. Its
        // dates are parsed as UTC, and the far-future times keep the raid from having ended. The
        // creator is added as the raid's only member, so the row should read "1 joined".
        String raidId = post("create_raid", "user_id", id(me), "access_token", token(me), "gym_id", "11",
                "raid_datetime", "2030-05-01 17:00:00", "raid_end_time", "2030-05-01 18:00:00").get("data").getAsJsonArray().get(0).getAsString();
        // Selecting the drawer item again reloads the list, so the new raid appears.
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_squads));
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.fragment_squad_list_recyclerview)).getChildCount() > 0);
        RecyclerView list = main.findViewById(R.id.fragment_squad_list_recyclerview);
        assertTrue(texts(list).contains("Gendarmenmarkt\n"));
        assertTrue(texts(list).contains("1 joined"));

        list.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SquadDetailActivity.class.getName(), next.getComponent().getClassName());
        SquadDetailActivity detail = Robolectric.buildActivity(SquadDetailActivity.class, next).setup().get();
        // The signed-in user owns the raid and is already a member, so the detail screen must not
        // show the join button.
        assertEquals(View.GONE, detail.findViewById(R.id.content_squad_detail_iv_join_squad).getVisibility());
        detail.findViewById(R.id.content_squad_detail_iv_invite_user).performClick();
        Intent invite = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddUserSquadActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(raidId, invite.getStringExtra("raidId"));
    }
}
