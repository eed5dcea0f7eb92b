package com.seldeno.sdk.ads.models;

/**
 * The kinds of ad the SDK's ad server is asked for.
 */
public enum ADRequestType {
    BANNER("banner"), SPLASH("splash"), INTERSTITIAL("interstitial"), NATIVE("native"), VIDEO("video");

    private final String type;

    ADRequestType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}
