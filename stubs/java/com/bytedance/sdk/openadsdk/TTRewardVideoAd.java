/* Stand-in for the CSJ ad network's SDK: a reward video ad. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * showRewardVideoAd lays a dark full-screen "AD" placeholder with a "close" control over the
 * activity's content: onAdShow, then onVideoComplete after 5 s of "play". A click on it gives
 * onAdVideoBarClick. "close" removes it and gives onAdClose, preceded by onSkippedVideo if the
 * video had not completed (which then never completes). Each ad shows once. Every callback is
 * posted to the main thread.
 */
public class TTRewardVideoAd {

    private static final int COLOR = 0xFF212121;
    private static final long PLAY_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private FrameLayout overlay;
    private boolean shown;
    private boolean completed;
    private boolean closed;

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            if (closed) {
                return;
            }
            completed = true;
            if (listener != null) {
                listener.onVideoComplete();
            }
        }
    };

    public interface RewardAdInteractionListener {

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        /** Comes instead of onAdShow when the activity has no content view to show over. */
        void onVideoError();

        /** Never called by the stand-in. */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }

    private final int orientation;

    TTRewardVideoAd(int orientation) {
        this.orientation = orientation;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** Kept, but never called: the placeholder downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /** Later calls are ignored. */
    public void showRewardVideoAd(Activity activity) {
        if (shown || activity == null) {
            return;
        }
        shown = true;
        activity.setRequestedOrientation(orientation == TTAdConstant.HORIZONTAL
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoError();
                    }
                }
            });
            return;
        }
        overlay = TTAdNative.placeholder(activity, COLOR);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closed) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdVideoBarClick();
                        }
                    }
                });
            }
        });
        TTAdNative.addControl(overlay, "close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        ((ViewGroup) content).addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
        handler.postDelayed(complete, PLAY_MS);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(complete);
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent != null) {
            parent.removeView(overlay);
        }
        final boolean skipped = !completed;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (skipped) {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            }
        });
    }
}
