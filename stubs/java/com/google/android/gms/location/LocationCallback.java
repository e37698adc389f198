// Stand-in for Play services location (it answers only through the Play services app, absent here): receives fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
