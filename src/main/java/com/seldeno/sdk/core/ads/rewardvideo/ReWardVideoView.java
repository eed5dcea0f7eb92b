/*
 * A reward video container: each Activity constructor creates a RewardVideoConfigManager for the
 * key and gives it the proxy listener before initManager, and getType reports 5. Playing goes
 * through the inherited videoListener, and neither show method does anything while it is null.
 */
package com.seldeno.sdk.core.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.seldeno.sdk.core.logic.RewardVideoConfigManager;
import com.seldeno.sdk.core.pi.RewardVideoProxyListener;
import com.seldeno.sdk.core.view.AdContainerView;

import java.lang.ref.SoftReference;

public class ReWardVideoView extends AdContainerView<RewardVideoConfigManager> {

    private boolean showed;

    public ReWardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReWardVideoView(Activity context, String key, RewardVideoProxyListener aggVideoListener) {
        super(context, key);

        RewardVideoConfigManager manager = RewardVideoConfigManager.create(new SoftReference<Context>(context), key);
        manager.setVideoListener(aggVideoListener);
        initManager(manager);

    }

    public ReWardVideoView(Activity context, int style, String key, RewardVideoProxyListener aggVideoListener) {
        super(context, style, key);
        RewardVideoConfigManager manager = RewardVideoConfigManager.create(new SoftReference<Context>(context), key);
        manager.setVideoListener(aggVideoListener);
        initManager(manager);
    }

    public void show(String adName, String placementId) {
        // Only this overload records the outcome in showed, so after a successful call here
        // isShowed returns true and further calls to either show method do nothing.
        if (videoListener != null && !showed)
            showed = videoListener.showVideo();

    }

    public boolean show() {
        // Unlike the overload above, this leaves showed unchanged; ReWardVideoHandler keeps its
        // own flag for the result.
        if (videoListener != null && !showed)
            return videoListener.showVideo();
        return false;
    }


    public String getViewKey() {
        // With key "k1" and hash code 12345 this gives "k112345", matching the key
        // ReWardVideoHandler stores the view under.
        return key + this.hashCode();
    }

    public boolean isShowed() {
        return showed;
    }


    public void setRewardVideoListener(RewardVideoProxyListener aggVideoListener){
        adsConfigManager.setVideoListener(aggVideoListener);
    }

    @Override
    public int getType() {
        return 5;
    }
}
