/*
 * Lists the squad requests for the signed-in user. On creation it sets up a vertical RecyclerView
 * and requests the list from the raidsRequestList endpoint using the stored user id and access
 * token. The call runs in the background, and the result arrives on the main thread, where a
 * status of 1 fills a SquadRequestAdapter. Any other status passes the server message to the
 * logout check and shows it as a toast.
 */
package com.os.goraid.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.os.goraid.R;
import com.os.goraid.adapter.SquadRequestAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.RaidRequestListResponse;
import com.os.goraid.utils.Utils;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SquadRequestActivity extends AppCompatActivity {

    public ImageView ivBack;
    private RecyclerView recyclerView;
    private SquadRequestAdapter squadRequestAdapter;
    /**
     * Set only by a successful response, so it stays null and the RecyclerView has no adapter
     * until then.
     */
    private List<RaidRequestListResponse.ResponseBean.DataBean> squadRequests;
    Context mContext;
    PreferenceUserUtil preferenceUserUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squad_request);
        initView();
        // Clearing the flag means later hasExtra checks on this same Intent no longer see it.
        if (getIntent().hasExtra(Constant.RAID_REQUEST_SEND)) {
            getIntent().removeExtra(Constant.RAID_REQUEST_SEND);
        }

    }

    /**
     * mContext and preferenceUserUtil must be assigned before callGetRaidRequestAPi, which uses
     * both for the dialog and the request fields.
     */
    private void initView() {
        mContext = SquadRequestActivity.this;
        preferenceUserUtil = PreferenceUserUtil.getObj(mContext);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ivBack = (ImageView) findViewById(R.id.activity_squad_request_iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.activity_squad_request_recyclerview);
        // A LinearLayoutManager lays rows out in one vertical list by default.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        callGetRaidRequestAPi();
    }

    /**
     * Shows the progress dialog, builds the request from the stored user id and access token, and
     * maps it to the endpoint's parameters. The dialog is dismissed in onNext, in onError, or in
     * the catch when building the request throws.
     */
    void callGetRaidRequestAPi() {
        GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue()
                    .create(MyApiEndpointInterface.class);
            Observable<RaidRequestListResponse> raidsRequestListObservable = apiService.raidsRequestList(new ConvertJsonToMap().jsonToMap(jsonObject));
            // The network call runs on a new thread, and the results are observed on the main
            // thread so setAdapter and the toast run on the UI thread.
            raidsRequestListObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RaidRequestListResponse>() {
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
                public void onNext(RaidRequestListResponse raidRequestListResponse) {
                    Log.e("response", "NEXT");
                    GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                    // Only status 1 installs a new adapter over the returned data, and each
                    // successful call replaces the previous adapter.
                    if (raidRequestListResponse.getResponse().getStatus() == 1) {
                        squadRequests = raidRequestListResponse.getResponse().getData();
                        squadRequestAdapter = new SquadRequestAdapter(mContext, squadRequests);
                        recyclerView.setAdapter(squadRequestAdapter);
                    } else {
                        // The message is passed to the invalid-token logout check first and then
                        // shown to the user as a toast.
                        GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(raidRequestListResponse.getResponse().getMessage());
                        Utils.getInstance().showToast(SquadRequestActivity.this.mContext, raidRequestListResponse.getResponse().getMessage());

                    }
                }
            });

        } catch (Exception e) {
            // Dismisses the dialog here because no subscriber callback will run when setup fails.
            e.printStackTrace();
            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
        }
    }
}
