/*
 * Shows gyms near the user, or near a place the user searched for, in two tabs: a list page and a
 * map page. Once location permission is granted and location is on, callNext starts FetchLocation
 * with mLocationCallback and builds the tabs. Each location fix, or a place picked through the
 * search field, calls callGetGymListAPi. Its response fills the list page at index 0 of
 * mFragmentList and redraws the map page at index 1. State is shared through fields: gymLists, the
 * isSearching and showLoader flags, and the one live subscription. onDestroy stops location
 * updates, the ad timer and any pending request.
 */
package com.os.goraid.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.os.goraid.R;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.location.FetchLocation;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.findgyms.Datum;
import com.os.goraid.responsemodel.findgyms.GetGymListResponse;
import com.os.goraid.utils.LocationUtils;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HomeFragment extends BaseFragment {
    private TabLayout tabs;
    private ViewPager viewpager;
    Context mContext;
    List<Datum> gymLists = new ArrayList<>();
    ViewPagerAdapter adapter;

    List<Datum> gymListsClone = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_home_screen, container, false);
        initView(view);
        return view;
    }

    /**
     * The arguments bundle is empty; the fragment reads nothing from it.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters: mainActivity and preferenceUserUtil are set before anything else runs,
     * because the ad timer and the API call both read them.
     */
    private void initView(View view) {
        mContext = getActivity();
        mainActivity = (MainActivity) getActivity();
        preferenceUserUtil=PreferenceUserUtil.getObj(mContext);

        tabs = (TabLayout) view.findViewById(R.id.tabs);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);

        // An int preference of 0 means ads are shown. Any other value skips the two-minute
        // interstitial timer.
        if(preferenceUserUtil.getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD) == 0) {
            loadAdAfterEveryTwoMinute();
        }
        getCurrentLatLang();

        // Tapping the search field opens the full-screen place picker. Its result comes back to
        // onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
        mainActivity.search_location_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(getActivity());
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }
            }
        });
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Index 1 is the map page. Selecting it draws the current gymLists, and selecting
                // any other tab closes the map's popups and info window and clears its popup
                // models.
                int position=tab.getPosition();
                if (position==1) {
                    ((GymMapFragment) mFragmentList.get(position)).setGymOnMap(gymLists);
                } else {
                    ((GymMapFragment) mFragmentList.get(1)).closeALlMarkerPopUpWindow(true);
                    ((GymMapFragment) mFragmentList.get(1)).markerPopUpWindowModels.clear();
                    ((GymMapFragment) mFragmentList.get(1)).closeInfoWindow();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * setupWithViewPager runs after the adapter is set, so the tabs take their labels from
     * getPageTitle.
     */
    void setTabs() {
        setupViewPager();
        tabs.setTabTextColors(ContextCompat.getColor(mContext, R.color.gymTitleColor), ContextCompat.getColor(mContext, R.color.colorBlack));
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(mContext, R.color.gymTitleColor));
        tabs.setupWithViewPager(viewpager);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar views belong to MainActivity and are shared, so this screen swaps the title
        // for the search field each time it resumes.
        mainActivity.title_tv.setVisibility(View.GONE);
        mainActivity.search_location_et.setVisibility(View.VISIBLE);
    }

    private void setupViewPager() {
        try {
            // The child fragment manager keeps the two pages nested in this fragment. The adding
            // order fixes the list at index 0 and the map at index 1.
            adapter = new ViewPagerAdapter(getChildFragmentManager());
            adapter.addFragment(GymListFragment.newInstance(), getString(R.string.list));
            adapter.addFragment(GymMapFragment.newInstance(), getString(R.string.map));
            viewpager.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            // A recreated view builds a new adapter, but the pages stay in mFragmentList and in the
            // child fragment manager, where the pager finds them again, so only the title is added.
            if (mFragmentList.size() == mFragmentTitleList.size()) {
                mFragmentList.add(fragment);
            }
            // On the first build both lists are empty, so each page is added with its title. On a
            // rebuild with two pages already kept, the sizes read 2 and 0, then 2 and 1, so only
            // the two titles are added.
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * The casts in this class rely on this order: GymListFragment at index 0 and GymMapFragment at
     * index 1. The list stays empty until setTabs runs.
     */
    public List<Fragment> mFragmentList = new ArrayList<>();
    private static final String TAG = "GoRaid";
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 12;
    /**
     * These hold the last device fix from mLocationCallback. They stay 0.0 until one arrives,
     * which callGetGymListAPi treats as having no location.
     */
    Double latitude = 0.0;
    Double longitude = 0.0;
    FetchLocation fetchLocation;

    void getCurrentLatLang() {
        LocationManager manager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Permission is requested only when neither fine nor coarse location is held. Request code
        // 1 routes the answer to onRequestPermissionsResult.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,}, 1);
        } else {
            askUserTOTurnOnLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is coarse location, the first entry in the
        // request array. On grant the method runs again and now reaches askUserTOTurnOnLocation.
        // On denial nothing more happens.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCurrentLatLang();

        }
    }

    void callGetGymListAPi(Double latitude, Double longitude) {
        // The Double is unboxed and compared with 0.0, so a latitude of exactly zero is treated as
        // no location.
        if (latitude == 0) {
            Toast.makeText(mContext, "We are not able to get your location", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Cancelling the previous request means only the newest call can deliver results.
                // This matters when one location batch or a search triggers calls close together.
                if(subscription!=null){
                    subscription.unsubscribe();
                }
                // showLoader is true for the first request and after a place pick. onNext clears
                // it, so later location-driven refreshes run without the dialog.
                if(showLoader) {
                    GoRaidProgressDialog.getProgressDialog(getActivity()).showDialog1();
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
                jsonObject.put("latitude", latitude);
                jsonObject.put("longitude", longitude);
                jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));

                MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
                // The JSON object is turned into a map before it is handed to findGyms.
                Observable<GetGymListResponse> answers = apiService.findGyms(new ConvertJsonToMap().jsonToMap(jsonObject));
                // The network work runs on a new thread and results are observed on the main
                // thread, so the callbacks below can touch views.
                subscription = answers
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<GetGymListResponse>() {
                            @Override
                            public void onCompleted() {
                                Log.e("response", "COMPLETE");
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                                    ((GymListFragment) mFragmentList.get(0)).hideRefreshLayout();
                                    Log.e("response", "ERROR");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            @Override
                            public void onNext(GetGymListResponse gymListResponse) {
                                try {
                                    showLoader=false;
                                    Log.e("response", "NEXT");
                                    ((GymListFragment) mFragmentList.get(0)).hideRefreshLayout();
                                    // Status 1 means success. Any other status passes the server
                                    // message to the access-token logout check and shows it as a
                                    // toast.
                                    if (gymListResponse.getResponse().getStatus() == 1) {
                                        gymLists = gymListResponse.getResponse().getData();
                                        // Each successful response is appended here, while
                                        // gymLists is replaced.
                                        gymListsClone.addAll(gymLists);
                                        ((GymListFragment) mFragmentList.get(0)).setGymList(gymLists);

                                        // The map is redrawn only while its tab is visible.
                                        // Otherwise the tab listener draws gymLists when the map
                                        // tab is selected.
                                        if (tabs.getSelectedTabPosition() == 1) {
                                            ((GymMapFragment) mFragmentList.get(1)).closeALlMarkerPopUpWindow(true);
                                            ((GymMapFragment) mFragmentList.get(1)).setGymOnMap(gymLists);
                                        }
                                        // This uses the latitude and longitude passed to this
                                        // call. After a place pick those are the picked place's
                                        // coordinates, not the device's.
                                        if(isSearching || ((GymMapFragment)mFragmentList.get(1)).moveMapToLocation) {
                                            ((GymMapFragment) mFragmentList.get(1)).moveCameraToCurrentLocation(latitude, longitude);
                                        }
                                    } else {
                                        GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(gymListResponse.getResponse().getMessage());
                                        Utils.getInstance().showToast(getActivity(), gymListResponse.getResponse().getMessage());
                                    }
                                    // The dialog is dismissed on both the success and failure
                                    // status paths, and again in the catch, so an exception does
                                    // not leave it showing.
                                    GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                                } catch (Exception e) {
                                    GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                ((GymListFragment) mFragmentList.get(0)).hideRefreshLayout();
                e.printStackTrace();
            }
        }
    }

    /**
     * The boolean passed to closeALlMarkerPopUpWindow differs from the tab-switch call, which
     * passes true. Here the popup models are not cleared, so the close method can restore them.
     */
    public void removeMarkerPopupWhenDrawerOpen() {
        isDrawerOpen = true;
        if (tabs.getSelectedTabPosition() == 1) {
            ((GymMapFragment) mFragmentList.get(1)).closeALlMarkerPopUpWindow(false);
        }
    }
    public void addMarkerPopupWhenDrawerClose() {
        isDrawerOpen = false;
        if (tabs.getSelectedTabPosition() == 1) {
            ((GymMapFragment) mFragmentList.get(1)).setGymOnMap(gymLists);
        }
    }

    boolean isDrawerOpen=false;

    @Override
    public void onDestroy() {
        // Stops the location updates, which would otherwise keep firing API calls. It also drops
        // the self-reposting ad runnable and any request still in flight.
        if (fetchLocation != null)
            fetchLocation.removeLocationUpdate();
        if(mInterstitialAdHandler!=null) {
            mInterstitialAdHandler.removeCallbacks(mInterstitialAdRunnable);
        }
        if(subscription!=null){
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Setting isSearching stops mLocationCallback from replacing the picked place's
                // results with results for the device location.
                isSearching=true;

                Place place = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.i(TAG, "Place: " + place.getName());
                LatLng latLng=place.getLatLng();
                mainActivity.search_location_et.setText(place.getName());
                showLoader=true;
                callGetGymListAPi(latLng.latitude, latLng.longitude);

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i(TAG, status.getStatusMessage());

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Utils.getInstance().hideSoftInput(getActivity());
            }
        } else if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    callNext();
                    break;
                default:
                    break;
            }
        }
    }

    LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Every location in a batch updates the fields and, unless a search is active, starts
            // a call. Because each call cancels the one before it, only the last location's
            // results are applied.
            for (Location location : locationResult.getLocations()) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                Log.d(TAG, location.getLatitude() + ", " + location.getLongitude());

                if (!isSearching) {
                    callGetGymListAPi( latitude,  longitude);
                }
            }
        }
    };

    void askUserTOTurnOnLocation() {
        // LocationUtils calls goNext from displayLocationSettingsRequest, which hands control on
        // to callNext.
        new LocationUtils() {
            @Override
            public void goNext() {
                callNext();
            }
        }.displayLocationSettingsRequest(getActivity());
    }

    boolean isSearching=false;
    public Runnable mInterstitialAdRunnable;
    public Handler mInterstitialAdHandler;
    MainActivity mainActivity;
    PreferenceUserUtil preferenceUserUtil;
    /**
     * Controls whether callGetGymListAPi shows the progress dialog.
     */
    boolean showLoader=true;
    /**
     * Holds the single in-flight gym request, replaced on each call and cancelled in onDestroy.
     */
    Subscription subscription;

    /**
     * The tabs and pager are built only once location is enabled. Until then mFragmentList is
     * empty and the index-based casts would fail. A later call (a recreated view) first stops the
     * location updates of the one before.
     */
    void callNext() {
        if (fetchLocation != null)
            fetchLocation.removeLocationUpdate();
        fetchLocation = new FetchLocation(mContext, mLocationCallback);
        setTabs();
    }

    /**
     * Shows an interstitial every two minutes (120000 ms). The first show comes two minutes after
     * start, not immediately. A later call (a recreated view) first stops the timer of the one
     * before.
     */
    void loadAdAfterEveryTwoMinute() {
        if(mInterstitialAdHandler!=null) {
            mInterstitialAdHandler.removeCallbacks(mInterstitialAdRunnable);
        }
        // Each call makes a new Handler on the calling thread's looper, so the runnable runs on
        // that thread.
        mInterstitialAdHandler = new Handler();
        mInterstitialAdRunnable = new Runnable() {
            @Override
            public void run() {
                // Display interstitial ad here.
                mInterstitialAdHandler.postDelayed(mInterstitialAdRunnable, 120000);

                // The runnable reposts itself before checking anything, so the two-minute cycle
                // keeps going. The preference is read again on each tick, so turning ads off later
                // stops the shows but not the timer. An ad that is not loaded yet is skipped until
                // the next tick.
                if(preferenceUserUtil.getPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD) == 0) {
                    if (mainActivity.mInterstitialAd.isLoaded()) {
                        mainActivity.mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
            }
        };
        mInterstitialAdHandler.postDelayed(mInterstitialAdRunnable, 120000);
    }
}
