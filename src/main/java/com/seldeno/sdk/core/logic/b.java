package com.seldeno.sdk.core.logic;

import android.content.Context;

import java.lang.ref.SoftReference;

/**
 * Config manager of the interstitial view.
 */
public class b extends AdListenerConfigManager {

    private b(SoftReference<Context> contextReference, String key) {
        super(contextReference, key);
    }

    public static b a(SoftReference<Context> contextReference, String key) {
        return new b(contextReference, key);
    }
}
