/*
 * Loads one unified native ad from the com.qq.e SDK into a NativeADView and reports fill, show,
 * click and no-ad events back to the aggregation layer. handle() registers activity lifecycle
 * callbacks once, initialises the SDK with key1, builds a NativeUnifiedAD with key2 and, on the UI
 * thread, inflates a reusable layout and requests one ad. The SDK result lands in onADLoaded,
 * which keeps the first ad in mAdData, fills the layout through showAd and attaches it to the host
 * view. The lifecycle callbacks then resume or destroy that same mAdData. Load failures go to
 * onNoAd, which asks the host view to rotate when hasNext() is true and otherwise tells the
 * listener there is no ad.
 */
package com.seldeno.sdk.channel.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.sdk.R;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.nativ.NativeADView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.managers.InitHelper;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.VideoPreloadListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @desc:广点通 原生信息流广告
 */
public class GdtNativeADAdapter extends AggAdapter<NativeADView> {

    /**
     * Host view, refreshed from adsLayoutReference in handle() and onADLoaded. The attach steps
     * and event callbacks in showAd read this cached copy, so they skip their view work when it
     * was null at the last refresh.
     */
    NativeADView adsLayout;
    /**
     * Filled lazily by checkAggAdListener and never cleared, so the first non-null listener found
     * is kept for the adapter's lifetime.
     */
    IAdListener iAdListener = null;
    private ImageView mImagePoster;
    private MediaView mMediaView;
    private TextView mDescText;
    private TextView mTitleText;
    private Button cta_btn;
    private AQuery mAQuery;
    private NativeAdContainer mContainer;
    private ViewGroup ad_info_container;
    private NativeUnifiedAD mAdManager;
    private Activity mActivity;
    /**
     * The single ad currently held. It is replaced on each load, and destroyed and set to null
     * before a new request or when its activity is destroyed.
     */
    private NativeUnifiedADData mAdData;
    /**
     * Layout inflated on the first handle() and reused afterwards. The widget fields and mAQuery
     * are looked up only at that first inflation, so every later ad overwrites the same widgets.
     */
    private View view;
    Button download_btn;
    /**
     * Set once the lifecycle callbacks are registered, so later handle() calls skip registration.
     */
    private boolean isRegister = false;

    @Override
    protected int networkType() {
        return 5103;
    }

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // Probes for an SDK class first. When it is missing, the failure is only logged and
            // super.load is never called.
            Class.forName("com.qq.e.ads.nativ.NativeExpressAD");
            super.load(manager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("GdtNativeAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into Gdt native");
        adsLayout = adsLayoutReference.get();

        if (adsLayout == null) return;

        Activity activity = adsLayout.activityReference.get();
        mActivity = activity;

        if (activity == null) return;

        // The callbacks compare against the mActivity field, not a captured value, so they follow
        // whichever activity the latest handle() stored.
        if (!isRegister) {
            InitHelper.getInstance(activity).setActivityLifecycleCallbacks(new InitHelper.MyActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Only the activity that hosts the ad resumes it. Other activities resuming
                    // are ignored.
                    if (activity == mActivity && mAdData != null) {
                        mAdData.resume();
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (mActivity == activity) {
                        // Destroying and nulling the ad here means a later resume callback finds
                        // null and does nothing.
                        if(mAdData != null)mAdData.destroy();
                        mAdData = null;
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }
            });
            isRegister = true;
        }
        // SDK init uses key1 of the current ration, while the ad placement below uses key2.
        GDTInitHelper.init(mActivity, ration.getKey1());

        // A new loader is built on every handle(). Its two callbacks forward to this adapter's
        // methods of the same names.
        mAdManager = new NativeUnifiedAD(mActivity, ration.getKey2(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                GdtNativeADAdapter.this.onADLoaded(list);
            }

            @Override
            public void onNoAD(AdError adError) {
                GdtNativeADAdapter.this.onNoAD(adError);
            }

        });


        // Inflation, loader setup and the request are posted together to the UI thread, in that
        // order.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Inflate only on the first run. A view already inflated by an earlier handle() is
                // reused without looking up its children again.
                if (view == null){
                    view = LayoutInflater.from(mActivity)
                            .inflate(R.layout.layout_gdt_native, null, false);
                    mImagePoster = view.findViewById(R.id.img_poster);
                    mMediaView = view.findViewById(R.id.gdt_media_view);
                    mContainer = view.findViewById(R.id.native_ad_container);
                    mDescText = view.findViewById(R.id.text_desc);
                    mTitleText = view.findViewById(R.id.text_title);
                    download_btn = view.findViewById(R.id.btn_download);
                    cta_btn = view.findViewById(R.id.btn_cta);
                    ad_info_container = view.findViewById(R.id.ad_info_container);
                    mAQuery = new AQuery(view);//通过一个view构造AQuery

                }

                mAdManager.setVastClassName("com.qq.e.union.demo.adapter.vast.unified.ImaNativeDataAdapter");
                mAdManager.setVideoADContainerRender(1);
                //设置视频播放容器
                mAdManager.setVideoPlayPolicy(getVideoPlayPolicy(mActivity));
                //设置视频播放策略

                if (mAdData != null) {
                    // Releasing the previous ad before the request keeps at most one ad in
                    // mAdData.
                    mAdData.destroy();
                    mAdData = null;
                }

                if (mAdManager != null) {
                    // Asks for exactly one ad. onADLoaded also uses only the first element of the
                    // list.
                    mAdManager.loadData(1);
                }
            }
        });

    }

    /**
     * 根据自动播放设置计算视频播放策略
     */
    public static int getVideoPlayPolicy(Context context) {
        // A null option falls back to 1. Otherwise policy 1 gives 1, policy 0 gives 1 on connected
        // Wi-Fi and 2 otherwise, policy 2 uses the clock, and any other value gives 0. With
        // getVideoOption as written, the policy is 1, so the result is 1.
        VideoOption option = getVideoOption();
        if (option == null) {
            return 1;
        }
        int autoPlayPolicy = option.getAutoPlayPolicy();
        if (autoPlayPolicy == 1) {
            return 1;
        } else if (autoPlayPolicy == 0) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The Wi-Fi NetworkInfo can be null, and that counts the same as not connected, giving
            // 2.
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnected()
                    ? 1 : 2;
        } else if (autoPlayPolicy == 2) {
            // Example: at 22:30 HOUR_OF_DAY is 22, giving 1. At 21:59 it is 21, giving 2. Any hour
            // from 22 up to midnight gives 1.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            return calendar.get(Calendar.HOUR_OF_DAY) >= 22
                    ? 1 : 2;
        }
        return 0;
    }

    public static VideoOption getVideoOption() {//设置广告播放视频时行为
        // A fresh option is built on each call. The same settings drive the play policy above and
        // bindMediaView in the video case.
        return new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true)
                .setDetailPageMuted(false)
                .setNeedCoverImage(true)//自动停靠时 是否显示封面图
                .setNeedProgressBar(true)//自动停靠时 是否显示进度条
                .setEnableDetailPage(true)
                .setEnableUserControl(false)
                .build();
    }

    @Override
    public void clean() {
        super.clean();
        LogUtil.d("clean()");
        if(mActivity != null) {
            // Passing null unregisters the lifecycle callbacks. This happens only once handle()
            // has stored an activity.
            InitHelper.getInstance(mActivity).setActivityLifecycleCallbacks(null);
        }
    }

    /**
     * Resolves the listener lazily from the host view's config manager and caches it. Returns
     * false if the view is gone or has no listener.
     */
    final boolean checkAggAdListener() {
        if (iAdListener == null) {
            NativeADView adsView = adsLayoutReference.get();
            if (adsView == null) return false;
            this.iAdListener = adsView.adsConfigManager.getAdListener();
        }

        return iAdListener != null;
    }

    /**
     * A null or empty list is reported as no ad. Only the first ad is used. It is rendered before
     * onADReceive and the fill report.
     */
    public void onADLoaded(List<NativeUnifiedADData> adList) {
        if (adList !=  null && adList.size() > 0) {

            mAdData = adList.get(0);

            showAd(mAdData);
            // Re-read the host view because this callback arrives after the request. showAd above
            // still used the copy stored by handle(), so its attach step depends on that earlier
            // value.
            adsLayout = adsLayoutReference.get();
            if (checkAggAdListener()) {
                iAdListener.onADReceive();
            }

            if (adsLayout != null) {
                // Fill is reported only while the host view exists. The listener call above can
                // still run on a cached listener when the view is gone.
                super.pushOnFill(adsLayout, ration);
            }
        } else {
            onNoAd();
        }
    }

    private void showAd(final NativeUnifiedADData adData) {
        final int patternType = adData.getAdPatternType();

        // The info block stays hidden until content is ready. The image callback, the no-image
        // case or the video cache callback makes it visible.
        ad_info_container.setVisibility(View.INVISIBLE);


        // 可点击的view列表
        List<View> clickableViews = new ArrayList<View>();
        mTitleText.setText(adData.getTitle());
        mDescText.setText(adData.getDesc());

        // download_btn is passed to bindAdToView as a clickable view, while cta_btn goes through
        // bindCTAViews. Only one of the two is visible, chosen by whether the ad has CTA text.
        clickableViews.add(download_btn);
        updateAdAction(download_btn, adData);
        List<View> customClickableViews = new ArrayList<View>();
        customClickableViews.add(cta_btn);
        adData.bindCTAViews(customClickableViews);
        String ctaText = adData.getCTAText();
        if (!TextUtils.isEmpty(ctaText)) {
            cta_btn.setText(ctaText);
            cta_btn.setVisibility(View.VISIBLE);
            download_btn.setVisibility(View.INVISIBLE);
        } else {
            cta_btn.setVisibility(View.INVISIBLE);
            download_btn.setVisibility(View.VISIBLE);
        }

        // Params passed to bindAdToView: wrap-content, aligned right, with 10-pixel top and right
        // margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.rightMargin = 10;
        params.topMargin = 10;

        // Types 1 and 4 show the poster image and type 2 shows video. Type 3 shows the title, text
        // and button without an image.
        switch (patternType) {
            case 1:
            case 4:
                clickableViews.add(mImagePoster);
                mImagePoster.setVisibility(View.VISIBLE);
                mMediaView.setVisibility(View.GONE);
                // AQuery loads the image with both caching flags on. The callback sets the bitmap
                // only while the poster is still visible, so a late image does not show over a
                // layout that has since hidden it.
                mAQuery.id(mImagePoster).image(adData.getImgUrl(), true, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if (iv.getVisibility() == View.VISIBLE) {
                            ad_info_container.setVisibility(View.VISIBLE);
                            iv.setImageBitmap(bm);
                        }
                    }
                });
                // Image ads are attached at once. removeAllViews leaves this layout as the host's
                // only child.
                if(adsLayout != null){
                    adsLayout.removeAllViews();
                    adsLayout.addView(view);
                }
                break;
            case 3:
                LogUtil.d(" AdPatternType.NATIVE_3IMAGE");
                mImagePoster.setVisibility(View.GONE);
                mMediaView.setVisibility(View.GONE);
                ad_info_container.setVisibility(View.VISIBLE);
                if(adsLayout != null){
                    adsLayout.removeAllViews();
                    adsLayout.addView(view);
                }
                break;
            case 2:
                // The media view is registered as clickable now, but it becomes visible only in
                // the cache callback.
                clickableViews.add(mMediaView);
                // For video, the view is attached only after caching finishes. If caching fails,
                // the ad counts as no ad, although the fill was already reported.
                adData.preloadVideo(new VideoPreloadListener() {
                @Override
                public void onVideoCached() {
                    LogUtil.d("onVideoCached");
                    VideoOption videoOption = getVideoOption();
                    mMediaView.setVisibility(View.VISIBLE);
                    mImagePoster.setVisibility(View.GONE);
                    ad_info_container.setVisibility(View.VISIBLE);
                    // Playback binds with the same VideoOption used for the play policy. The media
                    // listener only logs.
                    adData.bindMediaView(mMediaView, videoOption, new NativeADMediaListener() {
                        @Override
                        public void onVideoInit() {
                            LogUtil.d("onVideoInit: "); }

                        @Override
                        public void onVideoLoading() {
                            LogUtil.d("onVideoLoading: "); }

                        @Override
                        public void onVideoReady() {
                            LogUtil.d("onVideoReady");
                        }

                        @Override
                        public void onVideoLoaded(int duration) {
                            LogUtil.d("onVideoLoaded: "); }

                        @Override
                        public void onVideoStart() {
                            LogUtil.d("onVideoStart");
                        }

                        @Override
                        public void onVideoPause() {
                            LogUtil.d("onVideoPause: "); }

                        @Override
                        public void onVideoResume() {
                            LogUtil.d("onVideoResume: "); }

                        @Override
                        public void onVideoCompleted() {
                            LogUtil.d("onVideoCompleted: "); }

                        @Override
                        public void onVideoError(AdError adError) {
                            LogUtil.d("onVideoError: "); }

                        @Override
                        public void onVideoStop() {
                            LogUtil.d("onVideoStop");
                        }

                        @Override
                        public void onVideoClicked() {
                            LogUtil.d("onVideoClicked");
                        }

                    });
                    if(adsLayout != null){
                        adsLayout.removeAllViews();
                        adsLayout.addView(view);
                    }


                }

                @Override
                public void onVideoCacheFailed(int errorCode, String msg) {
                    LogUtil.d("onVideoCacheFailed : " + msg);
                    // Failure here takes the same no-ad path as an empty load, including rotation
                    // when hasNext() is true.
                    onNoAd();
                }
        });

                break;
            default:
                break;
        }

        // Binding and the event listener are set for every pattern type right after the switch.
        // For video they are therefore in place before the cache callback attaches the view.
        adData.bindAdToView(mActivity, mContainer, params, clickableViews);
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                LogUtil.d("onADExposed");
                // Exposure notifies the listener, then the host view and the show report. The last
                // two use the cached adsLayout.
                if (checkAggAdListener()) {
                    iAdListener.onAdShow();
                }

                if (adsLayout != null) {
                    adsLayout.onShow();
                    pushOnShow(adsLayout, ration);
                }
            }

            @Override
            public void onADClicked() {
                LogUtil.d("onADClicked: ");
                if (checkAggAdListener()) {
                    iAdListener.onAdClicked();
                }

                // Clicks follow the same order as exposure: listener first, then the host view and
                // the click report.
                if (adsLayout != null) {
                    adsLayout.onClick();
                    pushOnclick(adsLayout, ration);
                }
            }

            @Override
            public void onADError(AdError error) {
                LogUtil.d("onADError error code :" + error.getErrorCode() + "  error msg: " + error.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                LogUtil.d("onADStatusChanged: ");
                // Status changes refresh the download button label through updateAdAction.
                updateAdAction(download_btn, adData);
            }
        });
    }

    @Override
    public void initAdapter(NativeADView adsLayout, Ration ration) {

    }

    /**
     * Does nothing when the host view is gone or no listener is found. Otherwise it rotates
     * immediately when hasNext() is true, or reports code 10000 when it is false.
     */
    final void onNoAd() {
        NativeADView adsLayout = adsLayoutReference.get();

        if (adsLayout == null) return;

        if (checkAggAdListener()) {
            if (!hasNext()) {
                iAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
            } else {
                adsLayout.rotateDelay(0);
            }
        }
    }

    public void onNoAD(AdError error) {
        // The SDK error is only logged. The same path as an empty list follows.
        LogUtil.d("Gdt Native onNoAdscode = " + error.getErrorCode() + " msg =" + error.getErrorMsg());
        onNoAd();
    }

    /**
     * Static and shared by showAd and onADStatusChanged. Non-app ads and unlisted statuses get the
     * browse label, and status 4 shows the progress value, e.g. 35 becomes 35%.
     */
    public static void updateAdAction(Button button, NativeUnifiedADData ad) {
        // 可根据广告的实际场景选择需要展示的文字
        if (!ad.isAppAd()) {
            button.setText("浏览");
            return;
        }
        switch (ad.getAppStatus()) {
            case 0:
                button.setText("下载");
                break;
            case 1:
                button.setText("启动");
                break;
            case 2:
                button.setText("更新");
                break;
            case 4:
                button.setText(ad.getProgress() + "%");
                break;
            case 8:
                button.setText("安装");
                break;
            case 16:
                button.setText("下载失败，重新下载");
                break;
            default:
                button.setText("浏览");
                break;
        }
    }
}
