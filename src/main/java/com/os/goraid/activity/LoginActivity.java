package com.os.goraid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.os.goraid.R;
import com.os.goraid.utils.Utils;

/**
 * This is login activity
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText emailAddressEt;
    private EditText passwordEt;
    private ImageButton signInBt;
    Utils utils;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_login);
        initView();
    }

    /**
     * This method is used to init views
     */
    private void initView(){
        emailAddressEt=(EditText) findViewById(R.id.email_address_et);
        passwordEt=(EditText) findViewById(R.id.password_et);
        signInBt=(ImageButton) findViewById(R.id.sign_in_bt);

        onClickListeners();
        utils=Utils.getInstance();
    }

    /**
     * This method is used to attach onclick listeners
     */
    private void onClickListeners(){
        signInBt.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sign_in_bt:
                login();
                break;
        }
    }

    /**
     * This method will process the login script when user
     * click on sign in
     */
    private void login(){
        String emailAddress=emailAddressEt.getText().toString();
        String password=passwordEt.getText().toString();
        if(TextUtils.isEmpty(emailAddress)){
            utils.showSnackBar(signInBt, getString(R.string.enter_email_address));
        }
        else if(utils.checkEmailValidation(emailAddress)){
            utils.showSnackBar(signInBt, getString(R.string.enter_valid_email));
        }
        else if(TextUtils.isEmpty(password)){
            utils.showSnackBar(signInBt, getString(R.string.enter_password));
        }
        else {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            // clear all activity stack
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainActivityIntent);
            finish();
        }
    }
}
