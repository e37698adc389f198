/*
 * Robolectric tests for the profile screen of MainActivity, run against the in-memory
 * BackendServer. Each test first builds server state with posted requests. It then simulates a
 * network location fix, opens Profile from the navigation drawer, and checks the counts, the buddy
 * grid and the empty-state alert against what the backend reports. The backend state is set up
 * before openProfile, so the screen's first load already sees it.
 */
package com.os.goraid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.activity.ChatActivity;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.backend.BackendServer;
import com.os.goraid.constant.Constant;
import com.os.goraid.tempmodel.ChatBuddyDetail;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTest {

    @Test
    public void profileShowsCountsAndBuddiesAndABuddyOpensChat() throws Exception {
        JsonObject me = signIn("Pia", "Profile", "pia@profile.test");
        JsonObject ben = register("Ben", "Buddy", "ben@profile.test");
        post("friend_request", "user_id", id(ben), "access_token", token(ben), "friend_id", id(me));
        // The friend_request reply carries no data, so the server-generated request id is looked
        // up in server state by its sender.
        BackendServer.Req request = server.friendRequests.stream().filter(r -> r.from.equals(id(ben))).findFirst().get();
        // Pia accepting Ben's request makes them buddies on both sides, which is what puts Ben in
        // Pia's grid.
        post("friend_request_process", "user_id", id(me), "access_token", token(me), "request_id", request.id, "status", "accepted");
        // Sending coordinates makes the backend store Ben's location. His point is about 0.36 km
        // from the fix used below (0.001° of latitude plus 0.005° of longitude at 52.5°N), well
        // inside the backend's 10 km radius, so he counts as near to Pia.
        post("profile_view", "user_id", id(ben), "access_token", token(ben), "latitude", 52.521, "longitude", 13.41);

        MainActivity main = openProfile(52.52, 13.405);
        TextView name = main.findViewById(R.id.user_iname_tv);
        waitUntil(() -> "Pia Profile".contentEquals(name.getText()));
        // The expected figures are read back from the backend rather than hard-coded, so they hold
        // whatever number of users the server holds. This call sends no latitude or longitude, so
        // it leaves Pia's stored location unchanged.
        JsonObject profile = post("profile_view", "user_id", id(me), "access_token", token(me)).getAsJsonArray("data").get(0).getAsJsonObject();
        // Only the registered-user count gets a text suffix; the near and active counts are shown
        // as bare numbers.
        assertEquals(profile.get("total_user").getAsInt() + " registered users", ((TextView) main.findViewById(R.id.user_iregister_count_tv)).getText().toString());
        assertEquals(profile.get("near_user").getAsString(), ((TextView) main.findViewById(R.id.near_by_user_tv)).getText().toString());
        assertEquals(profile.get("active_user").getAsString(), ((TextView) main.findViewById(R.id.active_user_tv)).getText().toString());
        // Proves the app sent the simulated fix with its own profile request: the server stored
        // Pia's latitude, within a tolerance of 1e-6.
        assertEquals(52.52, server.users.get(id(me)).lat, 1e-6);

        GridView buddies = main.findViewById(R.id.fragment_profile_gridview);
        // With at least one buddy, the alert stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.alert_tv).getVisibility());
        assertEquals("Ben Buddy\n", texts(buddies));
        // Tapping the first grid cell must start ChatActivity, carrying a ChatBuddyDetail under
        // Constant.BUDDY whose id is Ben's.
        buddies.getChildAt(0).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id(ben), ((ChatBuddyDetail) chat.getSerializableExtra(Constant.BUDDY)).getId());
    }

    @Test
    public void profileWithoutBuddiesShowsTheAlert() throws Exception {
        signIn("Lone", "Profile", "lone@profile.test");
        MainActivity main = openProfile(52.52, 13.405);
        waitUntil(() -> main.findViewById(R.id.alert_tv).getVisibility() == View.VISIBLE);
        assertEquals("No buddies yet", ((TextView) main.findViewById(R.id.alert_tv)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_profile_gridview).getVisibility());
    }

    /** A network fix (the profile asks the network provider), then drawer: Profile. */
    private MainActivity openProfile(double latitude, double longitude) throws Exception {
        // Grants fine location so the app is allowed to read the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Without this, the fix would carry time 0; it is given the current time instead.
        fix.setTime(System.currentTimeMillis());
        // The fix is reported before the activity is built, so it is already available when the
        // profile asks for a location.
        shadowOf(locationManager).simulateLocation(fix);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the drawer's selection handler directly with the Profile menu item instead of
        // tapping the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile));
        settle();
        return main;
    }
}
