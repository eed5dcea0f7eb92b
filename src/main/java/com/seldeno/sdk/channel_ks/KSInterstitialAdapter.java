/*
 * Interstitial adapter that hands loading to the base only if KsAdSDK can be loaded by name.
 * handle() only records the host activity taken from the container's weak reference and makes no
 * ad request.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.ads.interstitial.InterstitialView;

/**
 * 快手 插屏广告  适配器
 */

public class KSInterstitialAdapter extends AggAdapter<InterstitialView> {

    private Activity activity;
    private IAdListener iAdListener;
    private boolean mHasShowDownloadActive = false;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // A missing SDK class is logged, and super.load is not reached.
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            super.load(manager);
        } catch(ClassNotFoundException e){
            LogUtil.e("KSInterstitial load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS Interstitial");
        InterstitialView adContainerView = adsLayoutReference.get();
        if(adContainerView == null){
            return;
        }
        // Overwritten on every handle() that gets past the container check, and may become null
        // once the activity is gone.
        activity = adContainerView.activityReference.get();
        if(activity == null){
            return;
        }
    }

    @Override
    public void initAdapter(InterstitialView adContainerView, Ration ration) {

    }

    @Override
    public int networkType() {
        return 161204;
    }

    @Override
    public void clean() {
        super.clean();
    }

    /**
     * Caches the container manager's IAdListener on first success. While the container is gone or
     * no listener is set, it returns false and tries again on the next call.
     */
    private boolean checkAggAdListener(){
        if(null == iAdListener){
            InterstitialView adContainerView = adsLayoutReference.get();
            if(adContainerView == null){
                return false;
            }
            iAdListener = adContainerView.adsConfigManager.getAdListener();
            if(null == iAdListener){
                return false;
            }
        }
        return true;
    }
}
