/*
 * Keeps one process-wide wrapper around a private SharedPreferences file, with string and int
 * reads and writes plus a clear-all. Both getObj overloads hold the given context in a static
 * field only long enough for the first construction, which opens the file. Later calls return the
 * same instance and ignore their argument. Each write commits before returning.
 */
package com.os.goraid.prefrences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUserUtil {
    private static Activity msContext;
    private static Context context;
    private static PreferenceUserUtil msPreferenceUserUtil;
    protected static String MyPREFERENCES = "com.goraid.PreferenceUserUtil";

    /**
     * The context is held only while the first instance is built, which binds the preferences
     * file once; it is dropped before returning, so no finished screen stays referenced.
     */
    public static PreferenceUserUtil getObj(Activity context) {
        msContext = context;

        if (msPreferenceUserUtil == null) {
            msPreferenceUserUtil = new PreferenceUserUtil();
        }
        msContext = null;
        return msPreferenceUserUtil;
    }

    /**
     * Chosen when the argument's static type is Context rather than Activity; the constructor
     * falls back to this field when msContext is null.
     */
    public static PreferenceUserUtil getObj(Context context) {
        PreferenceUserUtil.context = context;

        if (msPreferenceUserUtil == null) {
            msPreferenceUserUtil = new PreferenceUserUtil();
        }
        PreferenceUserUtil.context = null;
        return msPreferenceUserUtil;
    }

    /**
     * Static and assigned only in the constructor, so it stays bound to whichever context first
     * built the instance.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Shared editor field, reassigned by each write method before use.
     */
    private SharedPreferences.Editor mSharedPreferencesEditor;

    public static String KEY_USER_ID = "KEY_USER_ID";

    public static String KEY_EMAIL = "KEY_EMAIL";
    public static String KEY_FIRST_NAME = "KEY_FIRST_NAME";
    public static String KEY_LAST_NAME = "KEY_LAST_NAME";
    public static String KEY_ADDRESS = "KEY_ADDRESS";
    public static String KEY_USER_NAME = "KEY_USER_NAME";

    public static String KEY_USER_IMAGE = "KEY_USER_IMAGE";
    public static String KEY_SUBSCRIPTION_PLAN = "KEY_SUBSCRIPTION_PLAN";
    public static String KEY_IS_PLAN_ACTIVE = "IS_PLAN_ACTIVE";
    public static String KEY_PLAN_ID = "PLAN_ID";
    public static String KEY_DEVICE_ID = "DEVICE_ID";
    public static String KEY_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static String KEY_NOTIFICATION = "KEY_NOTIFICATION";
    public static String KEY_BADGE = "KEY_BADGE";
    public static String KEY_HIDE_AD = "KEY_HIDE_AD";


    private PreferenceUserUtil() {
        // Prefers the Activity given to getObj(Activity); otherwise it uses the Context from the
        // other overload.
        if (msContext == null) {
            mSharedPreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        } else {
            mSharedPreferences = msContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        }
    }

    public void setPreferenceStringData(String preferenceKey, String preferenceData) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putString(preferenceKey, preferenceData);
        // commit writes synchronously on the calling thread before returning.
        mSharedPreferencesEditor.commit();
    }

    public String getPreferenceStringData(String preferenceKey) {
        // Absent keys read as an empty string; getPreferenceIntData likewise returns 0.
        return mSharedPreferences.getString(preferenceKey, "");
    }

    public void setPreferenceIntData(String preferenceKey, int preferenceData) {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putInt(preferenceKey, preferenceData);
        mSharedPreferencesEditor.commit();
    }

    public int getPreferenceIntData(String preferenceKey) {
        return mSharedPreferences.getInt(preferenceKey, 0);
    }

    public void clearAllPreference() {
        mSharedPreferencesEditor = mSharedPreferences.edit();
        // Removes every key in this file, including the stored user id and access token.
        mSharedPreferencesEditor.clear();
        mSharedPreferencesEditor.commit();
    }
}
