/*
 * Shows one raid squad passed in through the launching Intent and lets the user either invite
 * others, if they own it, or join it. onCreate binds the views, fills the labels from the squad
 * and chooses which action icon to show by comparing the squad owner with the stored user id.
 * onClick sends the invite icon to AddUserSquadActivity and the join icon to callJoinRaidAPi. That
 * method posts a join request in the background and, on success, updates the joined count and
 * hides the join icon on the main thread.
 */
package com.os.goraid.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.os.goraid.R;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.SquadListResponse;
import com.os.goraid.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SquadDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivInviteUser, joinSquad;
    private TextView tvSquadId, tvGymName, tvJoinedUser, tvRaidDateTime;
    Context context;
    PreferenceUserUtil preferenceUserUtil;
    /**
     * Read from the SQUAD Parcelable extra in onCreate and used afterwards by onClick and by the
     * join response handler.
     */
    private SquadListResponse.ResponseBean.DataBean squad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_squad_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ivBack = (ImageView) findViewById(R.id.activity_squad_iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvSquadId = (TextView) findViewById(R.id.content_squad_detail_tv_squad_id);
        tvGymName = (TextView) findViewById(R.id.content_squad_detail_tv_gym_name);
        tvJoinedUser = (TextView) findViewById(R.id.content_squad_detail_tv_joined_users);
        tvRaidDateTime = (TextView) findViewById(R.id.content_squad_detail_tv_raid_date_time);
        ivInviteUser = (ImageView) findViewById(R.id.content_squad_detail_iv_invite_user);
        joinSquad = (ImageView) findViewById(R.id.content_squad_detail_iv_join_squad);

        ivInviteUser.setOnClickListener(this);
        joinSquad.setOnClickListener(this);

        context = SquadDetailActivity.this;
        preferenceUserUtil = PreferenceUserUtil.getObj(context);
        // The labels are only filled when the launching Intent carries the SQUAD extra.
        if (getIntent().hasExtra(Constant.SQUAD)) {
            squad = getIntent().getParcelableExtra(Constant.SQUAD);

            tvSquadId.setText(squad.getRaid_id());
            tvGymName.setText(squad.getGym_name());
            tvJoinedUser.setText(squad.getTotal_goings() + " " + getString(R.string.joined_user));
            // Turns raid_on from the "yyyy-MM-dd HH:mm:ss" layout into a day-first layout with a
            // 12-hour clock and an AM/PM marker.
            tvRaidDateTime.setText(Utils.getInstance().convertTimeZones(squad.getRaid_on(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy hh:mm a"));
        }

        // This reads squad outside the extra check above, so it relies on the SQUAD extra being
        // present. The owner gets only the invite icon; any other user loses the invite icon and
        // sees the join icon only when is_going is not 1.
        if (squad.getOwner_id().equals(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID))) {
            joinSquad.setVisibility(View.GONE);
            ivInviteUser.setVisibility(View.VISIBLE);
        } else {
            ivInviteUser.setVisibility(View.GONE);

            if (squad.getIs_going() == 1) {
                joinSquad.setVisibility(View.GONE);
            } else {
                joinSquad.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both icons share this listener, so the click is routed by comparing view ids.
        if (v.getId() == ivInviteUser.getId()) {
            Intent intent = new Intent(SquadDetailActivity.this, AddUserSquadActivity.class);
            // The raid id is passed under the literal key "raidId", which the invite screen must
            // read with that same key.
            intent.putExtra("raidId", squad.getRaid_id());
            startActivity(intent);
        } else if (v.getId() == joinSquad.getId()) {
            callJoinRaidAPi(squad.getRaid_id());
        }
    }

    /**
     * Builds a request from the stored user id and access token plus the given raid id. The
     * request is turned into a map for the joinRaid endpoint. The progress dialog shown first is
     * dismissed in onNext, in onError, or in the catch if building the request throws.
     */
    void callJoinRaidAPi(String raidId) {
        GoRaidProgressDialog.getProgressDialog(context).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("raid_id", raidId);
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue()
                    .create(MyApiEndpointInterface.class);
            Observable<ResponseBody> joinRaidObservable = apiService.joinRaid(new ConvertJsonToMap().jsonToMap(jsonObject));
            // The network call runs on a new thread, and the results are delivered on the main
            // thread so that the callbacks can touch views.
            joinRaidObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onCompleted() {
                    // Only logs; the dialog has already been dismissed in onNext or onError.
                    Log.e("response", "COMPLETE");
                }

                @Override
                public void onError(Throwable e) {
                    GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();
                    Log.e("response", "ERROR");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();
                    Log.e("response", "NEXT");
                    try {

                        // The raw body is read as text and its nested "response" object holds the
                        // status and the message.
                        JSONObject jsonObject1 = new JSONObject(responseBody.string()).getJSONObject("response");
                        if (jsonObject1.getInt("status") == 1) {
                            // This adds one to the count the screen opened with, and squad itself
                            // is not changed. For example, total_goings 4 displays "5" followed by
                            // the joined_user text.
                            int users = squad.getTotal_goings() + 1;
                            tvJoinedUser.setText(users + " " + getString(R.string.joined_user));
                            joinSquad.setVisibility(View.GONE);
                        } else {
                            // On any non-1 status, the server message goes to the application's
                            // invalid-token logout check and is also shown as a toast.
                            GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(jsonObject1.getString("message"));
                            Utils.getInstance().showToast(SquadDetailActivity.this.context, jsonObject1.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            GoRaidProgressDialog.getProgressDialog(context).dismissDialog1();
            e.printStackTrace();
        }
    }
}
