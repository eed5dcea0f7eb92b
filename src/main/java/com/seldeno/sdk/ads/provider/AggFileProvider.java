package com.seldeno.sdk.ads.provider;

import android.support.v4.content.FileProvider;

/**
 * Shares the SDK's downloads (APKs, cached videos) under the authority package name +
 * ".AggFileProvider"; its own class so it can't clash with an app's FileProvider.
 */
public class AggFileProvider extends FileProvider {
}
