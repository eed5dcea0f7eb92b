/*
 * Loads a reward video ad through KsLoadManager and shows it when the container calls back through
 * IVideoListener. handle() registers this adapter as the container's video listener, clears the
 * last ad and requests a new one on the UI thread. On a successful load, the first ad is kept in
 * mRewardVideoAd, fill is pushed, and onVideoCached is sent with the container's view key.
 * showVideo() later picks a play config from the container's orientation, attaches the playback
 * listener and shows the kept ad. Results go to a RewardVideoProxyListener taken from the
 * container's manager on first use.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.Log;

import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IVideoListener;
import com.seldeno.sdk.core.pi.RewardVideoProxyListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;

import java.util.List;

/**
 * 快手激励视频 适配器
 */

public class KSRewardVideoAdapter extends AggAdapter<ReWardVideoView> implements IVideoListener {

    private Activity activity;
    /**
     * Public, and filled by the first successful checkAdListener call; it stays null until the
     * container's manager supplies a listener.
     */
    public RewardVideoProxyListener iAdListener;
    /**
     * Holds only the first ad of the latest successful load; it is null until then and is reset to
     * null at the start of each request.
     */
    private  KsRewardVideoAd mRewardVideoAd;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            super.load(manager);
        } catch(ClassNotFoundException e){
            LogUtil.e("KSRewardVideoAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS KSRewardVideoAdapter");

        ReWardVideoView adContainerView = adsLayoutReference.get();
        if(adContainerView == null){
            return;
        }
        if(null != adContainerView){
            adContainerView.removeAllViews();
        }

        // Registers this adapter so the container can call showVideo() later.
        adContainerView.setVideoListener(this);

        // Kept in a field because showRewardVideoAd passes it to the SDK when the ad is shown.
        activity = adContainerView.activityReference.get();
        if(activity == null){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so a show tried while this request is pending, or after it fails,
                // returns false instead of playing an older ad.
                mRewardVideoAd = null;
                KSAdManagerHolder.init(activity, ration.getKey1());
                KsScene scene = new KsScene.Builder(Long.parseLong(ration.getKey2())).build();
                // If the load manager is null, no request is made and no listener callback is
                // sent.
                if(KsAdSDK.getLoadManager() != null){
                    KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            LogUtil.d("KSRewardVideoAdapter onError  code: "+code+"   message  :  "+msg);
                            if (checkAdListener(adContainerView)) {
                                // Failure is reported only on the last ration: with rationSize 2,
                                // rotateAdCount 0 rotates and 1 reports. The message joins code
                                // and text, so the empty-list case below gives "0:empty ad list".
                                if ((adContainerView.rotateAdCount) >= (adContainerView.rationSize - 1)) {
                                    iAdListener.onVideoLoadFail( code+":"+msg);
                                } else {
                                    if (adContainerView.rationSize > 1)
                                        adContainerView.rotateDelay(0);
                                }
                            }
                        }

                        @Override
                        public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> adList) {
                            LogUtil.d("KSRewardVideoAdapter onRewardVideoAdLoad     "+adList);
                            if (adList != null && adList.size() > 0) {
                                // Only the first ad is kept; any others in the list are ignored.
                                mRewardVideoAd = adList.get(0);
                                if (null != adContainerView) {
                                    // Fill is reported even when the ad is not enabled. onVideoCached is
                                    // sent only when it is.
                                    KSRewardVideoAdapter.super.pushOnFill(adContainerView, ration);
                                    Log.d("TAGAAAA", "isAdEnable   "+mRewardVideoAd.isAdEnable());

                                    if (mRewardVideoAd.isAdEnable() && checkAdListener(adContainerView)) {
                                        iAdListener.onVideoCached(adContainerView.getViewKey());
                                    }
                                }
                            } else {
                                // A null or empty list reuses onError with code 0, so it rotates
                                // or fails the same way as a load error.
                                onError(0, "empty ad list");
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public void initAdapter(ReWardVideoView adContainerView, Ration ration) {

    }

    @Override
    public int networkType() {
        return 161205;
    }


    /**
     * The caller must pass a non-null container, since its manager is read without a check. The
     * result is cached in iAdListener.
     */
    public boolean checkAdListener(ReWardVideoView adContainerView){
        if(null == iAdListener){
            iAdListener = adContainerView.getManager().getVideoListener();
            if(null == iAdListener){
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean showVideo() {

        ReWardVideoView adContainerView = this.adsLayoutReference.get();
        if(adContainerView == null){
            return false;
        }
        // Landscape builds a config with showLandscape(true), and portrait shows with a null
        // config. Any other orientation value returns false and nothing is shown.
        if(adContainerView.orientation == Configuration.ORIENTATION_LANDSCAPE){
            KsVideoPlayConfig config = new KsVideoPlayConfig.Builder()

                    .showLandscape(true)
                    .build();
            return showRewardVideoAd(config);
        }else if(adContainerView.orientation == Configuration.ORIENTATION_PORTRAIT){

            return showRewardVideoAd(null);

        }
        return false;
    }

    private boolean showRewardVideoAd(KsVideoPlayConfig config){
        ReWardVideoView adContainerView = this.adsLayoutReference.get();
        if(adContainerView == null){
            return false;
        }

        // Shows only a kept ad that still reports isAdEnable, and attaches the interaction
        // listener again on each show.
        if (mRewardVideoAd != null && mRewardVideoAd.isAdEnable()) {
            mRewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdClicked() {
                    if(checkAdListener(adContainerView)){
                        KSRewardVideoAdapter.this.iAdListener.onVideoAdClicked();
                        pushOnclick(adContainerView,ration);
                    }
                }

                @Override
                public void onPageDismiss() {
                    if(checkAdListener(adContainerView)){
                        iAdListener.onAdClose();
                    }
                }

                @Override
                public void onVideoPlayError(int code, int extra) {

                    if(checkAdListener(adContainerView)){
                        iAdListener.onShowFail("视频展示失败");
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    if(checkAdListener(adContainerView)){
                        iAdListener.onVideoComplete("视频播放完成回调");
                    }
                }


                @Override
                public void onVideoPlayStart() {
                    if(checkAdListener(adContainerView)){
                        iAdListener.onAdShow();
                        // Show is reported to the listener and pushed to the base when playback
                        // starts, not when showRewardVideoAd is called.
                        pushOnShow(adContainerView,ration);
                    }

                }

                @Override
                public void onRewardVerify() {
                }
            });


            mRewardVideoAd.showRewardVideoAd(activity, config);
            // true means only that the show was requested. Playback start and errors arrive later
            // through the listener above.
            return true;
        }else {
            LogUtil.d("暂无可用激励视频广告，请等待缓存加载或者重新刷新");
            return false;
        }
    }

}
