package com.os.goraid.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;
import com.os.goraid.constant.Constant;
import com.os.goraid.prefrences.PreferenceUserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets bitmaps decoded from the picked image bytes carry real pixel data.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileActivityTest extends AppTest {

    @Test
    public void editProfileRefusesEmptyNamesThenUploadsNamesAndGalleryPhoto() throws Exception {
        JsonObject me = signIn("Eda", "Edit", "eda@edit.test");
        // The controller is kept so MainActivity can be paused and resumed at the end.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        EditProfileActivity edit = openEditProfile(mainController.get());
        EditText first = edit.findViewById(R.id.first_name_et), last = edit.findViewById(R.id.last_name_et);
        // The edit fields start out filled with the signed-in user's first and last names.
        assertEquals("Eda Edit", first.getText() + " " + last.getText());
        first.setText("");
        edit.findViewById(R.id.save_bt).performClick();
        assertEquals("Please enter your first name", ShadowToast.getTextOfLatestToast());
        first.setText("Edda");
        last.setText("");
        edit.findViewById(R.id.save_bt).performClick();
        assertEquals("Please enter your last name", ShadowToast.getTextOfLatestToast());
        // After the two refused saves, settling shows the server still holds the original first
        // name.
        settle();
        assertEquals("Eda", server.users.get(id(me)).firstName);

        last.setText("Edited");
        // With camera and storage access already granted, tapping the photo shows the chooser
        // directly. Item 1 is expected to open the gallery with ACTION_GET_CONTENT, and the next
        // test uses item 0 for the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.profile_image_iv).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The bytes of an image the test server already holds stand behind the content URI that
        // the gallery result returns.
        byte[] png = server.images.values().iterator().next();
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Saving sends the new names and the chosen photo, and the screen finishes once the server
        // has answered.
        edit.findViewById(R.id.save_bt).performClick();
        waitUntil(edit::isFinishing);

        BackendServer.User user = server.users.get(id(me));
        assertEquals("Edda Edited", user.firstName + " " + user.lastName);
        // The stored image URL ends in the key that server.images uses, taken as the text after
        // the last '/'. That entry must hold the uploaded bytes.
        assertTrue(server.images.get(user.image.substring(user.image.lastIndexOf('/') + 1)).length > 0);
        PreferenceUserUtil preferences = PreferenceUserUtil.getObj(app);
        assertEquals(user.image, preferences.getPreferenceStringData(PreferenceUserUtil.KEY_USER_IMAGE));
        // Pausing and resuming MainActivity is expected to make it show the edited name.
        mainController.pause().resume();
        assertEquals("Edda Edited", ((TextView) mainController.get().findViewById(R.id.username_tv)).getText().toString());
    }

    @Test
    public void photoNeedsAllThreePermissionsAndASaveWithoutOneKeepsTheImage() throws Exception {
        // A social login with an image URL first creates the account with a photo. signIn then
        // uses that same account.
        post("social_login", "first_name", "Kim", "last_name", "Keep", "email", "kim@edit.test", "image", "http://img.test/kim.png");
        JsonObject me = signIn("Kim", "Keep", "kim@edit.test");
        // The screen is started directly with the photo URL and names as extras, bypassing
        // MainActivity.
        Intent intent = new Intent(app, EditProfileActivity.class).putExtra(Constant.PROFILE_IMAGE, "http://img.test/kim.png")
                .putExtra(Constant.FIRST_NAME, "Kim").putExtra(Constant.LAST_NAME, "Keep");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        edit.findViewById(R.id.profile_image_iv).performClick();
        // With no permissions granted, tapping the photo requests exactly three at once.
        String[] asked = shadowOf(edit).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        // Request code 10 is used. 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so with
        // one denial no chooser appears. With all three granted, the chooser shows and item 0
        // starts image capture.
        edit.onRequestPermissionsResult(10, asked, new int[]{0, 0, -1});
        assertNull(ShadowDialog.getLatestDialog());
        edit.onRequestPermissionsResult(10, asked, new int[]{0, 0, 0});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled capture leaves the photo alone. Saving with only a new last name keeps the
        // original URL on the server and in preferences.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        ((EditText) edit.findViewById(R.id.last_name_et)).setText("Kept");
        edit.findViewById(R.id.save_bt).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("Kept", server.users.get(id(me)).lastName);
        assertEquals("http://img.test/kim.png", server.users.get(id(me)).image);
        assertEquals("http://img.test/kim.png", PreferenceUserUtil.getObj(app).getPreferenceStringData(PreferenceUserUtil.KEY_USER_IMAGE));
    }

    /** A network fix, drawer: Profile, then the toolbar's edit button once the profile has loaded. */
    private EditProfileActivity openEditProfile(MainActivity main) throws Exception {
        // Only fine location is granted here, and the fix carries no timestamp.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        shadowOf(locationManager).simulateLocation(fix);
        // The profile counts as loaded once the name view has text. Only then is the edit button
        // tapped, and the edit screen is built from the intent it started.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile));
        settle();
        TextView name = main.findViewById(R.id.user_iname_tv);
        waitUntil(() -> name.length() > 0);
        main.edit_profile_bt.performClick();
        return Robolectric.buildActivity(EditProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }
}
