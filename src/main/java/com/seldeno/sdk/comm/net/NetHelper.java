/*
 * Holds one shared okhttp client, with 15-second connect and 30-second read timeouts, and builds
 * plain GET requests for callers.
 */
package com.seldeno.sdk.comm.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one okhttp client of the SDK's downloads.
 */
public final class NetHelper {

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	public static OkHttpClient getClient() {
		return client;
	}

	/**
	 * A GET for the given url; okhttp's builder throws IllegalArgumentException on a malformed
	 * url.
	 */
	public static Request buildGetRequest(String url) {
		return new Request.Builder().url(url).get().build();
	}
}
