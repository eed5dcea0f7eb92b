/* Stand-in for the CSJ ad network's SDK: progress of a download-type ad's app download. */
package com.bytedance.sdk.openadsdk;

/**
 * The stand-in's placeholder ads are never download-type, so it never calls these.
 */
public interface TTAppDownloadListener {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
