/*
 * Runs the create-squad flow. The first test goes from the main screen's button through location
 * permission, a gym pick from the gym dialog and a date-and-time pick, then checks the raid stored
 * on the server and the invite screen that follows. The second test checks the refusal toasts for
 * a missing gym, a missing time and a past time, and that nothing was created. Both tests feed a
 * network location fix first. The two helpers pickGym and pickTime step through the dialogs in the
 * order the screen opens them.
 */
package com.os.goraid.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CreateSquadActivityTest extends AppTest {

    @Test
    public void createASquadAtAPickedGymAndTime() throws Exception {
        // Kolkata is fixed as the zone so the picked local time maps to one fixed millisecond
        // value. The original zone is restored in finally.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            JsonObject me = signIn("Blaine", "Cinnabar", "blaine.create@example.org");
            // networkFix grants location, and the denial right after revokes it. MainActivity
            // therefore finds no permission and starts its location prompt, which the next line
            // consumes so the following started activity is the create screen.
            networkFix(52.5200, 13.4050);
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            NavigationView drawer = main.findViewById(R.id.nav_view);
            main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_squads));
            settle();
            // Home asked for location first; that prompt is left unanswered.
            shadowOf(main).getNextStartedActivity();
            main.findViewById(R.id.fragment_squad_list_fab).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(CreateSquadActivity.class.getName(), next.getComponent().getClassName());
            CreateSquadActivity activity = Robolectric.buildActivity(CreateSquadActivity.class, next).setup().get();
            // The screen asks for location (its prompt), and the user grants it.
            shadowOf(activity).getNextStartedActivity();
            // The grant is applied first and the result is then delivered with request code 1.
            // After that the test waits until the latest dialog the screen showed has been
            // dismissed.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

            pickGym(activity, "Fernsehturm");
            // Tomorrow at 18:30:00.000 local time. Zeroing seconds and milliseconds lets the
            // stored start be compared exactly with getTimeInMillis.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            tomorrow.set(Calendar.HOUR_OF_DAY, 18);
            tomorrow.set(Calendar.MINUTE, 30);
            tomorrow.set(Calendar.SECOND, 0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            pickTime(activity, tomorrow);
            // A valid form creates the raid and starts AddUserSquadActivity with the new raid's id
            // under the "raidId" extra.
            activity.findViewById(R.id.invite_bt).performClick();
            waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

            Intent invite = shadowOf(activity).getNextStartedActivity();
            assertEquals(AddUserSquadActivity.class.getName(), invite.getComponent().getClassName());
            BackendServer.Raid raid = server.raids.get(invite.getStringExtra("raidId"));
            assertEquals(id(me), raid.ownerId);
            assertEquals("3", raid.gymId);
            assertEquals(tomorrow.getTimeInMillis(), raid.start);
            // The end is expected one hour after the start: 3600000 ms is 60 × 60 × 1000.
            assertEquals(tomorrow.getTimeInMillis() + 3600000, raid.end);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyFieldsAndPastTimesAreRefused() throws Exception {
        JsonObject me = signIn("Sabrina", "Saffron", "sabrina.create@example.org");
        networkFix(52.5200, 13.4050);
        // The screen is built directly, so no MainActivity prompt is involved.
        CreateSquadActivity activity = Robolectric.buildActivity(CreateSquadActivity.class).setup().get();
        activity.findViewById(R.id.invite_bt).performClick();
        assertEquals("Please select a gym", ShadowToast.getTextOfLatestToast());

        pickGym(activity, "Neptunbrunnen");
        activity.findViewById(R.id.invite_bt).performClick();
        assertEquals("Please select the raid date and time", ShadowToast.getTextOfLatestToast());

        // Midnight today has already passed, since the seconds keep their current value. Picking
        // it is refused, and the field is left blank.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        pickTime(activity, midnight);
        assertEquals("Raid time cannot be in the past", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.select_raid_date_time_tv)).getText().toString());
        activity.findViewById(R.id.invite_bt).performClick();
        assertEquals("Please select the raid date and time", ShadowToast.getTextOfLatestToast());
        // After settling, no screen has been started and no raid belongs to this user, so none of
        // the refusals reached the server.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (BackendServer.Raid raid : server.raids.values()) assertNotEquals(id(me), raid.ownerId);
    }

    /** Network fix as the last known location, which the screen reads. */
    private void networkFix(double latitude, double longitude) {
        // Both location permissions are granted, and the network provider is enabled. The fix is
        // then fed to the shadow location manager, stamped with the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Opens the gym dialog, pulls to refresh it and taps the named gym. */
    private static void pickGym(CreateSquadActivity activity, String name) throws Exception {
        // Tapping the field shows the fragment tagged "GymDialogFragment". The helper waits for
        // the first list, pulls to refresh through the private listener as in the squad test, and
        // waits for a new adapter with laid-out rows. It then taps the first row whose whole text
        // is the name plus a newline, so the name must be among the laid-out rows.
        activity.findViewById(R.id.select_gym_tv).performClick();
        settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GymDialogFragment");
        RecyclerView gyms = dialog.getDialog().findViewById(R.id.gym_recycler_view);
        waitUntil(() -> gyms.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter before = gyms.getAdapter();
        SwipeRefreshLayout refresh = dialog.getDialog().findViewById(R.id.gym_list_swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> gyms.getAdapter() != before && gyms.getChildCount() > 0);
        int i = 0;
        while (!texts(gyms.getChildAt(i)).equals(name + "\n")) i++;
        gyms.getChildAt(i).performClick();
        settle();
    }

    /** Picks the date, then the time, in the app's picker dialogs. */
    private static void pickTime(CreateSquadActivity activity, Calendar time) throws Exception {
        // The date dialog opens first, and confirming it opens the time dialog, so the latest
        // dialog after settle is the time picker. Calendar.MONTH and updateDate are both
        // zero-based, so the month passes through unchanged.
        activity.findViewById(R.id.select_raid_date_time_tv).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }
}
