/*
 * Starts high-accuracy location updates as soon as it is constructed and delivers them to the
 * caller's LocationCallback. The constructor gets a fused location client, builds one
 * LocationRequest with fixed timing, then requests updates. removeLocationUpdate stops delivery to
 * that same callback.
 */
package com.os.goraid.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class FetchLocation {

    private LocationRequest mLocationRequest;
    /**
     * 5 * 60 * 1000 = 300000 ms, one update every five minutes; the fastest interval below is half
     * of that, 150000 ms.
     */
    private long UPDATE_INTERVAL_IN_MILLISECONDS =  5 * 60 * 1000;
    private long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =  UPDATE_INTERVAL_IN_MILLISECONDS /2;
    private Context mContext;
    private FusedLocationProviderClient client;
    private LocationCallback mLocationCallback = null;

    public FetchLocation(Context context, LocationCallback locationCallback) {
        mContext = context;
        mLocationCallback = locationCallback;
        getFusedLocationProviderClient();
    }

    private void getFusedLocationProviderClient() {

        client = LocationServices.getFusedLocationProviderClient(mContext);
        createLocationRequest();
        requestLocationUpdate();

    }

    private void createLocationRequest() {

        // Create the location request to start receiving updates
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // A max wait equal to the interval lets the provider batch fixes, delivering them at most
        // one interval late.
        mLocationRequest.setMaxWaitTime(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    private void requestLocationUpdate() {

        // Updates start if either permission is granted; with neither, nothing is requested and no
        // signal is given.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        } else {
            // Callbacks run on the looper of the thread that built this object.
            client.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        }
    }

    public void removeLocationUpdate() {
        client.removeLocationUpdates(mLocationCallback);
    }
}
