/*
 * Adapts Pangle banner express ads to the aggregator's BannerView. load goes ahead only when the
 * Pangle SDK class is on the classpath; handle then initializes the SDK on the UI thread and
 * requests one banner. A loaded ad gets interaction and dislike listeners, plus a download
 * listener for download ads, and is then rendered; onRenderSuccess puts the rendered view into the
 * container. Load and render failures either report no ad to the app's IAdListener or rotate the
 * container to the next ration, and clean destroys the held ad.
 */
package com.seldeno.sdk.channel_csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.seldeno.sdk.channel.csj.DislikeDialog;
import com.seldeno.sdk.channel.csj.TTAdManagerHolder;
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

    private TTAdNative mTTAdNative;
    private Activity activity;

    private TTNativeExpressAd mTTAd;//已经加载完成的广告
    private IAdListener iAdListener = null;//接口回调

    private boolean mHasShowDownloadActive = false;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // Probing for the SDK class stops a build without the Pangle SDK from failing here;
            // when it is missing the adapter logs the error and skips super.load.
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative");
            super.load(manager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJBanner load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ banner.");
        // Container and activity are held by reference and may be gone by now; if either is
        // missing the request ends with no callback.
        final BannerView container = adsLayoutReference.get();
        if (container == null) {
            return;
        }
        activity = container.activityReference.get();
        if (activity == null) {
            return;
        }

        // SDK setup and loading run on the activity's UI thread, and the callbacks below use the
        // container fetched above.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The ration supplies key1 for SDK initialization and key2 as the slot code id.
                TTAdManagerHolder.init(activity, ration.getKey1());
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);

                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);

                // The express size is half the ration size, e.g. a 640x100 ration asks for a
                // 320x50 express view, while the image size stays 640x100.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(ration.getKey2())
                        .setSupportDeepLink(true)
                        .setExpressViewAcceptedSize(ration.getWidth() / 2.0F, ration.getHeight() / 2.0F)
                        .setImageAcceptedSize(ration.getWidth(), ration.getHeight())
                        .build();

                mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.d("CSJ banner onError  code= " + code + " message= " + message);
                        // The last ration reports no ad; any other rotates to the next one at once.
                        if (checkAggAdListener()) {
                            if (!hasNext()) {
                                iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
                            } else {
                                container.rotateDelay(0);
                            }
                        }
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // An empty or null list is handled as a load error.
                        if (ads == null || ads.size() == 0) {
                            onError(0, "empty ad list");
                            return;
                        }
                        // Only the first ad of the list is used.
                        mTTAd = ads.get(0);
                        bindAdListener(mTTAd);
                        // The rendered view, or the failure, comes back through onRenderSuccess or
                        // onRenderFail bound above.
                        mTTAd.render();

                        // Fill is reported as soon as the ad loads, before the render outcome is
                        // known.
                        pushOnFill(container, ration);
                    }
                });
            }
        });
    }

    @Override
    public int networkType() {
        return 141001;
    }

    @Override
    public void initAdapter(BannerView container, Ration ration) {

    }

    private void bindAdListener(TTNativeExpressAd ad) {
        // Taken once at bind time; click and show callbacks use this copy, while onRenderSuccess
        // reads the reference again.
        final BannerView container = adsLayoutReference.get();
        //设置广告互动监听回调
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (checkAggAdListener()) {
                    iAdListener.onADClicked();
                    if (container != null) {
                        pushOnclick(container, ration);
                    }
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                LogUtil.d("CSJ banner onAdShow ");

                if (checkAggAdListener()) {
                    // Show is reported and the banner slide started only once the ad is actually
                    // displayed.
                    iAdListener.onADPresent();
                    if (container != null) {

                        pushOnShow(container, ration);
                        container.startBannerSlide();
                    }
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

                LogUtil.d("CSJ banner onRenderFail code=  " + code + " msg= " + msg);

                // Handled like a load error: the last ration reports no ad, otherwise the
                // container rotates at once; a container that is gone skips the rotation.
                if (checkAggAdListener()) {
                    if (!hasNext()) {
                        iAdListener.onNoAD(new AdMessage(10000, "NoAd."));
                    } else if (container != null) {
                        container.rotateDelay(0);
                    }
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                LogUtil.d("CSJ banner onADReceive ");

                if (checkAggAdListener()) {
                    // onADReceive fires even if the container is gone; the view is attached only
                    // when the container still exists.
                    iAdListener.onADReceive();
                }

                BannerView container = adsLayoutReference.get();
                if (container == null) {
                    return;
                }
                // The previous banner content is cleared so the new ad replaces it.
                container.removeAllViews();

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup
                        .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The ad view keeps its own size and is centred horizontally in the container.
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                container.addView(view, layoutParams);
            }
        });
        //设置Dislike
        bindDislike(ad, false);
        //仅下载类广告(交互类型 4)设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD)
            return;

        //设置下载状态监听
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

                LogUtil.e("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Logs the active state only the first time; the flag is not reset anywhere in
                // this class.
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
     * Fetches the listener lazily from the container's manager and caches it. Returns false while
     * the container is gone or supplies no listener.
     */
    private boolean checkAggAdListener() {

        if (iAdListener == null) {
            BannerView container = adsLayoutReference.get();
            if (container == null) {
                return false;
            }
            iAdListener = container.adsConfigManager.getAdListener();
            return iAdListener != null;
        }
        // A cached listener is reused even if the container has gone since.
        return true;
    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // bindAdListener passes false, so the default template dislike further down is the one
        // installed there.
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
                    //点击Dislike的事件回调
                    LogUtil.e("点击 " + filterWord.getName());

                    BannerView container = adsLayoutReference.get();
                    if (container == null) {
                        return;
                    }
                    // The banner is marked closed before its views are removed, then the app is
                    // told of the close.
                    container.setClosed(true);
                    container.removeAllViews();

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

                BannerView container = adsLayoutReference.get();
                if (container == null) {
                    return;
                }
                // Picking a dislike reason closes the banner the same way as the custom dialog:
                // marked closed, emptied, then onADClose if a listener exists.
                container.setClosed(true);
                container.removeAllViews();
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
                LogUtil.e("CSJBannerAdapter  onRefuse");
            }

        });
    }

    @Override
    public void clean() {
        super.clean();

        // Only an ad that actually loaded is destroyed; super.clean runs first either way.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
