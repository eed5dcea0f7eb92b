/*
 * Loads a full-screen splash ad from the openadsdk library and places its view inside a
 * SplashView. handle() initialises the SDK on the UI thread and requests a splash sized to the
 * screen, with AD_TIME_OUT as the load timeout. Errors and timeouts share one path that either
 * rotates to the next channel or reports no ad. A loaded ad's view is wrapped in an inflated
 * full-screen layout that replaces the SplashView's children. Click, presentation and dismissal
 * reach an ISplashAdListener resolved lazily by checkSplashAdListener.
 */
package com.seldeno.sdk.channel.csj;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.splash.ISplashAdListener;
import com.seldeno.sdk.core.ads.splash.SplashView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.util.LogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class CSJSplashAdapter extends AggAdapter<SplashView> {
    private TTAdNative mTTAdNative;
    /**
     * Passed as the timeout argument of loadSplashAd.
     */
    private static final int AD_TIME_OUT = 3500;
    /**
     * Container inside the inflated full-screen layout that holds the SDK's splash view.
     */
    private LinearLayout splashView;

    private ISplashAdListener iSplashAdListener = null;


    @Override
    public void initAdapter(SplashView adsLayout, Ration ration) {
        // Only logs; the real work is done in handle().
        Log.e("agg_sdk", "csj initAdapter");
    }

    @Override
    protected int networkType() {
        return 141002;
    }

    @Override
    public void load(ChannelRegistryManager channelRegistryManager) {
        try {
            // Probes for the SDK class; without it super.load is skipped and the failure is only
            // logged.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(channelRegistryManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJSplashAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ splash");
        final SplashView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }

        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdManagerHolder.init(activity, ration.getKey1());
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                // The requested image size equals the screen's width and height in pixels.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2())
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(DeviceInfoUtil.getScreenWidth(activity), DeviceInfoUtil.getScreenHeight(activity))
                        .build();
                mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d("CSJ splash Failed to load ad. code= " + code + " msg= " + message);
                        // Errors reuse the timeout path, so both failures either rotate or report
                        // no ad in the same way.
                        onTimeout();
                    }

                    @Override
                    public void onTimeout() {
                        LogUtil.d("CSJ onTimeout");
                        SplashView adsLayout = adsLayoutReference.get();
                        // Without a listener nothing happens; with one, the layout rotates via
                        // rotateDelay(0) if another channel remains, otherwise onNoAD is sent with
                        // code 10000.
                        if(checkSplashAdListener()){
                            if(!hasNext()){
                                iSplashAdListener.onNoAD(new AdMessage(10000,"onNoAds"));
                            } else {
                                adsLayout.rotateDelay(0);
                            }
                        }
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        // A null ad ends the callback with no fill, no no-ad report and no
                        // rotation.
                        if (ad == null) {
                            return;
                        }
                        View view = ad.getSplashView();
                        // Inflated with no parent because it is attached to adsLayout below.
                        View fullView = LayoutInflater.from(activity).inflate(R.layout.layout_csj_fullscreen, null, false);
                        splashView = fullView.findViewById(R.id.fullscreen_view);
                        // The container is made visible and emptied before the splash view goes
                        // in, so only this ad is shown.
                        splashView.setVisibility(View.VISIBLE);
                        splashView.removeAllViews();
                        splashView.addView(view);

                        // Replaces whatever the SplashView held with the full-screen layout before
                        // fill is pushed.
                        adsLayout.removeAllViews();
                        adsLayout.addView(fullView);

                        CSJSplashAdapter.super.pushOnFill(adsLayout, ration);

                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                // Click and show are pushed to the base class only when a host
                                // listener exists.
                                if(checkSplashAdListener()){
                                    iSplashAdListener.onADClicked();
                                    CSJSplashAdapter.super.pushOnclick(adsLayout, ration);
                                }
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                if(checkSplashAdListener()){
                                    iSplashAdListener.onADPresent();
                                    CSJSplashAdapter.super.pushOnShow(adsLayout, ration);
                                }
                            }

                            // Skipping and the countdown ending both end the splash, so each sends
                            // onADDismissed.
                            @Override
                            public void onAdSkip() {
                                if(checkSplashAdListener()){
                                    iSplashAdListener.onADDismissed();
                                }
                            }

                            @Override
                            public void onAdTimeOver() {
                                if(checkSplashAdListener()){
                                    iSplashAdListener.onADDismissed();
                                }
                            }
                        });
                        // The download listener is only attached to download-type ads.
                        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            return;
                        }
                        ad.setDownloadListener(new TTAppDownloadListener() {
                            // Flips to true on the first onDownloadActive callback and is not read
                            // anywhere else.
                            boolean hasShow = false;

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!hasShow) {

                                    hasShow = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                            }
                        });
                    }
                }, AD_TIME_OUT);
            }
        });
    }

    /**
     * Resolves the splash listener from the layout's manager on first use and caches it; it
     * returns false while the layout is gone or no listener is registered.
     */
    private boolean checkSplashAdListener() {
        if(iSplashAdListener == null){
            SplashView adsLayout = adsLayoutReference.get();
            if(adsLayout == null){
                return false;
            }

            this.iSplashAdListener = adsLayout.getManager().getSplashAdListener();
            return iSplashAdListener != null;
        }else {
            return true;
        }
    }
}
