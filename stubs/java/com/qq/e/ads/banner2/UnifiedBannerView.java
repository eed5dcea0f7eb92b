/* Stand-in for the GDT ad network SDK: a banner that is itself the ad view. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * A slot id other than empty or "0" fills the view with a solid "AD" placeholder and a small
 * "Close" control; every callback is posted to the main thread.
 */
public class UnifiedBannerView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refresh;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** Stored only; the stand-in never refreshes by itself. */
    public void setRefresh(int refresh) {
        this.refresh = refresh;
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
                showPlaceholder();
                listener.onADReceive();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADExposure();
                    }
                });
            }
        });
    }

    private void showPlaceholder() {
        removeAllViews();
        FrameLayout frame = GDTADManager.placeholder(getContext(), new View.OnClickListener() {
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
                removeAllViews();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed();
                    }
                });
            }
        });
        frame.setMinimumHeight(150);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Drops the placeholder and any callback not yet delivered. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
