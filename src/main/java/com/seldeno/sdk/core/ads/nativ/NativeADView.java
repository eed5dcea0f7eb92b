/*
 * A native ad container: the Activity constructor creates a NativeConfigManager for the key and
 * registers it with initManager, and getType reports code 3.
 */
package com.seldeno.sdk.core.ads.nativ;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.seldeno.sdk.core.logic.NativeConfigManager;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.view.AdContainerView;

import java.lang.ref.SoftReference;

public class NativeADView extends AdContainerView<NativeConfigManager> {

    /**
     * Only this constructor builds a manager through NativeConfigManager.create and calls
     * initManager; the AttributeSet constructor does neither.
     */
    public NativeADView(Activity context, String key) {
        super(context, key);
        // The manager receives the Activity only through a soft reference.
        NativeConfigManager adManager = NativeConfigManager.create(new SoftReference<Context>(context), key);
        initManager(adManager);
    }

    public NativeADView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The deprecated ADManager.getNativeView overload skips this call, and a view built that way
     * has no listener handed on here.
     */
    public void setAggAdListener(IAdListener aggAdListener) {
        adsConfigManager.setAdListener(aggAdListener);
    }

    @Override
    public int getType() {
        return 3;
    }
}
