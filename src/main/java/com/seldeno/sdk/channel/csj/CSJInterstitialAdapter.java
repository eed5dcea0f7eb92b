/*
 * Loads an interstitial from the openadsdk express ad library into an InterstitialView. load
 * registers with the manager only if the SDK class is present. handle initializes the SDK on the
 * activity's UI thread, requests one express interstitial at the ration's width, binds interaction
 * and download listeners to the first ad, renders it and reports a fill. Clicks and shows go to
 * the app listener and are pushed as click and show reports. Load errors and render failures
 * report no ad when hasNext is false and call rotateDelay(0) otherwise. The rendered view is added
 * on render success, and clean destroys the last loaded ad.
 */
package com.seldeno.sdk.channel.csj;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.interstitial.InterstitialView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class CSJInterstitialAdapter extends AggAdapter<InterstitialView> {

    IAdListener iAdListener = null;
    /**
     * The last loaded ad, replaced by each successful load and destroyed by clean.
     */
    TTNativeExpressAd mTTAd;
    Activity activity;
    /**
     * Shared by every download listener this adapter sets, so the active message logs once per
     * adapter.
     */
    private boolean mHasShowDownloadActive = false;
    private TTAdNative mTTAdNative;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // A missing SDK makes forName throw; the exception is logged and super.load is
            // skipped.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(manager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJInterstitial load failed e = " + e.toString());
        }

    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ Interstitial");
        final InterstitialView adsLayout = adsLayoutReference.get();
        if(adsLayout == null) return;
        // Both references are weak, so a released layout or activity ends the request silently.
        activity = adsLayout.activityReference.get();
        if(activity == null) return;
        // All SDK work runs on the UI thread of the layout's activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdManagerHolder.init(activity, ration.getKey1());
                // The slot below asks for one ad, with an express width equal to the ration width
                // and a height of 0. key1 initializes the SDK and key2 is the slot id.
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                //创建广告请求参数AdSlot
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2()) //广告位id
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(ration.getWidth(), 0)
                        .build();

                //请求广告，调用插屏广告异步请求接口
                mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d(" CSJ Interstitial Failed to load ad. code = " + code + " message =" + message);
                        // Without a reachable listener the error is dropped. Otherwise the last
                        // channel reports no ad, and any other rotates with no delay.
                        if (checkAggAdListener()) {
                            if (!hasNext()) {
                                iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
                            } else {
                                adsLayout.rotateDelay(0);
                            }
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                        LogUtil.d("CSJ Interstitial onNativeExpressAdLoad");
                        // An empty result is handled as a load error.
                        if (ads == null || ads.size() == 0) {
                            onError(0, "empty ad list");
                            return;
                        }

                        // Only the first ad is used. Listeners are bound before render so that its
                        // outcome reaches the callbacks in bindAdListener.
                        mTTAd = ads.get(0);
                        bindAdListener(mTTAd);

                        mTTAd.render();
                        // The fill is pushed right after render is requested, not after render
                        // success.
                        CSJInterstitialAdapter.super.pushOnFill(adsLayout, ration);
                    }
                });
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        // Captured once at bind time. The callbacks skip view updates and reports if the layout
        // was released, but still notify the app listener when one is reachable.
        final InterstitialView adsView = adsLayoutReference.get();
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // The click report is pushed only after the app listener is reached, so with no
                // listener there is no report either.
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                    if (adsView != null) CSJInterstitialAdapter.super.pushOnclick(adsView, ration);
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                // onADPresent is signalled from the SDK's show callback, not from render success.
                if (checkAggAdListener()) {
                    iAdListener.onADPresent();
                    if (adsView != null) CSJInterstitialAdapter.super.pushOnShow(adsView, ration);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis()));
                // Follows the same rule as a load error: no ad on the last channel, otherwise
                // rotateDelay(0) if the layout still exists.
                if (checkAggAdListener()) {
                    if (!hasNext()) {
                        iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
                    } else if (adsView != null) {
                        adsView.rotateDelay(0);
                    }
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis()));
                if (adsView != null) {
                    // The view is added only on render success; a render failure counts as no ad.
                    adsView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        });
        // 仅下载类广告需要下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        // Each download callback only logs; nothing is forwarded to the app listener.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.e("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The flag makes the active message log once; later progress callbacks are
                // ignored.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    LogUtil.e("下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.e("下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                LogUtil.e("下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {

                LogUtil.e("安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                LogUtil.e("点击安装");
            }
        });
    }

    @Override
    public void clean() {
        // The base cleanup runs first, then the last loaded ad is destroyed if one was loaded.
        super.clean();
        if (mTTAd != null) {
            //使用完广告资源要调用destroy方法
            mTTAd.destroy();
        }
    }

    @Override
    protected int networkType() {
        return 141004;
    }

    /**
     * Fetches the listener from the live layout's config manager and caches it. Returns false when
     * the layout is released or has no listener, and true from then on once a listener is cached.
     */
    final boolean checkAggAdListener() {
        if (iAdListener == null) {
            final InterstitialView adsLayout = adsLayoutReference.get();
            if (adsLayout == null) {
                return false;
            } else {
                iAdListener = adsLayout.adsConfigManager.getAdListener();
                if (iAdListener == null) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * No setup happens here; all work starts in handle.
     */
    @Override
    public void initAdapter(InterstitialView view, Ration ration) {

    }

}
