/* Stand-in for the CSJ ad network's SDK: the constants the adapters read. */
package com.bytedance.sdk.openadsdk;

/**
 * Orientation values are Android's own (Configuration.ORIENTATION_PORTRAIT / _LANDSCAPE).
 */
public final class TTAdConstant {

    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    /** The ad installs an app; only such ads use a TTAppDownloadListener. */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    /** What the stand-in's placeholder ads report: they open nothing and download nothing. */
    static final int INTERACTION_TYPE_PLACEHOLDER = 2;

    private TTAdConstant() {
    }
}
