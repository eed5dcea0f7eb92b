/*
 * Returns a new map from the five GDT integer keys to their adapter classes, one per format:
 * banner, splash, native, interstitial and reward video.
 */
package com.seldeno.sdk.channel.gdt;

import android.util.SparseArray;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.pi.IModuleManager;

/**
 * The adapters of the GDT channel.
 */
public class GdtModuleManager implements IModuleManager {

    @Override
    public SparseArray<Class<? extends AggAdapter>> getAdapterClasses() {
        // Built fresh on every call, so a caller's changes do not carry over to the next call.
        SparseArray<Class<? extends AggAdapter>> adapters = new SparseArray<>();
        adapters.put(5101, GdtBannerAdapter.class);
        adapters.put(5102, GdtSplashAdapter.class);
        adapters.put(5103, GdtNativeADAdapter.class);
        adapters.put(5104, GdtInterstitialAdapter.class);
        adapters.put(5105, GdtRewardVideoAdapter.class);
        return adapters;
    }
}
