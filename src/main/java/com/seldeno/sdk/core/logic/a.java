package com.seldeno.sdk.core.logic;

import android.content.Context;

import java.lang.ref.SoftReference;

/**
 * Config manager of the banner view.
 */
public class a extends AdListenerConfigManager {

    private a(SoftReference<Context> contextReference, String key) {
        super(contextReference, key);
    }

    public static a a(SoftReference<Context> contextReference, String key) {
        return new a(contextReference, key);
    }
}
