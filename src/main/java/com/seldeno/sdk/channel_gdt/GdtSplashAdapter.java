/*
 * Requests a splash ad through SplashAD and passes its callbacks on to the host's
 * ISplashAdListener. It also reports fill, exposure and click to the base class. handle()
 * registers a pause/resume listener on the host activity once, stamps the fetch time, and then
 * builds SplashAD on the UI thread and fetches into the container's parent. The flags isOnclick,
 * canJump and isPaused are shared by that listener and adDismissed, and after a click they hold
 * back the dismissal until the user is back in the activity. When no ad comes, the adapter asks
 * the container to rotate, or on the last ration reports no ad, but no sooner than
 * minSplashTimeWhenNoAD after the fetch.
 */
package com.seldeno.sdk.channel_gdt;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.adapters.AdapterBase;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ActivityLifecycleManager;
import com.seldeno.sdk.comm.managers.LoadRequest;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.pi.ISplashManager;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.view.AdContainerView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAdapter extends AdapterBase {

    private ViewGroup container;
    private SplashAD splashad = null;
    private ISplashAdListener iSplashAdListener = null;
    /**
     * onPause of the host activity clears this, and onResume and adDismissed set it again; while
     * it is false after a click, a dismissal is not forwarded.
     */
    public boolean canJump = true;
    public boolean isOnclick = false;

    private boolean isRegister = false;
    private boolean isPaused = false;
    /**
     * Milliseconds, compared in onNoAD against the time elapsed since fetchSplashADTime.
     */
    private int minSplashTimeWhenNoAD = 2000;//最短没有广告展现时间
    private long fetchSplashADTime = 0;

    @Override
    public void load(LoadRequest loadRequest) {
        try {
            // If the SplashAD class is not on the classpath, the ClassNotFoundException is logged
            // and super.load is not called.
            Class.forName("com.qq.e.ads.splash.SplashAD");
            super.load(loadRequest);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtSplashAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void initAdapter(AdContainerView adContainerView, Ration ration) {
    }


    @Override
    public int networkType() {
        return 5102;
    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt splash");
        AdContainerView adContainerView = adsLayoutReference.get();
        if (null == adContainerView) {
            return;
        }
        final Activity hostActivity = adContainerView.activityReference.get();
        if (null == hostActivity) {
            return;
        }
        GDTAdManagerHolder.init(hostActivity, ration.getKey1());
        // The listener is assigned once per adapter instance and replaces whatever listener the
        // activity's ActivityLifecycleManager held; onNoAD sets it back to null.
        if (isRegister == false) {
            ActivityLifecycleManager.get(hostActivity).lifecycleListener = new ActivityLifecycleManager.LifecycleListener() {
                @Override
                public void onResume(Activity activity) {
                    if (activity == hostActivity) {
                        if (canJump && isPaused) {//判断是否是从后台到前台
                            adDismissed();
                        }
                        canJump = true;
                    }
                }

                @Override
                public void onPause(Activity activity) {
                    if (hostActivity == activity) {
                        if (isOnclick)
                            isPaused = true;
                        canJump = false;

                    }
                }

                @Override
                public void onDestroy(Activity activity) {
                }
            };
            isRegister = true;
        }
        // The time is stamped before the UI-thread post, so the minimum no-ad time in onNoAD
        // counts from here.
        fetchSplashADTime = System.currentTimeMillis();
        hostActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                splashad = new SplashAD(hostActivity, ration.getKey2(), new SplashADListener() {

                    @Override
                    public void onADDismissed() {
                        GdtSplashAdapter.this.onADDismissed();
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        GdtSplashAdapter.this.onNoAD(adError);
                    }

                    @Override
                    public void onADPresent() {
                        GdtSplashAdapter.this.onADPresent();
                    }

                    @Override
                    public void onADClicked() {
                        GdtSplashAdapter.this.onADClicked();
                    }

                    @Override
                    public void onADTick(long l) {
                        GdtSplashAdapter.this.onADTick(l);
                    }

                    @Override
                    public void onADExposure() {
                        GdtSplashAdapter.this.onADExposure();
                    }

                    @Override
                    public void onADLoaded(long l) {
                        GdtSplashAdapter.this.onADLoaded(l);
                    }
                }, 0);

                // The ad is shown in the container's parent ViewGroup, not in the container
                // itself.
                splashad.fetchAndShowIn((ViewGroup) adContainerView.getParent());
            }
        });

    }

    public void onADDismissed() {
        Log.e("TAGAAAA", "adDismissed: ---");
        adDismissed();
    }

    /**
     * With no click, the dismissal is forwarded once and canJump is set true. After a click the
     * activity pauses, so isPaused becomes true and canJump false. A dismissal that arrives while
     * paused is held back and only resets canJump to true; the next onResume then sees canJump and
     * isPaused both true and calls this again, which now forwards. If the dismissal arrives after
     * the resume, onResume found canJump false and did nothing, and this call forwards.
     */
    public void adDismissed() {
        LogUtil.d("Gdt splash onADDismissed");
        if (!isOnclick && checkSplashAdListener()) {
            iSplashAdListener.onADDismissed();
        }
        if (canJump && isOnclick) {
            if (checkSplashAdListener()) {
                iSplashAdListener.onADDismissed();
            }
        } else {
            canJump = true;
        }

    }

    public void onNoAD(AdError adError) {
        LogUtil.d("Gdt splash  onNoAdscode = " + adError.getErrorCode() + " msg =" + adError.getErrorMsg());
        AdContainerView adContainerView = adsLayoutReference.get();
        if (null == adContainerView) {
            return;
        }
        Activity activity = adContainerView.activityReference.get();
        if (null == activity) {
            return;
        }
        // Clears the lifecycle listener that handle() set, since no ad was shown.
        ActivityLifecycleManager.get(activity).lifecycleListener = null;

        if (checkSplashAdListener()) {
            // This is the last ration when rotateAdCount >= rationSize - 1. With rationSize 3,
            // counts 0 and 1 rotate, and count 2 reports no ad.
            if ((adContainerView.rotateAdCount) >= (adContainerView.rationSize - 1)) {
                long nomAdSpanTime = System.currentTimeMillis() - fetchSplashADTime;
                long delayTime;

                // If no ad comes after 500 ms, the delay is 2000 - 500 = 1500 ms; after 2500 ms
                // the delay is 0. The Handler is bound to the calling thread's Looper, so the
                // report is posted there.
                if (nomAdSpanTime > minSplashTimeWhenNoAD) {
                    delayTime = 0;
                } else {
                    delayTime = minSplashTimeWhenNoAD - nomAdSpanTime;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iSplashAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
                    }
                }, delayTime);
            } else {
                if (adContainerView.rationSize > 1)
                    adContainerView.rotateDelay(0);
            }
        }
    }

    public void onADPresent() {
        LogUtil.d("Gdt splash onADPresent");

        if (checkSplashAdListener()) {
            iSplashAdListener.onADPresent();
        }
    }

    public void onADClicked() {
        AdContainerView adContainerView = adsLayoutReference.get();
        if (null == adContainerView) {
            return;
        }
        // Set before forwarding, so adDismissed and the pause listener treat later events as
        // coming after a click.
        isOnclick = true;
        LogUtil.d("Gdt splash onADClicked");
        if (checkSplashAdListener()) {
            iSplashAdListener.onADClicked();
            super.pushOnclick(adContainerView, ration);
        }

    }

    public void onADTick(long l) {

        AdContainerView adContainerView = adsLayoutReference.get();
        if (null == adContainerView) {
            return;
        }
        if (checkSplashAdListener()) {
            iSplashAdListener.onADTick(l);
        }
    }


    public void onADExposure() {
        LogUtil.d("Gdt splash onADExposure");
        AdContainerView adContainerView = adsLayoutReference.get();
        if (null == adContainerView) {
            return;
        }
        // It is exposure, not onADPresent, that is pushed to the base as a show.
        super.pushOnShow(adContainerView, ration);

    }

    public void onADLoaded(long l) {
        LogUtil.d("gdt onADLoaded");
        AdContainerView adContainerView = adsLayoutReference.get();
        if (null != adContainerView) {
            super.pushOnFill(adContainerView, ration);
        }
    }

    @Override
    public void clean() {
        super.clean();
        if (null != splashad) {
            splashad = null;
        }
    }

    /**
     * Takes the listener from the container's adsConfigManager, which must be an ISplashManager,
     * and caches it. Returns false while the container is gone or no listener is set; once cached,
     * it returns true without checking the container again.
     */
    private boolean checkSplashAdListener() {
        if (null == iSplashAdListener) {
            AdContainerView adContainerView = adsLayoutReference.get();
            if (null == adContainerView) {
                return false;
            }
            iSplashAdListener = ((ISplashManager) adContainerView.adsConfigManager).getSplashAdListener();
            if (null == iSplashAdListener) {
                return false;
            }
        }
        return true;
    }
}
