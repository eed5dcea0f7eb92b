/*
 * Requests one feed ad through KsLoadManager on the host activity's UI thread and places the
 * returned ad view in the NativeADView container. Clicks, shows, dislikes and receipt go to the
 * IAdListener, while fill, show and click are pushed to the base class. Load errors and empty
 * results go to onNoAd, which either asks the container to rotate or, on the last ration, reports
 * no ad. checkAggAdListener looks up the listener on first use and caches it.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.ads.nativ.NativeADView;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

/**
 * 快手信息流广告 适配器
 */

public class KSNativeADAdapter extends AggAdapter<NativeADView> {

    private Activity activity;
    private IAdListener iAdListener;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // This adapter checks for KsFeedAd rather than KsAdSDK; if that class is absent, the
            // error is logged and super.load is skipped.
            Class.forName("com.kwad.sdk.api.KsFeedAd");
            super.load(manager);
        } catch(ClassNotFoundException e){
            LogUtil.e("KSNativeAD load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS NativeAD");

        NativeADView adContainerView = adsLayoutReference.get();
        if(adContainerView == null){
            return;
        }

        // Kept in a field because the Runnable and getFeedView use it after handle() returns.
        activity = adContainerView.activityReference.get();
        if(activity == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // SDK setup and the request run on the main thread. key2 must be a decimal long;
                // otherwise Long.parseLong throws NumberFormatException inside this Runnable and
                // no request is made.
                KSAdManagerHolder.init(activity, ration.getKey1());
                //构造请求
                KsScene scene = new KsScene.Builder(Long.parseLong(ration.getKey2()))
                        .adNum(1) // 请求广告的数量, 默认1个广告
                        .build();

                //loadManager 想要执行请求，需要有loadManager对象
                KsAdSDK.getLoadManager();
                KsLoadManager loadManager = KsAdSDK.getLoadManager();
                loadManager.loadFeedAd(scene, new KsLoadManager.FeedAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        // Every error, whatever its code, is treated as no ad.
                        LogUtil.d("KS NativeAD Failed to load ad. code= "+code+" msg= "+msg);
                        onNoAd();
                    }

                    @Override
                    public void onFeedAdLoad(@Nullable final List<KsFeedAd> list) {
                        // A null or empty list counts as no ad.
                        if (list == null || list.isEmpty()) {
                            onNoAd();
                            return;
                        }
                        // Each non-null ad is set up and placed in turn. Each placement clears the
                        // container first, so with several ads the last view added is the one that
                        // remains.
                        for (final KsFeedAd feedAd : list) {
                            if (feedAd != null) {
                                feedAd.setVideoPlayConfig(new KsAdVideoPlayConfig.Builder()
                                        .videoSoundEnable(false) //是否有声播放
                                        .dataFlowAutoStart(false) //非WiFi条件下自动播放
                                        .build());
                                feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked() {
                                        LogUtil.d("KS NativeAD onAdClicked ");
                                        if(checkAggAdListener()){
                                            iAdListener.onADClicked();
                                            // pushOnclick runs only when an IAdListener exists.
                                            // The qualified super is needed from inside the
                                            // anonymous class.
                                            KSNativeADAdapter.super.pushOnclick(adContainerView,ration);
                                        }
                                    }

                                    @Override
                                    public void onAdShow() {
                                        LogUtil.d("KS NativeAD onAdShow ");
                                        if(checkAggAdListener()){
                                            iAdListener.onADPresent();
                                            KSNativeADAdapter.super.pushOnShow(adContainerView,ration);
                                        }
                                    }

                                    @Override
                                    public void onDislikeClicked() {
                                        // Removes the ad from the delivered list, marks the
                                        // container closed and empties it before telling the
                                        // listener the ad was closed.
                                        list.remove(feedAd);
                                        adContainerView.setClosed(true);
                                        adContainerView.removeAllViews();
                                        if(checkAggAdListener()){
                                            iAdListener.onADClose();
                                        }
                                    }
                                });

                                // 将广告view 添加到具体的容器中
                                View feedView = feedAd.getFeedView(activity);
                                if(null != feedView){
                                    // A view that already has a parent is left where it is, and
                                    // the container keeps its previous content in that case.
                                    if(feedView.getParent() == null){
                                        adContainerView.removeAllViews();
                                        adContainerView.addView(feedView);
                                    }
                                }

                                // onADReceive and pushOnFill follow for each non-null ad, even
                                // when getFeedView gave no view or the view was not added.
                                if(checkAggAdListener()){
                                    iAdListener.onADReceive();
                                }
                                KSNativeADAdapter.super.pushOnFill(adContainerView,ration);
                            }
                        }
                    }
                });

            }
        });
    }

    @Override
    public void initAdapter(NativeADView adContainerView, Ration ration) {

    }

    @Override
    public int networkType() {
        return 161203;
    }

    @Override
    public void clean() {
        super.clean();
    }

    /**
     * With rationSize 3, rotateAdCount 0 or 1 asks the container to rotate with no delay, and 2
     * reports onNoAD with code 10000 at once. Nothing is reported when the container is gone or no
     * listener is set.
     */
    private void onNoAd(){
        NativeADView adContainerView = adsLayoutReference.get();
        if(adContainerView == null){
            return;
        }
        if(checkAggAdListener()) {
            if ((adContainerView.rotateAdCount >= (adContainerView.rationSize - 1))) {
                iAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
            } else {
                if (adContainerView.rationSize > 1)
                    adContainerView.rotateDelay(0);
            }
        }
    }

    /**
     * Takes the IAdListener from the container's adsConfigManager on first use and keeps it for
     * later calls; returns false while either is missing.
     */
    private boolean checkAggAdListener(){
        if(null == iAdListener){
            NativeADView adContainerView = adsLayoutReference.get();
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
