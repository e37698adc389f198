/*
 * Covers the sign-up screen. A tap with empty fields starts nothing. A filled form creates the
 * user on the test server, stores its id, token and first name, marks it online in Firebase and
 * opens the main screen. A user who is already stored is sent straight to the main screen.
 */
package com.os.goraid.activity;

import android.content.Intent;
import android.widget.EditText;

import com.os.goraid.AppTest;
import com.os.goraid.R;
import com.os.goraid.backend.BackendServer;
import com.os.goraid.prefrences.PreferenceUserUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpActivityTest extends AppTest {

    @Test
    public void signUpStoresTheUserAndOpensMain() throws Exception {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.findViewById(R.id.sign_up_bt).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.sign_up_et_first_name)).setText("Ash");
        ((EditText) activity.findViewById(R.id.sign_up_et_last_name)).setText("Ketchum");
        ((EditText) activity.findViewById(R.id.sign_up_et_email)).setText("ash@example.org");
        activity.findViewById(R.id.sign_up_bt).performClick();
        // The account is created over the network, so the test waits for the next activity instead
        // of checking at once; peek leaves the intent in place for the read below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        PreferenceUserUtil preferences = PreferenceUserUtil.getObj(app);
        String userId = preferences.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID);
        BackendServer.User user = server.users.get(userId);
        assertEquals("ash@example.org", user.email);
        // The stored token must be the very one the server holds for that user, not merely a
        // non-empty value.
        assertEquals(user.token, preferences.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
        assertEquals("Ash", preferences.getPreferenceStringData(PreferenceUserUtil.KEY_FIRST_NAME));
        assertEquals(Boolean.TRUE, firebaseValue("presence/" + userId));
    }

    @Test
    public void storedUserGoesStraightToMain() throws Exception {
        signIn("Misty", "Waterflower", "misty@example.org");
        // With a user already stored, setup alone starts the main screen and finishes sign-up
        // before any tap.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
