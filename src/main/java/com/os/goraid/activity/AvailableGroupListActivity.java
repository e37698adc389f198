/*
 * Loads the groups a user can join in their area, shows them in a searchable list, and joins a
 * group when its row is tapped. onCreate shows a progress dialog and, if the network provider is
 * on, either asks for the fine-location permission or registers mLocationListener on
 * geocodeThread; if the provider is off, it asks Play services for a location-settings dialog. The
 * permission result and the settings dialog result both come back to register the same listener.
 * The listener's first fix is reverse-geocoded into city and triggers
 * callGetAvailableGroupListAPi. That response fills availGroupList (the full list) and
 * availGroupListTemp (the shown list); typing filters the shown list from the full one, and
 * joining removes a group from both.
 */
package com.os.goraid.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.os.goraid.R;
import com.os.goraid.adapter.AvailableGroupListAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.availablegrouplist.Datum;
import com.os.goraid.responsemodel.availablegrouplist.GetAvailableGroupListResponse;
import com.os.goraid.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as its own row-click listener for the adapter and as the search box's TextWatcher, so
 * onCreate wires both by passing this.
 */
public class AvailableGroupListActivity extends AppCompatActivity implements
        AvailableGroupListAdapter.OnClickListener, TextWatcher {
    private PreferenceUserUtil preferenceUserUtil;
    private AvailableGroupListAdapter availableGroupListAdapter;
    private RecyclerView recyclerView;
    /**
     * Every group from the last successful list response; the search filter reads from it and
     * never changes it.
     */
    private ArrayList<Datum> availGroupList;
    /**
     * The list the adapter displays; it is changed only in place (clear, add, remove) followed by
     * notifyDataSetChanged, since the adapter was given this instance in onCreate.
     */
    private ArrayList<Datum> availGroupListTemp;
    private LocationManager locationManager;
    private ImageView ivBack;
    private EditText etSearch;
    /**
     * Written on geocodeThread by the listener and read, on the same thread, when the list request
     * body is built; it stays null if no address was ever found.
     */
    private String city;
    /**
     * Delivers the location callbacks, so geocoding does not block the main thread.
     */
    private final HandlerThread geocodeThread = new HandlerThread("geocode");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_group_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferenceUserUtil = PreferenceUserUtil.getObj(this);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        etSearch = (EditText) findViewById(R.id.content_available_group_list_et_search);
        recyclerView = (RecyclerView) findViewById(R.id.content_available_group_list_recyclerview);
        etSearch.addTextChangedListener(this);
        availGroupListTemp = new ArrayList<>();
        availGroupList = new ArrayList<>();
        // The adapter is built on the shown list, not the full one, so filtering and joining show
        // up without replacing the adapter.
        availableGroupListAdapter = new AvailableGroupListAdapter(this, availGroupListTemp, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(availableGroupListAdapter);

        // Shown before the location lookup starts and dismissed from the list request's callbacks,
        // or when location is denied or left off.
        GoRaidProgressDialog.getProgressDialog(AvailableGroupListActivity.this).showDialog1();
        // Started before any getLooper call below, since a HandlerThread has no Looper until it is
        // running.
        geocodeThread.start();
        locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked and used; GPS state plays no part in this branch.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The runtime check applies from API 23 on; on earlier versions the permission is
            // taken as granted and updates are requested directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which does not check this
                // request code.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener, geocodeThread.getLooper());
            }
        } else {
            // The user's answer to the settings dialog arrives in onActivityResult under request
            // code 1.
            displayLocationSettingsRequest(this);
        }
    }

    /**
     * Updates are requested with geocodeThread's Looper, so these callbacks run on that thread,
     * off the main thread; the list request's callbacks still arrive on the main thread.
     */
    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(final Location location) {
            // Called when a new location is found by the network location provider.
            Log.i("onLocationChanged", ">>" + location.toString());
            // getFromLocation is a blocking lookup, asked for at most one address; only the first
            // result's fields are used.
            Geocoder geoCoder = new Geocoder(AvailableGroupListActivity.this, Locale.getDefault());
            try {
                List<Address> addresses = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    // The locality is preferred; when it is null or empty the sub-admin area is
                    // used instead, which may itself be null.
                    if (addresses.get(0).getLocality() != null && !addresses.get(0).getLocality().isEmpty()) {
                        city = addresses.get(0).getLocality();
                    } else {
                        city = addresses.get(0).getSubAdminArea();
                    }
                }
            } catch (IOException e) {
                // On a failed lookup city keeps its previous value, which is null on the first
                // fix, and the list request still goes out below.
                e.printStackTrace();
            }
            // The list request is made whether or not an address was found; without one the
            // "city" key is left out, and its callbacks dismiss the progress dialog.
            callGetAvailableGroupListAPi();
            // Unregistered after the first fix whether or not geocoding succeeded, so one fix
            // leads to one list request.
            locationManager.removeUpdates(mLocationListener);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("onStatusChanged", ">>" + provider.toString());
        }

        public void onProviderEnabled(String provider) {
            Log.i("onProviderEnabled", ">>" + provider.toString());
        }

        public void onProviderDisabled(String provider) {
            Log.i("onProviderDisabled", ">>" + provider.toString());
        }
    };

    /**
     * Builds the body from the stored user id, access token and city, converts it to a map for the
     * endpoint, runs the call on a new thread and handles the result on the main thread. On
     * success the data is appended to both lists rather than replacing them.
     */
    void callGetAvailableGroupListAPi() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("city", city);
            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<GetAvailableGroupListResponse> getAvailableGroupListResponseObservable = apiService.getAvailableGroupList(new ConvertJsonToMap().jsonToMap(jsonObject));
            getAvailableGroupListResponseObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetAvailableGroupListResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network or parsing error both lists stay as they were and only
                            // the dialog is closed.
                            GoRaidProgressDialog.getProgressDialog(AvailableGroupListActivity.this).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(GetAvailableGroupListResponse getGroupListResponse) {
                            // A status of 1 means success; every other value is handled as a
                            // failure whose message is shown.
                            if (getGroupListResponse.getResponse().getStatus() == 1) {
                                Log.e("response", "NEXT");
                                Log.e("addUsersResponse", ">>" + getGroupListResponse);
                                // The search box is made visible only after a successful load.
                                etSearch.setVisibility(View.VISIBLE);
                                availGroupList.addAll(getGroupListResponse.getResponse().getData());
                                availGroupListTemp.addAll(getGroupListResponse.getResponse().getData());
                                availableGroupListAdapter.notifyDataSetChanged();
                            } else {
                                etSearch.setVisibility(View.GONE);
                                // The server message is passed to logoutWhenInvalidAccessToken and
                                // then shown as a toast.
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(getGroupListResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(AvailableGroupListActivity.this, getGroupListResponse.getResponse().getMessage());
                            }
                            // Runs after either branch, so any response that reaches onNext closes
                            // the dialog.
                            GoRaidProgressDialog.getProgressDialog(AvailableGroupListActivity.this).dismissDialog1();

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the group with the given id and, on success, removes the row at position in the shown
     * list. position is read when the response arrives, not when the row is tapped. The reply is
     * parsed by hand from the raw body rather than mapped to a model.
     */
    void callJoinGroupAPi(String groupId, int position) {
        // The dialog is opened here and closed in onError or at the end of onNext.
        GoRaidProgressDialog.getProgressDialog(this).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("group_id", groupId);
            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<ResponseBody> joinGroupObservable = apiService.joinGroup(new ConvertJsonToMap().jsonToMap(jsonObject));
            joinGroupObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(AvailableGroupListActivity.this).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            JSONObject responseObject = null;
                            try {
                                // The body is read once as a string, and only its nested
                                // "response" object is examined.
                                responseObject = new JSONObject(responseBody.string()).getJSONObject("response");
                                if (responseObject.getInt("status") == 1) {
                                    Log.e("response", "NEXT");
                                    Log.e("responseObject", ">>" + responseObject);
                                    // Drop the joined group from both the shown and the full list
                                    Datum joinedGroup = availGroupListTemp.get(position);
                                    // Removal is by object, not by index, because under a filter
                                    // the same Datum sits at a different index in the full list.
                                    // For example, if the shown row 1 is the full list's row 3,
                                    // remove(joinedGroup) still finds it in both lists.
                                    availGroupListTemp.remove(joinedGroup);
                                    availGroupList.remove(joinedGroup);
                                    availableGroupListAdapter.notifyDataSetChanged();
                                } else {
                                    // Same failure handling as the list request: the message goes
                                    // to logoutWhenInvalidAccessToken and is shown as a toast.
                                    GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(responseObject.getString("message"));
                                    Utils.getInstance().showToast(AvailableGroupListActivity.this, responseObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            GoRaidProgressDialog.getProgressDialog(AvailableGroupListActivity.this).dismissDialog1();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects a GoogleApiClient and asks the Settings API whether a high-accuracy request, with a
     * 10 s interval and 5 s fastest interval, can be met with the current settings. The result is
     * handled in the callback below.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Marks location as required, which affects how the resolution dialog is presented.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i("SUCCESS", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i("RESOLUTION_REQUIRED", "Location settings are not satisfied. Show the user " +
                                "a dialog to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(AvailableGroupListActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("SendIntentException", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.i("SETTING_CHANGE_UNAVAIL", "Location settings are inadequate.");
                        break;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code is not checked. Only the first result is read, since a single
        // permission was requested. On denial the progress dialog is dismissed and no list loads.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The provider is checked again after the grant; if it is off, the settings dialog is
            // shown instead of registering.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                try {
                    // requestLocationUpdates may throw SecurityException when permission is
                    // lacking, so the call is wrapped and the failure logged.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener, geocodeThread.getLooper());
                } catch (SecurityException e) {
                    Log.e("SecurityException", ">>" + e.getMessage());
                }
            } else {
                displayLocationSettingsRequest(this);
            }
        } else {
            GoRaidProgressDialog.getProgressDialog(this).dismissDialog1();
        }
    }

    @Override
    protected void onDestroy() {
        // Updates are removed before the thread quits, so no further callbacks are aimed at its
        // Looper. The removal also covers the case where no fix ever arrived.
        locationManager.removeUpdates(mLocationListener);
        geocodeThread.quit();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; checking the provider directly covers both accepting and
        // declining the dialog. Left off, the progress dialog is dismissed and no list loads.
        if (requestCode == 1 && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener, geocodeThread.getLooper());
            } catch (SecurityException e) {
                Log.e("SecurityException", ">>" + e.getMessage());
            }
        } else if (requestCode == 1) {
            GoRaidProgressDialog.getProgressDialog(this).dismissDialog1();
        }
    }

    @Override
    public void onClick(Datum group, int position) {
        callJoinGroupAPi(group.getId(), position);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (!availGroupList.isEmpty()) {
            // Any earlier "no result" toast is cleared before the list is rebuilt, so an old toast
            // does not outlast a new query.
            Utils.getInstance().cancelToast();
            availGroupListTemp.clear();
            if (!editable.toString().trim().isEmpty()) {
                for (Datum groupList : availGroupList) {
                    if (groupList.getTitle().toLowerCase().contains(editable.toString().toLowerCase())) {
                        availGroupListTemp.add(groupList);
                    }
                }
                // The toast appears only when a non-blank query matches nothing.
                if (availGroupListTemp.isEmpty()) {
                    Utils.getInstance().showToast(this, getString(R.string.no_result));
                }
            } else {
                // A blank or all-space query restores every loaded group.
                availGroupListTemp.addAll(availGroupList);
            }
            availableGroupListAdapter.notifyDataSetChanged();
        }
    }
}
