// Stand-in for Google Play services (needs the Play services app, absent here): the checked exception callers catch.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
