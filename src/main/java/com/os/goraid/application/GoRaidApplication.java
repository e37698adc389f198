/*
 * Sets up process-wide services when the app starts: MultiDex, the image loader and its two
 * placeholder display profiles, Joda time, the Firebase database, and online presence if a user id
 * is already saved. The instance publishes itself through a static field in onCreate, so other
 * classes reach the Retrofit client, the display options and Firebase through getInstance.
 * getRequestQueue builds one Retrofit client lazily and reuses it. The presence methods write and
 * clear /presence/<userId>. logoutWhenInvalidAccessToken combines these steps: it clears presence,
 * then the stored id and the Firebase sign-in, and then restarts at sign-up.
 */
package com.os.goraid.application;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.os.goraid.R;
import com.os.goraid.activity.SignUpActivity;
import com.os.goraid.apicalls.GlobalController;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.utils.Utils;

import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GoRaidApplication extends MultiDexApplication {
    PreferenceUserUtil preferenceUserUtil;
    Retrofit retrofit;
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    static GoRaidApplication goRaidApplication;
    /**
     * An empty string means no user is stored. The presence methods re-read the id from
     * preferences instead of trusting this copy.
     */
    String userId = "";
    public FirebaseDatabase database;
    /**
     * Kept so removePresenceWhenLogout can detach it from .info/connected. It stays null if
     * presence was never started.
     */
    ValueEventListener presenceListener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded before any app code uses them.
        MultiDex.install(this);
    }

    /**
     * Initialize ImageLoader
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // The disk cache limit is 100 × 1024 × 1024 = 104,857,600 bytes.
        config.diskCacheSize(100 * 1024 * 1024);
        // With LIFO, the most recently requested image loads first, so views that scrolled into
        // sight last are served before older queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // The connect timeout is 20,000 ms and the read timeout is 40,000 ms, which is 20 s and 40
        // s.
        config.imageDownloader(new BaseImageDownloader(context, 20 * 1000, 40 * 1000));
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        goRaidApplication = this;
        initImageLoader(this);
        JodaTimeAndroid.init(this);
        Log.d("GoRaidApplication", "onCreate");
        database = FirebaseDatabase.getInstance();

        preferenceUserUtil = PreferenceUserUtil.getObj(this);
        userId = preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID);
        // Presence starts only when a saved user id is non-empty, so a logged-out launch writes
        // nothing to Firebase.
        if (userId.length() > 0) {
            initialiseOnlinePresence();
        }
        // Placeholder images for profile pictures
        Bitmap defaultProfileBitmap = Utils.getInstance().drawableToBitmap(ContextCompat.getDrawable(this, R.mipmap.profile_default));
        // The same default profile bitmap is shown while loading, for an empty URI and on failure.
        // Results are cached in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new BitmapDrawable(getResources(), defaultProfileBitmap))
                .showImageForEmptyUri(new BitmapDrawable(getResources(), defaultProfileBitmap))
                .showImageOnFail(new BitmapDrawable(getResources(), defaultProfileBitmap))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // Placeholder images for pokemon pictures
        Bitmap defaultPokemonBitmap = Utils.getInstance().drawableToBitmap(ContextCompat.getDrawable(this, R.mipmap.dragononebig));
        pokemonOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(new BitmapDrawable(getResources(), defaultPokemonBitmap))
                .showImageForEmptyUri(new BitmapDrawable(getResources(), defaultPokemonBitmap))
                .showImageOnFail(new BitmapDrawable(getResources(), defaultPokemonBitmap))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    public Retrofit getRequestQueue() {
        // When offline, no client is built and a toast is shown. The method then returns whatever
        // is already stored, which is null if no client was ever built.
        if (Utils.isNetworkAvailable(getApplicationContext())) {
            // The client is built once and reused by later calls, so timeout or base URL changes
            // take effect only on the first build.
            if (retrofit == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                OkHttpClient okHttpClient =
                        builder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();

                retrofit = new Retrofit.Builder()
                        .baseUrl(GlobalController.base_url)
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okHttpClient)
                        .build();
            }
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

        return retrofit;
    }

    public DisplayImageOptions options;

    public DisplayImageOptions pokemonOptions;

    public static GoRaidApplication getInstance() {
        return goRaidApplication;
    }

    public FirebaseDatabase getFirebaseDatabase() {
        return database;
    }

    public void initialiseOnlinePresence() {
        userId = preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID);
        final DatabaseReference rootRef = getFirebaseDatabase().getReference();
        // Firebase reports this client's connection state as a boolean at the special
        // .info/connected location.
        DatabaseReference amOnline = rootRef.child(".info/connected");
        final DatabaseReference currentUserRef = rootRef.child("/presence/" + userId);

        // This fires on every change in connection state. On connect it first arranges for the
        // server to delete the node on disconnect and then writes true, so a dropped connection
        // always clears the flag.
        presenceListener = amOnline.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The Boolean value is unboxed into a primitive here.
                boolean connected = dataSnapshot.getValue(Boolean.class);
                if (connected) {
                    currentUserRef.onDisconnect().removeValue();
                    currentUserRef.setValue(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("GoRaid", "DatabaseError:" + databaseError);
            }
        });


        DatabaseReference onlineViewersCountRef = rootRef.child("/presence");
        // This listener only logs each snapshot of the whole presence tree. It is not kept, so the
        // logout method never removes it.
        onlineViewersCountRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("GoRaid", "DataSnapshot:" + dataSnapshot);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("GoRaid", "DatabaseError:" + databaseError);
            }
        });

    }

    public void removePresenceWhenLogout() {
        userId = preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID);
        final DatabaseReference rootRef = getFirebaseDatabase().getReference();
        final DatabaseReference currentUserRef = rootRef.child("/presence/" + userId);
        // The listener is detached from the same .info/connected path it was added to, so a later
        // reconnect does not write presence again.
        if (presenceListener != null) {
            rootRef.child(".info/connected").removeEventListener(presenceListener);
        }
        currentUserRef.removeValue();
    }

    public void logoutWhenInvalidAccessToken(String errorMessage) {
        // Only these three exact server messages, compared without regard to case, trigger a
        // logout. Any other message does nothing.
        if (errorMessage.equalsIgnoreCase("Invalid security token.") || errorMessage.equalsIgnoreCase("User Not Available") || errorMessage.equalsIgnoreCase("Your account has been deactivated by admin.")) {
            // This must run before the id is blanked, because removePresenceWhenLogout reads the
            // id from preferences to build the presence path.
            getInstance().removePresenceWhenLogout(); // clear the firebase presence path
            PreferenceUserUtil msPreferenceUserUtil = PreferenceUserUtil.getObj(this);
            msPreferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_USER_ID, ""); // forget the stored user
            FirebaseAuth.getInstance().signOut();  // sign out of firebase
            Intent intentLogin = new Intent(this, SignUpActivity.class);
            // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
            // drops the existing back stack, so the user cannot navigate back into the app.
            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentLogin);
        }
    }

    public String gymOwnerName(String teamId) {
        // "Instinct" is the default, so "1" maps to Mystic, "2" maps to Valor, and any other id,
        // such as "3" or "", maps to Instinct.
        String ownerName = "Instinct";
        switch (teamId) {
            case "1":
                ownerName = "Mystic";
                break;
            case "2":
                ownerName = "Valor";
                break;
        }

        return ownerName;
    }

}
