package com.seldeno.sdk.core.logic;

import android.content.Context;

import java.lang.ref.SoftReference;

/**
 * Config manager of the native view.
 */
public class c_2 extends AdListenerConfigManager {

    private c_2(SoftReference<Context> contextReference, String key) {
        super(contextReference, key);
    }

    public static c_2 a(SoftReference<Context> contextReference, String key) {
        return new c_2(contextReference, key);
    }
}
