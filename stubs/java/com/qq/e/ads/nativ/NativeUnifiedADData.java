/* Stand-in for the GDT ad network SDK: one loaded native ad, bound by the app to its own views. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * An image ad (pattern type 1, or 3 for three images) that is not an app ad. After
 * bindAdToView, onADExposed is posted once and a click on any bound view (clickable or CTA)
 * posts onADClicked.
 */
public class NativeUnifiedADData {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int index;
    private final int patternType;
    private final List<View> ctaViews = new ArrayList<View>();
    private final List<View> boundViews = new ArrayList<View>();
    private NativeADEventListener eventListener;
    private boolean exposed;
    private boolean destroyed;

    NativeUnifiedADData(int index, int patternType) {
        this.index = index;
        this.patternType = patternType;
    }

    public int getAdPatternType() {
        return patternType;
    }

    public String getTitle() {
        return "Sample ad " + (index + 1);
    }

    public String getDesc() {
        return "A placeholder native ad";
    }

    public String getImgUrl() {
        return "http://img.gdt-standin.invalid/ad" + (index + 1) + ".png";
    }

    /** Empty, so the adapter shows its own download button. */
    public String getCTAText() {
        return "";
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void bindCTAViews(List<View> views) {
        ctaViews.clear();
        if (views != null) {
            ctaViews.addAll(views);
        }
    }

    public void bindAdToView(Context context, NativeAdContainer container,
                             FrameLayout.LayoutParams params, List<View> clickableViews) {
        if (destroyed) {
            return;
        }
        List<View> views = new ArrayList<View>(ctaViews);
        if (clickableViews != null) {
            views.addAll(clickableViews);
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            boundViews.add(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (eventListener != null) {
                                eventListener.onADClicked();
                            }
                        }
                    });
                }
            });
        }
        if (!exposed) {
            exposed = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onADExposed();
                    }
                }
            });
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    /** An image ad has no video to cache, so this always reports a failure. */
    public void preloadVideo(final VideoPreloadListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCacheFailed(5005, "Not a video ad");
            }
        });
    }

    /** Does nothing: an image ad has no video to play. */
    public void bindMediaView(MediaView mediaView, VideoOption option,
                              NativeADMediaListener listener) {
    }

    public void resume() {
    }

    /** Unbinds the views and drops every event not yet delivered. */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        for (View view : boundViews) {
            view.setOnClickListener(null);
        }
        boundViews.clear();
        eventListener = null;
    }
}
