// Stand-in for Google Maps (it renders only through the Play services app, absent here): map controls; the stand-in draws
// no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
