package com.seldeno.sdk.core.thread;

import com.seldeno.sdk.core.pi.IAD;

import java.util.TimerTask;

/**
 * A self-served view's reload, once its ad's refresh time is up.
 */
public class ReloadTask extends TimerTask {

    private final IAD ad;

    public ReloadTask(IAD ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.loadNextAd();
    }
}
