/*
 * Adds a settable app listener to the base config manager, which AdContainerView reads through
 * IAdListenerManager to report onNoAD, present and click events.
 */
package com.seldeno.sdk.core.logic;

import android.content.Context;

import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.pi.IAdListenerManager;

import java.lang.ref.SoftReference;

/**
 * The config manager of the views whose app listener is an IAdListener.
 */
public abstract class AdListenerConfigManager extends AdsConfigManager implements IAdListenerManager {

    /**
     * Null until setAdListener is called; every caller in AdContainerView checks for null before
     * use.
     */
    private IAdListener adListener;

    AdListenerConfigManager(SoftReference<Context> contextReference, String key) {
        super(contextReference, key);
    }

    public void setAdListener(IAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public IAdListener getAdListener() {
        return adListener;
    }
}
