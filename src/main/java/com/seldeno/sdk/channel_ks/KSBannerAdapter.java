/*
 * Banner adapter that passes loading to the base only when KsAdSDK is on the classpath. handle()
 * takes the host activity from the container's weak reference and stores it, but requests no ad.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.ads.banner.BannerView;

/**
 * 快手 横幅广告 适配器
 */

public class KSBannerAdapter extends AggAdapter<BannerView>{

    private Activity activity;
    private IAdListener iAdListener = null;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // On ClassNotFoundException the failure is logged and super.load is skipped.
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            super.load(manager);
        } catch(ClassNotFoundException e){
            LogUtil.e("KSBanner load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS banner.");
        BannerView adContainerView = adsLayoutReference.get();
        if(adContainerView == null){
            return;
        }
        // Left unchanged when the container is gone, and set to null when the activity has been
        // collected.
        activity = adContainerView.activityReference.get();
        if(activity == null){
            return;
        }
    }

    @Override
    public void initAdapter(BannerView adContainerView, Ration ration) {

    }

    @Override
    public int networkType() {
        return 161201;
    }

    @Override
    public void clean() {
        super.clean();
    }

    /**
     * Fetches the listener from the container's adsConfigManager on first use and caches it;
     * returns false while the container or the listener is missing.
     */
    private boolean checkAggAdListener(){
        if(null == iAdListener){
            BannerView adContainerView = adsLayoutReference.get();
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
