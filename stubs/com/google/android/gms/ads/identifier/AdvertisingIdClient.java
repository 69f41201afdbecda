package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier, not served
 * here): a device with no advertising id, so the lookup gives an Info without id.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        // This answers on the main thread too; the library throws.
        return new Info(null);
    }

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        /** The advertising id, null when the device has none. */
        public String getId() {
            return mId;
        }
    }
}
