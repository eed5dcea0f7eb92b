package com.seldeno.sdk.core.pi;

import com.seldeno.sdk.core.constants.AdMessage;

/**
 * The app's listener for banner, interstitial and native views. The default methods are events
 * that only some channels send.
 */
public interface IAdListener {

    void onADPresent();

    void onADReceive();

    void onADDismissed();

    void onADClose();

    void onADLeftApplication();

    void onNoAD(AdMessage adMessage);

    void onADClicked();

    default void onADExposure() {
    }

    default void onAdShow() {
    }

    default void onAdClicked() {
    }

    default void onRenderFail(String msg) {
    }

    default void onADRenderSuccess(String uuid) {
    }
}
