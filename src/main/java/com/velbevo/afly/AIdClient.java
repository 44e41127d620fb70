package com.velbevo.afly;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * @说明: Google广告ID
 */
public class AIdClient {
    /**
     * Asks Google Play services, so it must not run on the main thread. Throws where the service
     * is absent or fails.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
