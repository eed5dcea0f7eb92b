/*
 * Wraps one reward video ad as a container view that plays at most once. The Activity constructors
 * create a VideoAdManager for the key, hand it the proxy listener and install it with initManager;
 * show then asks the inherited videoListener to play and marks the view as shown.
 */
package com.seldeno.sdk.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.seldeno.sdk.comm.managers.VideoAdManager;
import com.seldeno.sdk.comm.pi.RewardVideoProxyListener;
import com.seldeno.sdk.comm.view.AdContainerView;

import java.lang.ref.SoftReference;

/**
 * des 激励视频的广告实体类
 * @see ReWardVideoHandler
 */
public class ReWardVideoView extends AdContainerView {

    //是否已经被显示
    private boolean showed;

    public ReWardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReWardVideoView(Activity activity, String key, RewardVideoProxyListener rewardVideoListener) {
        super(activity, key);
        VideoAdManager adsConfigManager = VideoAdManager.create(new SoftReference<Context>(activity), key);
        adsConfigManager.setVideoListener(rewardVideoListener);
        initManager(adsConfigManager);
    }

    public ReWardVideoView(Activity activity, int placeHolderId, String key, RewardVideoProxyListener rewardVideoListener) {
        super(activity, placeHolderId, key);
        VideoAdManager adsConfigManager = VideoAdManager.create(new SoftReference<Context>(activity), key);
        adsConfigManager.setVideoListener(rewardVideoListener);
        initManager(adsConfigManager);
    }

    public void show(String key, String placeHolderId) {
        if (videoListener == null || showed) {
            return;
        }
        videoListener.showVideo();
        showed = true;
    }

    public void show() {

        // Returns silently when no listener is attached or the ad already played; showed is set
        // only after showVideo returns, so an exception there leaves the view playable.
        if (videoListener == null || showed) {
            return;
        }
        videoListener.showVideo();
        showed = true;
    }

    /**
     * Same form as the handler's map key: the key followed by this view's hashCode.
     */
    public String getViewKey() {
        return key + hashCode();
    }

    @Override
    public int getType() {
        return 5;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setRewardVideoListener(RewardVideoProxyListener rewardVideoListener) {
        // The cast relies on the VideoAdManager that the Activity constructors install.
        VideoAdManager adsConfigManager = (VideoAdManager) this.adsConfigManager;
        adsConfigManager.setVideoListener(rewardVideoListener);
    }
}
