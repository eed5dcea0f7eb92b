/*
 * Requests one express native ad from the openadsdk library and places its rendered view inside a
 * NativeADView. load() first checks that the library classes are present; handle() then
 * initialises the SDK and sends the request on the UI thread. Each outcome is routed onward: an
 * empty result or an error goes to onNoAd, which rotates to the next channel or reports no ad. A
 * loaded ad gets its interaction, dislike and download listeners before render(), and the rendered
 * view lands in mADView. Host callbacks go through an IAdListener that checkAggAdListener resolves
 * lazily, while fill, show and click are also reported to the AggAdapter base.
 */
package com.seldeno.sdk.channel.csj;

import android.app.Activity;
import android.view.View;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.nativ.NativeADView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class CSJNativeADAdapter extends AggAdapter<NativeADView> {

    /**
     * Set in handle() and read later by bindDislike, so dislike dialogs and callbacks use the
     * activity of the most recent request.
     */
    Activity activity;

    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    /**
     * Lets the "downloading" log appear only on the first onDownloadActive callback; nothing in
     * this class resets it, so later ads from the same adapter do not log it again.
     */
    private boolean mHasShowDownloadActive = false;
    IAdListener iAdListener;

    boolean isShow = false;
    boolean isClick = false;


    /**
     * Left empty because all setup happens in handle(), once the layout and activity can be
     * resolved.
     */
    @Override
    public void initAdapter(NativeADView adsLayout, Ration ration) {

    }

    @Override
    protected int networkType() {
        return 141003;
    }

    @Override
    public void load(ChannelRegistryManager channelRegistryManager) {
        try {
            // Probes for the SDK class; if the library is not on the classpath the exception is
            // logged and super.load is skipped.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(channelRegistryManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJNativeAD load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {

        LogUtil.d("Into CSJ NativeAD");

        // A missing layout or activity ends the request silently, with no no-ad report and no
        // rotation.
        final NativeADView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }

        activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        // SDK initialisation, native creation and the load request all run on the activity's UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // key1 from the ration is passed to SDK initialisation, and key2 becomes the
                // slot's code id below.
                TTAdManagerHolder.init(activity, ration.getKey1());
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                // The express view size is half the ration size using integer division, e.g.
                // 720x401 gives 360x200.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2())
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setImageAcceptedSize(720, 1280)
                        .setExpressViewAcceptedSize(ration.getWidth() / 2, ration.getHeight() / 2)
                        .build();
                mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d("CSJ NativeAD Failed to load ad. code= " + code + " msg= " + message);
                        onNoAd();
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        LogUtil.d("CSJ NativeAD onNativeExpressAdLoad");
                        // A null or empty ad list is handled exactly like a load error.
                        if (ads == null || ads.size() == 0) {
                            onNoAd();
                            return;
                        }
                        mTTAd = ads.get(0);
                        // Listeners are attached before render() so the render result reaches
                        // onRenderSuccess or onRenderFail.
                        bindAdListener(mTTAd);
                        mTTAd.render();

                        // Fill is reported as soon as the ad loads, before rendering has finished.
                        CSJNativeADAdapter.super.pushOnFill(adsLayout, ration);
                    }

                });

            }
        });

    }

    /**
     * When no listener can be resolved, nothing happens: no no-ad report and no rotation.
     * Otherwise, with another channel left (hasNext true) the layout rotates immediately via
     * rotateDelay(0); with none left, onNoAD is sent with code 10000.
     */
    final void onNoAd() {
        NativeADView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }

        if (checkAggAdListener()) {
            if (!hasNext()) {
                iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
            } else {
                adsLayout.rotateDelay(0);
            }
        }
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        NativeADView adsLayout = adsLayoutReference.get();
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.e("CSJNativeADAdapter  onAdClicked");
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                }

                // The click is pushed to the base class even when no host listener exists.
                CSJNativeADAdapter.super.pushOnclick(adsLayout, ration);
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.e("CSJNativeADAdapter  onAdShow");
                if (checkAggAdListener()) {
                    iAdListener.onADExposure();
                }

                // Like clicks, exposure is pushed to the base class whether or not a host listener
                // is registered.
                CSJNativeADAdapter.super.pushOnShow(adsLayout, ration);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                LogUtil.e("CSJNativeADAdapter  onRenderFail " + msg);
                if (checkAggAdListener()) {
                    iAdListener.onRenderFail("CSJ render error");
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.e("CSJNativeADAdapter  onRenderSuccess");
                // The layout is fetched again because it may have been released between the
                // request and the render callback.
                NativeADView adsLayout = adsLayoutReference.get();
                if (adsLayout == null) {
                    return;
                }

                // Clearing mADView first ensures only the newly rendered ad view is shown.
                adsLayout.mADView.removeAllViews();
                adsLayout.mADView.addView(view);
                if (checkAggAdListener()) {
                    iAdListener.onADRenderSuccess(adsLayout.uuid);
                }
            }
        });
        int interactionType = ad.getInteractionType();
        // Passing false selects the SDK's default dislike popup rather than a DislikeDialog.
        bindDislike(ad, false);
        // The download listener is only attached to ads whose interaction type is a download;
        // other ads return here.
        if (interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                LogUtil.e("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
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

    /**
     * 设置广告的不喜欢
     *
     * @param customStyle 是否自定义样式，true:样式自定义
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom style needs the ad's filter words; with none available, no dialog is set at
        // all.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            final DislikeDialog dislikeDialog = new DislikeDialog(activity, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //用户选择不喜欢原因后，移除广告展示
                    LogUtil.d("点击 " + filterWord.getName());
                    NativeADView adsLayout = adsLayoutReference.get();
                    if (adsLayout == null) {
                        return;
                    }
                    // The layout is marked closed and emptied before the host is told through
                    // onADClose.
                    adsLayout.setClosed(true);
                    adsLayout.removeAllViews();

                    if (checkAggAdListener()) {
                        iAdListener.onADClose();
                    }
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                LogUtil.e("点击 点击 " + value);
                //用户选择不喜欢原因后，移除广告展示
                NativeADView adsLayout = adsLayoutReference.get();
                if (adsLayout == null) {
                    return;
                }
                adsLayout.setClosed(true);
                adsLayout.removeAllViews();

                if (checkAggAdListener()) {
                    iAdListener.onADClose();
                }
            }

            @Override
            public void onCancel() {
                LogUtil.e("点击取消");
            }

            @Override
            public void onRefuse() {
                LogUtil.e("CSJNativeADAdapter  onRefuse");
            }
        });
    }

    @Override
    public void clean() {
        // Base cleanup runs first; the loaded express ad, if any, is then destroyed.
        super.clean();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    /**
     * Looks up the listener lazily and caches it for the rest of the adapter's life. Returns false
     * and tries again on the next call while none is registered.
     */
    final boolean checkAggAdListener() {
        if (iAdListener == null) {
            NativeADView adsLayout = adsLayoutReference.get();
            if (adsLayout == null) {
                return false;
            } else {
                iAdListener = adsLayout.adsConfigManager.getAdListener();
                return iAdListener != null;
            }
        }

        return true;
    }

}
