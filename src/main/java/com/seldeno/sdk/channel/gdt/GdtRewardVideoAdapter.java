/*
 * Loads a rewarded video from the com.qq.e SDK for a ReWardVideoView and plays it when the host
 * calls showVideo. handle() registers this adapter as the view's video listener, resets the loaded
 * and cached flags, initialises the SDK with key1 and loads placement key2. The SDK's callbacks
 * forward to same-named methods, which set those flags and relay events to a lazily fetched
 * RewardVideoProxyListener and to the fill, show and click reports. showVideo plays only after
 * both onADLoad and onVideoCached have run, while the ad is unshown and more than a second remains
 * before expiry.
 */
package com.seldeno.sdk.channel.gdt;

import android.app.Activity;
import android.os.SystemClock;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IVideoListener;
import com.seldeno.sdk.core.pi.RewardVideoProxyListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * @desc:广点通 激励视频Adapter
 */
public class GdtRewardVideoAdapter extends AggAdapter<ReWardVideoView> implements IVideoListener {

    private RewardVideoAD rewardVideoAD;
    /**
     * Set by onADLoad and onVideoCached and reset on every handle(). showVideo needs both to be
     * true.
     */
    private boolean adLoaded;
    private boolean videoCached;
    /**
     * Fetched from the view's manager on first need and then kept, so a listener that is already
     * cached is never looked up again.
     */
    private RewardVideoProxyListener iAdListener;

    @Override
    protected int networkType() {
        return 5105;
    }

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // When the rewarded video class is absent, loading is skipped and only a log line is
            // written.
            Class.forName("com.qq.e.ads.rewardvideo.RewardVideoAD");
            super.load(manager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtInterstitialAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt RewardVideo");
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;
        // Registered before the activity check, so the view holds this adapter even when no load
        // starts.
        rewardVideoView.setVideoListener(this);//开放播放控制
        // Reset so that showVideo refuses the previous ad while a new load is pending.
        adLoaded = false;
        videoCached = false;
        Activity activity = rewardVideoView.activityReference.get();
        if (activity == null) return;
        GDTInitHelper.init(activity, ration.getKey1());
        rewardVideoAD = new RewardVideoAD(activity, ration.getKey2(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                GdtRewardVideoAdapter.this.onADLoad();
            }

            @Override
            public void onVideoCached() {
                GdtRewardVideoAdapter.this.onVideoCached();
            }

            @Override
            public void onADShow() {
                GdtRewardVideoAdapter.this.onADShow();
            }

            @Override
            public void onADExpose() {
                GdtRewardVideoAdapter.this.onADExpose();
            }

            @Override
            public void onReward() {
                GdtRewardVideoAdapter.this.onReward();
            }

            @Override
            public void onADClick() {
                GdtRewardVideoAdapter.this.onADClick();
            }

            @Override
            public void onVideoComplete() {
                GdtRewardVideoAdapter.this.onVideoComplete();
            }

            @Override
            public void onADClose() {
                GdtRewardVideoAdapter.this.onADClose();
            }

            @Override
            public void onError(AdError adError) {
                GdtRewardVideoAdapter.this.onError(adError);
            }
        }, false);
        rewardVideoAD.loadAD();
    }

    public boolean checkAdListener(ReWardVideoView rewardVideoView) {

        if (iAdListener != null) return true;

        iAdListener = rewardVideoView.getManager().getVideoListener();
        return iAdListener != null;
    }

    public void onADLoad() {
        adLoaded = true;
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;
        if (checkAdListener(rewardVideoView)) {
            // The listener hears of success before the fill report. The fill report needs only the
            // view, not a listener.
            iAdListener.onVideoLoadSuccess();
        }
        if (rewardVideoView != null) {
            pushOnFill(rewardVideoView, ration);
        }
    }

    public void onVideoCached() {
        videoCached = true;
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;

        if(checkAdListener(rewardVideoView)){
            // The view's key is passed along with the cached event.
            iAdListener.onVideoCached(rewardVideoView.getViewKey());
        }

    }

    public void onADShow() {
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;
        if (checkAdListener(rewardVideoView)) {
            iAdListener.onAdShow();
        }
    }

    public void onADExpose() {
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;
        // Exposure sends only the show report. The listener was already told in onADShow.
        pushOnShow(rewardVideoView, ration);
    }

    public void onReward() {

    }

    public void onADClick() {
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;
        if (checkAdListener(rewardVideoView)) {
            iAdListener.onVideoAdClicked();
            // The click report is sent only when a listener exists, unlike the fill and show
            // reports.
            pushOnclick(rewardVideoView, ration);
        }
    }

    public void onVideoComplete() {
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;
        if (checkAdListener(rewardVideoView)) {
            iAdListener.onVideoComplete("视频已看完！");
        }
    }

    public void onADClose() {
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;
        if (checkAdListener(rewardVideoView)) {
            iAdListener.onAdClose();
        }
    }

    public void onError(AdError adError) {
        ReWardVideoView rewardVideoView = adsLayoutReference.get();
        if (rewardVideoView == null) return;
        if (checkAdListener(rewardVideoView)) {
            // With no listener, errors are dropped entirely. With one, the view rotates at once
            // when hasNext() is true.
            if (!hasNext()) {
                // Code and message are joined by a colon, e.g. code 10 and message x give "10:x".
                iAdListener.onVideoLoadFail(adError.getErrorCode() + ":" + adError.getErrorMsg());
            } else {
                rewardVideoView.rotateDelay(0);
            }
        }
    }

    @Override
    public boolean showVideo() {

        // Example: if getExpireTimestamp() is 50000 and elapsedRealtime() is 48500, then 48500 <
        // 49000 and the ad plays. At 49200 it is treated as expired and false is returned.
        if (adLoaded && rewardVideoAD != null && videoCached) {
            if(!rewardVideoAD.hasShown()) {
                long delta = 1000;//过期时间前留1秒缓冲
                if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)){
                    rewardVideoAD.showAD();
                    return true;
                }else{
                    LogUtil.d("激励视频广告已过期，请再次请求广告后进行广告展示！");
                    return false;
                }
            } else {
                LogUtil.d("此条广告已经展示过，请再次请求广告后进行广告展示！");
                return false;
            }
        }
        LogUtil.d("成功加载广告后再进行广告展示！");
        return false;
    }

    @Override
    public void initAdapter(ReWardVideoView rewardVideoView, Ration ration) {

    }
}
