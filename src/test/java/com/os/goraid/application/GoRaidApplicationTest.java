/*
 * Checks the application's session handling. Running onCreate with a stored user marks that user
 * online in Firebase. logoutWhenInvalidAccessToken logs out only for the three account messages:
 * it opens sign-up in a new cleared task and clears the stored user id and presence.
 */
package com.os.goraid.application;

import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.os.goraid.AppTest;
import com.os.goraid.activity.SignUpActivity;
import com.os.goraid.prefrences.PreferenceUserUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class GoRaidApplicationTest extends AppTest {

    @Test
    public void startingWithAStoredUserMarksItOnline() throws Exception {
        JsonObject user = signIn("Erika", "Celadon", "erika.start@example.org");
        // Signing in alone does not set presence; only the repeated onCreate does.
        assertNull(firebaseValue("presence/" + id(user)));
        app.onCreate();
        settle();
        assertEquals(Boolean.TRUE, firebaseValue("presence/" + id(user)));
    }

    @Test
    public void onlyTheAccountMessagesForceALogout() throws Exception {
        PreferenceUserUtil preferences = PreferenceUserUtil.getObj(app);
        String[] messages = {"Invalid security token.", "User Not Available", "Your account has been deactivated by admin."};
        for (int i = 0; i < messages.length; i++) {
            // Each message gets a new user, since the previous one has just been logged out, and
            // presence is set by hand so that its removal can be checked.
            JsonObject user = signIn("Sabrina", "Saffron", "sabrina.forced" + i + "@example.org");
            FirebaseDatabase.getInstance().getReference().child("presence/" + id(user)).setValue(true);
            GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(messages[i]);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(messages[i], SignUpActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
            assertEquals("", preferences.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            assertNull(firebaseValue("presence/" + id(user)));
        }
        JsonObject user = signIn("Sabrina", "Saffron", "sabrina.kept@example.org");
        // Any other server message, such as "Raid not found.", must start nothing and keep the
        // stored user.
        GoRaidApplication.getInstance().logoutWhenInvalidAccessToken("Raid not found.");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(id(user), preferences.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
    }
}
