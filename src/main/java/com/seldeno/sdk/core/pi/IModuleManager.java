package com.seldeno.sdk.core.pi;

import android.util.SparseArray;

import com.seldeno.sdk.core.AggAdapter;

/**
 * One per channel, named in an AggChannel_ meta-data value: lists the channel's adapters by
 * network type.
 */
public interface IModuleManager {

    SparseArray<Class<? extends AggAdapter>> getAdapterClasses();
}
