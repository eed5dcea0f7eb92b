/*
 * Returns a new map from the five KS integer keys to their adapter classes, one per format:
 * banner, splash, native, interstitial and reward video.
 */
package com.seldeno.sdk.channel_ks;

import android.util.SparseArray;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.pi.IModuleManager;

/**
 * The adapters of the KS (快手) ad network.
 */
public class KSModuleManager implements IModuleManager {

    @Override
    public SparseArray<Class<? extends AggAdapter>> getAdapterClasses() {
        // Built fresh on every call, so a caller's changes do not carry over to the next call.
        SparseArray<Class<? extends AggAdapter>> adapters = new SparseArray<>();
        adapters.put(161201, KSBannerAdapter.class);
        adapters.put(161202, KSSplashAdapter.class);
        adapters.put(161203, KSNativeADAdapter.class);
        adapters.put(161204, KSInterstitialAdapter.class);
        adapters.put(161205, KSRewardVideoAdapter.class);
        return adapters;
    }
}
