/*
 * Decides at launch between the main screen and sign-up, and runs sign-up. A stored user id sends
 * the user straight on. Otherwise the form's three fields are checked in order, and only valid
 * input reaches callRegisterAPi. That call posts the fields to the server on a new thread. On the
 * main thread it stores the returned user data in preferences, then opens MainActivity as a fresh
 * task.
 */
package com.os.goraid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.os.goraid.R;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.dialog.GoRaidProgressDialog;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.SocialLoginResponse;
import com.os.goraid.utils.Utils;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Launcher. A stored user goes straight to MainActivity; otherwise the user signs up with first
 * name, last name and e-mail, and the answer's user data is stored before MainActivity opens.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText firstNameEt, lastNameEt, emailEt;
    private Button signUpBt;
    /**
     * preferenceUserUtil is always set in onCreate; utils is set only when the form is shown.
     */
    PreferenceUserUtil preferenceUserUtil;
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceUserUtil = PreferenceUserUtil.getObj(this);
        // A non-empty stored id means sign-up has already run. finish() alone would not stop the
        // rest of onCreate, so the return skips setContentView and the view lookups.
        if (preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID).length() > 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_sign_up);
        firstNameEt = (EditText) findViewById(R.id.sign_up_et_first_name);
        lastNameEt = (EditText) findViewById(R.id.sign_up_et_last_name);
        emailEt = (EditText) findViewById(R.id.sign_up_et_email);
        signUpBt = (Button) findViewById(R.id.sign_up_bt);
        signUpBt.setOnClickListener(this);
        utils = Utils.getInstance();
    }

    @Override
    public void onClick(View view) {
        String firstName = firstNameEt.getText().toString().trim();
        String lastName = lastNameEt.getText().toString().trim();
        String email = emailEt.getText().toString().trim();
        // The checks run in this order, and only the first failing one shows its snackbar,
        // anchored to the button.
        if (TextUtils.isEmpty(firstName)) {
            utils.showSnackBar(signUpBt, getString(R.string.first_name_validation));
        } else if (TextUtils.isEmpty(lastName)) {
            utils.showSnackBar(signUpBt, getString(R.string.last_name_validation));
        } else if (TextUtils.isEmpty(email)) {
            utils.showSnackBar(signUpBt, getString(R.string.enter_email_address));
        } else if (utils.checkEmailValidation(email)) {
            utils.showSnackBar(signUpBt, getString(R.string.enter_valid_email));
        } else {
            callRegisterAPi(firstName, lastName, email);
        }
    }

    void callRegisterAPi(String firstName, String lastName, String email) {
        // The dialog opened here is closed in onError, in onNext or in the catch block, whichever
        // path runs.
        GoRaidProgressDialog.getProgressDialog(this).showDialog1();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("first_name", firstName);
            jsonObject.put("last_name", lastName);
            jsonObject.put("email", email);
            MyApiEndpointInterface apiService = GoRaidApplication.getInstance().getRequestQueue()
                    .create(MyApiEndpointInterface.class);
            // The body is sent as a map converted from the JSON object.
            Observable<SocialLoginResponse> registerObservable = apiService.register(new ConvertJsonToMap().jsonToMap(jsonObject));
            registerObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<SocialLoginResponse>() {
                @Override
                public void onCompleted() {
                    Log.e("response", "COMPLETE");
                }

                @Override
                public void onError(Throwable e) {
                    GoRaidProgressDialog.getProgressDialog(SignUpActivity.this).dismissDialog1();
                    Log.e("response", "ERROR");
                }

                @Override
                public void onNext(SocialLoginResponse socialLoginResponse) {
                    Log.e("response", "NEXT");
                    GoRaidProgressDialog.getProgressDialog(SignUpActivity.this).dismissDialog1();
                    // Status 1 is success; any other status goes to the else branch with the
                    // server's message.
                    if (socialLoginResponse.getResponse().getStatus() == 1) {
                        // The user id stored here is what the next launch finds, so that launch
                        // skips this screen.
                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_USER_ID, socialLoginResponse.getResponse().getData().getUser_id());
                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN, socialLoginResponse.getResponse().getData().getAccess_token());
                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_FIRST_NAME, socialLoginResponse.getResponse().getData().getFirst_name());
                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_LAST_NAME, socialLoginResponse.getResponse().getData().getLast_name());
                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_EMAIL, socialLoginResponse.getResponse().getData().getEmail());
                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_USER_IMAGE, socialLoginResponse.getResponse().getData().getImage());
                        preferenceUserUtil.setPreferenceStringData(PreferenceUserUtil.KEY_NOTIFICATION, socialLoginResponse.getResponse().getData().getNotification());
                        // is_purchased is stored as an int under KEY_HIDE_AD.
                        preferenceUserUtil.setPreferenceIntData(PreferenceUserUtil.KEY_HIDE_AD, socialLoginResponse.getResponse().getData().getIs_purchased());
                        // Called only after the user id, token and profile fields have been
                        // stored.
                        GoRaidApplication.getInstance().initialiseOnlinePresence();
                        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                        // The new task clears the back stack, so going back from MainActivity does
                        // not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // The server message is passed to logoutWhenInvalidAccessToken and is also
                        // shown as a toast.
                        GoRaidApplication.getInstance().logoutWhenInvalidAccessToken(socialLoginResponse.getResponse().getMessage());
                        Utils.getInstance().showToast(SignUpActivity.this, socialLoginResponse.getResponse().getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the request closes the dialog and prints the trace; the
            // user sees no message.
            GoRaidProgressDialog.getProgressDialog(this).dismissDialog1();
            e.printStackTrace();
        }
    }
}
