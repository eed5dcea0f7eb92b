package com.seldeno.sdk.core.thread;

import com.seldeno.sdk.core.pi.IAD;

/**
 * A self-served view's ad request.
 */
public class b implements Runnable {

    private final IAD ad;

    public b(IAD ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.getAdContent();
    }
}
