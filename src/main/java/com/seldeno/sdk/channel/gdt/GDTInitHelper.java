package com.seldeno.sdk.channel.gdt;

import android.content.Context;

import com.qq.e.comm.managers.GDTADManager;

/**
 * Initialises the GDT SDK with the channel's app id (a ration's key1) before an adapter builds
 * its ad; once initialised, later calls do nothing.
 */
public class GDTInitHelper {

    private GDTInitHelper() {
    }

    public static void init(Context context, String appId) {
        GDTADManager manager = GDTADManager.getInstance();
        if (!manager.isInitialized()) {
            manager.initWith(context.getApplicationContext(), appId);
        }
    }
}
