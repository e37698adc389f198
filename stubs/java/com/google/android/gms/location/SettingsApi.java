// Stand-in for Play services location (it answers only through the Play services app, absent here): answers SUCCESS
// when the platform gps or network provider is on, else RESOLUTION_REQUIRED with the location settings screen;
// the answer is posted to the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                    Status status = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            ? new Status(LocationSettingsStatusCodes.SUCCESS, null, null)
                            : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is turned off.", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    callback.onResult(new LocationSettingsResult(status));
                });
            }
        };
    }
}
