/*
 * Robolectric tests of the Home screen: a gym list page and a map page, fed by the test backend's
 * gyms and raids around a given location. openHome signs in, gives a location fix, opens
 * MainActivity and waits for list rows. The other helpers read rows, pick markers and popups, and
 * tap the map by dispatching raw touch events. tapMarker reaches the map's private "markers" field
 * through reflection to find a marker's screen point. The tests cover joining raids, search,
 * banners, ads, view recreation, and the permission and location-settings path taken before any
 * page is built.
 */
package com.os.goraid.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.backend.BackendServer;
import com.os.goraid.model.MarkerPopUpWindowModel;
import com.os.goraid.prefrences.PreferenceUserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTest {
    /**
     * Countdown text shape hh:mm:ss, matched instead of an exact time because the value changes
     * while the test runs.
     */
    private static final String TIMER = "\\d\\d:\\d\\d:\\d\\d";
    /**
     * Set by openHome, or by hand in the permission test, and shared by the helpers below.
     */
    private JsonObject user;
    private MainActivity activity;
    private HomeFragment home;

    /** Signs in, opens MainActivity (Home) with location granted and on, then gives a fix. */
    private void openHome(String email) throws Exception {
        user = signIn("Ash", "Ketchum", email);
        // A fix is given before the activity exists and again after settle(). The second one
        // arrives once Home is built and waiting for a location, and the list only fills after
        // that.
        giveLocation(52.52, 13.405);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) activity.getCurrentFragment();
        settle();
        giveLocation(52.52, 13.405);
        waitUntil(() -> list().getChildCount() > 0);
    }

    /**
     * Looked up on each call because the views can be rebuilt, as in the detach/attach test.
     */
    private RecyclerView list() {
        return activity.findViewById(R.id.fragment_gym_list_recyclerview);
    }

    /**
     * findViewByPosition returns null for a position that is not laid out, so callers only ask for
     * rows near the top.
     */
    private View row(int position) {
        return list().getLayoutManager().findViewByPosition(position);
    }

    /** The Map tab, after its refresh button brought the map to the stored location. */
    private GymMapFragment openMap() throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Page 0 of mFragmentList is the list and page 1 the map.
        GymMapFragment map = (GymMapFragment) home.mFragmentList.get(1);
        // The refresh button moves the map to the stored location and redraws the markers. The
        // wait ends once the first raid popup is showing.
        map.gymRefreshBt.performClick();
        waitUntil(() -> map.markerPopUpWindowModels.size() > 0 && map.markerPopUpWindowModels.get(0).getPopupWindow().isShowing());
        return map;
    }

    /**
     * Popups exist only for gyms with a raid, so a gym without one gives null.
     */
    private static MarkerPopUpWindowModel popup(GymMapFragment map, String gym) {
        for (MarkerPopUpWindowModel model : map.markerPopUpWindowModels) if (model.getMarker().getTitle().equals(gym)) return model;
        return null;
    }

    /**
     * DOWN and UP are sent at the same time and point, which the view treats as a tap. settle()
     * then runs the work the tap queued.
     */
    private static void tap(View view, int x, int y) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static View tapMarker(GymMapFragment map, String gym) throws Exception {
        // Each key of the private markers map is a Marker, and the title is used to find the one
        // for the wanted gym.
        for (Object marker : ((Map<?, ?>) field(map.googleMap, "markers")).keySet()) {
            if (!((Marker) marker).getTitle().equals(gym)) continue;
            Point point = map.googleMap.getProjection().toScreenLocation(((Marker) marker).getPosition());
            // The tap lands 2 pixels above the screen point of the marker's position.
            tap(map.mMapView, point.x, point.y - 2);
        }
        // The map view's first child is where the tests read the details window of the tapped
        // marker.
        return map.mMapView.getChildAt(0);
    }

    /**
     * Precondition: at least one gym has no raid. Otherwise get() runs past the end of gymLists
     * and throws.
     */
    private int firstGymWithoutRaid() {
        int position = 0;
        while (home.gymLists.get(position).getRaids().size() > 0) position++;
        return position;
    }

    private static void assertCameraAt(GymMapFragment map, double latitude, double longitude) {
        // The screen centre of the map view is projected back to lat/lng and compared within 1e-4
        // degrees.
        LatLng centre = map.googleMap.getProjection().fromScreenLocation(new Point(map.mMapView.getWidth() / 2, map.mMapView.getHeight() / 2));
        assertEquals(latitude, centre.latitude, 1e-4);
        assertEquals(longitude, centre.longitude, 1e-4);
    }

    /**
     * getDeclaredField only finds fields declared on the object's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Returns the first raid on that gym in the backend's raid map, or null when the gym has none.
     */
    private static BackendServer.Raid raidAt(String gymId) {
        for (BackendServer.Raid raid : server.raids.values()) if (raid.gymId.equals(gymId)) return raid;
        return null;
    }

    /**
     * A second user is registered but not signed in, so the raid gains a member other than the
     * signed-in user.
     */
    private static void joinAsOther(BackendServer.Raid raid, String email) throws Exception {
        JsonObject other = register("Misty", "Waterflower", email);
        post("join_raid", "user_id", id(other), "access_token", token(other), "raid_id", raid.id);
    }

    @Test
    public void listShowsGymsNearMeAndSwipeReloads() throws Exception {
        openHome("list@example.org");
        BackendServer.Raid raid = raidAt("1");
        String first = texts(row(0));
        // (?s) lets .* cross line breaks. The row must show name, team, member count, level 5, the
        // boss, 0.2 Km distance, status and a running timer, in that order.
        assertTrue(first, first.matches("(?s)Neptunbrunnen\nMystic\n.*" + raid.members.size() + " members going\n.*5\n.*Lugia\n.*0\\.2 Km\nRaid active\n" + TIMER + "\n"));
        assertTrue(texts(row(1)).startsWith("Marx-Engels-Forum\nInstinct\n"));

        joinAsOther(raid, "list-other@example.org");
        ((GymListFragment) home.mFragmentList.get(0)).onRefresh();
        waitUntil(() -> texts(row(0)).contains(raid.members.size() + " members going"));

        // A gym without a raid, bound into the holder that showed the raid, shows no count.
        RecyclerView.ViewHolder holder = list().getChildViewHolder(row(0));
        // A no-raid gym is bound into the holder that last showed a raid row. Binding must clear
        // the old member count, since holders are reused.
        list().getAdapter().bindViewHolder(holder, firstGymWithoutRaid());
        assertFalse(texts(holder.itemView).contains("members going"));
    }

    @Test
    public void mapShowsAMarkerPerGymPopupsAndDetails() throws Exception {
        openHome("map@example.org");
        joinAsOther(raidAt("1"), "map-other@example.org");
        GymMapFragment map = openMap();
        assertCameraAt(map, 52.52, 13.405);
        // One marker per gym, counted through the map's private markers field.
        assertEquals(home.gymLists.size(), ((Map<?, ?>) field(map.googleMap, "markers")).size());
        int withRaids = 0;
        for (int i = 0; i < home.gymLists.size(); i++) if (home.gymLists.get(i).getRaids().size() > 0) withRaids++;
        // Popups are made only for gyms with raids, so their count equals the raid gyms counted
        // just above.
        assertEquals(withRaids, map.markerPopUpWindowModels.size());
        View popup = popup(map, "Neptunbrunnen").getPopupWindow().getContentView();
        TextView timer = popup.findViewById(R.id.timerTv);
        assertTrue(timer.getText().toString().matches(TIMER));

        // Closing the drawer draws the gyms again: new popups, and the old countdowns stop.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false opens and closes the drawer without animation, so the redraw on close
        // happens at once.
        drawer.openDrawer(GravityCompat.START, false);
        drawer.closeDrawer(GravityCompat.START, false);
        assertTrue(popup(map, "Neptunbrunnen").getPopupWindow().isShowing());
        String shown = timer.getText().toString();
        // Two seconds of main-looper time pass. The old popup's timer must show the same text,
        // proving its countdown stopped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(shown, timer.getText().toString());

        String details = texts(tapMarker(map, "Neptunbrunnen"));
        assertTrue(details, details.matches("(?s)Neptunbrunnen\nMystic\n.*" + raidAt("1").members.size() + " members going\n.*Lugia\n.*0\\.2 Km\nRaid active\n" + TIMER + "\n"));
        // A gym with a raid shows the blue egg in the details window.
        assertEquals(R.mipmap.eggblue, egg(map.mMapView.getChildAt(0)));

        // The shared window, opened next for a gym without a raid: no count, the pink egg.
        String gym = home.gymLists.get(firstGymWithoutRaid()).getGymName();
        // The same window child is reused for the next marker, so it must drop the earlier raid's
        // count and egg.
        View plain = tapMarker(map, gym);
        assertTrue(texts(plain).startsWith(gym + "\n"));
        assertFalse(texts(plain).contains("members going"));
        assertEquals(R.mipmap.eggpink, egg(plain));
    }

    /** The view built again (as on a return from the back stack): two tabs, one location request. */
    @Test
    public void recreatedHomeViewKeepsItsTwoPagesAndOneLocationRequest() throws Exception {
        openHome("recreated@example.org");
        // Detach and attach rebuild the fragment's view without making a new fragment.
        activity.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        settle();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        // The list page must keep the same adapter instance after the rebuild, not get a second
        // one.
        assertSame(((GymListFragment) home.mFragmentList.get(0)).gymAdapter, list().getAdapter());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The rebuild must not register a second GPS location request.
        assertEquals(1, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void imGoingJoinsFromARowOrAMapInfoWindow() throws Exception {
        openHome("going@example.org");
        BackendServer.Raid raid = raidAt("1");
        int going = raid.members.size();
        // Joining from a row raises the count by one and hides the button, and the backend lists
        // the user as a member.
        row(0).findViewById(R.id.i_am_going_bt).performClick();
        waitUntil(() -> texts(row(0)).contains((going + 1) + " members going"));
        assertEquals(View.GONE, row(0).findViewById(R.id.i_am_going_bt).getVisibility());
        assertTrue(raid.members.contains(id(user)));

        BackendServer.Raid other = raidAt("3");
        int others = other.members.size();
        GymMapFragment map = openMap();
        // Fernsehturm is taken to be raid gym "3", whose info window should still show the join
        // button.
        View window = tapMarker(map, "Fernsehturm");
        assertEquals(View.VISIBLE, window.findViewById(R.id.i_am_going_bt).getVisibility());
        // The tap goes to the middle of the info window on the map view. This is the path that
        // joins raid "3", as the checks below show.
        tap(map.mMapView, (window.getLeft() + window.getRight()) / 2, (window.getTop() + window.getBottom()) / 2);
        waitUntil(() -> texts(window).contains((others + 1) + " members going"));
        assertEquals(View.GONE, window.findViewById(R.id.i_am_going_bt).getVisibility());
        assertTrue(other.members.contains(id(user)));
    }

    @Test
    public void searchedPlaceLoadsItsGymsAndMovesTheMap() throws Exception {
        openHome("search@example.org");
        // Tapping the search field starts the place-autocomplete screen for a result.
        activity.search_location_et.performClick();
        Intent search = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION, search.getAction());
        // The result carries the place name and its coordinates as extras.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("name", "Checkpoint Charlie").putExtra("latitude", 52.5075).putExtra("longitude", 13.3904));
        waitUntil(() -> texts(row(0)).startsWith("Checkpoint Charlie\n"));
        assertEquals("Checkpoint Charlie", activity.search_location_et.getText().toString());
        assertCameraAt((GymMapFragment) home.mFragmentList.get(1), 52.5075, 13.3904);
        // The searched place is also stored as the user's latitude on the backend.
        assertEquals(52.5075, server.users.get(id(user)).lat, 1e-9);
        // A later device fix must not replace the gyms loaded for the searched place.
        giveLocation(52.52, 13.405);
        settle();
        assertTrue(texts(row(0)).startsWith("Checkpoint Charlie\n"));
    }

    @Test
    public void bannerShowsAndATapReportsAndOpensIt() throws Exception {
        openHome("banner@example.org");
        View banner = activity.findViewById(R.id.fragment_gym_list_iv_banner);
        // The banner only becomes visible once the backend's banner has loaded.
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        BackendServer.Banner seed = server.banners.get(0);
        int clicks = seed.clicks;
        banner.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The tap opens the banner's image URL under the server's images path.
        assertEquals(server.baseUrl() + "images/" + seed.url, link.getDataString());
        // The click is also reported to the backend, raising its counter by one.
        waitUntil(() -> seed.clicks == clicks + 1);

        // Every two minutes an interstitial is due (the ads stand-in never has one loaded); the timer goes on.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        // After two minutes the interstitial runnable is still scheduled, so the timer keeps
        // repeating.
        assertTrue(home.mInterstitialAdHandler.hasCallbacks(home.mInterstitialAdRunnable));
    }

    @Test
    public void adsRemovedShowNoBanner() throws Exception {
        // The hide-ad preference must be set before Home opens, because it decides whether banner
        // and interstitial timer are made.
        PreferenceUserUtil.getObj(app).setPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD, 1);
        openHome("paid@example.org");
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_gym_list_iv_banner).getVisibility());
        // With ads hidden no interstitial handler is created at all.
        assertNull(home.mInterstitialAdHandler);
    }

    @Test
    public void asksForPermissionAndLocationSettingsBeforeLoading() throws Exception {
        user = signIn("Ash", "Ketchum", "permission@example.org");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so after permission is granted Home must send the user to
        // location settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (HomeFragment) activity.getCurrentFragment();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // No pages are built while the location permission is missing.
        assertTrue(home.mFragmentList.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant is fed back by hand, as the system dialog would.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Still no pages while location is switched off.
        assertTrue(home.mFragmentList.isEmpty());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Coming back from settings with GPS on builds the pages.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        settle();
        ((GymListFragment) home.mFragmentList.get(0)).onRefresh();
        // A refresh before any fix has arrived shows this toast instead of loading.
        assertEquals("We are not able to get your location", ShadowToast.getTextOfLatestToast());
        giveLocation(52.52, 13.405);
        waitUntil(() -> list().getChildCount() > 0);
    }
}
