/*
 * Base class for Robolectric tests that run the app against a stub backend on a local port. Before
 * each test it starts the backend if the static field is still empty and writes its URL into
 * GlobalController.base_url, so app requests reach it. After each test it uses reflection to null
 * the app's static singletons and to reset the in-process Firebase Store to a tree that only
 * reports connected, so no state carries into the next test. Helpers let a subclass act as other
 * devices through post and register, sign the app's user in through stored preferences, feed a
 * location fix, pump the main looper until asynchronous answers arrive, and read what a screen
 * shows.
 */
package com.os.goraid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.os.goraid.apicalls.GlobalController;
import com.os.goraid.backend.BackendServer;
import com.os.goraid.prefrences.PreferenceUserUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: one stub backend for the run, app singletons reset after each test,
 * and the few steps a user or the device takes (signing in, a location fix, waiting for answers).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so later tests reuse one server; nothing in this class stops it.
     */
    protected static BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl reports the one chosen.
        if (server == null) server = BackendServer.start(0);
        // Rewritten before every test so the app's requests go to this server whatever an earlier
        // test left in the field.
        GlobalController.base_url = server.baseUrl();
        // Robolectric gives each test a new application, so it is fetched again every time.
        app = RuntimeEnvironment.getApplication();
    }

    /** Drops the process-wide singletons, which outlive Robolectric's per-test application. */
    @After
    public void resetSingletons() throws Exception {
        // Each named static field is set to null, so the next access builds a fresh object instead
        // of one holding the previous test's application or preferences.
        clear("com.os.goraid.prefrences.PreferenceUserUtil", "msPreferenceUserUtil", "msContext", "context", "mSharedPreferences");
        clear("com.os.goraid.database.DatabaseHandler", "mDatabaseHandler");
        clear("com.os.goraid.dialog.GoRaidProgressDialog", "goRaidProgressDialog");
        clear("com.os.goraid.utils.InnerPurchaseUtils", "innerPurchaseUtils");
        clear("com.os.goraid.utils.Utils", "utils");
        // The in-process Firebase Store keeps its listeners and data in static fields; clearing
        // the listeners stops callbacks registered by earlier tests.
        Class<?> store = Class.forName("com.google.firebase.database.Store");
        Field listeners = store.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        Field root = store.getDeclaredField("root");
        root.setAccessible(true);
        // Root is replaced by a tree holding only .info/connected = true, so code that watches
        // connection state sees the database as online and finds no data from earlier tests.
        Map<String, Object> info = new HashMap<>();
        info.put("connected", Boolean.TRUE);
        Map<String, Object> tree = new HashMap<>();
        tree.put(".info", info);
        root.set(null, tree);
    }

    private static void clear(String className, String... fields) throws Exception {
        for (String name : fields) {
            // Fields are looked up by exact name, so a renamed field makes the teardown throw and
            // fails the test.
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Posts to the backend as another device would; answers the "response" object. */
    protected static JsonObject post(String endpoint, Object... keyValues) throws Exception {
        Map<String, Object> body = new HashMap<>();
        // Arguments alternate key and value; e.g. post("x", "a", 1, "b", "c") sends
        // {"a":1,"b":"c"}. An odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) body.put((String) keyValues[i], keyValues[i + 1]);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + endpoint).openConnection();
        // Enabling output makes the request a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        // Reading the reply sends the request; an HTTP error status makes getInputStream throw,
        // which fails the test.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Only the "response" member of the reply is returned; callers take "data" from it.
            return new Gson().fromJson(in, JsonObject.class).getAsJsonObject("response");
        }
    }

    /** Registers a user through social_login; answers its data (user_id, access_token, ...). */
    protected static JsonObject register(String first, String last, String email) throws Exception {
        return post("social_login", "first_name", first, "last_name", last, "email", email).getAsJsonObject("data");
    }

    /** Registers a user and stores it as the signed-in user, as SignUpActivity does. */
    protected JsonObject signIn(String first, String last, String email) throws Exception {
        JsonObject user = register(first, last, email);
        PreferenceUserUtil preferences = PreferenceUserUtil.getObj(app);
        // These are the keys the app reads for the current user, so screens built afterwards make
        // their calls as this user.
        preferences.setPreferenceStringData(PreferenceUserUtil.KEY_USER_ID, user.get("user_id").getAsString());
        preferences.setPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN, user.get("access_token").getAsString());
        preferences.setPreferenceStringData(PreferenceUserUtil.KEY_FIRST_NAME, first);
        preferences.setPreferenceStringData(PreferenceUserUtil.KEY_LAST_NAME, last);
        return user;
    }

    protected static String id(JsonObject user) {
        return user.get("user_id").getAsString();
    }

    protected static String token(JsonObject user) {
        return user.get("access_token").getAsString();
    }

    /** Grants location and gives the device one fix, as a phone with GPS on would. */
    protected void giveLocation(double latitude, double longitude) {
        // Both location permissions are granted, whichever one the app checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current time, as a real fix would.
        fix.setTime(System.currentTimeMillis());
        // Robolectric passes the fix to listeners already registered and keeps it as the last
        // known location.
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. Each round runs the queued main-looper tasks, checks the condition,
        // then sleeps 20 ms so network threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so pending main-thread work runs at least
            // once even if the condition already holds.
            if (condition.call()) return;
            // Once the deadline passes without the condition holding, the test fails with this
            // message.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets pending answers arrive when there is nothing to wait for. */
    protected static void settle() throws Exception {
        // Fifteen rounds of idling plus a 20 ms sleep, about 300 ms in all; unlike waitUntil it
        // checks no condition.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Reads a value from the in-process Firebase database (null when there is none). */
    protected static Object firebaseValue(String path) throws Exception {
        // Slot 0 holds the value and slot 1 marks that the callback ran, so a null value can be
        // told apart from no answer yet.
        final Object[] value = {null, null};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
                value[1] = Boolean.TRUE;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // onCancelled leaves the marker unset, so a cancelled read ends when waitUntil's deadline
        // fails the test.
        waitUntil(() -> value[1] != null);
        return value[0];
    }

    /** The texts a user sees in a view tree, one string. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The resource of the egg icon shown left of a gym's title. */
    protected static int egg(View view) {
        // Index 0 of getCompoundDrawables is the left drawable; the shadow reports the resource id
        // it was created from, which tests compare against R.drawable ids.
        return shadowOf(((TextView) view.findViewById(R.id.gym_title_tv)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its whole subtree, so every text collected
        // has all of its ancestors visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Each TextView, including EditTexts and Buttons, adds its text plus a newline in
        // depth-first child order, e.g. "First Last\n"; an empty field adds just "\n".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
