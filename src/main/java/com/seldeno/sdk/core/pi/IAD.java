package com.seldeno.sdk.core.pi;

/**
 * A self-served ad view: the request task calls getAdContent, the reload task loadNextAd.
 */
public interface IAD {

    void getAdContent();

    void loadNextAd();
}
