/*
 * Fetches the signed-in user's notification list from the app's API and shows it in a
 * pull-to-refresh list. The first load, started from onCreateView, shows a blocking progress
 * dialog, and a swipe reloads with the refresh spinner instead. The same flag tells each outcome
 * which of the two to close. A successful answer replaces the whole list and clears the stored
 * badge value, and onDestroyView cancels a request still in flight.
 */
package com.os.goraid.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.os.goraid.R;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.adapter.NotificationAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.notification.list.Datum;
import com.os.goraid.responsemodel.notification.list.GetNotificationListResponse;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Bound to the adapter at creation, so it is refilled in place rather than reassigned.
     */
    private ArrayList<Datum> notifications;
    private NotificationAdapter notificationAdapter;
    private Subscription subscription;

    public NotificationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_notification_srl);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_notification_recyclerview);
        notifications = new ArrayList<>();
        notificationAdapter = new NotificationAdapter(getContext(), notifications);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(notificationAdapter);
        getNotificationList(false);
        swipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Claims MainActivity's shared title bar for this screen, as the messages screen does for
        // its own.
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.title_tv.setVisibility(View.VISIBLE);
        mainActivity.search_location_et.setVisibility(View.GONE);
        mainActivity.title_tv.setText(getString(R.string.notification));
    }

    /**
     * A pending answer would otherwise reach this fragment after its views are gone. It is dropped
     * together with the progress dialog it would have closed.
     */
    @Override
    public void onDestroyView() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        getNotificationList(true);
    }

    /**
     * Sends user_id and access_token, read from preferences and turned into a map, and keeps the
     * Subscription so onDestroyView can cancel it. isSwipeLayout picks the indicator: true sets
     * the refresh spinner and false opens the dialog. onError, onNext and the outer catch each
     * close only that one.
     */
    void getNotificationList(final boolean isSwipeLayout) {
        if (isSwipeLayout) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            GoRaidProgressDialog.getProgressDialog(getActivity()).showDialog1();
        }
        try {
            JSONObject inputObject = new JSONObject();
            inputObject.put("user_id", PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            inputObject.put("access_token", PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<GetNotificationListResponse> getNotificationListResponseObservable = apiService.getNotificationList(new ConvertJsonToMap().jsonToMap(inputObject));
            subscription = getNotificationListResponseObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GetNotificationListResponse>() {
                @Override
                public void onCompleted() {
                    // Completion only logs. The indicator is closed in onNext or onError.
                    Log.e("response", "COMPLETE");
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request leaves the current list as it was and shows the user no
                    // message.
                    if (isSwipeLayout) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                    }
                    Log.e("response", "ERROR");
                }

                @Override
                public void onNext(GetNotificationListResponse getNotificationListResponse) {
                    if (isSwipeLayout) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
                    }
                    Log.e("response", "NEXT");
                    try {
                        // Status 1 means success: the list is replaced in full, not merged, and
                        // the stored badge value becomes an empty string. Any other status passes
                        // the server message to logoutWhenInvalidAccessToken and shows it as a
                        // toast, leaving the list unchanged.
                        if (getNotificationListResponse.getResponse().getStatus().intValue() == 1) {
                            notifications.clear();
                            notifications.addAll(getNotificationListResponse.getResponse().getData());
                            notificationAdapter.notifyDataSetChanged();
                            PreferenceUserUtil.getObj(getActivity()).setPreferenceStringData(PreferenceUserUtil.KEY_BADGE, "");
                        } else {
                            GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(getNotificationListResponse.getResponse().getMessage());
                            Utils.getInstance().showToast(getActivity(), getNotificationListResponse.getResponse().getMessage());
                        }
                    } catch (Exception e) {
                        // An exception while reading the response is only printed. The indicator
                        // was already closed above.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Building the request or subscribing can throw before any callback runs, so the
            // indicator opened above is closed here too.
            if (isSwipeLayout) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                GoRaidProgressDialog.getProgressDialog(getActivity()).dismissDialog1();
            }
            e.printStackTrace();
        }
    }
}
