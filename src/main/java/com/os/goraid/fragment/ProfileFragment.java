/*
 * Shows the signed-in user's profile after finding the device's location. Each resume asks the
 * network location provider for a position, using the last known fix when there is one or else a
 * one-shot listener, and sends it with the stored user id and access token to the profile
 * endpoint. The answer fills the name, user counts, photo and a grid of buddies, and wires the
 * host activity's edit button to open the editor with the current name and image. When the
 * provider is off or permission is missing, the fragment asks for location settings or permission
 * and carries on from onActivityResult or onRequestPermissionsResult.
 */
package com.os.goraid.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.activity.AddUsersActivity;
import com.os.goraid.activity.BuddyRequestActivity;
import com.os.goraid.activity.EditProfileActivity;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.adapter.MyBuddyListAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.ProfileResponse;
import com.os.goraid.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileFragment extends BaseFragment {
    private CircleImageView userImageIv;
    private TextView userIregisterCountTv, userInameTv;
    private LinearLayout nearByUserLl,activeUserLl,onlineUserLl;
    private TextView nearByUserTv,activeUserTv,onlineUserTv;
    private TextView fragmentProfileTvInvite;
    private GridView fragmentProfileGridview;
    /**
     * Buddies from the latest profile answer; the list and its adapter are replaced on each
     * successful answer.
     */
    private List<ProfileResponse.ResponseBean.DataBean.FriendBean> myBuddies;
    private MyBuddyListAdapter myBuddyListAdapter;
    PreferenceUserUtil preferenceUserUtil;
    ProfileResponse profileResponse;
    TextView alertTv;
    MainActivity mainActivity;
    Context context;

    private LocationManager locationManager;
    Double latitude = 0.0,longitude = 0.0;
    /**
     * Handle to the running profile request, replaced on each call of callGetProfileAPi and kept
     * so onDestroy can cancel it.
     */
    Subscription subscription;

    /**
     * One-shot listener: the first fix it receives sends the profile request and then unregisters
     * itself, so a registration made with zero time and distance limits yields one request rather
     * than a stream. The other callbacks only log.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Log.i("onLocationChanged",">>"+location.toString());
            callGetProfileAPi(location.getLatitude(),location.getLongitude());
            locationManager.removeUpdates(mLocationListener);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i("onStatusChanged",">>"+provider.toString());
        }
        @Override
        public void onProviderEnabled(String provider) {
            Log.i("onProviderEnabled",">>"+provider.toString());
        }
        @Override
        public void onProviderDisabled(String provider) {
            Log.i("onProviderDisabled",">>"+provider.toString());
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // The fragment drives this activity's title, search field, and edit and friend-request
        // buttons, so under any other host this cast throws.
        mainActivity = ((MainActivity) getActivity());
        // initView also sets context, which the friend-request branch below uses, so it has to run
        // first.
        initView(view);
        preferenceUserUtil = PreferenceUserUtil.getObj(getActivity());
        fragmentProfileTvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddUsersActivity.class));
            }
        });
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The activity's intent outlives this view, so each flag is removed once handled;
        // otherwise every later onCreateView would act on it again. An accepted-request flag is
        // just cleared, while a sent-request flag opens the buddy request screen with the same
        // flag set.
        if(getActivity().getIntent().hasExtra(Constant.FRIEND_REQUEST_ACCEPTED)){
            getActivity().getIntent().removeExtra(Constant.FRIEND_REQUEST_ACCEPTED);
        }
        else if(getActivity().getIntent().hasExtra(Constant.FRIEND_REQUEST_SEND)){
            getActivity().getIntent().removeExtra(Constant.FRIEND_REQUEST_SEND);
            Intent intent= new Intent(context,BuddyRequestActivity.class);
            intent.putExtra(Constant.FRIEND_REQUEST_SEND,true);
            context.startActivity(intent);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the title and the edit and friend-request buttons and hides the search
        // field. It then starts a fresh location lookup, so the profile is reloaded every time the
        // fragment returns to the front.
        mainActivity.title_tv.setVisibility(View.VISIBLE);
        mainActivity.search_location_et.setVisibility(View.GONE);
        mainActivity.edit_profile_bt.setVisibility(View.VISIBLE);
        mainActivity.friend_request_bt.setVisibility(View.VISIBLE);
        mainActivity.title_tv.setText(getString(R.string.profile));
        getLocation();
    }

    @Override
    public void onDestroy() {
        // A pending update request would otherwise keep delivering to this listener after the
        // fragment is gone. A pending profile answer is dropped for the same reason, together with
        // the progress dialog it would have closed.
        locationManager.removeUpdates(mLocationListener);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
        }
        super.onDestroy();
        // Hides the two buttons shown in onResume so the activity's other screens don't show them.
        mainActivity.edit_profile_bt.setVisibility(View.GONE);
        mainActivity.friend_request_bt.setVisibility(View.GONE);
    }

    /**
     * Sends the profile request for the given coordinates. The JSON body is converted to a map for
     * the endpoint. The call runs on a new thread and answers on the main thread, where onNext or
     * onError dismisses the dialog shown first. A status of 1 fills the view; any other answer's
     * message goes to logoutWhenInvalidAccessToken and is shown as a toast.
     */
    void callGetProfileAPi(double latitude,double longitude) {
        try {
            GoRaidProgressDialog.getProgressDialog(getActivity()).showDialog1();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<ProfileResponse> profileViewObservable = apiService.profileView(new ConvertJsonToMap().jsonToMap(jsonObject));
            // Stored so onDestroy can unsubscribe and drop an answer that arrives after the
            // fragment is gone.
            subscription = profileViewObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ProfileResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }
                        @Override
                        public void onError(Throwable e) {
                            // A failed request only closes the dialog and logs; the view keeps
                            // whatever it showed before.
                            GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                            Log.e("response", "ERROR");
                        }
                        @Override
                        public void onNext(ProfileResponse profileResponse) {
                            Log.e("response", "NEXT");
                            // Kept in the field because setProfileData reads the answer from there
                            // rather than taking it as a parameter.
                            ProfileFragment.this.profileResponse = profileResponse;
                            GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                            if (ProfileFragment.this.profileResponse.getResponse().isStatus() == 1) {
                                setProfileData();
                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(ProfileFragment.this.profileResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(getActivity(), ProfileFragment.this.profileResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Play services whether the device's location settings meet a high-accuracy request. The
     * intervals only describe that request, since no updates are requested through this client. If
     * the settings can be changed, Play services shows a dialog started with request code 1, the
     * code onActivityResult looks for.
     */
    private void displayLocationSettingsRequest(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client is needed only for this check.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("SUCCESS", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("RESOLUTION_REQUIRED", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(getActivity(), 1);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("SendIntentException", "PendingIntent unable to execute request.");
                        }
                        break;
                    // The settings can't be fixed from a dialog here, so the lookup stops with a
                    // log line until the next onResume tries again.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("SETTING_CHANGE_UNAVAIL", "Location settings are inadequate.");
                        break;
                }
            }
        });
    }

    /**
     * Handles the answer to the permission asked for in getLocation, reading only the first grant
     * result. On a grant, updates go to the one-shot listener rather than a last known fix is
     * read. If the provider was turned off meanwhile, the settings check runs instead. A denial
     * does nothing here, so the next onResume calls requestPermissions again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                } catch (SecurityException e) {
                    Log.e("SecurityException", ">>" + e.getMessage());
                }
            } else {
                displayLocationSettingsRequest(getActivity());
            }
        }
    }

    /**
     * Resumes the lookup after the settings dialog started with request code 1. The result code is
     * not checked; the provider's current state decides, so if the network provider is still off,
     * nothing happens until the next onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
                } catch (SecurityException e) {
                    Log.e("SecurityException", ">>" + e.getMessage());
                }
            }
        }
    }

    /**
     * Binds the layout's views and sets context. It also hooks the host activity's friend-request
     * button so that tapping it opens the buddy request screen.
     */
    private void initView(View view) {
        context = getActivity();
        userImageIv = (CircleImageView) view.findViewById(R.id.user_image_iv);
        userInameTv = (TextView) view.findViewById(R.id.user_iname_tv);
        userIregisterCountTv = (TextView) view.findViewById(R.id.user_iregister_count_tv);
        nearByUserLl = (LinearLayout)view.findViewById(R.id.near_by_user_ll);
        nearByUserTv = (TextView)view.findViewById(R.id.near_by_user_tv);
        activeUserLl = (LinearLayout)view.findViewById(R.id.active_user_ll);
        activeUserTv = (TextView)view.findViewById(R.id.active_user_tv);
        onlineUserLl = (LinearLayout)view.findViewById(R.id.online_user_ll);
        onlineUserTv = (TextView)view.findViewById(R.id.online_user_tv);
        fragmentProfileTvInvite = (TextView) view.findViewById(R.id.fragment_profile_tv_invite);
        fragmentProfileGridview = (GridView) view.findViewById(R.id.fragment_profile_gridview);
        alertTv = (TextView) view.findViewById(R.id.alert_tv);

        mainActivity.friend_request_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BuddyRequestActivity.class));
            }
        });
    }

    /**
     * Fills the view from the first entry of the answer's data list, so that list must hold at
     * least one entry.
     */
    private void setProfileData() {
        final ProfileResponse.ResponseBean.DataBean dataBean = profileResponse.getResponse().getData().get(0);
        // The listener captures this entry, so the editor opens with the name and image of the
        // most recent answer.
        mainActivity.edit_profile_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                intent.putExtra(Constant.PROFILE_IMAGE,dataBean.getImage());
                intent.putExtra(Constant.FIRST_NAME,dataBean.getFirst_name());
                intent.putExtra(Constant.LAST_NAME,dataBean.getLast_name());
                startActivity(intent);
            }
        });
        userInameTv.setText(dataBean.getFirst_name() + " " + dataBean.getLast_name());
        // For example, a total of 120 reads as 120, a space, then the registered-users string.
        userIregisterCountTv.setText(dataBean.getTotal_user()+" "+ getString(R.string.registered_users));
        // The empty-string prefix turns the count into text, so setText shows the number rather
        // than treating a numeric argument as a string resource id.
        nearByUserTv.setText(""+dataBean.getNear_user());
        activeUserTv.setText(""+dataBean.getActive_user());
        ImageLoader.getInstance().displayImage(dataBean.getImage(), userImageIv, GoRaidApplication.getInstance().options);
        myBuddies = dataBean.getFriend();
        myBuddyListAdapter = new MyBuddyListAdapter(getActivity(), myBuddies);
        fragmentProfileGridview.setAdapter(this.myBuddyListAdapter);

        // With no buddies the grid is hidden and the alert text is shown in its place. Otherwise
        // the reverse applies, so a later answer with buddies brings the grid back.
        if(myBuddies.size()==0){
            fragmentProfileGridview.setVisibility(View.GONE);
            alertTv.setVisibility(View.VISIBLE);
        }
        else {
            fragmentProfileGridview.setVisibility(View.VISIBLE);
            alertTv.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the location lookup. With the network provider on and permission held, a cached fix
     * sends the request at once. With no cached fix, updates are requested with zero time and
     * distance limits so the listener gets the first fix as soon as possible. On Android 6.0 and
     * above without fine-location permission, the permission dialog (request code 10) is shown
     * instead. With the provider off, the settings check runs.
     */
    public void getLocation() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
            } else {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location == null) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            0, 0, mLocationListener);
                } else {
                    callGetProfileAPi(location.getLatitude(),location.getLongitude());
                    // Cancels a listener registration left from an earlier resume whose fix never
                    // arrived, so it won't send a second request.
                    locationManager.removeUpdates(mLocationListener);
                }
            }
        } else {
            displayLocationSettingsRequest(getActivity());

        }
    }
}
