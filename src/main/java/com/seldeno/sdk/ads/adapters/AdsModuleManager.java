/*
 * Returns a new map from integer keys to the adapter classes for ads from the SDK's own server,
 * with one entry per format. Because each call builds a fresh SparseArray, a caller that edits it
 * does not affect later calls.
 */
package com.seldeno.sdk.ads.adapters;

import android.util.SparseArray;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.pi.IModuleManager;

/**
 * The adapters of the ads the SDK's own server serves.
 */
public class AdsModuleManager implements IModuleManager {

    @Override
    public SparseArray<Class<? extends AggAdapter>> getAdapterClasses() {
        SparseArray<Class<? extends AggAdapter>> adapters = new SparseArray<>();
        adapters.put(6001, BannerAdapter.class);
        adapters.put(6002, SplashAdapter.class);
        adapters.put(6003, NativeADAdapter.class);
        adapters.put(6004, InterstitialAdapter.class);
        // RewardVideoAdapter.networkType returns the same 6005 that is its key here.
        adapters.put(6005, RewardVideoAdapter.class);
        return adapters;
    }
}
