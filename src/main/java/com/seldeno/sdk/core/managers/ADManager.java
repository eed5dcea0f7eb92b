/*
 * The SDK's entry point: a lazily created singleton that sets the run mode, starts initialization
 * through InitHelper, installs the crash handler in the Application, and builds ad views and
 * reward video handlers. Calls chain as getInstance(context).setDebug(mode).init(activity), since
 * each of those returns the singleton. Every getter builds a new object per call; the overloads
 * taking a listener attach it at once, while the deprecated ones return views without one.
 */
package com.seldeno.sdk.core.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.seldeno.sdk.ads.util.Configuration;
import com.seldeno.sdk.core.ads.banner.BannerView;
import com.seldeno.sdk.core.ads.interstitial.InterstitialView;
import com.seldeno.sdk.core.ads.nativ.NativeADView;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.core.ads.splash.ISplashAdListener;
import com.seldeno.sdk.core.ads.splash.SplashView;
import com.seldeno.sdk.core.constants.RunMode;
import com.seldeno.sdk.core.handler.CrashHandler;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;

public class ADManager {

    private static ADManager instance;

    /**
     * The context is not kept, so whichever caller's context arrives first has no lasting effect.
     */
    private ADManager(Context context) {
    }

    public static ADManager getInstance(Context context) {

        // This logs on every call, not only the first.
        LogUtil.e("versionname   2.1.9");
        // Double-checked locking: the unlocked check skips the monitor once the instance exists,
        // and the check inside it stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ADManager.class) {
                if (instance == null) {
                    instance = new ADManager(context);
                }
            }
        }
        return instance;

    }

    public ADManager setDebug(RunMode runMode) {
        Configuration.getInstance().setRunMode(runMode);
        // The flag is read back from Configuration after the write, not taken from the argument.
        LogUtil.isDebug = Configuration.getInstance().getRunMode().getValue();
        return instance;
    }

    public ADManager init(Activity context) {
        InitHelper.getInstance(context).init();
        return instance;
    }

    @Deprecated
    public BannerView getBannerView(Activity context, String key) {
        return new BannerView(context, key);
    }

    public BannerView getBannerView(Activity context, String key, IAdListener adListener) {
        BannerView bannerView = new BannerView(context, key);
        bannerView.setAggAdListener(adListener);
        return bannerView;
    }

    public SplashView getSplashAdView(Activity context, String key, ISplashAdListener splashAdListener) {
        SplashView splashView = new SplashView(context, key);
        splashView.setSplashAdListener(splashAdListener);
        return splashView;
    }


    @Deprecated
    public InterstitialView getInterstitialView(Activity context, String key) {
        return new InterstitialView(context, key);
    }

    public InterstitialView getInterstitialView(Activity context, String key, IAdListener adListener) {
        InterstitialView interstitialView = new InterstitialView(context, key);
        interstitialView.setAggAdListener(adListener);
        return interstitialView;
    }

    @Deprecated
    public NativeADView getNativeView(Activity context, String key) {
        return new NativeADView(context, key);
    }

    public NativeADView getNativeView(Activity context, String key, IAdListener adListener) {
        NativeADView nativeADView = new NativeADView(context, key);
        nativeADView.setAggAdListener(adListener);
        return nativeADView;
    }

    /**
     * The context is assigned before the handler is installed so it already holds the Application if a
     * crash arrives. This replaces any default uncaught exception handler set earlier.
     */
    public void InitInApplication(Application appContext) {
        CrashHandler handler = CrashHandler.getInstance();
        handler.context = appContext;
        Thread.setDefaultUncaughtExceptionHandler(handler);
        InitHelper.getInstance(appContext).registerActivityLifecycleCallbacks(appContext);
    }


    public ReWardVideoHandler getReWardVideoHandler() {
        // Each call returns a new handler with its own showed flag and preload queue, so two
        // handlers do not block each other's videos.
        return new ReWardVideoHandler();
    }
}
