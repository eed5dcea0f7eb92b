/*
 * Fills a BannerView slot with a banner from the openadsdk express ad library. load registers with
 * the manager only when the SDK class can be found. handle then initializes the SDK on the
 * activity's UI thread, requests a banner, binds interaction, dislike and download listeners to
 * the first ad, renders it and reports a fill. The rendered view is added to the layout only on
 * render success. Load errors and render failures report no ad when hasNext is false and call
 * rotateDelay(0) otherwise. iAdListener is fetched lazily from the layout's config and cached, and
 * clean destroys the last loaded ad.
 */
package com.seldeno.sdk.channel.csj;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.banner.BannerView;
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

public class CSJBannerAdapter extends AggAdapter<BannerView> {

    /**
     * The last loaded ad, kept so clean can destroy it; each successful load replaces it.
     */
    private TTNativeExpressAd mTTAd;
    private TTAdNative mTTAdNative;
    /**
     * Held per adapter instance, so the download-active message logs only on the first active
     * callback of any ad this adapter loads.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * Set in handle from the layout's weak reference and reused by the dislike setup.
     */
    private Activity activity;
    /**
     * Cached by checkAggAdListener; stays null until a live layout with a configured listener has
     * been seen.
     */
    IAdListener iAdListener = null;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // If the SDK is absent, forName throws; the exception is logged and super.load never
            // runs.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(manager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJBanner load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ banner.");
        final BannerView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) return;
        // Both references are weak, so a released layout or activity ends the request silently.
        activity = adsLayout.activityReference.get();
        if(activity == null) return;
        // SDK init, ad creation and the request all run on the UI thread of the layout's activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The ration's key1 is passed as the SDK init key, and key2 below becomes the ad
                // slot id.
                TTAdManagerHolder.init(activity, ration.getKey1());

                // The slot asks for an express view at half the ration size and images at full
                // size. For example, a 640 by 100 ration asks for a 320 by 50 express view and 640
                // by 100 images.
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                //创建广告请求参数AdSlot
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2()) //广告位id
                        .setSupportDeepLink(true)
                        .setExpressViewAcceptedSize(ration.getWidth() / 2.0F, ration.getHeight() / 2.0F)
                        .setImageAcceptedSize(ration.getWidth(), ration.getHeight())
                        .build();
                //请求广告，调用Banner广告请求接口，加载广告
                mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {

                        LogUtil.d("CSJ banner onError  code= " + code + " message= " + message);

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

                        // An empty result is handled as a load error.
                        if (ads == null || ads.size() == 0) {
                            onError(0, "empty ad list");
                            return;
                        }
                        // Only the first ad is used. Listeners are bound before render so that
                        // render success or failure reaches them.
                        mTTAd = ads.get(0);
                        bindAdListener(mTTAd);
                        mTTAd.render();
                        // The fill is reported as soon as the ad loads, before its render result
                        // is known.
                        CSJBannerAdapter.super.pushOnFill(adsLayout, ration);
                    }
                });
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        // The layout is read once here, so the callbacks below use the view present at bind time.
        // They skip their view work if it had already been released.
        final BannerView adsView = adsLayoutReference.get();
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                LogUtil.d("banner csj process clicked.");
                // Clicks go to the app listener only; no click report is pushed for banners.
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                // Show is only logged for banners; onADPresent is not signalled here.
                LogUtil.d("banner csj process showed.");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis()));
                // Follows the same rule as a load error: no ad on the last channel, otherwise
                // rotateDelay(0), skipped if the layout was released.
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
                Log.e("ExpressView", "render suc:" + (System.currentTimeMillis()));
                //返回view的宽高 单位 dp
                if (adsView != null) {
                    // The view is added only on render success; a render failure counts as no ad.
                    adsView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));                }
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // 仅下载类广告需要下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        // Each download callback only logs; download state changes are not forwarded to the app
        // listener.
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

    /**
     * Returns true when a listener is cached or can be fetched from the live layout's config
     * manager, and caches it for later calls. Returns false when the layout has been released or
     * has no listener. Once a listener is cached, the layout is no longer checked.
     */
    final boolean checkAggAdListener() {
        if (iAdListener == null) {
            final BannerView adsLayout = adsLayoutReference.get();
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
     * 使用完广告必须调用destroy方法
     */
    @Override
    public void clean() {
        // The base cleanup runs first, then the last loaded ad is destroyed. A clean before any
        // load runs only the base cleanup.
        super.clean();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // bindAdListener passes false, so the default dislike callback below is the one set up.
        // The custom dialog branch also needs filter words to exist.
        if (customStyle) {
            //使用自定义样式
            List<FilterWord> words = ad.getFilterWords();
            // With no filter words there is nothing to list, so no dialog is set.
            if (words == null || words.isEmpty()) {
                return;
            }

            DislikeDialog dislikeDialog = new DislikeDialog(activity, words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    //点击后移除
                    LogUtil.e("点击 " + filterWord.getName());
                    BannerView adsLayout = adsLayoutReference.get();
                    if(adsLayout == null){
                        return;
                    }
                    // The layout is marked closed and emptied before close is signalled to the
                    // listener.
                    adsLayout.setClosed(true);
                    adsLayout.removeAllViews();

                    if(checkAggAdListener()){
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
                LogUtil.e("点击 " + "点击 " + value);
                //用户选择不喜欢原因后，移除广告展示
                BannerView adsLayout = adsLayoutReference.get();
                if(adsLayout == null){
                    return;
                }
                // A chosen reason closes the banner the same way as the custom dialog does: mark
                // closed, remove views, then signal close.
                adsLayout.setClosed(true);
                adsLayout.removeAllViews();

                if(checkAggAdListener()){
                    iAdListener.onADClose();
                }
            }

            @Override
            public void onCancel() {
                // Cancel and refuse leave the banner in place.
                LogUtil.e("点击取消");
            }

            @Override
            public void onRefuse() {
                LogUtil.e("CSJBannerAdapter  onRefuse");
            }
        });
    }

    @Override
    protected int networkType() {
        return 141001;
    }

    /**
     * No setup happens here; all work starts in handle.
     */
    @Override
    public void initAdapter(BannerView view, Ration ration) {

    }
}
