/*
 * Stand-in for the KS (Kuaishou) ad network's SDK, which is an ad service and can't be had here.
 * Written only from how the channel_ks adapters use it: no network, a placeholder ad.
 */
package com.kwad.sdk.api;

import android.content.Context;

/**
 * Entry point: init once, then getLoadManager requests ads.
 */
public class KsAdSDK {

    private static KsLoadManager sLoadManager;

    /**
     * Accepts any app id; returns false only for a null context.
     */
    public static synchronized boolean init(Context context, String appId) {
        if (context == null) {
            return false;
        }
        if (sLoadManager == null) {
            sLoadManager = new KsLoadManager();
        }
        return true;
    }

    /**
     * Null until init has succeeded.
     */
    public static synchronized KsLoadManager getLoadManager() {
        return sLoadManager;
    }
}
