/*
 * Hosts the app's main screen: a navigation drawer that swaps fragments into one container, plus
 * ads, the remove-ads purchase, the notification badge and logout. onCreate picks the first
 * fragment from the launching intent's extras, and drawer items later assign mFragment before
 * calling displayView, which commits that fragment. The remove-ads flow runs launchPurchaseFlow,
 * then onActivityResult hands the result to the billing helper, then the purchase listener
 * consumes it, and the consume listener stores KEY_HIDE_AD = 1. Later launches read that flag to
 * skip ad setup. Server calls for badge count, purchase report and logout run on a new thread and
 * deliver results on the main thread.
 */
package com.os.goraid.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.database.DatabaseHandler;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.fragment.GlobalMessagesFragment;
import com.os.goraid.fragment.GymListFragment;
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
import com.os.goraid.responsemodel.getbadgecount.GetBadgeCountResponse;
import com.os.goraid.utils.DialogUtils;
import com.os.goraid.utils.InnerPurchaseUtils;
import com.os.goraid.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * Main Screen Activity
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only when it
     * still points at the instance being destroyed.
     */
    public static MainActivity mainActivity;
    public FragmentManager mFragmentManager = null;
    /**
     * Created only by loadAdd, which runs only while KEY_HIDE_AD is not 1, so the drawer handlers
     * check that flag for 0 before touching it.
     */
    public InterstitialAd mInterstitialAd;
    public TextView title_tv, search_location_et;
    public ImageButton friend_request_bt, edit_profile_bt;
    FragmentTransaction fragmentTransaction = null;
    FrameLayout container;
    Fragment mFragment = null;
    /**
     * Makes onDrawerSlide act only on the first slide event of each drawer movement;
     * onDrawerOpened and onDrawerClosed reset it to false.
     */
    boolean isMarkerSet = false;
    /**
     * Offset from the previous onDrawerSlide call; comparing it with the new offset tells whether
     * the drawer is opening or closing.
     */
    float lastSlideOffset;
    NavigationView navigationView;
    PreferenceUserUtil preferenceUserUtil = PreferenceUserUtil.getObj(this);
    private CircleImageView imageView;
    private TextView usernameTv;
    private TextView tvNotification;
    /**
     * Receives the outcome of the remove-ads purchase flow started from the nav_remove_ad drawer
     * item. Any resulting purchase is passed to consumeAsync, so the ad-free state is applied only
     * in mConsumeFinishedListener.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListenerFirst = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            // A failed result that still carries a purchase is consumed anyway. A failure with no
            // purchase only shows the helper's message as a toast.
            if (result.isFailure()) {
                if (purchase != null) {
                    try {
                        InnerPurchaseUtils.getInstance().mHelper
                                .consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                    Log.d("GoRaid", "Error purchasing: " + result);

                } else {
                    Utils.getInstance().showToast(MainActivity.this, result.getMessage());
                }

                return;
            }
            // On success, only the PRODUCT_FIRST SKU is consumed; a purchase of any other SKU is
            // left as it is.
            if (purchase.getSku().equals(
                    InnerPurchaseUtils.getInstance().PRODUCT_FIRST)) {
                try {
                    InnerPurchaseUtils.getInstance().mHelper
                            .consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Runs after a consume finishes. On success it reports the purchase to the server, stores
     * KEY_HIDE_AD = 1 so the next onCreate skips ad setup, and hides the remove-ads menu item.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                callIsPurchase();
                preferenceUserUtil.setPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD, 1);
                hideItem();
                // If the home screen is showing, its ads are removed at once. Its first child
                // fragment is cast to GymListFragment to hide the banner, and the pending
                // interstitial runnable is cancelled.
                if (getCurrentFragment() instanceof HomeFragment) {
                    HomeFragment homeFragment = ((HomeFragment) getCurrentFragment());
                    ((GymListFragment) homeFragment.mFragmentList.get(0)).hideBanner();
                    if (homeFragment.mInterstitialAdHandler != null)
                        homeFragment.mInterstitialAdHandler.removeCallbacks(homeFragment.mInterstitialAdRunnable);
                }
            } else {
                Log.d("GoRaid", "Result Error..... " + result);

            }
        }
    };

    /**
     * Copies the stored KEY_BADGE string into the notification menu counter. Because the work runs
     * through runOnUiThread, it is safe to call from any thread.
     */
    public void refreshBadge() {
        /*
         * update the badge on the UI thread.
         */
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                tvNotification.setText(PreferenceUserUtil.getObj(MainActivity.this).getPreferenceStringData(PreferenceUserUtil.KEY_BADGE));
            }
        });

    }

    /*
     * Override Activity Method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        container = (FrameLayout) findViewById(R.id.container);
        title_tv = (TextView) findViewById(R.id.title_tv);
        search_location_et = (TextView) findViewById(R.id.search_location_et);
        friend_request_bt = (ImageButton) findViewById(R.id.friend_request_bt);
        edit_profile_bt = (ImageButton) findViewById(R.id.edit_profile_bt);
        mFragmentManager = getSupportFragmentManager();
        setSupportActionBar(toolbar);
        mainActivity = this;

        // A stored 1 means the ad-free purchase already completed, so the remove-ads item is
        // hidden and no ads are initialised or loaded. Any other value initialises the ads SDK and
        // preloads an interstitial.
        if (preferenceUserUtil.getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD) == 1) {
            hideItem();
        } else {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            loadAdd();
        }
        // Hands this activity to the purchase utility; mHelper, used by the remove-ads item and
        // onActivityResult, comes from that singleton.
        InnerPurchaseUtils.getInstance().setInnerPurchase(this);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Offset rising from its last value means the drawer is opening. For example,
                // going from 0.0 to 0.1 with the flag false removes the home map's marker popup
                // and sets the flag, so 0.2 and 0.3 do nothing more.
                if (slideOffset > lastSlideOffset && !isMarkerSet) {
                    isMarkerSet = true;
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment instanceof HomeFragment) {
                        HomeFragment homeFragment = ((HomeFragment) currentFragment);
                        homeFragment.removeMarkerPopupWhenDrawerOpen();
                    }
                } else if (slideOffset < lastSlideOffset && !isMarkerSet) {
                    isMarkerSet = true;
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment instanceof HomeFragment) {
                        HomeFragment homeFragment = ((HomeFragment) currentFragment);
                        homeFragment.addMarkerPopupWhenDrawerClose();
                    }
                }
                lastSlideOffset = slideOffset;
                // Re-reads the badge on every slide so a count stored while the drawer was shut
                // shows as soon as it appears.
                tvNotification.setText(PreferenceUserUtil.getObj(MainActivity.this).getPreferenceStringData(PreferenceUserUtil.KEY_BADGE));
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                isMarkerSet = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                isMarkerSet = false;
                tvNotification.setText(PreferenceUserUtil.getObj(MainActivity.this).getPreferenceStringData(PreferenceUserUtil.KEY_BADGE));

            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The notification item's action view is the TextView that displays the badge count; the
        // lines that follow style it as bold white text centred vertically.
        tvNotification = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().
                findItem(R.id.nav_notification));
        tvNotification.setTextColor(ContextCompat.getColor(this, R.color.white));
        tvNotification.setGravity(Gravity.CENTER_VERTICAL);
        tvNotification.setTypeface(null, Typeface.BOLD);
        // Header views are bound here, before onResume writes the user's name and image into them.
        initView();

/*
 * open the screen that matches the intent extras.
 */
        if (getIntent().hasExtra(Constant.FRIEND_REQUEST_ACCEPTED) ||
                getIntent().hasExtra(Constant.FRIEND_REQUEST_SEND)) {
            // Each branch also marks the matching drawer item as checked, so the highlighted menu
            // entry agrees with the fragment opened for the notification extra.
            navigationView.setCheckedItem(R.id.nav_profile);
            mFragment = new ProfileFragment();
            displayView(getString(R.string.profile), null);
        } else if (
                getIntent().hasExtra(Constant.RAID_REQUEST_SEND) ||
                        getIntent().hasExtra(Constant.RAID_REQUEST_ACCEPTED) ||
                        getIntent().hasExtra(Constant.RAID_JOINED)) {

            navigationView.setCheckedItem(R.id.nav_squads);
            mFragment = new SquadListFragment();
            displayView(getString(R.string.squad_list), null);
        } else if (getIntent().hasExtra(Constant.SINGLE_CHAT)) {

            navigationView.setCheckedItem(R.id.nav_message);
            mFragment = new MessageFragment();
            displayView(getString(R.string.messages), null);
        } else if (getIntent().hasExtra(Constant.GROUP_CHAT)) {

            navigationView.setCheckedItem(R.id.nav_global_message);
            mFragment = new GlobalMessagesFragment();
            displayView(getString(R.string.global_messages), null);

        } else {
            // Only a launch without any of these extras opens HomeFragment and fetches the badge
            // count from the server.
            displayView(Constant.HOME_FRAGMENT, null);
            getBadgeCount();
        }

    }

    /*
     * Override Activity Method
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it fall
        // through to the default back behaviour.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /*
     * Override Listener Method
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Most items assign mFragment first and then call displayView, which commits whatever
        // mFragment holds. The gyms item instead relies on displayView creating HomeFragment
        // itself.
        int id = item.getItemId();

        if (id == R.id.nav_gyms) {
            displayView(Constant.HOME_FRAGMENT, null);
            // Clears the toolbar search field when returning to the gym map.
            search_location_et.setText("");
        } else if (id == R.id.nav_squads) {
            // An interstitial is shown only if one has finished loading. A fresh one is requested
            // right after, so the next visit has an ad ready.
            if (preferenceUserUtil.getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD) == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                loadAdd();
            }
            mFragment = new SquadListFragment();
            displayView(getString(R.string.squad_list), null);

        } else if (id == R.id.nav_message) {
            mFragment = new MessageFragment();
            displayView(getString(R.string.message), null);

        } else if (id == R.id.nav_global_message) {
            mFragment = new GlobalMessagesFragment();
            displayView(getString(R.string.global_message), null);
            if (preferenceUserUtil.getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD) == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                loadAdd();

            }

        } else if (id == R.id.nav_notification) {
            mFragment = new NotificationFragment();
            displayView(getString(R.string.notification), null);

        } else if (id == R.id.nav_profile) {
            mFragment = new ProfileFragment();
            displayView(getString(R.string.profile), null);

        } else if (id == R.id.nav_remove_ad) {
            // Starts the billing flow with request code 10002. The result returns through
            // onActivityResult to mHelper.handleActivityResult, which then calls
            // mPurchaseFinishedListenerFirst.
            try {
                InnerPurchaseUtils.getInstance().mHelper
                        .launchPurchaseFlow(this,
                                InnerPurchaseUtils.getInstance().PRODUCT_FIRST,
                                10002, mPurchaseFinishedListenerFirst, "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (id == R.id.nav_settings) {
            mFragment = new SettingsFragment();
            displayView(getString(R.string.action_settings), null);

        } else if (id == R.id.nav_logout) {
            // The logout request is sent only when the user confirms; the negative button just
            // closes the dialog.
            DialogInterface.OnClickListener positiveButton = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    logoutAPI();
                }
            };

            DialogInterface.OnClickListener negativeButton = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogUtils.showAlert(MainActivity.this,
                    R.mipmap.ic_logout,
                    R.string.alert_dialog_title_logout,
                    R.string.alert_dialog_text_logout,
                    getResources().getString(R.string.alert_dialog_bt_yes),
                    positiveButton,
                    getResources().getString(R.string.alert_dialog_bt_no),
                    negativeButton);

        }
        // The drawer closes after any item, and returning true keeps the tapped item shown as
        // selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /*
     * Show Fragment on the Screen
     */
    public void displayView(String fragmentName, Object obj) {
        // fragmentName matters only when it equals Constant.HOME_FRAGMENT, ignoring case, which
        // creates a new HomeFragment. Any other name commits the fragment the caller already put
        // in mFragment.
        fragmentTransaction = mFragmentManager.beginTransaction();
        if (fragmentName.equalsIgnoreCase(Constant.HOME_FRAGMENT)) {
            mFragment = HomeFragment.newInstance();
        }

        if (mFragment != null) {
            try {
                // replace swaps the container's content without adding to the back stack, so Back
                // leaves the activity rather than returning to the previous fragment.
                fragmentTransaction.replace(R.id.container, mFragment);
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Inflates the drawer header and keeps its avatar and name views for onResume.
     */
    private void initView() {
        final View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_main);

        // On Lollipop and above the header gets a 25 dp top margin, pushing its content down below
        // the top of the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) headerLayout.getLayoutParams();
            mlp.setMargins(0, dpToPx(25, this), 0, 0);
            headerLayout.setLayoutParams(mlp);
            headerLayout.requestLayout();
        }

        imageView = (CircleImageView) headerLayout.findViewById(R.id.imageView);
        usernameTv = (TextView) headerLayout.findViewById(R.id.username_tv);

    }

    /**
     * Converts density-independent pixels to physical pixels with rounding. For example, 25 dp at
     * density 2.0 gives 50 px, and at density 1.5 gives 37.5, which rounds to 38 px.
     */
    public static int dpToPx(int dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to the fragment currently in the container, which is
        // where the request is handled.
        getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns whatever fragment the last displayView commit placed in R.id.container.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }


    /**
     * Sends the stored user id to the logout endpoint while a progress dialog is showing. The
     * dialog is dismissed on either error or response.
     */
    void logoutAPI() {

        try {
            GoRaidProgressDialog.getProgressDialog(this).showDialog1();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", PreferenceUserUtil.getObj(this).getPreferenceStringData(
                    PreferenceUserUtil.KEY_USER_ID));


            MyApiEndpointInterface endpointInterface = GoRaidApplication.getInstance().
                    getRequestQueue().create(MyApiEndpointInterface.class);

            Observable<ResponseBody> logoutObservable = endpointInterface.logout(new ConvertJsonToMap().jsonToMap(jsonObject));


            // The request runs on a new background thread, and results are observed on the main
            // thread so the callbacks can touch dialogs and start activities.
            logoutObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(MainActivity.this).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(MainActivity.this).dismissDialog1();
                            try {

                                JSONObject reader = new JSONObject(responseBody.string());


                                JSONObject jsonObject = reader.getJSONObject("response");
                                // Status 1 wipes local state: the database, the presence record,
                                // the stored user id, and the ad flag reset to 0. It then signs
                                // out of Firebase and opens SignUpActivity.
                                if (jsonObject.getInt("status") == 1) {


                                    DatabaseHandler.getDataBaseHandler(MainActivity.this).clearDataBase();

                                    GoRaidApplication.getInstance().removePresenceWhenLogout();



                                  /*
                                  Clear all user related data.
                                   */

                                    PreferenceUserUtil
                                            msPreferenceUserUtil = PreferenceUserUtil.getObj(MainActivity.this);
                                    msPreferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_USER_ID, "");
                                    msPreferenceUserUtil.setPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD, 0);

                                    FirebaseAuth.getInstance().signOut();
                                    Intent i = new Intent(MainActivity.this, SignUpActivity.class);
                                    // NEW_TASK together with CLEAR_TASK empties the task, so Back
                                    // from the sign-up screen cannot return to this logged-out
                                    // activity.
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(i);
                                } else {

                                    // Any other status passes the server message to the
                                    // application's invalid-token handler and also shows it as a
                                    // toast.
                                    GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(jsonObject.getString("message"));

                                    Utils.getInstance().showToast(MainActivity.this, jsonObject.getString("message"));

                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the unread badge count with the stored user id and access token, stores it in
     * KEY_BADGE, then refreshes the drawer counter.
     */
    void getBadgeCount() {
        /*
     * get the badge count from the Server.
     */
        try {

            //create json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", PreferenceUserUtil
                    .getObj(this).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", PreferenceUserUtil
                    .getObj(this).getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));


            MyApiEndpointInterface endpointInterface = GoRaidApplication.getInstance().
                    getRequestQueue().create(MyApiEndpointInterface.class);

            Observable<GetBadgeCountResponse> getBadgeCountObservable = endpointInterface.getBadgeCount(new
                    ConvertJsonToMap().jsonToMap(jsonObject));

            getBadgeCountObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetBadgeCountResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(GetBadgeCountResponse badgeCountResponse) {
                            Log.e("response", "NEXT");




                                /*
                                store the badge count and show it in the menu.
                                 */
                            if (badgeCountResponse.getResponse().getStatus() == 1) {
                                // A count of "0" is stored as an empty string, so the counter
                                // shows nothing. Any other value, such as "3", is stored and
                                // displayed as given.
                                if (badgeCountResponse.getResponse().getData().get(0)
                                        .getBedgeCount().equals("0")) {
                                    PreferenceUserUtil.getObj(MainActivity.this)
                                            .setPreferenceStringData(PreferenceUserUtil.KEY_BADGE, "");
                                } else {
                                    PreferenceUserUtil.getObj(MainActivity.this)
                                            .setPreferenceStringData(PreferenceUserUtil.KEY_BADGE,
                                                    badgeCountResponse.getResponse().getData()
                                                            .get(0).getBedgeCount());
                                }

                                refreshBadge();


                            }


                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Override  method
     */
    @Override
    protected void onResume() {
        // Runs on every return to the screen, so a name or picture changed elsewhere shows in the
        // drawer header without recreating the activity.
        super.onResume();
        /*
        update the user name and image when the Activity is Visible.
         */
        usernameTv.setText(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_FIRST_NAME) + " " + preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_LAST_NAME));
        ImageLoader.getInstance().displayImage(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_IMAGE), imageView, GoRaidApplication.getInstance().options);

    }

    @Override
    protected void onDestroy() {
        // The identity check stops an older instance destroyed late from clearing the reference a
        // newer instance has already set.
        if (mainActivity == this) mainActivity = null;
        super.onDestroy();
    }

    /*
     * Override Activity Method
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The billing helper gets the first chance at every result so the purchase flow can
        // complete. The result is then also passed to the current fragment in the container.
        if (!InnerPurchaseUtils.getInstance().mHelper.handleActivityResult(
                requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        getCurrentFragment().onActivityResult(requestCode, resultCode, data);
    }

    private void hideItem() {
        // The view is looked up here rather than taken from the field, because onCreate calls this
        // before it assigns navigationView.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        nav_Menu.findItem(R.id.nav_remove_ad).setVisible(false);

    }

    /**
     * Tells the server that this user bought the ad-free purchase. The response is only logged,
     * and local ad hiding does not wait for it.
     */
    void callIsPurchase() {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", PreferenceUserUtil.getObj(this).getPreferenceStringData(
                    PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", PreferenceUserUtil.getObj(this).getPreferenceStringData(
                    PreferenceUserUtil.KEY_ACCESS_TOKEN));

            MyApiEndpointInterface endpointInterface = GoRaidApplication.getInstance().
                    getRequestQueue().create(MyApiEndpointInterface.class);

            Observable<ResponseBody> isPurchasedObservable = endpointInterface
                    .isPurchased(new ConvertJsonToMap().jsonToMap(jsonObject));

            isPurchasedObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("response", "ERROR");

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.e("response", "NEXT");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new interstitial and starts loading it at once. Each call replaces the previous
     * mInterstitialAd, so callers show the old one before calling this.
     */
    public void loadAdd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


}
