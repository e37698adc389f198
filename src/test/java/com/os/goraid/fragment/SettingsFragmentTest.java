/*
 * Tests the notification toggle on the settings screen. Flipping it through the switch, and then
 * through its surrounding row, must update both the stored KEY_NOTIFICATION preference ("1"/"0")
 * and the backend user's notify flag. When the backend cannot be reached, the switch must end up
 * back in its checked state once the latest dialog closes.
 */
package com.os.goraid.fragment;

import android.support.design.widget.NavigationView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.apicalls.GlobalController;
import com.os.goraid.prefrences.PreferenceUserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsFragmentTest extends AppTest {

    @Test
    public void switchAndRowTurnNotificationsOffAndOn() throws Exception {
        JsonObject me = signIn("Sam", "Settings", "sam@settings.test");
        PreferenceUserUtil preferences = PreferenceUserUtil.getObj(app);
        // Seeding the preference with "1" makes the switch start checked.
        preferences.setPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION, "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_profile));
        settle();
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_settings));
        settle();
        // Checks that the toolbar title follows the selected drawer item.
        assertEquals("Settings", main.title_tv.getText().toString());
        Switch notifications = main.findViewById(R.id.fragment_settings_switch_notification);
        assertTrue(notifications.isChecked());

        notifications.performClick();
        // The preference changes to "0" and the server's notify flag goes false, matching a
        // notification_onoff request with status off.
        waitUntil(() -> "0".equals(preferences.getPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION)));
        assertFalse(server.users.get(id(me)).notify);
        assertFalse(notifications.isChecked());

        // Clicks the row rather than the switch; this must flip the same setting back on, in both
        // the preference and on the server.
        main.findViewById(R.id.fragment_settings_ll_notification).performClick();
        waitUntil(() -> "1".equals(preferences.getPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION)));
        assertTrue(server.users.get(id(me)).notify);
        assertTrue(notifications.isChecked());
    }

    @Test
    public void aToggleTheServerNeverGetsPutsTheSwitchBack() throws Exception {
        signIn("Nia", "Offline", "nia@settings.test");
        PreferenceUserUtil.getObj(app).setPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION, "1");
        // Points the API at port 1 on loopback, where normally nothing listens, so the toggle
        // request fails.
        GlobalController.base_url = "http://127.0.0.1:1/webservices/";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        settle();
        Switch notifications = main.findViewById(R.id.fragment_settings_switch_notification);
        notifications.performClick();
        // The test waits until the latest dialog has closed, since that is when the request has
        // finished failing.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Although the click flipped the switch, the failed request must leave it checked again.
        assertTrue(notifications.isChecked());
    }
}
