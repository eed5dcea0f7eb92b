/* Stand-in for the CSJ ad network's SDK: the SDK's entry point, one per app. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Holds the app id and makes ad loaders. The stand-in needs no network and no permission.
 */
public class TTAdManager {

    private final Context context;
    private final String appId;

    public TTAdManager(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Views of the loaded ads are made with this context, so pass an Activity. */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context != null ? context : this.context);
    }

    /** Nothing to ask for: the stand-in needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
