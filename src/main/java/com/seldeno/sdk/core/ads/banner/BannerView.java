/*
 * A banner ad container: the Activity constructor builds its BannerConfigManager, and getType
 * reports code 1, which sets it apart from splash (2), native (3), interstitial (4) and reward
 * video (5).
 */
package com.seldeno.sdk.core.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.seldeno.sdk.core.logic.BannerConfigManager;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.view.AdContainerView;

import java.lang.ref.SoftReference;

public class BannerView extends AdContainerView<BannerConfigManager> {

    public BannerView(Activity context, String key) {
        super(context, key);
        // The manager gets only a soft reference to the Activity, not a strong one.
        BannerConfigManager adManager = BannerConfigManager.create(new SoftReference<Context>(context), key);
        initManager(adManager);
    }


    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setAggAdListener(IAdListener aggAdListener) {
        adsConfigManager.setAdListener(aggAdListener);
    }

    @Override
    public int getType() {
        return 1;
    }
}
