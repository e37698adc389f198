package com.os.goraid.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.os.goraid.R;
import com.os.goraid.activity.AvailableGroupListActivity;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.adapter.GlobalMessagesAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.grouplist.Datum;
import com.os.goraid.responsemodel.grouplist.GetGroupListResponse;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The groups the user has joined, fetched again on every resume, with unread counts kept current
 * from Firebase last_message/<user id>/Group while the screen is shown.
 */
public class GlobalMessagesFragment extends Fragment implements View.OnClickListener, ValueEventListener {
    private RecyclerView recyclerView;
    private GlobalMessagesAdapter globalMessagesAdapter;
    private ArrayList<Datum> groups;
    private HashMap<String, Object> unreadCounts = new HashMap<>();
    private DatabaseReference databaseReference;
    Context mContext;
    TextView alertTv;
    AppCompatButton joinGroupBt;
    PreferenceUserUtil preferenceUserUtil;

    public GlobalMessagesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_global_messages, container, false);
        mContext = getActivity();
        preferenceUserUtil = PreferenceUserUtil.getObj(mContext);
        databaseReference = GoRaidApplication.getInstance().getFirebaseDatabase().getReference();
        recyclerView = view.findViewById(R.id.fragment_global_messages_recyclerview);
        alertTv = view.findViewById(R.id.alert_tv);
        joinGroupBt = view.findViewById(R.id.join_group_bt);
        joinGroupBt.setOnClickListener(this);

        groups = new ArrayList<>();
        globalMessagesAdapter = new GlobalMessagesAdapter(mContext, groups);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(globalMessagesAdapter);

        // The launch extra only selects this screen; removed so a recreated view does not act on it.
        if (getActivity().getIntent().hasExtra(Constant.GROUP_CHAT)) {
            getActivity().getIntent().removeExtra(Constant.GROUP_CHAT);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.title_tv.setVisibility(View.VISIBLE);
        mainActivity.search_location_et.setVisibility(View.GONE);
        mainActivity.title_tv.setText(getString(R.string.global_messages));
        databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).child("Group").addValueEventListener(this);
        callGetGroupListAPi();
    }

    @Override
    public void onPause() {
        databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).child("Group").removeEventListener(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == joinGroupBt.getId()) {
            startActivity(new Intent(getActivity(), AvailableGroupListActivity.class));
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class)
            unreadCounts = (HashMap<String, Object>) dataSnapshot.getValue();
        else
            unreadCounts = new HashMap<>();
        showUnreadCounts();
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Each row's count is UnreadCount of its group under last_message/<user id>/Group, 0 if absent.
     */
    void showUnreadCounts() {
        for (Datum group : groups) {
            int unreadCount = 0;
            Object lastMessage = unreadCounts.get(group.getId());
            if (lastMessage != null && lastMessage.getClass() == HashMap.class && ((HashMap<String, Object>) lastMessage).get("UnreadCount") != null)
                unreadCount = Integer.parseInt("" + ((HashMap<String, Object>) lastMessage).get("UnreadCount"));
            group.setUnreadCount(unreadCount);
        }
        globalMessagesAdapter.notifyDataSetChanged();
    }

    void callGetGroupListAPi() {
        GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<GetGroupListResponse> getGroupListResponseObservable = apiService.getGroupList(new ConvertJsonToMap().jsonToMap(jsonObject));
            getGroupListResponseObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<GetGroupListResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(GetGroupListResponse responseBody) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            if (responseBody.getResponse().getStatus() == 1) {
                                groups.clear();
                                groups.addAll(responseBody.getResponse().getData());
                                showUnreadCounts();
                                if (groups.size() > 0) {
                                    alertTv.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    alertTv.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(responseBody.getResponse().getMessage());
                                Utils.getInstance().showToast(mContext, responseBody.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
            e.printStackTrace();
        }
    }
}
