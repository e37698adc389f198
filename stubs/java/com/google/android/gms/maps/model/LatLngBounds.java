// Stand-in for Google Maps (it renders only through the Play services app, absent here): a rectangle that may cross the
// 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        double w = southwest.longitude, e = northeast.longitude, x = point.longitude;
        return w <= e ? w <= x && x <= e : w <= x || x <= e;
    }
}
