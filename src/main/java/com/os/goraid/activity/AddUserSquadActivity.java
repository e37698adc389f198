/*
 * Shows the users that can be added to one raid's squad and lets the list be narrowed by name.
 * initView takes the raid id from the launching intent, sets up the toolbar and a vertical
 * RecyclerView, then starts callGetUserAPi. The server reply arrives on the main thread and fills
 * two lists with the same users: userListClone keeps the full result, while userList is the one
 * handed to the adapter. Each edit of the search box rebuilds userList from userListClone and
 * tells the adapter to redraw.
 */
package com.os.goraid.activity;

import android.content.Context;
import android.os.Bundle;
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

import com.os.goraid.R;
import com.os.goraid.adapter.AddUserSquadAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.AddUsersResponse;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddUserSquadActivity extends AppCompatActivity implements TextWatcher {

    private RecyclerView recyclerView;
    public ImageView ivBack;
    Context mContext;
    /**
     * Taken from the "raidId" intent extra; stays null when the intent carries no extras.
     */
    String raidId;
    EditText add_user_list_et_search;
    private PreferenceUserUtil preferenceUserUtil;
    private AddUserSquadAdapter addUserSquadAdapter;
    /**
     * Users currently shown; handed to the adapter and rewritten in place by the search filter.
     */
    private List<AddUsersResponse.Datum> userList = new ArrayList<>();
    /**
     * Full server result that each search starts from; filtering never changes it.
     */
    private List<AddUsersResponse.Datum> userListClone = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_squad);
        initView();
    }

    private void initView() {
        // Set first because callGetUserAPi and its callbacks use it for the progress dialog and
        // toasts.
        mContext = this;

        Bundle extras = this.getIntent().getExtras();

        if(extras != null) {
            raidId = extras.getString("raidId");
        }

        // Read before callGetUserAPi, which takes the user id and access token from these
        // preferences.
        preferenceUserUtil = PreferenceUserUtil.getObj(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ivBack = (ImageView) findViewById(R.id.activity_add_user_squad_iv_back);
        add_user_list_et_search = (EditText) findViewById(R.id.add_user_list_et_search);
        add_user_list_et_search.addTextChangedListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.activity_add_user_squad_recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The request is asynchronous, so the list stays empty until onNext sets an adapter.
        callGetUserAPi();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.getInstance().hideSoftInput(AddUserSquadActivity.this);
                onBackPressed();
            }
        });
    }

    /**
     * Shows a progress dialog, posts user_id, raid_id and access_token as a map to userListRaid,
     * and handles the reply on the main thread. Only onNext and onError dismiss the dialog;
     * onCompleted just logs.
     */
    void callGetUserAPi() {
        GoRaidProgressDialog.getProgressDialog(mContext).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("raid_id", raidId);
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            MyApiEndpointInterface myApiEndpointInterface = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<AddUsersResponse> userListRaidObservable = myApiEndpointInterface.userListRaid(new ConvertJsonToMap().jsonToMap(jsonObject));
            // The network call runs on a new thread, while observeOn moves every callback to the
            // main thread so it may touch views and dialogs.
            userListRaidObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AddUsersResponse>() {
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
                        public void onNext(AddUsersResponse addUsersResponse) {
                            Log.e("response", "NEXT");

                            GoRaidProgressDialog.getProgressDialog(mContext).dismissDialog1();
                            // Status 1 means success; any other status sends the server message to
                            // logoutWhenInvalidAccessToken and shows it as a toast, leaving the
                            // lists as they were.
                            if (addUsersResponse.getResponse().getStatus() == 1) {
                                // Both lists are cleared before refilling so a repeated call does
                                // not duplicate users.
                                userList.clear();
                                userListClone.clear();
                                userList.addAll(addUsersResponse.getResponse().getData());
                                userListClone.addAll(addUsersResponse.getResponse().getData());
                                // A new adapter is made on each successful reply, bound to
                                // userList and the raid id.
                                addUserSquadAdapter = new AddUserSquadAdapter(mContext, userList,raidId);
                                recyclerView.setAdapter(addUserSquadAdapter);
                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(addUsersResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(mContext, addUsersResponse.getResponse().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {


        // Skipped until users have loaded; this also ensures addUserSquadAdapter exists, since
        // userListClone is filled only just before the adapter is created.
        if (!userListClone.isEmpty()) {
            Utils.getInstance().cancelToast();
            userList.clear();
            // Blank or whitespace-only text restores the full list; anything else keeps only
            // matching users.
            if (!editable.toString().trim().isEmpty()) {
                for (AddUsersResponse.Datum addUsers : userListClone) {
                    // Case-insensitive substring match on first or last name using the untrimmed
                    // text, so "jo" keeps John Smith and Ann Jones, while "jo " needs the trailing
                    // space too.
                    if (addUsers.getFirstName().toLowerCase().contains(editable.toString().toLowerCase()) ||
                            addUsers.getLastName().toLowerCase().contains(editable.toString().toLowerCase())) {
                        userList.add(addUsers);
                    }
                }
            } else {
                userList.addAll(userListClone);
            }
            // Called even when the filter leaves no users, so the list then shows empty.
            addUserSquadAdapter.notifyDataSetChanged();
        }

    }
}
