/*
 * Exercises the main screen against the test backend, the local database and Firebase. It covers
 * the drawer header, each drawer entry's fragment and title, and the remove-ads purchase. It also
 * covers a cancelled and a confirmed logout, a forced logout caused by a bad token, and
 * notification extras that pick the opening screen. Each test signs a user in first, and start()
 * launches the activity with a known location. Billing is switched to a paid answer by replacing
 * InnerPurchaseUtils' mHelper with PaidHelper, which answers synchronously.
 */
package com.os.goraid.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.database.ChatHistoryHelper;
import com.os.goraid.database.DatabaseHandler;
import com.os.goraid.database.GroupChatHistoryHelper;
import com.os.goraid.database.LastMessageHelpter;
import com.os.goraid.fragment.GlobalMessagesFragment;
import com.os.goraid.fragment.HomeFragment;
import com.os.goraid.fragment.MessageFragment;
import com.os.goraid.fragment.NotificationFragment;
import com.os.goraid.fragment.ProfileFragment;
import com.os.goraid.fragment.SettingsFragment;
import com.os.goraid.fragment.SquadListFragment;
import com.os.goraid.inapppurchaseutil.util.IabHelper;
import com.os.goraid.inapppurchaseutil.util.IabResult;
import com.os.goraid.inapppurchaseutil.util.Purchase;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.tempmodel.ChatBuddyDetail;
import com.os.goraid.utils.InnerPurchaseUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Supplies the same coordinates before the activity is built and again after setup, settling
     * after each, so a location is present both during setup and once setup has run; a null intent
     * gives the default start.
     */
    private MainActivity start(Intent intent) throws Exception {
        giveLocation(52.52, 13.405);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        giveLocation(52.52, 13.405);
        settle();
        return activity;
    }

    private PreferenceUserUtil preferences() {
        return PreferenceUserUtil.getObj(app);
    }

    @Test
    public void drawerShowsTheUserAndEachItemsScreenAndTitle() throws Exception {
        signIn("Brock", "Harrison", "brock.drawer@example.org");
        // The header image is served by the test server, and the wait passes only when the bitmap
        // shown in the header is one the image loader cached for that exact URL.
        String image = server.baseUrl() + "images/group.png";
        preferences().setPreferenceStringData(PreferenceUserUtil.KEY_USER_IMAGE, image);
        MainActivity activity = start(null);
        assertEquals("Brock Harrison", ((TextView) activity.findViewById(R.id.username_tv)).getText().toString());
        ImageView imageView = activity.findViewById(R.id.imageView);
        waitUntil(() -> MemoryCacheUtils.findCachedBitmapsForImageUri(image, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) imageView.getDrawable()).getBitmap()));

        // Each row holds the drawer item, the expected fragment class and the title string; 0
        // marks the gyms entry, which hides the title and shows the location search field instead.
        // Gyms comes last, so the switch back to home after the other screens is checked too.
        Object[][] items = {{R.id.nav_squads, SquadListFragment.class, R.string.squad_list},
                {R.id.nav_message, MessageFragment.class, R.string.messages},
                {R.id.nav_global_message, GlobalMessagesFragment.class, R.string.global_messages},
                {R.id.nav_notification, NotificationFragment.class, R.string.notification},
                {R.id.nav_profile, ProfileFragment.class, R.string.profile},
                {R.id.nav_settings, SettingsFragment.class, R.string.action_settings},
                {R.id.nav_gyms, HomeFragment.class, 0}};
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.search_location_et.getVisibility());
        for (Object[] item : items) {
            activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem((int) item[0]));
            settle();
            assertEquals(item[1], activity.getCurrentFragment().getClass());
            boolean home = (int) item[2] == 0;
            assertEquals(home ? View.GONE : View.VISIBLE, activity.title_tv.getVisibility());
            assertEquals(home ? View.VISIBLE : View.GONE, activity.search_location_et.getVisibility());
            if (!home) assertEquals(activity.getString((int) item[2]), activity.title_tv.getText().toString());
        }
    }

    /** The billing answering paid, as a test may make it. */
    private static class PaidHelper extends IabHelper {
        PaidHelper() {
            super(null, "");
        }

        /**
         * Completes the purchase at once with response code 0 and a Purchase for the requested
         * sku, without any billing UI.
         */
        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
            listener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase(sku));
        }

        @Override
        public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
            listener.onConsumeFinished(purchase, new IabResult(0, "OK"));
        }
    }

    @Test
    public void removeAdsKeepsAdsUnlessTheBillingAnswersPaid() throws Exception {
        JsonObject user = signIn("Misty", "Waterflower", "misty.ads@example.org");
        MainActivity activity = start(null);
        // The banner must be visible before buying, so that its later hiding is a real change.
        View banner = activity.findViewById(R.id.fragment_gym_list_iv_banner);
        waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        MenuItem removeAds = activity.navigationView.getMenu().findItem(R.id.nav_remove_ad);

        // Without a replaced helper the purchase fails with the toast below, and it must leave the
        // menu entry, the banner, the hide-ad preference and the server's purchased flag
        // unchanged.
        activity.onNavigationItemSelected(removeAds);
        settle();
        assertEquals("Purchase not completed: billing is not available on this device.", ShadowToast.getTextOfLatestToast());
        assertTrue(removeAds.isVisible());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, preferences().getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD));
        assertFalse(server.users.get(id(user)).purchased);

        // With the paid helper the server record changes asynchronously, so the test waits on it
        // before checking that the entry is hidden, the banner is gone and the preference is set
        // to 1.
        InnerPurchaseUtils.getInstance().mHelper = new PaidHelper();
        activity.onNavigationItemSelected(removeAds);
        waitUntil(() -> server.users.get(id(user)).purchased);
        assertFalse(removeAds.isVisible());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(1, preferences().getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD));
    }

    @Test
    public void logoutAsksThenEndsTheSessionEverywhere() throws Exception {
        JsonObject user = signIn("Gary", "Oak", "gary.logout@example.org");
        // Presence is started so that the later logout has a Firebase entry to remove; the hide-ad
        // preference and the three chat tables are filled for the same reason.
        GoRaidApplication.getInstance().initialiseOnlinePresence();
        preferences().setPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD, 1);
        SQLiteDatabase db = DatabaseHandler.getDataBaseHandler(app).getWritableDatabase();
        String[] tables = {ChatHistoryHelper.TABLE_CHAT_HISTORY, GroupChatHistoryHelper.TABLE_GROUP_CHAT_HISTORY, LastMessageHelpter.TABLE_LAST_MESSAGE};
        // One row with only a message column is enough to make each table non-empty.
        for (String table : tables) db.execSQL("insert into " + table + " (message) values ('hi')");
        MainActivity activity = start(null);
        assertEquals(Boolean.TRUE, firebaseValue("presence/" + id(user)));
        MenuItem logout = activity.navigationView.getMenu().findItem(R.id.nav_logout);

        // The negative button cancels the logout: nothing starts, the stored user id stays, and
        // the server still holds the same token.
        activity.onNavigationItemSelected(logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(id(user), preferences().getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
        assertEquals(token(user), server.users.get(id(user)).token);

        activity.onNavigationItemSelected(logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.alert_dialog_text_logout)));
        // Confirming ends the session in every store. The server token is cleared, Firebase
        // presence is removed, the user id and hide-ad preferences are reset, and each table is
        // emptied. Sign-up then opens as a new task that clears the back stack. That start is
        // asynchronous, so the test waits for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(server.users.get(id(user)).token);
        assertNull(firebaseValue("presence/" + id(user)));
        assertEquals("", preferences().getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
        assertEquals(0, preferences().getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD));
        for (String table : tables) assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
    }

    @Test
    public void aStaleTokenForcesALogoutFromMain() throws Exception {
        JsonObject user = signIn("Tracey", "Sketchit", "tracey.stale@example.org");
        GoRaidApplication.getInstance().initialiseOnlinePresence();
        // With a token the server did not issue, starting the main screen must by itself lead to
        // sign-up, with the stored user id and the presence entry cleared.
        preferences().setPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN, "stale");
        MainActivity activity = start(null);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SignUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", preferences().getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
        assertNull(firebaseValue("presence/" + id(user)));
    }

    @Test
    public void notificationExtrasOpenTheirScreenAndLeadOn() throws Exception {
        signIn("Tracey", "Sketchit", "tracey.notes@example.org");
        // Each row holds the extra key, the fragment expected on start, the drawer item that must
        // be checked, and the activity started next, where null means none. Every intent carries
        // "1" under its key, along with the same sender id, name and image.
        Object[][] cases = {{Constant.FRIEND_REQUEST_SEND, ProfileFragment.class, R.id.nav_profile, BuddyRequestActivity.class},
                {Constant.FRIEND_REQUEST_ACCEPTED, ProfileFragment.class, R.id.nav_profile, null},
                {Constant.RAID_REQUEST_SEND, SquadListFragment.class, R.id.nav_squads, SquadRequestActivity.class},
                {Constant.RAID_REQUEST_ACCEPTED, SquadListFragment.class, R.id.nav_squads, null},
                {Constant.RAID_JOINED, SquadListFragment.class, R.id.nav_squads, null},
                {Constant.SINGLE_CHAT, MessageFragment.class, R.id.nav_message, ChatActivity.class},
                {Constant.GROUP_CHAT, GlobalMessagesFragment.class, R.id.nav_global_message, null}};
        for (Object[] c : cases) {
            Intent intent = new Intent(app, MainActivity.class).putExtra((String) c[0], "1").putExtra(Constant.SENDER_ID, "42")
                    .putExtra(Constant.SENDER_NAME, "Ash Ketchum").putExtra(Constant.SENDER_IMAGE, "ash.png");
            // Each case starts its own activity, so the checked item and the started intent belong
            // to that case alone.
            MainActivity activity = start(intent);
            assertEquals(c[1], activity.getCurrentFragment().getClass());
            assertEquals((int) c[2], activity.navigationView.getCheckedItem().getItemId());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals((String) c[0], c[3] == null ? null : ((Class<?>) c[3]).getName(), next == null ? null : next.getComponent().getClassName());
            if (c[3] == ChatActivity.class) {
                // For a single chat the sender extras are handed on as a ChatBuddyDetail under
                // Constant.BUDDY, and joining id, name and image checks all three in one
                // assertion.
                ChatBuddyDetail sender = (ChatBuddyDetail) next.getSerializableExtra(Constant.BUDDY);
                assertEquals("42 Ash Ketchum ash.png", sender.getId() + " " + sender.getName() + " " + sender.getImage());
            }
        }
    }
}
