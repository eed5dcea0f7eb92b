package com.seldeno.sdk.channel_ks;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;

/**
 * Initialises the KS ad SDK once, with the app id of the first ration that asks (its key1); later
 * calls do nothing.
 */
public class KSAdManagerHolder {

    private static boolean sInit;

    public static synchronized void init(Context context, String appId) {
        if (!sInit) {
            sInit = KsAdSDK.init(context, appId);
        }
    }
}
