/*
 * An interstitial ad container whose Activity constructor wires in an InterstitialConfigManager
 * for the given key; getType reports 4, and ADManager.getInterstitialView calls setAggAdListener
 * right after construction.
 */
package com.seldeno.sdk.core.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.seldeno.sdk.core.logic.InterstitialConfigManager;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.view.AdContainerView;

import java.lang.ref.SoftReference;

public class InterstitialView extends AdContainerView<InterstitialConfigManager> {
    /**
     * Only this constructor builds a manager through InterstitialConfigManager.create and calls
     * initManager; the AttributeSet constructor does neither.
     */
    public InterstitialView(Activity context, String key) {
        super(context, key);
        // Wrapping the Activity in a SoftReference leaves the manager without a strong hold on it.
        InterstitialConfigManager adManager = InterstitialConfigManager.create(new SoftReference<Context>(context), key);
        initManager(adManager);
    }

    public InterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setAggAdListener(IAdListener aggAdListener) {
        adsConfigManager.setAdListener(aggAdListener);
    }

    @Override
    public int getType() {
        return 4;
    }
}
