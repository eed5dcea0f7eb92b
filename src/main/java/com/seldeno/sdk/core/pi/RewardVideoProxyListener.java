package com.seldeno.sdk.core.pi;

/**
 * What the adapters report to; ReWardVideoHandler wraps the app's RewardVideoListener in one.
 * onVideoCached carries the view key that show() looks up.
 */
public interface RewardVideoProxyListener {

    void onVideoLoadSuccess();

    void onVideoLoadFail(String error);

    void onAdShow();

    void onShowFail(String error);

    void onAdClose();

    void onVideoAdClicked();

    void onVideoComplete(String adKey);

    void onVideoCached(String adKey);
}
