/*
 * Reward-video config manager: instead of an IAdListener it holds a RewardVideoProxyListener,
 * which AdContainerView.noAd calls with onVideoLoadFail once the last ration fails.
 */
package com.seldeno.sdk.core.logic;

import android.content.Context;

import com.seldeno.sdk.core.pi.RewardVideoProxyListener;

import java.lang.ref.SoftReference;

/**
 * Config manager of the reward-video view.
 */
public class RewardVideoConfigManager extends AdsConfigManager {

    /**
     * Null until set; noAd skips the call when it is null.
     */
    private RewardVideoProxyListener videoListener;

    private RewardVideoConfigManager(SoftReference<Context> contextReference, String key) {
        super(contextReference, key);
    }

    /**
     * The constructor is private, so this factory is the only way to get one.
     */
    public static RewardVideoConfigManager create(SoftReference<Context> contextReference, String key) {
        return new RewardVideoConfigManager(contextReference, key);
    }

    public RewardVideoProxyListener getVideoListener() {
        return videoListener;
    }

    public void setVideoListener(RewardVideoProxyListener videoListener) {
        this.videoListener = videoListener;
    }
}
