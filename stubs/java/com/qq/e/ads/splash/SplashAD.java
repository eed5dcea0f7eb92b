/* Stand-in for the GDT ad network SDK: a splash ad shown into a container with a countdown. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * A slot id other than empty or "0" loads a solid "AD" placeholder with a "Skip" control. Once
 * shown it counts down 3 s, ticking each second, and is dismissed at the end or on skip. Every
 * callback is posted to the main thread.
 */
public class SplashAD {

    private static final long COUNTDOWN_MS = 3000;
    private static final long VALID_MS = 30 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean dismissed;
    private View placeholder;

    /** fetchDelay is accepted but the stand-in always answers on the next main-thread turn. */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        fetch(null);
    }

    public void fetchAndShowIn(ViewGroup container) {
        fetch(container);
    }

    /** Shows a loaded ad once; before the load, or a second time, it does nothing. */
    public void showAd(ViewGroup container) {
        if (!loaded || shown || container == null) {
            return;
        }
        shown = true;
        placeholder = buildPlaceholder();
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADPresent();
                listener.onADExposure();
            }
        });
        for (long elapsed = 0; elapsed < COUNTDOWN_MS; elapsed += 1000) {
            final long left = COUNTDOWN_MS - elapsed;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onADTick(left);
                }
            }, elapsed);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, COUNTDOWN_MS);
    }

    private void fetch(final ViewGroup container) {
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
                listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
                if (container != null) {
                    showAd(container);
                }
            }
        });
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        if (placeholder != null && placeholder.getParent() instanceof ViewGroup) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        });
    }

    private View buildPlaceholder() {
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
        }, "Skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
