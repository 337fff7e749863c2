// Plain stand-in for Play services' advertising id client (play-services-ads-identifier): the id
// is the system property stubs.ads.advertisingId; unset, there is none and the call fails.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = System.getProperty("stubs.ads.advertisingId");
        if (id == null || id.isEmpty()) {
            throw new IOException("no advertising id set (stubs.ads.advertisingId)");
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
