/*
 * Shows the squads available to the user, fetched from the server on every onResume and on each
 * pull-to-refresh, with a search box that filters by gym name. squads is the list the adapter
 * shows and squadClone keeps the full copy from the last successful response; the search rebuilds
 * squads from squadClone. Each successful response replaces squads and installs a new adapter.
 * isRefreshing decides whether a load shows the progress dialog, and hideRefreshLayout resets it
 * on every outcome.
 */
package com.os.goraid.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.TextView;

import com.os.goraid.R;
import com.os.goraid.adapter.SquadListAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.SquadListResponse;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for the back arrow and as the swipe-refresh listener.
 */
public class AvailableSquadActivity extends AppCompatActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private Toolbar toolbar;
    Context mContext;
    PreferenceUserUtil preferenceUserUtil;
    private RecyclerView recyclerView;
    private SquadListAdapter squadListAdapter;
    /**
     * Null until the first successful response, then the list the current adapter was built on; it
     * is cleared and refilled in place by the search box.
     */
    private List<SquadListResponse.ResponseBean.DataBean> squads;
    /**
     * The same instance for the activity's life; it is refilled on each success, so filtering
     * squads never loses rows.
     */
    private List<SquadListResponse.ResponseBean.DataBean> squadClone = new ArrayList<>();
    TextView alertTv;
    EditText searchSquadEt;
    ImageView iv_back;
    SwipeRefreshLayout available_squad_swipeRefreshLayout;
    /**
     * True only from a swipe until its response or error, so a swipe-triggered load skips the
     * progress dialog while the swipe spinner is showing.
     */
    boolean isRefreshing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_squad);
        initView();
    }

    private void initView() {
        mContext = this;
        preferenceUserUtil = PreferenceUserUtil.getObj(mContext);
        recyclerView = (RecyclerView) findViewById(R.id.available_squad_recyclerView);
        alertTv = (TextView) findViewById(R.id.alert_tv);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        searchSquadEt = (EditText) findViewById(R.id.search_squad_et);
        available_squad_swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.available_squad_swipeRefreshLayout);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        available_squad_swipeRefreshLayout.setOnRefreshListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        iv_back.setOnClickListener(this);
        searchSquadEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Rebuilds squads in place from squadClone, so the adapter, which holds squads,
                // sees the result. Typing does nothing until a list has loaded.
                if (squads == null) return;
                // Reads from the EditText and normalises the text: "  Iron " becomes "iron", which
                // matches a gym named "Iron Gym".
                String searchText = searchSquadEt.getText().toString().trim().toLowerCase();
                squads.clear();
                if (searchText.length() > 0) {
                    for (int i = 0; i < squadClone.size(); i++) {
                        if (squadClone.get(i).getGym_name().toLowerCase().contains(searchText)) {
                            squads.add(squadClone.get(i));
                        }
                    }
                } else {
                    squads.addAll(squadClone);
                }

                // squadListAdapter is set in the same success branch that sets squads, so it is
                // non-null whenever the null check above passed.
                squadListAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; other views fall through without action.
        switch (v.getId()) {
            case R.id.iv_back:
                // The soft keyboard is hidden before finishing, so it does not linger over the
                // previous screen.
                Utils.getInstance().hideSoftInput(this);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        callGetSquadListAPi();
    }

    void callGetSquadListAPi() {

        // The dialog is skipped during a swipe refresh, since the swipe spinner already shows
        // progress.
        if (!isRefreshing) {
            GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(preferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(preferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface apiService =
                    GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<SquadListResponse> availableSquadListObservable = apiService.availableSquadList(new ConvertJsonToMap().jsonToMap(jsonObject));
            availableSquadListObservable
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<SquadListResponse>() {

                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An error clears both indicators and resets isRefreshing; the list
                            // already shown stays as it was.
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            hideRefreshLayout();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(SquadListResponse squadListResponse) {
                            Log.e("response", "NEXT");
                            // Both indicators are cleared before the status is checked, so every
                            // branch leaves them off.
                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            hideRefreshLayout();

                            if (squadListResponse.getResponse().getStatus() == 1) {
                                // The new list replaces squads, and a fresh adapter shows all of
                                // it; text already in the search box is not reapplied until it
                                // changes.
                                squads = squadListResponse.getResponse().getData();

                                // A copy is kept, not the same reference, because the search
                                // clears squads in place and would otherwise empty the source as
                                // well.
                                squadClone.clear();
                                squadClone.addAll(squads);
                                squadListAdapter = new SquadListAdapter(mContext, squads);
                                recyclerView.setAdapter(squadListAdapter);
                                searchSquadEt.setVisibility(View.VISIBLE);

                                // An empty successful list shows the alert text in place of the
                                // list.
                                if (squads.size() > 0) {
                                    alertTv.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    alertTv.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                // Any status other than 1 hides search, until the next success,
                                // and shows the alert text.
                                // The message is handed to logoutWhenInvalidAccessToken and shown
                                // as a toast.
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(squadListResponse.getResponse().getMessage());
                                alertTv.setVisibility(View.VISIBLE);
                                searchSquadEt.setVisibility(View.GONE);
                                Utils.getInstance().showToast(mContext, squadListResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            // A failure while building the request clears both indicators, just like a failed
            // response.
            e.printStackTrace();
            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
            hideRefreshLayout();
        }
    }

    /**
     * Resets the swipe flag and stops the spinner; the error, success and exception paths all call
     * it.
     */
    private void hideRefreshLayout() {
        isRefreshing = false;
        available_squad_swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        callGetSquadListAPi();
    }
}
