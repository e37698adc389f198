// Stand-in for the Google Mobile Ads SDK (not served at a version with these classes; it would fetch ads from the
// network): an ad request.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
