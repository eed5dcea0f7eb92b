/*
 * Loads a rewarded video from the openadsdk library and shows it only when the view asks for it.
 * handle() resets state, registers this adapter as the view's IVideoListener and asks loadAd, on
 * the UI thread, for a horizontal or vertical video. The load callbacks store the ad and set
 * videoCached once the file is stored locally. showVideo needs both to succeed. Playback, click,
 * close and error events are forwarded to a RewardVideoProxyListener resolved lazily by
 * checkAdListener, and fill, show and click go to the AggAdapter base.
 */
package com.seldeno.sdk.channel.csj;

import android.app.Activity;
import android.util.Log;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IVideoListener;
import com.seldeno.sdk.core.pi.RewardVideoProxyListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Implements IVideoListener so the ReWardVideoView can call showVideo on this adapter after
 * setVideoListener(this).
 */
public class CSJRewardVideoAdapter extends AggAdapter<ReWardVideoView> implements IVideoListener {
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;

    private Activity activity;
    public RewardVideoProxyListener iAdListener;

    /**
     * True only after onRewardVideoCached for the current request; handle() resets it to false.
     */
    private boolean videoCached = false;


    @Override
    public void initAdapter(ReWardVideoView adsLayout, Ration ration) {
    }

    @Override
    protected int networkType() {
        return 141005;
    }

    @Override
    public void load(ChannelRegistryManager channelRegistryManager) {
        try {
            // Probes for the rewarded-video class; without the library the error is logged and
            // super.load is not called.
            Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            super.load(channelRegistryManager);
        } catch (ClassNotFoundException e) {
            LogUtil.e("CSJRewardVideoAdapter load failed e = " + e.toString());
        }
    }

    @Override
    public void handle() {
        LogUtil.d("Into CSJ CSJRewardVideoAdapter");

        final ReWardVideoView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }
        // Clearing the view and the cache flag first makes showVideo return false until the new
        // request's video is cached.
        adsLayout.removeAllViews();
        videoCached = false;
        adsLayout.setVideoListener(this);

        activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdManagerHolder.init(activity, ration.getKey1());
                mTTAdNative = TTAdManagerHolder.get().createAdNative(activity);
                // Asks the SDK to request any permissions it needs, using the current activity.
                TTAdManagerHolder.get().requestPermissionIfNecessary(activity);
                // Only HORIZONTAL or VERTICAL orientations issue a request; any other value loads
                // nothing and no callback follows.
                if (adsLayout.orientation == TTAdConstant.HORIZONTAL) {
                    loadAd(ration.getKey2(), TTAdConstant.HORIZONTAL);
                } else if (adsLayout.orientation == TTAdConstant.VERTICAL) {
                    loadAd(ration.getKey2(), TTAdConstant.VERTICAL);
                }


            }
        });
    }


    /**
     * 激励视频广告加载
     */
    private void loadAd(String codeId, int orientation) {
        LogUtil.d("orientation  " + orientation);
        final ReWardVideoView adsLayout = adsLayoutReference.get();
        if (adsLayout == null) {
            return;
        }

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(ration.getWidth(), ration.getHeight())
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID("user123")//用户id
                .setImageAcceptedSize(ration.getWidth(), ration.getHeight())
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(orientation)//期望视频的播放方向
                .setExpressViewAcceptedSize(ration.getWidth(), ration.getHeight())
                .build();

        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.e("csj rewardVideo load Error " + code + message);
                // Without a listener the error is dropped; otherwise the layout rotates if another
                // channel remains, or onVideoLoadFail receives "code:message".
                if (checkAdListener(adsLayout)) {
                    if (!hasNext()) {
                        iAdListener.onVideoLoadFail(code + ":" + message);
                    } else {
                        adsLayout.rotateDelay(0);
                    }
                }
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
                ReWardVideoView adsLayout = adsLayoutReference.get();
                if (adsLayout == null) {
                    return;
                }
                videoCached = true;
                // The view key tells the listener which view's video is ready to show.
                if (checkAdListener(adsLayout)) {
                    iAdListener.onVideoCached(adsLayout.getViewKey());
                }
            }

            //视频广告素材加载到，如title,视频url等，不包括视频文件
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The ad material arrives before the video file, so fill is pushed here while
                // showVideo still waits for the cache callback.
                mttRewardVideoAd = ad;
                pushOnFill(adsLayout, ration);
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        // Show and click are pushed to the base class only when a host listener
                        // exists.
                        if (checkAdListener(adsLayout)) {
                            iAdListener.onAdShow();
                            pushOnShow(adsLayout, ration);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (checkAdListener(adsLayout)) {
                            iAdListener.onVideoAdClicked();
                            pushOnclick(adsLayout, ration);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (checkAdListener(adsLayout)) {
                            iAdListener.onAdClose();
                        }
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        if (checkAdListener(adsLayout)) {
                            iAdListener.onVideoComplete("视频播放完成回调");
                        }
                    }

                    @Override
                    public void onVideoError() {
                        if (checkAdListener(adsLayout)) {
                            iAdListener.onShowFail("视频展示失败");
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }

                });
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtil.d("onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtil.d("onInstalled==,fileName=" + fileName + ",appName=" + appName);

                    }
                });
            }


        });

    }

    /**
     * Resolves the listener lazily from the view's manager and caches it; it returns false while
     * none is registered and retries on the next call. The caller must pass a non-null layout.
     */
    public boolean checkAdListener(ReWardVideoView adsLayout) {
        if (iAdListener == null) {
            iAdListener = adsLayout.getManager().getVideoListener();

            return iAdListener != null;
        } else {
            return true;
        }
    }

    @Override
    public boolean showVideo() {
        // Showing needs both a loaded ad and a cached video. The ad is cleared after showing, so a
        // second call returns false until the next load; e.g. after load and cache the first call
        // shows and returns true, and the next returns false.
        if (mttRewardVideoAd != null && videoCached) {
            mttRewardVideoAd.showRewardVideoAd(activity);
            mttRewardVideoAd = null;
            return true;
        } else {
            LogUtil.d("请加载视频！！！");
            return false;
        }
    }
}
