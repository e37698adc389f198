/*
 * Runs the app as far as its first screen under Robolectric with native graphics, so the drawn
 * screen can be saved as an image. It starts its own stub backend on a free port, points the app
 * at it, grants location and supplies one GPS fix before building SignUpActivity. It then pumps
 * the main looper for about two seconds so startup work can finish. Finally it lays the window out
 * at 1080x1920, renders it to target/start.png, prints each visible label and stops the server; it
 * asserts nothing and fails only if a step throws.
 */
package com.os.goraid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.os.goraid.activity.SignUpActivity;
import com.os.goraid.apicalls.GlobalController;
import com.os.goraid.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: the stub backend on this machine, a location fix, then the
 * launcher activity. Writes target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // A server of its own, because this class does not extend AppTest; it is stopped at the
        // end of the test.
        BackendServer server = BackendServer.start(0);
        GlobalController.base_url = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5200);
        fix.setLongitude(13.4050);
        // The fix is given before the activity starts, so it is already the last known location
        // when the app asks.
        shadowOf(locationManager).simulateLocation(fix);

        Activity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Twenty rounds of idling and a 100 ms sleep, about two seconds, with no condition
        // checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Activity shown = activity;
        View root = shown.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080x1920 by hand, so every view has a size
        // before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName() + " (target/start.png)");
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        // isShown is true only when the view and all of its ancestors are visible.
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty field prints its hint in brackets instead, so input fields still show in
            // the listing.
            if (text.length() > 0) System.out.println("  " + text);
            else if (hint != null) System.out.println("  [" + hint + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
