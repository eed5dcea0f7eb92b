/*
 * Stand-in for the KS (Kuaishou) ad network's SDK, which is an ad service and can't be had here.
 * Written only from how the channel_ks adapters use it: no network, a placeholder ad.
 */
package com.kwad.sdk.api;

/**
 * One ad request: the position id and how many ads are wanted.
 */
public class KsScene {

    final long posId;
    final int adNum;

    private KsScene(Builder builder) {
        this.posId = builder.posId;
        this.adNum = builder.adNum;
    }

    public static class Builder {

        private final long posId;
        private int adNum = 1;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder adNum(int adNum) {
            this.adNum = adNum;
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
