/*
 * Connects one splash-ad slot to the KsAdSDK library. load hands over to the base adapter only if
 * the SDK class is on the classpath. handle then runs on the activity's UI thread: it initialises
 * the SDK with key1, requests a splash ad for the scene id in key2, and places the returned ad
 * fragment in an inflated full-screen layout inside the SplashView. SDK callbacks become
 * ISplashAdListener events plus base-class fill, show and click reports. A load failure either
 * ends with a no-ad event or asks the container to rotate to its next ration.
 */
package com.seldeno.sdk.channel_ks;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.seldeno.sdk.R;
import com.seldeno.sdk.core.ads.splash.ISplashAdListener;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.ads.splash.SplashView;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

public class KSSplashAdapter extends AggAdapter<SplashView> {

    /**
     * Filled on first use by checkSplashAdListener and stays null until a container with a
     * listener is found.
     */
    private ISplashAdListener iSplashAdListener = null;

    @Override
    public int networkType() {
        // Fixed constant that identifies this adapter's network type to the base adapter.
        return 161202;
    }

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // Probes for the SDK class so that a build without the library only logs here;
            // super.load is skipped in that case.
            Class.forName("com.kwad.sdk.api.KsAdSDK");
            super.load(manager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("KSSplashAdapter load failed e = " + e.toString());

        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into KS splash");
        // The container reference can be empty once the splash view is released, and then nothing
        // is requested.
        final SplashView container = adsLayoutReference.get();
        if (container == null) {
            return;
        }

        Activity activity = container.activityReference.get();

        if (activity == null) {
            return;
        }

        // SDK init, the load request and all later view changes happen on the UI thread, because
        // the callbacks below touch container views directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                KSAdManagerHolder.init(activity, ration.getKey1());

                // key2 must be a decimal number, or Long.parseLong throws NumberFormatException.
                KsScene scene = new KsScene.Builder(
                        Long.parseLong(ration.getKey2()))
                        .build();

                KsAdSDK.getLoadManager();
                KsAdSDK.getLoadManager().loadSplashScreenAd(scene, new KsLoadManager.SplashScreenAdListener() {

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.d("KS splash Failed to load ad. code= " + code + " msg= " + msg);
                        if (!checkSplashAdListener()) {
                            return;
                        }

                        // This branch handles the last ration tried. With rationSize 3,
                        // rotateAdCount 2 meets 2 >= 2 and reports no ad. With a single ration, 0
                        // >= 0 is already true, so the rotate branch below runs only when more
                        // rations remain.
                        if (container.rotateAdCount >= container.rationSize - 1) {
                            iSplashAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
                            return;
                        }

                        if (container.rationSize > 1) {
                            container.rotateDelay(0);
                        }
                    }

                    @Override
                    public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd splashScreenAd) {
                        // Fill is reported as soon as the callback arrives, even when the ad is
                        // null and no fragment is shown.
                        KSSplashAdapter.super.pushOnFill(container, ration);
                        container.removeAllViews();
                        KsSplashScreenAd.SplashScreenAdInteractionListener interactionListener = new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                            @Override
                            public void onAdClicked() {
                                if (!checkSplashAdListener()) {
                                    return;
                                }
                                iSplashAdListener.onADClicked();
                                KSSplashAdapter.super.pushOnclick(container, ration);
                            }

                            @Override
                            public void onAdShowError(int code, String msg) {
                                LogUtil.d(" onAdShowError  KS splash Failed to load ad. code= " + code + " msg= " + msg);
                                // Reuses the enclosing load-failure handling, so a show error also
                                // ends in no-ad or rotation.
                                onError(code,msg);
                            }

                            @Override
                            public void onAdShowEnd() {
                                if (!checkSplashAdListener()) {
                                    return;
                                }
                                // A normal end and a skip (below) both map to the same dismissed
                                // event.
                                iSplashAdListener.onADDismissed();
                            }

                            @Override
                            public void onAdShowStart() {
                                if (!checkSplashAdListener()) {
                                    return;
                                }
                                // The listener hears of the impression before it is pushed to the
                                // base adapter; if no listener can be found, the impression is not
                                // pushed at all.
                                iSplashAdListener.onADPresent();
                                KSSplashAdapter.super.pushOnShow(container, ration);
                                Log.e("TAGAAA","onAdShowStart........");
                            }

                            @Override
                            public void onSkippedAd() {
                                if (!checkSplashAdListener()) {
                                    return;
                                }
                                iSplashAdListener.onADDismissed();
                            }
                        };
                        final Fragment fragment;
                        if (null != splashScreenAd) {
                            fragment = splashScreenAd.getFragment(interactionListener);
                        } else {
                            fragment = null;
                        }
                        container.removeAllViews();

                        View fullScreenView = LayoutInflater.from(activity).inflate(R.layout.layout_ks_fullscreen, null, false);
                        // The fragment needs a FragmentActivity. With a plain Activity or a null
                        // ad, the layout is still added but stays empty and no-ad is reported. The
                        // replace is committed before addView, but a commit only runs later on the
                        // main thread, by which time the inflated view holding the target id is
                        // attached.
                        if (null != fragment && activity instanceof FragmentActivity) {
                            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                                    .replace(fullScreenView.findViewById(R.id.fullscreen_view).getId(), fragment)
                                    .commitAllowingStateLoss();
                        } else if (checkSplashAdListener()) {
                            iSplashAdListener.onNoAD(new AdMessage(10000, "onAdLoadFailed"));
                        }
                        container.addView(fullScreenView);
                    }
                });


            }
        });
    }

    /**
     * Does no setup; all of it happens in handle.
     */
    @Override
    public void initAdapter(SplashView adsLayout, Ration ration) {
        LogUtil.d("initAdapter");
    }

    /**
     * Returns true when a listener is available, fetching it from the container's config manager
     * the first time. Returns false when the container is gone or has no listener, and callers
     * then skip the event.
     */
    private boolean checkSplashAdListener() {
        if (iSplashAdListener == null) {
            SplashView container = adsLayoutReference.get();
            if (container == null) {
                return false;
            }
            iSplashAdListener = container.adsConfigManager.getSplashAdListener();
            if (iSplashAdListener == null) {
                return false;
            }
        }

        return true;
    }


}
