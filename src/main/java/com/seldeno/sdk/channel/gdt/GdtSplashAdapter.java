/*
 * Shows a splash ad through the SplashAD SDK inside a SplashView, and passes its events to the
 * host's ISplashAdListener and to the base class's show, fill and click reports. handle()
 * registers lifecycle callbacks for the hosting activity once and starts SDK init. It then waits
 * on a background thread until the SDK reports it is initialized, and builds the SplashAD on the
 * view's thread. The ad is either fetched and shown in the view's parent or, when the view has no
 * parent yet, fetched only and shown later from onADLoaded. The canJump, isOnclick and isPaused
 * flags are shared between the lifecycle callbacks and adDismissed, and decide when a dismissal
 * reaches the host after a click took the user away. onNoAD drops the callbacks and either reports
 * no ad or rotates to the next ration.
 */
package com.seldeno.sdk.channel.gdt;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.splash.ISplashAdListener;
import com.seldeno.sdk.core.ads.splash.SplashView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.managers.InitHelper;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.util.LogUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * 广点通开屏广告AdsAdapter
 */
public class GdtSplashAdapter extends AggAdapter<SplashView> {

    /**
     * Set on the view's thread in handle() and set to null by clean(); the show posted from
     * onADLoaded checks it for null before use.
     */
    private SplashAD splashad = null;// 创建开屏类

    private ISplashAdListener iAdListener = null;
    /**
     * Cleared when the activity pauses and set again on resume; adDismissed forwards a dismissal
     * after a click only while this is true, and otherwise sets it back to true.
     */
    public boolean canJump = true;
    /**
     * Set by onADClicked and never cleared in this class, so after the first click both
     * adDismissed and onActivityPaused follow the click path.
     */
    public boolean isOnclick = false;
    /**
     * Keeps handle() from registering the lifecycle callbacks more than once per adapter instance.
     */
    private boolean isRegister = false;
    /**
     * Set only when the activity pauses after a click; onActivityResumed reads it to treat the
     * user's return as a dismissal.
     */
    private boolean isPaused = false;

    /**
     * Set when the view had no parent at fetch time, so onADLoaded has to show the ad itself.
     */
    private boolean showOnLoad = false;

    @Override
    protected int networkType() {
        return 5102;
    }

    @Override
    public void load(ChannelRegistryManager channelRegistryManager) {
        // Probes for the SDK's SplashAD class, so the adapter registers itself only when that SDK
        // is on the classpath; if it is missing, the error is logged and nothing is registered.
        try {
            Class.forName("com.qq.e.ads.splash.SplashAD");
            super.load(channelRegistryManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtSplashAdapter load failed e = " + e.toString());
        }
    }

    /**
     * Left empty: all setup happens in handle(), which uses the fields stored by setParameter.
     */
    @Override
    public void initAdapter(SplashView adsLayout, Ration ration) {
    }

    @Override
    public void handle() {

        LogUtil.d("Into Gdt splash");

        // Either reference may already be cleared; handle() then returns without loading anything
        // and without telling the listener.
        final SplashView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        adsLayout.setVisibility(View.VISIBLE);

        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        if (!isRegister) {
            InitHelper.getInstance(activity).setActivityLifecycleCallbacks(
                    new InitHelper.MyActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityCreated(Activity changedActivity,
                                                      Bundle bundle) {

                        }

                        @Override
                        public void onActivityStarted(Activity changedActivity) {

                        }

                        @Override
                        public void onActivityResumed(Activity changedActivity) {
                            if (changedActivity == activity) {
                                // Trace: a click sets isOnclick, the pause sets isPaused and
                                // clears canJump, and the SDK's dismissal makes adDismissed set
                                // canJump back to true. On resume this test is then true, so
                                // adDismissed runs again and forwards the dismissal.
                                if (canJump && isPaused) {
                                    adDismissed();
                                }
                                canJump = true;
                            }
                        }

                        @Override
                        public void onActivityPaused(Activity changedActivity) {
                            if (activity == changedActivity) {
                                if (isOnclick) {
                                    isPaused = true;
                                }
                                canJump = false;
                            }
                        }

                        @Override
                        public void onActivityStopped(Activity changedActivity) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity changedActivity,
                                                                Bundle bundle) {

                        }

                        @Override
                        public void onActivityDestroyed(Activity changedActivity) {
                        }
                    });

            isRegister = true;
        }

        // Init is started with key1; the thread below polls until GDTADManager reports initialized
        // before any SplashAD is built.
        GDTInitHelper.init(activity, ration.getKey1());
        new Thread(new Runnable() {

            @Override
            public void run() {

                // Polls every 100 ms off the main thread, with no upper bound on the wait.
                while (!GDTADManager.getInstance().isInitialized()) {
                    try {
                        Log.e("GDT", "wait init -- ");
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Posts back to the view so the SplashAD is created and fetched on the view's
                // thread.
                adsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Each SDK callback is forwarded to the public method of the same name on
                        // this adapter, and key2 is passed as the SDK's second argument.
                        splashad = new SplashAD(activity, ration.getKey2(), new SplashADListener() {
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
                            public void onADTick(long millisUntilFinished) {
                                GdtSplashAdapter.this.onADTick(millisUntilFinished);
                            }

                            @Override
                            public void onADExposure() {
                                GdtSplashAdapter.this.onADExposure();
                            }

                            @Override
                            public void onADLoaded(long expireTimestamp) {
                                GdtSplashAdapter.this.onADLoaded(expireTimestamp);
                            }
                        }, 3000);

                        // With a parent, the SDK fetches and shows in one step inside it; without
                        // one, only a fetch is made and showOnLoad tells onADLoaded to do the
                        // show.
                        ViewGroup parent = (ViewGroup) adsLayout.getParent();
                        if (parent == null) {
                            showOnLoad = true;
                            splashad.fetchAdOnly();
                        } else {
                            splashad.fetchAndShowIn(parent);
                        }
                    }
                });
            }
        }).start();

    }

    public void onADDismissed() {
        Log.e("TAGAAAA", "adDismissed: ---");
        adDismissed();
    }

    public void adDismissed() {
        LogUtil.d("Gdt splash onADDismissed");

        // Before any click, every dismissal goes to the listener. After a click, it goes on only
        // when canJump is still true; otherwise canJump is reset so that the resume callback can
        // finish the dismissal.
        if (!isOnclick) {
            if (checkAggAdListener()) {
                iAdListener.onADDismissed();
            }
        }

        if (canJump && isOnclick) {
            if (checkAggAdListener()) {
                iAdListener.onADDismissed();
            }
        } else {
            canJump = true;
        }
    }

    /**
     * Reports NoAd (code 10000) only when no ration remains, and otherwise rotates to the next
     * ration at once; with no listener available, neither happens.
     */
    public void onNoAD(AdError adError) {

        Log.d("GDT", "Gdt splash  onNoAdscode = " + adError.getErrorCode() + " msg =" + adError.getErrorMsg());

        SplashView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }

        Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        // Passes null to InitHelper in place of the callbacks set in handle(), so pause and resume
        // stop driving this adapter.
        InitHelper.getInstance(activity).setActivityLifecycleCallbacks(null);

        if (checkAggAdListener()) {
            if (!hasNext()) {
                iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
            } else {
                // 轮循
                adsLayout.rotateDelay(0);
            }
        }
    }

    public void onADPresent() {
        LogUtil.d("Gdt splash onADPresent");
        if (checkAggAdListener()) {
            iAdListener.onADPresent();
        }
    }

    public void onADClicked() {
        SplashView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }

        // The click is recorded before the listener is notified, so the pause and dismissal logic
        // take the click path; the click report is sent only when a listener exists.
        isOnclick = true;
        LogUtil.d("Gdt splash onADClicked");
        if (checkAggAdListener()) {
            iAdListener.onADClicked();
            super.pushOnclick(adsLayout, ration);
        }
    }

    public void onADTick(long millisUntilFinished) {
        // Forwards the SDK's countdown unchanged, and only while the view is still alive.
        SplashView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        if (checkAggAdListener()) {
            iAdListener.onADTick(millisUntilFinished);
        }
    }

    public void onADExposure() {
        LogUtil.d("Gdt splash onADExposure");
        SplashView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // The show report is sent whether or not a host listener is set.
        super.pushOnShow(adsLayout, ration);
    }

    public void onADLoaded(long expireTimestamp) {
        LogUtil.d("gdt onADLoaded");
        final SplashView adsLayout = adsLayoutReference.get();
        if (adsLayout != null) {
            // The fill report always goes out; the show is posted only for a fetch-only load.
            super.pushOnFill(adsLayout, ration);
            if (showOnLoad) {
                adsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // clean() may have dropped the ad since this was posted.
                        if (splashad == null) {
                            return;
                        }
                        // Shows in the view itself if it still has no parent, or else in the
                        // parent that has appeared since the fetch.
                        ViewGroup parent = (ViewGroup) adsLayout.getParent();
                        if (parent == null) {
                            Log.e("GDT", "ADD IN Container");
                            splashad.showAd(adsLayout);
                        } else {
                            Log.e("GDT", "ADD IN ROOT");
                            splashad.showAd(parent);
                        }
                    }
                });
            }
        }
    }


    @Override
    public void clean() {
        // The base cleanup runs first, then the SplashAD reference is dropped, so a show still
        // queued from onADLoaded returns early.
        super.clean();
        if(splashad != null){
            splashad = null;
        }
    }


    /**
     * Looks up the host listener from the view's config manager on first need and caches it.
     * Returns false when the view is gone or no listener is configured; a null lookup is tried
     * again on the next call.
     */
    private boolean checkAggAdListener() {
        boolean ret = true;
        if (iAdListener == null) {
            SplashView adsLayout = adsLayoutReference.get();
            if (adsLayout == null) {
                return false;
            }
            iAdListener = adsLayout.adsConfigManager.getSplashAdListener();
            if (iAdListener == null) {
                ret = false;
            }
        }
        return ret;
    }
}
