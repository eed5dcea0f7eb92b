/*
 * The app-side reward-video listener; it mirrors RewardVideoProxyListener except that
 * onVideoCached carries no view key.
 */
package com.seldeno.sdk.core.pi;

/**
 * The app's reward-video listener.
 */
public interface RewardVideoListener {

    void onVideoLoadSuccess();

    void onVideoLoadFail(String error);

    void onAdShow();

    void onShowFail(String error);

    void onAdClose();

    void onVideoAdClicked();

    void onVideoComplete(String adKey);

    void onVideoCached();
}
