/*
 * Lists all users fetched from the server and filters them by name as the user types. onCreate
 * wires the views and binds an AddUsersAdapter to addUsersClone before any request is made, then
 * calls callGetUsersAPi. A successful reply is stored in addUsersResponse and copied by
 * setAddUsers into both lists, addUsers as the full set and addUsersClone as the shown one. Each
 * search edit rebuilds addUsersClone from addUsers and notifies the adapter.
 */
package com.os.goraid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.os.goraid.R;
import com.os.goraid.adapter.AddUsersAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.AddUsersResponse;
import com.os.goraid.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddUsersActivity extends AppCompatActivity implements TextWatcher {

    private RecyclerView recyclerView;
    public ImageView ivBack;
    EditText add_user_list_et_search;
    private PreferenceUserUtil preferenceUserUtil;
    /**
     * Latest server reply; setAddUsers reads its data, so it must be assigned before that call.
     */
    private AddUsersResponse addUsersResponse;
    private AddUsersAdapter addUsersAdapter;
    /**
     * Rows shown by the adapter; emptied and refilled by setAddUsers and by the search filter.
     */
    private ArrayList<AddUsersResponse.Datum> addUsersClone;
    /**
     * Full unfiltered user set that each search copies from.
     */
    private ArrayList<AddUsersResponse.Datum> addUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_users);
        ivBack = (ImageView) findViewById(R.id.activity_add_users_iv_back);
        add_user_list_et_search = (EditText) findViewById(R.id.add_user_list_et_search);
        recyclerView = (RecyclerView) findViewById(R.id.activity_add_users_recyclerview);
        add_user_list_et_search.addTextChangedListener(this);
        addUsers = new ArrayList<>();
        addUsersClone = new ArrayList<>();
        // Bound now, before any data arrives, so the adapter exists whenever setAddUsers or the
        // filter notify it; the list starts empty.
        addUsersAdapter = new AddUsersAdapter(this, addUsersClone);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(addUsersAdapter);

        // Must be set before callGetUsersAPi, which reads the user id and access token from it.
        preferenceUserUtil = PreferenceUserUtil.getObj(this);
        callGetUsersAPi();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.getInstance().hideSoftInput(AddUsersActivity.this);
                onBackPressed();
            }
        });
    }

    /**
     * Replaces both lists with the data of addUsersResponse; clearing first keeps repeated loads
     * from duplicating rows.
     */
    void setAddUsers() {
        addUsers.clear();
        addUsersClone.clear();
        addUsers.addAll(addUsersResponse.getResponse().getData());
        addUsersClone.addAll(addUsersResponse.getResponse().getData());
        addUsersAdapter.notifyDataSetChanged();
    }

    /**
     * Posts user_id, access_token and type "all" to getAddUserList while a progress dialog shows;
     * the reply is handled on the main thread, and only onNext and onError dismiss the dialog.
     */
    void callGetUsersAPi() {
        GoRaidProgressDialog.getProgressDialog(this).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("type", "all");
            MyApiEndpointInterface myApiEndpointInterface = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            Observable<AddUsersResponse> getAddUserListObservable = myApiEndpointInterface.getAddUserList(new ConvertJsonToMap().jsonToMap(jsonObject));
            // Network work runs on a new thread; callbacks run on the main thread so they can
            // update the list and dialog.
            getAddUserListObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AddUsersResponse>() {
                        @Override
                        public void onCompleted() {
                            Log.e("response", "COMPLETE");
                        }

                        @Override
                        public void onError(Throwable e) {
                            GoRaidProgressDialog.getProgressDialog(AddUsersActivity.this).dismissDialog1();
                            Log.e("response", "ERROR");
                        }

                        @Override
                        public void onNext(AddUsersResponse addUsersResponse) {
                            Log.e("response", "NEXT");
                            Log.e("addUsersResponse", ">>" + addUsersResponse);
                            // Stored before setAddUsers, which reads this field rather than a
                            // parameter.
                            AddUsersActivity.this.addUsersResponse = addUsersResponse;
                            GoRaidProgressDialog.getProgressDialog(AddUsersActivity.this).dismissDialog1();
                            // Any status other than 1 hands the message to
                            // logoutWhenInvalidAccessToken and shows it as a toast, leaving the
                            // lists unchanged.
                            if (addUsersResponse.getResponse().getStatus() == 1) {
                                setAddUsers();
                            } else {
                                GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(addUsersResponse.getResponse().getMessage());
                                Utils.getInstance().showToast(AddUsersActivity.this, addUsersResponse.getResponse().getMessage());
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
        // Does nothing until users have loaded; the adapter already exists because onCreate
        // creates it.
        if (!addUsers.isEmpty()) {
            Utils.getInstance().cancelToast();
            addUsersClone.clear();
            if (!editable.toString().trim().isEmpty()) {
                // The loop variable shadows the addUsers field, so inside the loop it names one
                // user, not the list.
                for (AddUsersResponse.Datum addUsers : addUsers) {
                    // Case-insensitive substring match on first or last name with the untrimmed
                    // text; for "an", both Anna Lee and Ben Sandoval stay.
                    if (addUsers.getFirstName().toLowerCase().contains(editable.toString().toLowerCase()) ||
                            addUsers.getLastName().toLowerCase().contains(editable.toString().toLowerCase())) {
                        addUsersClone.add(addUsers);
                    }
                }
            } else {
                addUsersClone.addAll(addUsers);
            }
            // Called even when the filter leaves no rows, so the list then shows empty.
            addUsersAdapter.notifyDataSetChanged();
        }
    }
}
