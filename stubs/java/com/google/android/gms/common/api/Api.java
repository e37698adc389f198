// Stand-in for Google Play services (needs the Play services app, absent here): an API token for GoogleApiClient.Builder.
package com.google.android.gms.common.api;

public final class Api {
}
