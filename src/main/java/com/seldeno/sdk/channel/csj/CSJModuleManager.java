package com.seldeno.sdk.channel.csj;

import android.util.SparseArray;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.pi.IModuleManager;

/**
 * The adapters of the CSJ channel. Its banner is the fuller adapter of package channel_csj.
 */
public class CSJModuleManager implements IModuleManager {

    @Override
    public SparseArray<Class<? extends AggAdapter>> getAdapterClasses() {
        SparseArray<Class<? extends AggAdapter>> adapters = new SparseArray<>();
        adapters.put(141001, com.seldeno.sdk.channel_csj.CSJBannerAdapter.class);
        adapters.put(141002, CSJSplashAdapter.class);
        adapters.put(141003, CSJNativeADAdapter.class);
        adapters.put(141004, CSJInterstitialAdapter.class);
        adapters.put(141005, CSJRewardVideoAdapter.class);
        return adapters;
    }
}
