/* Stand-in for the CSJ ad network's SDK: an express ad (banner, interstitial or native). */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad is a blue "AD" placeholder with a "dislike" control, at least the slot's express size.
 * render() answers onRenderSuccess with that view; its first attach to a window gives onAdShow,
 * a click on it onAdClicked, a tap on "dislike" the dislike dialog or callback. Every callback is
 * posted to the main thread; after destroy() none comes.
 */
public class TTNativeExpressAd {

    private static final int COLOR = 0xFF1565C0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSlot adSlot;
    private final FrameLayout view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTDislikeDialog dislikeDialog;
    private TTAppDownloadListener downloadListener;
    private boolean shown;
    private boolean destroyed;

    public interface ExpressAdInteractionListener {

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        /** width and height are the slot's express size, in dp. */
        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.adSlot = adSlot;
        view = TTAdNative.placeholder(context, COLOR);
        view.setMinimumWidth(TTAdNative.dp(context, adSlot.expressWidthDp));
        view.setMinimumHeight(TTAdNative.dp(context, adSlot.expressHeightDp));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(new Runnable() {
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
                if (shown || destroyed) {
                    return;
                }
                shown = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdShow(view, getInteractionType());
                        }
                    }
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        TTAdNative.addControl(view, "dislike", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dislike();
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Each call answers onRenderSuccess with the same view, or onRenderFail for the code id
     * "norender".
     */
    public void render() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && "norender".equals(adSlot.codeId)) {
                    listener.onRenderFail(view, "render failed", 107);
                } else if (listener != null) {
                    listener.onRenderSuccess(view, adSlot.expressWidthDp, adSlot.expressHeightDp);
                }
            }
        });
    }

    /** Replaces any dialog set by setDislikeDialog. */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
        this.dislikeDialog = null;
    }

    /** Replaces any callback set by setDislikeCallback. */
    public void setDislikeDialog(TTDislikeDialog dialog) {
        this.dislikeDialog = dialog;
        this.dislikeCallback = null;
    }

    /** The reasons the dislike callback and dialogs offer. */
    public List<FilterWord> getFilterWords() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("Not interested"));
        words.add(new FilterWord("Seen it too often"));
        return words;
    }

    /** Never TTAdConstant.INTERACTION_TYPE_DOWNLOAD. */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_PLACEHOLDER;
    }

    /** Kept, but never called: the placeholder downloads nothing. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** A custom dialog is shown at once; the callback gets onSelected(0, first word). */
    private void dislike() {
        if (destroyed) {
            return;
        }
        if (dislikeDialog != null) {
            dislikeDialog.show();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, getFilterWords().get(0).getName());
                }
            }
        });
    }

    private void post(final Runnable callback) {
        if (destroyed) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.run();
                }
            }
        });
    }
}
