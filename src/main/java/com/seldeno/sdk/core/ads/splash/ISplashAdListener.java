/*
 * Callbacks a splash ad sends to the app, with onNoAD carrying the failure as an AdMessage.
 */
package com.seldeno.sdk.core.ads.splash;

import com.seldeno.sdk.core.constants.AdMessage;

public interface ISplashAdListener {

    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onNoAD(AdMessage adMessage);

    void onADClicked();

    void onADDismissed();

}
