/*
 * Tests the list of city groups, which depends on turning the device's location into a city
 * through Geocoder. A custom shadow replaces Geocoder for the whole class, answering Berlin for
 * any fix except 0,0 and noting whether it ever ran on the main thread. The first test feeds a
 * network fix and checks the Berlin groups, that the location request is removed, that geocoding
 * stays off the main thread, and then searching and joining. The second checks that the loading
 * dialog closes when permission is denied, when no address is found, and when location stays off.
 */
package com.os.goraid.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = AvailableGroupListActivityTest.BerlinGeocoder.class)
public class AvailableGroupListActivityTest extends AppTest {

    /** Robolectric's ShadowGeocoder keeps its addresses per instance, and the activity makes its own. */
    @Implements(Geocoder.class)
    public static class BerlinGeocoder {
        /**
         * Static because Robolectric makes one shadow per Geocoder instance, so the flag covers
         * all of them; nothing here resets it between tests.
         */
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The OR keeps the flag true once any call has run on the main looper.
            onMainThread |= Looper.myLooper() == Looper.getMainLooper();
            // A new Location has latitude and longitude 0, which is how the second test gets an
            // empty result.
            if (latitude == 0 && longitude == 0) return Collections.emptyList(); // at sea: no address
            Address address = new Address(Locale.GERMANY);
            address.setLocality("Berlin");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void cityGroupsSearchAndJoin() throws Exception {
        JsonObject user = signIn("Misty", "Waterflower", "misty17@example.org");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The activity is built before the fix exists, so the fix reaches it through its
        // registered listener and not as the last known location.
        AvailableGroupListActivity activity = Robolectric.buildActivity(AvailableGroupListActivity.class).setup().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        shadowOf(locationManager).simulateLocation(fix);
        RecyclerView list = activity.findViewById(R.id.content_available_group_list_recyclerview);
        // Two rows, one for each Berlin group the stub backend holds.
        waitUntil(() -> list.getChildCount() == 2);
        // No requests are left for the provider, so the activity stopped listening after its fix.
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertFalse(BerlinGeocoder.onMainThread);
        assertTrue(texts(list).startsWith("Berlin Raiders\nRaid meetups all over Berlin\n"));
        assertTrue(texts(list).contains("Mitte Raid Squad\n"));

        EditText search = activity.findViewById(R.id.content_available_group_list_et_search);
        search.setText("xyz");
        // Checked without settle: filtering is immediate, and an empty result shows the no_result
        // toast.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
        search.setText("MITTE");
        settle();
        assertEquals(1, list.getChildCount());
        // Joining removes the group from the list and adds the user to that group's members on the
        // backend.
        list.getChildAt(0).findViewById(R.id.item_avail_group_iv_join).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // Index 1 is the stub's second group, checked by title to be the one joined.
        BackendServer.Group mitte = server.groups.get(1);
        assertEquals("Mitte Raid Squad", mitte.title);
        assertTrue(mitte.members.contains(id(user)));
        // Clearing the search brings back only the group not yet joined.
        search.setText("");
        settle();
        assertEquals(1, list.getChildCount());
        assertTrue(texts(list).startsWith("Berlin Raiders\n"));
    }

    @Test
    public void noEndlessLoadingWithoutACity() throws Exception {
        signIn("Brock", "Harrison", "brock17@example.org");
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Location permission denied.
        Robolectric.buildActivity(AvailableGroupListActivity.class).setup().get().onRequestPermissionsResult(10,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission must close the loading dialog instead of leaving it showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A fix where no address is found.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(AvailableGroupListActivity.class).setup();
        // A fix at 0,0, where the geocoder shadow finds no address.
        shadowOf(locationManager).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Location off, and the user declines to turn it on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off the activity starts another activity to ask for location, and
        // that activity is found below.
        AvailableGroupListActivity off = Robolectric.buildActivity(AvailableGroupListActivity.class).setup().get();
        settle();
        // Answering that activity with RESULT_CANCELED plays the user declining to turn location
        // on.
        shadowOf(off).receiveResult(shadowOf(off).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
