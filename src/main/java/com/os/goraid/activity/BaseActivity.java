/*
 * Base screen that loads the shared user preference store on creation and answers whether a
 * runtime permission is already granted.
 */
package com.os.goraid.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.os.goraid.prefrences.PreferenceUserUtil;

/**
 * Shared base of the app's screens: the preference store and a permission check.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected PreferenceUserUtil preferenceUserUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store is set only here, so a subclass can use preferenceUserUtil only after calling
        // super.onCreate.
        preferenceUserUtil = PreferenceUserUtil.getObj(this);
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
