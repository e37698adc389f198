// Stand-in for the Facebook SDK entry point: the real one fetches settings from Facebook's servers
// as it initialises, which nothing here may call. Gives the running Application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
