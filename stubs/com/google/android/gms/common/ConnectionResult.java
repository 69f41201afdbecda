// Stand-in for Google Play services (com.google.android.gms.common): the result type of
// GoogleApiClient.OnConnectionFailedListener; nothing in the SDK reads it.
package com.google.android.gms.common;

public final class ConnectionResult {
}
