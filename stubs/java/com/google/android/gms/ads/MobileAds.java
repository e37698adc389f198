// Stand-in for the Google Mobile Ads SDK (not served at a version with these classes; it would fetch ads from the
// network): nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
