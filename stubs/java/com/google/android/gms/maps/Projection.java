// Stand-in for Google Maps (it renders only through the Play services app, absent here): web-mercator mapping between LatLng
// and view pixels (256 * 2^zoom pixels per world, camera target at the view centre; bearing and tilt are not drawn).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * getVisibleRegion fills only latLngBounds, whereas the Maps SDK's VisibleRegion also carries the
 * nearLeft, nearRight, farLeft and farRight corner points.
 */
public final class Projection {
    private final double world, centerX, centerY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        world = 256 * Math.pow(2, camera.zoom);
        centerX = x(camera.target.longitude);
        centerY = y(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * world;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - centerX;
        dx -= world * Math.rint(dx / world);
        return new Point((int) Math.round(dx + width / 2.0), (int) Math.round(y(location.latitude) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = centerX + point.x - width / 2.0, y = centerY + point.y - height / 2.0;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world)))), x / world * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreenLocation(new Point(0, 0)), bottomRight = fromScreenLocation(new Point(width, height));
        boolean allLongitudes = width >= world;
        return new VisibleRegion(new LatLngBounds(new LatLng(bottomRight.latitude, allLongitudes ? -180 : topLeft.longitude),
                new LatLng(topLeft.latitude, allLongitudes ? 179.999999 : bottomRight.longitude)));
    }
}
