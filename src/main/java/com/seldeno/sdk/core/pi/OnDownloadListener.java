/*
 * Callbacks of one APK download, from start through progress to success or failure.
 */
package com.seldeno.sdk.core.pi;

public interface OnDownloadListener {

    void onDownloadStart(String path);

    void onDownloading(int progress);

    void onDownloadSuccess(String path);

    void onDownloadFailed();
}
