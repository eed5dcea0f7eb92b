/*
 * A splash ad container: the Activity constructor builds a SplashConfigManager from a soft
 * reference to the Activity and registers it with initManager, and getType reports code 2.
 */
package com.seldeno.sdk.core.ads.splash;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.seldeno.sdk.core.logic.SplashConfigManager;
import com.seldeno.sdk.core.view.AdContainerView;

import java.lang.ref.SoftReference;

public class SplashView extends AdContainerView<SplashConfigManager> {

    /**
     * Only this constructor builds a manager through SplashConfigManager.create and calls
     * initManager; the AttributeSet constructor does neither.
     */
    public SplashView(Activity context, String key) {
        super(context, key);
        SplashConfigManager adManager = SplashConfigManager.create(new SoftReference<Context>(context), key);

        initManager(adManager);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSplashAdListener(ISplashAdListener splashAdListener){
        // No constructor takes a listener, so a splash view gets one only through this method,
        // which ADManager.getSplashAdView calls straight after the Activity constructor.
        adsConfigManager.setSplashAdListener(splashAdListener);
    }

    @Override
    public int getType() {
        return 2;
    }
}
