/*
 * Loads reward videos and plays them one at a time, in the order they finish caching. Each load
 * creates a ReWardVideoView and stores it softly in a map under adKey plus the view's hash code.
 * The proxy listener made by getRewardVideoProxyListener queues the key reported by onVideoCached,
 * and show takes the oldest queued key, looks up its view and plays it. The showed flag is set by
 * a successful show and cleared by onShowFail or onAdClose, and it keeps a second video from
 * starting while one is on screen.
 */
package com.seldeno.sdk.core.ads.rewardvideo;

import android.app.Activity;

import com.seldeno.sdk.core.pi.RewardVideoListener;
import com.seldeno.sdk.core.pi.RewardVideoProxyListener;
import com.seldeno.sdk.core.util.LogUtil;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class ReWardVideoHandler {

    private ReWardVideoView reWardVideoView;

    /**
     * Views are held only softly: when nothing else references a view, the garbage collector may
     * clear it, and show then treats its key as not loaded.
     */
    private ConcurrentHashMap<String, SoftReference<ReWardVideoView>> videoViewSoftReferenceMap = new ConcurrentHashMap();

    private boolean showed = false;
    /**
     * Keys arrive here in order from onVideoCached. show finds a view only if such a key equals
     * its map key, which is adKey followed by the view's hash code (for example "k1" and 12345
     * give "k112345"), the form ReWardVideoView.getViewKey returns.
     */
    private Queue<String> preloadAd = new LinkedList<String>();


    private static ReWardVideoHandler reWardVideoHandler;


    public synchronized boolean show() {

        if (showed) {
            LogUtil.d("不可同时开启两个激励视频");
            return false;
        }

        // The key leaves the queue even when the lookup below fails, so each cached key gets
        // exactly one show attempt.
        String adKey = preloadAd.poll();
        SoftReference<ReWardVideoView> videoViewSoftReference = adKey == null ? null : videoViewSoftReferenceMap.get(adKey);
        ReWardVideoView videoView = null;
        if (videoViewSoftReference != null) {
            videoView = videoViewSoftReference.get();
        }

        if (videoView == null) {
            LogUtil.d("视频没有加载！！！ 请先加载");
            return false;
        }

        if (!videoView.isShowed()) {
            // showed stays false when the view's show returns false, so a later call may try the
            // next queued key.
            return showed = videoView.show();
        } else {
            LogUtil.d("广告已经播放过，不可重复播放");
            // The stale entry is dropped from the map; its key has already left the queue.
            videoViewSoftReferenceMap.remove(adKey);
            showed = false;
            return false;
        }

    }


    public boolean hasPreLoaded() {
        return !preloadAd.isEmpty();
    }


    public void load(Activity context, int style, final String adKey, final RewardVideoListener rewardVideoListener) {
        ReWardVideoView videoView = new ReWardVideoView(context, style, adKey, getRewardVideoProxyListener(rewardVideoListener));
        videoViewSoftReferenceMap.put(adKey + videoView.hashCode(), new SoftReference<ReWardVideoView>(videoView));
    }

    public void load(Activity context, final String adKey, final RewardVideoListener rewardVideoListener) {
        ReWardVideoView videoView = new ReWardVideoView(context, adKey, getRewardVideoProxyListener(rewardVideoListener));
        videoViewSoftReferenceMap.put(adKey + videoView.hashCode(), new SoftReference<ReWardVideoView>(videoView));
    }


    @Deprecated
    public void load(Activity context, int style, String adKey) {
        // A null listener yields no proxy, so this view starts without one until
        // setRewardVideoListener supplies it; only the most recent deprecated load is kept in
        // reWardVideoView.
        reWardVideoView = new ReWardVideoView(context, style, adKey, getRewardVideoProxyListener(null));
        videoViewSoftReferenceMap.put(adKey + reWardVideoView.hashCode(), new SoftReference<ReWardVideoView>(reWardVideoView));

    }

    @Deprecated
    public void load(Activity context, String adKey) {
        reWardVideoView = new ReWardVideoView(context, adKey, getRewardVideoProxyListener(null));
        videoViewSoftReferenceMap.put(adKey + reWardVideoView.hashCode(), new SoftReference<ReWardVideoView>(reWardVideoView));

    }

    @Deprecated
    public void setRewardVideoListener(final RewardVideoListener rewardVideoListener) {
        if (reWardVideoView != null) {
            reWardVideoView.setRewardVideoListener(getRewardVideoProxyListener(rewardVideoListener));
        }
    }

    public RewardVideoProxyListener getRewardVideoProxyListener(final RewardVideoListener rewardVideoListener) {
        if (rewardVideoListener == null) {
            return null;
        }
        return new RewardVideoProxyListener() {
            @Override
            public final void onVideoLoadSuccess() {
                rewardVideoListener.onVideoLoadSuccess();
            }

            @Override
            public final void onVideoLoadFail(String error) {
                rewardVideoListener.onVideoLoadFail(error);
            }

            @Override
            public final void onAdShow() {
                rewardVideoListener.onAdShow();
            }

            @Override
            public final void onShowFail(String error) {
                // 播放出错
                showed = false;
                rewardVideoListener.onShowFail(error);
            }

            @Override
            public final void onAdClose() {
                showed = false;
                rewardVideoListener.onAdClose();
            }

            @Override
            public final void onVideoAdClicked() {
                rewardVideoListener.onVideoAdClicked();
            }

            @Override
            public final void onVideoComplete(String adKey) {
                rewardVideoListener.onVideoComplete(adKey);
            }

            @Override
            public final void onVideoCached(String adKey) {
                preloadAd.offer(adKey);
                rewardVideoListener.onVideoCached();
            }
        };
    }
}
