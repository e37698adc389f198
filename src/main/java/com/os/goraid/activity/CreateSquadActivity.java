/*
 * Lets the user pick a nearby gym and a raid start date and time, then sends a create-raid request
 * and opens AddUserSquadActivity with the returned raid id. On creation it wires the click
 * listeners and builds a date picker that starts at today. It then reads the last network
 * location, and that starts a gym-list request whose result fills gymLists for the gym dialog;
 * picking a gym from the dialog sets selectedGymId. Picking a date leads into a time picker, which
 * sets raidDateTime and raidEndDateTime one hour apart. Both network calls run on a new thread and
 * report back on the main thread, where the progress dialog and the refresh state are cleared.
 */
package com.os.goraid.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.os.goraid.R;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.delegate.SelectGymListener;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.dialog.GymDialogFragment;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.CrateRaidResponse;
import com.os.goraid.responsemodel.findgyms.Datum;
import com.os.goraid.responsemodel.findgyms.GetGymListResponse;
import com.os.goraid.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click, swipe-refresh, gym-selection, date and time listener, so every user step
 * comes back to a method of this class.
 */
public class CreateSquadActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SelectGymListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private ImageView activityCreateSquadIvBack;
    private TextView selectGymTv;
    private TextView selectRaidDateTimeTv;
    private AppCompatImageButton inviteBt;
    private ImageView ivBack;
    private Toolbar toolbar;
    Context mContext;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    /**
     * newCalendar is re-read as "now" wherever it is used. newDate holds the picked date, then
     * gets the picked hour and minute.
     */
    Calendar newCalendar, newDate;
    /**
     * hour and min keep the last time that was set; while both are 0, onDateSet builds a new time
     * picker.
     */
    int day, month, year, hour, min;
    /**
     * Both strings use the display pattern "dd/MM/yyyy hh:mm a" and are converted only when the
     * raid is created.
     */
    private String raidDateTime, raidEndDateTime;
    private String selectedGymId;
    List<Datum> gymLists = new ArrayList<>();
    List<Datum> gymListsClone = new ArrayList<>();
    /**
     * Start at 0.0 and change only when a last-known network location is found; onRefresh reuses
     * them.
     */
    Double latitude = 0.0, longitude = 0.0;

    /**
     * Created on the first gym tap and reused after that; later gym responses reach it through
     * setAdapter.
     */
    GymDialogFragment gymDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_squad);
        initView();
    }

    private void initView() {
        mContext = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        activityCreateSquadIvBack = (ImageView) findViewById(R.id.activity_create_squad_iv_back);
        selectGymTv = (TextView) findViewById(R.id.select_gym_tv);
        selectRaidDateTimeTv = (TextView) findViewById(R.id.select_raid_date_time_tv);
        inviteBt = (AppCompatImageButton) findViewById(R.id.invite_bt);
        setOnClickListeners();
        initDatePickerDialog();
        getCurrentLatLang();
    }

    private void initDatePickerDialog() {
        newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, this, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // The minimum is the current instant, so earlier days cannot be picked; earlier times on
        // today are caught in onTimeSet.
        datePickerDialog.getDatePicker().setMinDate(newCalendar.getTimeInMillis());
    }

    private void setOnClickListeners() {
        activityCreateSquadIvBack.setOnClickListener(this);
        selectGymTv.setOnClickListener(this);
        selectRaidDateTimeTv.setOnClickListener(this);
        inviteBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_create_squad_iv_back:
                finish();
                break;
            case R.id.select_gym_tv:
                // The dialog gets gymLists as it is at that moment, which is empty if no gym
                // response has arrived yet; a later successful response fills it through
                // setAdapter.
                if (gymDialogFragment == null) {
                    gymDialogFragment = GymDialogFragment.newInstance(gymLists);
                    gymDialogFragment.setStyle(DialogFragment.STYLE_NORMAL,
                            R.style.CustomDialog);
                }
                gymDialogFragment.show(getSupportFragmentManager(), "GymDialogFragment");
                break;
            case R.id.select_raid_date_time_tv:
                datePickerDialog.show();
                break;
            case R.id.invite_bt:
                createSquad();
                break;
            default:
                break;
        }
    }

    private void createSquad() {
        // This local reads the label, not the field of the same name; the label is set only when
        // onTimeSet accepts a time.
        String raidDateTime = selectRaidDateTimeTv.getText().toString();
        String gymName = selectGymTv.getText().toString();
        // The gym is checked first, so with both fields empty only the gym message is shown.
        if (TextUtils.isEmpty(gymName)) {
            Utils.getInstance().showToast(mContext, getString(R.string.select_gym_validation));
        } else if (TextUtils.isEmpty(raidDateTime)) {
            Utils.getInstance().showToast(mContext, getString(R.string.select_raid_time_validation));
        } else {
            callCreateRaidAPi();
        }
    }

    void getCurrentLatLang() {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Both permissions are asked for only when neither is held; request code 1 is matched in
        // onRequestPermissionsResult.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)&&!hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            // Only the network provider's cached fix is used; if it is null, no gym request is
            // sent and the coordinates stay 0.0.
            Location net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (net_loc != null) {
                latitude = net_loc.getLatitude();
                longitude = net_loc.getLongitude();
                callGetGymListAPi(latitude, longitude);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once granted, the location is read again as on creation. On denial nothing more happens.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCurrentLatLang();
        }
    }

    // API Integration for GET GYMS
    void callGetGymListAPi(Double latitude, Double longitude) {
        // A pull-to-refresh skips the blocking progress dialog; hideDialogRefreshLayout later
        // clears the refresh state.
        if (!isSwipeRefreshed) {
            GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // The user id and access token come from preferences; the JSON object is turned into a
            // map for the endpoint call.
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface myApiEndpointInterface = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<GetGymListResponse> getGymListResponseObservable = myApiEndpointInterface.findGyms(new ConvertJsonToMap().jsonToMap(jsonObject));
            // The request runs on a new thread and the callbacks run on the main thread, so they
            // can update views and dialogs.
            getGymListResponseObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetGymListResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            hideDialogRefreshLayout();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(GetGymListResponse getGymListResponse) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            // Status 1 means success. On success the whole list is replaced and,
                            // if the dialog exists, pushed to it.
                            if (getGymListResponse.getResponse().getStatus() == 1) {
                                gymLists = getGymListResponse.getResponse().getData();
                                hideDialogRefreshLayout();
                                if (gymDialogFragment!=null){
                                    gymDialogFragment.hideRefreshLayout();
                                    gymDialogFragment.setAdapter(gymLists);
                                }

                            } else {
                                // On any other status the server message is passed to
                                // logoutWhenInvalidAccessToken and then shown as a toast.
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(getGymListResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(mContext,getGymListResponse.getResponse().getMessage());
                                hideDialogRefreshLayout();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building the request only reset the refresh state.
            hideDialogRefreshLayout();
        }
    }

    /**
     * Every outcome of both requests calls this, so isSwipeRefreshed goes back to false and the
     * next plain request shows the progress dialog again.
     */
    private void hideDialogRefreshLayout() {
        isSwipeRefreshed = false;
        if (gymDialogFragment!=null){
            gymDialogFragment.hideRefreshLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 here carries a place autocomplete result. Its coordinates fetch gyms but
        // are not stored, so a later refresh uses the saved location again.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, intent);
                LatLng latLng = place.getLatLng();
                callGetGymListAPi(latLng.latitude, latLng.longitude);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, intent);
                Log.i("GoRaid", status.getStatusMessage());

            }
        }
    }


    /**
     * Set only by onRefresh and cleared only in hideDialogRefreshLayout.
     */
    public boolean isSwipeRefreshed;

    @Override
    public void onRefresh() {
        isSwipeRefreshed = true;
        callGetGymListAPi(latitude, longitude);
    }

    @Override
    public void onGymSelectListener(int pos) {
        // pos is looked up in the current gymLists, which is the list last given to the dialog.
        selectedGymId = gymLists.get(pos).getGymId();
        selectGymTv.setText(gymLists.get(pos).getGymName());
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Calendar.getInstance keeps the current time of day, so after the date is set, the
        // seconds and milliseconds stay from this moment.
        newDate = Calendar.getInstance();
        newDate.set(year, monthOfYear, dayOfMonth);
        newCalendar = Calendar.getInstance();
        // The picker opens at the current time in 12-hour mode. Once a nonzero time has been set,
        // the existing dialog is shown again.
        if (hour == 0 && min == 0) {
            timePickerDialog = new TimePickerDialog(this, this, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), false);
        }
        timePickerDialog.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // This is the same pattern that callCreateRaidAPi gives as the input format when it
        // converts the times.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        // These are stored even when the time is rejected below, so the next date pick reuses the
        // existing time picker.
        hour = hourOfDay;
        min = minute;
        newDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        newDate.set(Calendar.MINUTE, minute);
        newCalendar = Calendar.getInstance();
        // Rejects times more than a second in the past. Example: the date is picked at 14:05:10
        // and then 14:00 is chosen, so newDate is 14:00:10; adding one second is still before now,
        // so only the toast appears and nothing is stored.
        if (newCalendar.getTimeInMillis() > newDate.getTimeInMillis() + 1000) {
            Toast.makeText(mContext, getString(R.string.date_validation_for_raid), Toast.LENGTH_SHORT).show();
        } else {
            selectRaidDateTimeTv.setText(dateFormatter.format(newDate.getTime()));
            raidDateTime = dateFormatter.format(newDate.getTime());
            // The end time is the start plus one hour, and Calendar carries the change over.
            // Example: 31/12/2024 11:30 PM gives 01/01/2025 12:30 AM. This changes newDate, but
            // the next date pick rebuilds it.
            newDate.add(Calendar.HOUR, 1);
            raidEndDateTime = dateFormatter.format(newDate.getTime());
        }
    }


    /**
     * This Api is to create a raid
     */
    void callCreateRaidAPi() {
        GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("gym_id", selectedGymId);
            // Both times are converted by Utils.formatDateToOtherTimeZone from the display pattern
            // to "yyyy-MM-dd HH:mm:ss" before they are sent.
            jsonObject.put("raid_datetime", Utils.getInstance().formatDateToOtherTimeZone(raidDateTime,"dd/MM/yyyy hh:mm a", "yyyy-MM-dd HH:mm:ss"));
            jsonObject.put("raid_end_time", Utils.getInstance().formatDateToOtherTimeZone(raidEndDateTime,"dd/MM/yyyy hh:mm a", "yyyy-MM-dd HH:mm:ss"));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface myApiEndpointInterface = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<CrateRaidResponse> createRaidObservable = myApiEndpointInterface.createRaid(new ConvertJsonToMap().jsonToMap(jsonObject));
            createRaidObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<CrateRaidResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            hideDialogRefreshLayout();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(CrateRaidResponse createRaidResponse) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            // On status 1 the first data element is passed as "raidId", and this
                            // screen finishes so Back does not return to the form.
                            if (createRaidResponse.getResponse().getStatus() == 1) {
                                Intent intent = new Intent(mContext, AddUserSquadActivity.class);
                                intent.putExtra("raidId", createRaidResponse.getResponse().getData().get(0));
                                startActivity(intent);
                                finish();
                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(createRaidResponse.getResponse().getMessage());
                                // Any other status shows the server message in a snackbar anchored
                                // to the invite button, after the token-logout check.
                                Utils.getInstance().showSnackBar(inviteBt, createRaidResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            hideDialogRefreshLayout();
        }
    }
}
