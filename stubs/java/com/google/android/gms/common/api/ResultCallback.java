// Stand-in for Google Play services (needs the Play services app, absent here): receives a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
