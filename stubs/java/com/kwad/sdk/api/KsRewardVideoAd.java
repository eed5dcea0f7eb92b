/*
 * Stand-in for the KS (Kuaishou) ad network's SDK, which is an ad service and can't be had here.
 * Written only from how the channel_ks adapters use it: no network, a placeholder ad.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * A loaded reward video, playable once.
 */
public class KsRewardVideoAd {

    /**
     * How long the "video" plays before onRewardVerify and onVideoPlayEnd.
     */
    public static final long PLAY_MILLIS = 5000;

    public interface RewardAdInteractionListener {

        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayError(int code, int extra);

        void onVideoPlayEnd();

        void onVideoPlayStart();

        void onRewardVerify();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private boolean enabled = true;
    private View page;
    private final Runnable playEnd = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onRewardVerify();
                listener.onVideoPlayEnd();
            }
        }
    };

    KsRewardVideoAd() {
    }

    /**
     * True from load until showRewardVideoAd has shown it.
     */
    public boolean isAdEnable() {
        return enabled;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the placeholder, with a "Close" control, over the activity's android.R.id.content and
     * posts onVideoPlayStart; PLAY_MILLIS later onRewardVerify and onVideoPlayEnd follow. A click
     * posts onAdClicked; Close removes the page, cancels a pending end and posts onPageDismiss.
     * Without a content view it posts onVideoPlayError(1, 0) and stays enabled; once shown, or
     * when not enabled, calls do nothing.
     */
    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        if (!enabled) {
            return;
        }
        View content = activity == null ? null : activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoPlayError(1, 0);
                    }
                }
            });
            return;
        }
        enabled = false;
        page = KsLoadManager.placeholder(activity, "Close",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onAdClicked();
                                }
                            }
                        });
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
        ((ViewGroup) content).addView(page, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoPlayStart();
                }
            }
        });
        handler.postDelayed(playEnd, PLAY_MILLIS);
    }

    private void close() {
        if (page == null) {
            return;
        }
        handler.removeCallbacks(playEnd);
        ViewGroup parent = (ViewGroup) page.getParent();
        if (parent != null) {
            parent.removeView(page);
        }
        page = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPageDismiss();
                }
            }
        });
    }
}
