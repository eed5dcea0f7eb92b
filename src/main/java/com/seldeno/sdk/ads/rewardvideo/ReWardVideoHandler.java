/*
 * Keeps one process-wide registry of reward video views and decides which cached one plays next.
 * Each load builds a ReWardVideoView whose manager reports through a proxy from
 * getRewardVideoProxyListener, and the view goes into a map as a SoftReference keyed by the load
 * key plus the view's hashCode. When the proxy hears onVideoCached it queues the string it
 * receives, and show polls that queue, resolves the string through the map and plays the view. The
 * showed flag is set by show and cleared by the proxy's onShowFail and onAdClose, so only one
 * video plays at a time.
 */
package com.seldeno.sdk.ads.rewardvideo;

import android.app.Activity;

import com.seldeno.sdk.comm.pi.RewardVideoListener;
import com.seldeno.sdk.comm.pi.RewardVideoProxyListener;
import com.seldeno.sdk.comm.util.LogUtil;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * des 激励视频处理类
 * @see ReWardVideoView 激励视频
 * @see RewardVideoListener 激励视频事件回调
 */
public class ReWardVideoHandler {

    /**
     * 是否显示过，一个时刻只有一个激励视频显示
     */
    private boolean showed = false;

    /**
     * 预加载的广告
     */
    private Queue<String> preloadAd = new LinkedList<>();

    /**
     * Set only by the deprecated loads, so that setRewardVideoListener can reach the latest view
     * they built.
     */
    private ReWardVideoView reWardVideoView;

    /**
     * Keys join the load key and the view's hashCode, e.g. key "rv" and hashCode 12345 give
     * "rv12345"; a cleared soft value makes later lookups yield a null view.
     */
    private ConcurrentHashMap<String, SoftReference<ReWardVideoView>> videoViewSoftReferenceMap = new ConcurrentHashMap<>();

    private static volatile ReWardVideoHandler reWardVideoHandler;

    private ReWardVideoHandler() {
    }

    /**
     * Double-checked locking: the volatile field publishes the fully built instance, and the
     * second null check inside the lock stops two threads that both saw null from creating two
     * handlers.
     */
    public static ReWardVideoHandler getInstance() {
        if (reWardVideoHandler == null) {
            synchronized (ReWardVideoHandler.class) {
                if (reWardVideoHandler == null) {
                    reWardVideoHandler = new ReWardVideoHandler();
                }
            }
        }
        return reWardVideoHandler;
    }

    /**
     * 显示下一个已预加载的广告,并不会预先加载
     */
    public boolean show() {
        if (showed) {
            LogUtil.d("不可同时开启两个激励视频");
            return false;
        }

        // poll removes the head key whether or not playback follows, so a key whose view was
        // collected or already shown is used up; an empty queue gives null.
        String hashCode = preloadAd.poll();

        // A null key is never passed to get, because ConcurrentHashMap rejects null keys.
        SoftReference<ReWardVideoView> reference = hashCode == null ? null : videoViewSoftReferenceMap.get(hashCode);

        ReWardVideoView reWardVideoView = null;
        if (reference != null) {
            reWardVideoView = reference.get();
        }

        if (reWardVideoView == null) {
            LogUtil.d("视频没有加载！！！ 请先加载");
            return false;
        }

        // showed is set before playback starts, so a second show call while this video runs is
        // refused at the top.
        if (!reWardVideoView.isShowed()) {
            showed = true;
            reWardVideoView.show();
            return true;
        } else {
            LogUtil.d("广告已经播放过，不可重复播放");
            // A view that already played cannot be replayed, so its map entry is dropped.
            videoViewSoftReferenceMap.remove(hashCode);
            return false;
        }
    }

    /**
     * Only counts queued keys; the view behind a key may already be collected, so show can still
     * return false.
     */
    public boolean hasPreLoaded() {
        return !preloadAd.isEmpty();
    }

    /**
     * 统一一个激励视频广告位
     */
    public void load(Activity activity, int placeHolderId, String key, RewardVideoListener rewardVideoListener) {
        // The view gets the proxy rather than the caller's listener, so cache, fail and close
        // events also update this handler's queue and flag.
        ReWardVideoView reWardVideoView = new ReWardVideoView(activity, placeHolderId, key, getRewardVideoProxyListener(rewardVideoListener));
        videoViewSoftReferenceMap.put(key + reWardVideoView.hashCode(), new SoftReference<>(reWardVideoView));
    }

    /**
     * 一个激励视频广告位
     */
    public void load(Activity activity, String key, RewardVideoListener rewardVideoListener) {
        ReWardVideoView reWardVideoView = new ReWardVideoView(activity, key, getRewardVideoProxyListener(rewardVideoListener));
        videoViewSoftReferenceMap.put(key + reWardVideoView.hashCode(), new SoftReference<>(reWardVideoView));
    }

    /**
     * 统一一个激励视频广告位
     */
    @Deprecated
    public void load(Activity activity, int placeHolderId, String key) {
        reWardVideoView = new ReWardVideoView(activity, placeHolderId, key, getRewardVideoProxyListener(null));
        videoViewSoftReferenceMap.put(key + reWardVideoView.hashCode(), new SoftReference<>(reWardVideoView));
    }

    /**
     * 一个激励视频广告位
     */
    @Deprecated
    public void load(Activity activity, String key) {
        reWardVideoView = new ReWardVideoView(activity, key, getRewardVideoProxyListener(null));
        videoViewSoftReferenceMap.put(key + reWardVideoView.hashCode(), new SoftReference<>(reWardVideoView));
    }

    @Deprecated
    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        if (reWardVideoView != null) {
            reWardVideoView.setRewardVideoListener(getRewardVideoProxyListener(rewardVideoListener));
        }
    }

    public RewardVideoProxyListener getRewardVideoProxyListener(final RewardVideoListener rewardVideoListener) {

        // A null listener gives a null proxy, so the view is built with no listener at all.
        if (rewardVideoListener == null) {
            return null;
        }
        RewardVideoProxyListener rewardVideoProxyListener = new RewardVideoProxyListener() {
            @Override
            public void onVideoLoadSuccess() {
                rewardVideoListener.onVideoLoadSuccess();
            }

            @Override
            public void onVideoLoadFail(String code) {
                rewardVideoListener.onVideoLoadFail(code);
            }

            @Override
            public void onAdShow() {
                rewardVideoListener.onAdShow();
            }

            @Override
            public void onShowFail(String code) {
                // Clearing the flag on show failure and on close is what lets the next show call
                // through; no other event clears it.
                showed = false;
                rewardVideoListener.onShowFail(code);
            }

            @Override
            public void onAdClose() {
                showed = false;
                rewardVideoListener.onAdClose();
            }

            @Override
            public void onVideoAdClicked() {
                rewardVideoListener.onVideoAdClicked();
            }

            @Override
            public void onVideoComplete(String key) {
                rewardVideoListener.onVideoComplete(key);
            }

            @Override
            public void onVideoCached(String key) {
                // The queued string is the one the view's manager reports, and show later uses it
                // as a key into videoViewSoftReferenceMap; the caller's onVideoCached receives no
                // key.
                preloadAd.offer(key);
                rewardVideoListener.onVideoCached();
            }
        };

        return rewardVideoProxyListener;
    }

}
