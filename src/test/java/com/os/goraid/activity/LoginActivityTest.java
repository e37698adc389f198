/*
 * Drives the login form through three refused inputs, each of which must show its own message and
 * start nothing, then a valid pair that must open the main screen and finish the login activity.
 */
package com.os.goraid.activity;

import android.content.Intent;
import android.widget.EditText;

import com.os.goraid.AppTest;
import com.os.goraid.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void refusesBadInputAndOpensMainOnValidInput() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = activity.findViewById(R.id.email_address_et);
        EditText password = activity.findViewById(R.id.password_et);
        // Each row holds email, password and the expected message: an empty form asks for the
        // email first, a malformed email is refused even when a password is given, and a good
        // email still needs a password.
        String[][] refusals = {{"", "", activity.getString(R.string.enter_email_address)},
                {"misty@", "secret", activity.getString(R.string.enter_valid_email)},
                {"misty@example.org", "", activity.getString(R.string.enter_password)}};
        for (String[] refusal : refusals) {
            email.setText(refusal[0]);
            password.setText(refusal[1]);
            activity.findViewById(R.id.sign_in_bt).performClick();
            settle();
            assertTrue(refusal[2], texts(activity).contains(refusal[2]));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // The email field still holds the good address from the last row, so only the password
        // needs setting, and the start is checked without a settle.
        password.setText("secret");
        activity.findViewById(R.id.sign_in_bt).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
