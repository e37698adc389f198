/*
 * Subclasses supply goNext, then call displayLocationSettingsRequest from an activity. It builds a
 * high-accuracy location request and hands it to the Play Services settings check. The answer
 * arrives later in a callback: success calls goNext, and a resolvable failure opens the system
 * dialog. The dialog's outcome goes to the activity's onActivityResult, not back here. Any other
 * status code falls through the switch and nothing happens.
 */
package com.os.goraid.utils;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Asks Play Services whether location settings allow a high-accuracy request. goNext runs when
 * they do; otherwise the user is asked to turn location on (result under request code 1).
 */
public abstract class LocationUtils {

    public abstract void goNext();

    public void displayLocationSettingsRequest(final Activity activity) {
        // Builds and connects a new client on each call.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The 10000 ms interval and 5000 ms fastest interval only describe the request being
        // checked; this method never starts location updates.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Makes the dialog offer only yes and no, without a "never" choice.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    // SUCCESS means the current settings already satisfy the request.
                    case LocationSettingsStatusCodes.SUCCESS:
                        goNext();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // The activity must match request code 1 in onActivityResult to handle
                            // the user's answer.
                            status.startResolutionForResult(activity, 1);
                        } catch (IntentSender.SendIntentException e) {
                            // A failed launch is only logged, so goNext does not run.
                            Log.i("SendIntentException", "PendingIntent unable to execute request.");
                        }
                        break;
                }
            }
        });
    }
}
