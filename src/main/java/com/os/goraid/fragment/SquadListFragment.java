/*
 * Shows the signed-in user's squads in a list inside MainActivity, fetched again from the server
 * each time the fragment resumes. Creating the view binds the widgets and consumes a one-shot flag
 * from the host activity's intent, opening the request screen when a raid request was just sent.
 * On resume it sets up the host's title bar and starts the list request. The answer arrives on the
 * main thread, where it either fills the RecyclerView or shows the empty-state text. The request's
 * Subscription is kept so onDestroy can cancel it, and each button tap opens a separate activity.
 */
package com.os.goraid.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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

import com.os.goraid.R;
import com.os.goraid.activity.AvailableSquadActivity;
import com.os.goraid.activity.CreateSquadActivity;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.activity.SquadRequestActivity;
import com.os.goraid.adapter.SquadListAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.SquadListResponse;
import com.os.goraid.utils.Utils;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SquadListFragment extends Fragment implements View.OnClickListener {
    private FloatingActionButton fabAddSquad;
    private RecyclerView recyclerView;
    private SquadListAdapter squadListAdapter;
    /**
     * Replaced wholesale by each successful response, and the adapter is built over this same
     * list.
     */
    private List<SquadListResponse.ResponseBean.DataBean> squads;
    Context mContext;
    TextView alertTv;
    AppCompatButton joinSquadBt;
    PreferenceUserUtil preferenceUserUtil;
    /**
     * Set in initView and used by onClick and onDestroy; onResume uses its own local cast instead.
     */
    private MainActivity mainActivity;
    /**
     * Holds the latest list request so onDestroy can cancel it; each call to callGetSquadListAPi
     * overwrites it.
     */
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_squad_list, container, false);

        initView(view);

        // Only the first matching extra in this chain is handled per view creation. For example,
        // an intent carrying both RAID_REQUEST_ACCEPTED and RAID_REQUEST_SEND loses only the first
        // now, and opens the request screen on the next onCreateView.
        if (getActivity().getIntent().hasExtra(Constant.RAID_REQUEST_ACCEPTED)) {
            // Removing the extra keeps it from firing again when the view is recreated from the
            // same activity intent.
            getActivity().getIntent().removeExtra(Constant.RAID_REQUEST_ACCEPTED);
        } else if (getActivity().getIntent().hasExtra(Constant.RAID_JOINED)) {
            getActivity().getIntent().removeExtra(Constant.RAID_JOINED);
        } else if (getActivity().getIntent().hasExtra(Constant.RAID_REQUEST_SEND)) {
            getActivity().getIntent().removeExtra(Constant.RAID_REQUEST_SEND);
            Intent intent = new Intent(getActivity(), SquadRequestActivity.class);
            // The flag is forwarded as an extra to the opened screen.
            intent.putExtra(Constant.RAID_REQUEST_SEND, true);
            startActivity(intent);
        }

        return view;
    }

    private void initView(View view) {
        mainActivity = (MainActivity) getActivity();
        mContext = getActivity();
        preferenceUserUtil = PreferenceUserUtil.getObj(mContext);
        recyclerView = view.findViewById(R.id.fragment_squad_list_recyclerview);
        fabAddSquad = view.findViewById(R.id.fragment_squad_list_fab);
        alertTv = view.findViewById(R.id.alert_tv);
        joinSquadBt = view.findViewById(R.id.join_squad_bt);

        // Both listeners route to onClick, which tells the buttons apart by view id.
        fabAddSquad.setOnClickListener(this);
        joinSquadBt.setOnClickListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    @Override
    public void onResume() {
        super.onResume();

        // The host's title-bar widgets are set for this screen on every resume: the title is
        // shown, the search field hidden, and the friend-request button shown and routed to this
        // fragment's onClick.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.title_tv.setVisibility(View.VISIBLE);
        mainActivity.search_location_et.setVisibility(View.GONE);
        mainActivity.friend_request_bt.setVisibility(View.VISIBLE);

        mainActivity.friend_request_bt.setOnClickListener(this);

        mainActivity.title_tv.setText(getString(R.string.squad_list));
        // Runs on every resume, so coming back from the create, join or request screens reloads
        // the list.
        callGetSquadListAPi();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending list answer is dropped, together with the progress dialog it would have closed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
        }

        // Hides the host's friend-request button again, undoing what onResume showed.
        mainActivity.friend_request_bt.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares view ids, so the three buttons need distinct ids.
        if (v.getId() == fabAddSquad.getId()) {
            Intent intent = new Intent(getActivity(), CreateSquadActivity.class);
            startActivity(intent);
        } else if (v.getId() == mainActivity.friend_request_bt.getId()) {
            Intent intent = new Intent(getActivity(), SquadRequestActivity.class);
            startActivity(intent);
        } else if (v.getId() == joinSquadBt.getId()) {
            Intent intent = new Intent(getActivity(), AvailableSquadActivity.class);
            startActivity(intent);
        }
    }

    void callGetSquadListAPi() {
        // The dialog is closed in onNext or onError; onCompleted leaves it alone.
        GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();

        try {
            JSONObject jsonObject = new JSONObject();
            // Both values are read from the stored preferences, and an unset key yields the
            // preference default rather than null.
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));

            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);

            // The JSON body is turned into a map before being passed to the endpoint method.
            Observable<SquadListResponse> squadListObservable = apiService.squadList(new ConvertJsonToMap().jsonToMap(jsonObject));

            // The request runs on a new thread and results are delivered on the main thread, so
            // onNext can touch views directly.
            subscription = squadListObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SquadListResponse>() {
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
                        public void onNext(SquadListResponse squadListResponse) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();

                            // Status 1 marks success. Any other status passes the server message
                            // to the access-token logout check and also shows it as a toast.
                            if (squadListResponse.getResponse().getStatus() == 1) {
                                squads = squadListResponse.getResponse().getData();

                                // With zero squads the RecyclerView is hidden and alertTv shown;
                                // any earlier adapter stays attached but out of sight.
                                if (squads.size() > 0) {
                                    // A new adapter is built for every successful response rather
                                    // than updating the old one.
                                    squadListAdapter = new SquadListAdapter(mContext, squads);
                                    recyclerView.setAdapter(squadListAdapter);

                                    alertTv.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    alertTv.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }

                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(squadListResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(mContext, squadListResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while building the body or the request end here, before any subscriber
            // exists.
            e.printStackTrace();
        }
    }
}
