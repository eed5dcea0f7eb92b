/*
 * Stand-in for the KS (Kuaishou) ad network's SDK, which is an ad service and can't be had here.
 * Written only from how the channel_ks adapters use it: no network, a placeholder ad.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A loaded feed ad. getFeedView gives the placeholder with a small "X" dislike control.
 */
public class KsFeedAd {

    public interface AdInteractionListener {

        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private KsAdVideoPlayConfig videoPlayConfig;
    private View feedView;
    private boolean shown;

    KsFeedAd() {
    }

    /**
     * Kept only; the placeholder has no video.
     */
    public void setVideoPlayConfig(KsAdVideoPlayConfig videoPlayConfig) {
        this.videoPlayConfig = videoPlayConfig;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The same view on each call. The first time it is attached to a window onAdShow is posted;
     * a click on it posts onAdClicked, one on "X" onDislikeClicked.
     */
    public View getFeedView(Context context) {
        if (feedView == null) {
            feedView = KsLoadManager.placeholder(context, "X",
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
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onDislikeClicked();
                                    }
                                }
                            });
                        }
                    });
            feedView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (shown) {
                        return;
                    }
                    shown = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }
                    });
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return feedView;
    }
}
