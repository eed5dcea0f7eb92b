package com.seldeno.sdk.core.handler;

import android.util.Log;

/**
 * The SDK's uncaught-exception handler: logs the crash with the app's package name, then hands it
 * to the handler that was the default before.
 */
public class a implements Thread.UncaughtExceptionHandler {

    private static a instance;

    public android.content.Context a_4;

    private final Thread.UncaughtExceptionHandler previous;

    private a(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized a a() {
        if (instance == null) {
            instance = new a(Thread.getDefaultUncaughtExceptionHandler());
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("agg_sdk", "crash in " + (a_4 == null ? "?" : a_4.getPackageName()) + " on " + thread.getName(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
