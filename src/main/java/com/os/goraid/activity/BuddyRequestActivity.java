/*
 * Shows the signed-in user's pending buddy requests in a vertical list. onCreate wires the views,
 * reads the stored user id and access token, and starts one request; its RxJava subscriber fills
 * the RecyclerView with a new BuddyRequestAdapter when the response status is 1. Any other status
 * shows the server message as a toast and passes it to the application's logout handler. A
 * progress dialog covers the request and is dismissed on success, on error, or on an exception
 * while building the call.
 */
package com.os.goraid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.os.goraid.R;
import com.os.goraid.adapter.BuddyRequestAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.BuddyRequestListResponse;
import com.os.goraid.utils.Utils;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BuddyRequestActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Rows taken from the response's data list; the adapter holds this same list.
     */
    private List<BuddyRequestListResponse.ResponseBean.DataBean> buddyRequests;
    private BuddyRequestAdapter buddyRequestAdapter;
    public ImageView ivBack;

    PreferenceUserUtil preferenceUserUtil;
    /**
     * Latest response received; it is replaced on each onNext.
     */
    BuddyRequestListResponse buddyRequestListResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy_request);

        ivBack = (ImageView) findViewById(R.id.activity_buddy_request_iv_back);
        recyclerView = (RecyclerView) findViewById(R.id.activity_buddy_request_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Supplies the user id and access token sent with the request.
        preferenceUserUtil = PreferenceUserUtil.getObj(BuddyRequestActivity.this);

        // Drops the friend-request extra if present, so later reads of this intent no longer see
        // it.
        if(getIntent().hasExtra(Constant.FRIEND_REQUEST_SEND)){
            getIntent().removeExtra(Constant.FRIEND_REQUEST_SEND);
        }

        // Called once per onCreate, so the list is fetched again whenever the activity is
        // recreated.
        callBuddyRequestAPi();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuddyRequestActivity.this.onBackPressed();
            }
        });
    }

    void callBuddyRequestAPi(){
        // Shown before the request; each exit path (onError, onNext, catch) dismisses it, while
        // onCompleted does not.
        GoRaidProgressDialog.getProgressDialog(BuddyRequestActivity.this).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));

            // Builds the endpoint client from the application's shared client factory; the JSON
            // body is flattened to a map for the call.
            MyApiEndpointInterface yourApiClient = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<BuddyRequestListResponse> connection = yourApiClient.buddyRequestsList(
                    new ConvertJsonToMap().jsonToMap(jsonObject));

            // The request runs on a new background thread, and results come back on the main
            // thread so the callbacks can touch views.
            connection.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BuddyRequestListResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(BuddyRequestActivity.this).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(BuddyRequestListResponse buddyRequestListResponse) {
                            Log.e("response", "NEXT");
                            GoRaidProgressDialog.getProgressDialog(BuddyRequestActivity.this).dismissDialog1();
                            BuddyRequestActivity.this.buddyRequestListResponse = buddyRequestListResponse;

                            // Status 1 is the only case that fills the list; for example status 0
                            // leaves the current adapter in place and only shows the message.
                            if (BuddyRequestActivity.this.buddyRequestListResponse.getResponse().getStatus() == 1) {
                                buddyRequests = BuddyRequestActivity.this.buddyRequestListResponse.getResponse().getData();
                                // A fresh adapter is set on every successful response rather than
                                // updating the old one.
                                buddyRequestAdapter = new BuddyRequestAdapter(BuddyRequestActivity.this, buddyRequests);
                                recyclerView.setAdapter(buddyRequestAdapter);
                            } else {
                                Utils.getInstance().showToast(BuddyRequestActivity.this, BuddyRequestActivity.this.buddyRequestListResponse.getResponse().getMessage());
                                // The same server message is passed on, so the application can log
                                // out when it reports an invalid access token.
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(BuddyRequestActivity.this.buddyRequestListResponse.getResponse().getMessage());
                            }
                        }
                    });
        }catch (Exception e){
            // Reached if building the JSON or the call throws before subscribing, when no
            // subscriber callback would dismiss the dialog.
            GoRaidProgressDialog.getProgressDialog(BuddyRequestActivity.this).dismissDialog1();
            e.printStackTrace();
        }
    }
}
