/* Stand-in for the GDT ad network SDK: an interstitial shown full-screen over the activity. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * A slot id other than empty or "0" loads a solid "AD" placeholder; show() lays it, with a
 * "Close" control, over android.R.id.content. Every callback is posted to the main thread.
 */
public class UnifiedInterstitialAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;
    private View overlay;

    public UnifiedInterstitialAD(Activity activity, String posId,
                                 UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (destroyed) {
            return;
        }
        if (TextUtils.isEmpty(posId) || "0".equals(posId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoAD(new AdError(5004, "No ad for slot id \"" + posId + "\""));
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    /** Shows a loaded ad once; before the load, after destroy or a second time it does nothing. */
    public void show() {
        if (!loaded || shown || destroyed) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        shown = true;
        overlay = buildOverlay();
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
            }
        });
    }

    /** Closes a showing ad as its Close control would, with onADClosed posted. */
    public void close() {
        if (!removeOverlay()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        });
    }

    /** Removes the ad and drops every callback not yet delivered. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeOverlay();
    }

    private boolean removeOverlay() {
        if (overlay == null) {
            return false;
        }
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        return true;
    }

    private View buildOverlay() {
        return GDTADManager.placeholder(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                });
            }
        }, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }
}
