/*
 * Shows the notification setting as a switch and keeps it in step with the server. The stored
 * preference value "1" means on, and the switch starts from it. Any change away from the stored
 * value, whether from the user or from a tap on the row, sends a toggle request asking for the
 * opposite of that value. The server's reported status becomes the new stored value and switch
 * position, while errors and refusals put the switch back to the stored value.
 */
package com.os.goraid.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.os.goraid.R;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.inapppurchaseutil.util.IabBroadcastReceiver;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.notification.onoff.NotificationOnOffResponse;
import com.os.goraid.utils.Utils;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout llNotification;
    private Switch switchNotification;
    LinearLayout fragment_inner_purchase;
    IabBroadcastReceiver mBroadcastReceiver;
    String TAG = "GoRaid";
    PreferenceUserUtil preferenceUserUtil;

    /**
     * Instance method, so it must be called on an existing fragment; it returns a separate new
     * fragment with an empty argument bundle.
     */
    public SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container,
                false);
        switchNotification = (Switch) view.findViewById(R.id.fragment_settings_switch_notification);
        llNotification = (LinearLayout) view.findViewById(R.id.fragment_settings_ll_notification);
        fragment_inner_purchase = (LinearLayout) view.findViewById(R.id.fragment_inner_purchase);
        preferenceUserUtil = PreferenceUserUtil.getObj(getActivity());
        // Any stored value other than "1", ignoring case, shows the switch as off.
        if (PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION).equalsIgnoreCase("1")) {
            switchNotification.setChecked(true);
        } else {
            switchNotification.setChecked(false);
        }
        llNotification.setOnClickListener(this);
        fragment_inner_purchase.setOnClickListener(this);
        // The listener is attached only after the switch is set from the stored value, so that
        // first setChecked sends no request.
        switchNotification.setOnCheckedChangeListener(this);
        return view;
    }


    /**
     * Each resume sets the host activity's title and hides its search field; under any host other
     * than MainActivity the cast throws.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.title_tv.setVisibility(View.VISIBLE);
        mainActivity.search_location_et.setVisibility(View.GONE);
        mainActivity.title_tv.setText(getString(R.string.action_settings));
    }


    /**
     * Sends the toggle request. The status sent comes from the stored value, not the switch: a
     * stored "1" sends off and anything else sends on. The call runs on a new thread and answers
     * on the main thread, where the dialog shown first is dismissed.
     */
    void callNotificationOnOff() {
        GoRaidProgressDialog.getProgressDialog(getActivity()).showDialog1();
        try {
            JSONObject jsonobRequest = new JSONObject();
            jsonobRequest.put("user_id", PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonobRequest.put("access_token", PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            if (PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION).equalsIgnoreCase("1")) {
                jsonobRequest.put("status", "off");
            } else {
                jsonobRequest.put("status", "on");
            }
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<NotificationOnOffResponse> notificationOnOffObservable = apiService.notificationOnOff(new ConvertJsonToMap().jsonToMap(jsonobRequest));
            notificationOnOffObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<NotificationOnOffResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                            Log.e("response", "ERROR");
                            // Nothing changed, so the switch goes back to the stored value.
                            switchNotification.setChecked(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION).equalsIgnoreCase("1"));
                        }

                        @Override
                        public void onNext(NotificationOnOffResponse notificationOnOffResponse) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();

                            // The server's reported status decides both the stored preference and
                            // the switch. Any other answer leaves the stored value, and the switch
                            // goes back to it. setChecked then shows the stored value, so
                            // onCheckedChanged sends no further request.
                            if (notificationOnOffResponse.getResponse().getStatus() == 1) {
                                if (notificationOnOffResponse.getResponse().getData().getStatus().equalsIgnoreCase("on")) {
                                    PreferenceUserUtil.getObj(getActivity()).setPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION, "1");
                                    switchNotification.setChecked(true);
                                } else {
                                    PreferenceUserUtil.getObj(getActivity()).setPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION, "0");
                                    switchNotification.setChecked(false);
                                }

                            } else {
                                // A refusal's message is passed to logoutWhenInvalidAccessToken
                                // and also shown as a toast.
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(notificationOnOffResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(getActivity(), notificationOnOffResponse.getResponse().getMessage());
                                switchNotification.setChecked(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION).equalsIgnoreCase("1"));
                            }
                        }
                    });
        } catch (Exception e) {
            // The subscriber never ran, so the dialog shown above must be dismissed here, and the
            // switch goes back to the stored value.
            GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
            switchNotification.setChecked(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION).equalsIgnoreCase("1"));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the row flips the switch, which reaches onCheckedChanged just as a direct flip
        // does.
        if (llNotification.getId() == v.getId()) {
            switchNotification.setChecked(!switchNotification.isChecked());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A change away from the stored value, whether from the user or from a row tap, sends a
        // toggle request. A change to the stored value (the server's answer, or a switch put back)
        // sends none.
        if (isChecked != preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION).equalsIgnoreCase("1")) {
            // For example, with "0" stored, the user turns the switch on. True differs from false,
            // so a request asking for on goes out. When the server answers on, "1" is stored
            // first, so setChecked(true) matches it and sends nothing.
            callNotificationOnOff();
        }
    }
}
