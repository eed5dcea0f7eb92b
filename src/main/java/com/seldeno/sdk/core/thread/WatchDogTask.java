package com.seldeno.sdk.core.thread;

import com.seldeno.sdk.ads.view.AdsView;

import java.util.TimerTask;

/**
 * A self-served view's watchdog: its request took too long.
 */
public class WatchDogTask extends TimerTask {

    private final AdsView adsView;

    public WatchDogTask(AdsView adsView) {
        this.adsView = adsView;
    }

    @Override
    public void run() {
        adsView.timeout();
    }
}
