/*
 * A Runnable that calls the view's getAdContent on whatever thread executes it.
 */
package com.seldeno.sdk.core.thread;

import com.seldeno.sdk.core.pi.IAD;

/**
 * A self-served view's ad request.
 */
public class RequestTask implements Runnable {

    private final IAD ad;

    public RequestTask(IAD ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.getAdContent();
    }
}
