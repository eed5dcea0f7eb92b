/*
 * Interstitial config manager with the inherited IAdListener; instances come only from create,
 * since the constructor is private.
 */
package com.seldeno.sdk.core.logic;

import android.content.Context;

import java.lang.ref.SoftReference;

/**
 * Config manager of the interstitial view.
 */
public class InterstitialConfigManager extends AdListenerConfigManager {

    private InterstitialConfigManager(SoftReference<Context> contextReference, String key) {
        super(contextReference, key);
    }

    /**
     * Each call makes a new manager; none is cached.
     */
    public static InterstitialConfigManager create(SoftReference<Context> contextReference, String key) {
        return new InterstitialConfigManager(contextReference, key);
    }
}
