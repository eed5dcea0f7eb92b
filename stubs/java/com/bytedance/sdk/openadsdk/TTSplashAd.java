/* Stand-in for the CSJ ad network's SDK: a splash ad. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The splash view is a green full-size "AD" placeholder with a "skip" control. Its first attach
 * to a window gives onAdShow and starts a 3 s countdown, which ends in onAdTimeOver unless "skip"
 * is tapped first (onAdSkip). A click on it gives onAdClicked. After the skip or the time over
 * nothing more is reported. Every callback is posted to the main thread.
 */
public class TTSplashAd {

    private static final int COLOR = 0xFF2E7D32;
    private static final long COUNTDOWN_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean shown;
    private boolean finished;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (finished) {
                return;
            }
            finished = true;
            if (listener != null) {
                listener.onAdTimeOver();
            }
        }
    };

    public interface AdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context) {
        view = TTAdNative.placeholder(context, COLOR);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finished) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClicked(view, getInteractionType());
                        }
                    }
                });
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown || finished) {
                    return;
                }
                shown = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow(view, getInteractionType());
                        }
                    }
                });
                handler.postDelayed(timeOver, COUNTDOWN_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        TTAdNative.addControl(view, "skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finished) {
                    return;
                }
                finished = true;
                handler.removeCallbacks(timeOver);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdSkip();
                        }
                    }
                });
            }
        });
    }

    /** The same view on every call; it asks to fill its parent. */
    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** Never TTAdConstant.INTERACTION_TYPE_DOWNLOAD. */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_PLACEHOLDER;
    }

    /** Kept, but never called: the placeholder downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
