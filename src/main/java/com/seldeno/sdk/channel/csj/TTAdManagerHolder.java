package com.seldeno.sdk.channel.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * Holds the one CSJ ad manager of the process. The first init wins: later calls, whatever their
 * app id, keep the manager it made.
 */
public class TTAdManagerHolder {

    private static TTAdManager sManager;

    public static synchronized void init(Context context, String appId) {
        if (sManager != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        sManager = new TTAdManager(appContext != null ? appContext : context, appId);
    }

    /**
     * @throws IllegalStateException before init
     */
    public static synchronized TTAdManager get() {
        if (sManager == null) {
            throw new IllegalStateException("TTAdManagerHolder.init has not been called");
        }
        return sManager;
    }
}
