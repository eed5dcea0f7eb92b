/*
 * Gives AdContainerView the splash listener of a config manager, possibly null.
 */
package com.seldeno.sdk.core.pi;

import com.seldeno.sdk.core.ads.splash.ISplashAdListener;

public interface ISplashManager {

    ISplashAdListener getSplashAdListener();
}
