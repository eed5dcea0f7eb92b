/*
 * Three log levels that each drop the message unless isDebug is true.
 */
package com.seldeno.sdk.core.util;

import android.util.Log;

/**
 * Logs under one tag, and only while isDebug is set (ADManager.setDebug).
 */
public class LogUtil {

    private static final String TAG = "agg_sdk";

    /**
     * Off by default.
     */
    public static boolean isDebug = false;

    public static void d(String msg) {
        if (isDebug) {
            // String.valueOf logs a null message as the text null.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
