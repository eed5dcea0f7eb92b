/*
 * Splash config manager holding the ISplashAdListener; through ISplashManager,
 * AdContainerView.noAd reaches it with onNoAD once no ration is left.
 */
package com.seldeno.sdk.core.logic;

import android.content.Context;

import com.seldeno.sdk.core.ads.splash.ISplashAdListener;
import com.seldeno.sdk.core.pi.ISplashManager;

import java.lang.ref.SoftReference;

/**
 * Config manager of the splash view.
 */
public class SplashConfigManager extends AdsConfigManager implements ISplashManager {

    /**
     * Null until setSplashAdListener is called; noAd checks for null before calling it.
     */
    private ISplashAdListener splashAdListener;

    private SplashConfigManager(SoftReference<Context> contextReference, String key) {
        super(contextReference, key);
    }

    /**
     * Each call builds a fresh manager around the given context reference.
     */
    public static SplashConfigManager create(SoftReference<Context> contextReference, String key) {
        return new SplashConfigManager(contextReference, key);
    }

    @Override
    public ISplashAdListener getSplashAdListener() {
        return splashAdListener;
    }

    public void setSplashAdListener(ISplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }
}
