/* Stand-in for the GDT ad network SDK: a reward video played full-screen over the activity. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

/**
 * A slot id other than empty or "0" loads a solid "AD" placeholder that "plays" for 5 s once
 * shown. Its "Close" control appears, and works, only after the play has completed. Every
 * callback is posted to the main thread.
 */
public class RewardVideoAD {

    private static final long PLAY_MS = 5000;
    private static final long VALID_MS = 30 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean loaded;
    private boolean shown;
    private boolean completed;
    private View overlay;
    private View closeControl;

    /** volumeOn is accepted but the placeholder is silent. */
    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener,
                         boolean volumeOn) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (TextUtils.isEmpty(posId) || "0".equals(posId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new AdError(5004, "No ad for slot id \"" + posId + "\""));
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                listener.onADLoad();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCached();
            }
        });
    }

    /** In SystemClock.elapsedRealtime() terms; 0 until loaded, then 30 min after the load. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public boolean hasShown() {
        return shown;
    }

    /** Shows a loaded ad once; before the load, or a second time, it does nothing. */
    public void showAD() {
        if (!loaded || shown) {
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
                listener.onADShow();
                listener.onADExpose();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                completed = true;
                if (closeControl != null) {
                    closeControl.setVisibility(View.VISIBLE);
                }
                listener.onVideoComplete();
            }
        }, PLAY_MS);
    }

    private void close() {
        if (!completed || overlay == null) {
            return;
        }
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
        closeControl = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADClose();
                listener.onReward();
            }
        });
    }

    private View buildOverlay() {
        FrameLayout frame = GDTADManager.placeholder(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClick();
                    }
                });
            }
        }, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        closeControl = frame.getChildAt(1);
        closeControl.setVisibility(View.GONE);
        return frame;
    }
}
