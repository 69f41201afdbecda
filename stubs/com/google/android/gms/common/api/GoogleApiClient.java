// Stand-in for Google Play services (com.google.android.gms.common.api): only the listener type
// that the default saved-account screen implements; nothing here connects to Play services.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }
}
