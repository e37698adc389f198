// Stand-in for Google Maps (it renders only through the Play services app, absent here): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
