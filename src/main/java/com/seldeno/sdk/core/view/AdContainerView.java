/*
 * Base layout of the SDK's ad views, holding the shared state adapters read: key, token, request
 * parameters, uuid and the config manager. initManager loads the config on a background pool and
 * returns to the main thread to start the first ration. rotateAd, rotateDelay and noAd then move
 * through the rest or report failure to whichever listener the manager holds. For banners,
 * startBannerSlide restarts from the first ration after each refresh interval until the view is
 * closed.
 */
package com.seldeno.sdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.splash.ISplashAdListener;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.logic.AdsConfigManager;
import com.seldeno.sdk.core.logic.RewardVideoConfigManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.pi.IAdListenerManager;
import com.seldeno.sdk.core.pi.ISplashManager;
import com.seldeno.sdk.core.pi.IVideoListener;
import com.seldeno.sdk.core.pi.RewardVideoProxyListener;
import com.seldeno.sdk.core.util.LogUtil;

import java.lang.ref.SoftReference;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The layout every ad view extends. initManager fetches the key's config, then the rations are
 * tried in order through AggAdapter.handleOne: an adapter that gets no ad rotates to the next
 * one, and after the last the app's listener hears onNoAD.
 */
public abstract class AdContainerView<M extends AdsConfigManager> extends RelativeLayout {

    /**
     * Shared by every view: a pool of four threads, used here for config loads.
     */
    public static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);

    /**
     * Soft, so the view does not keep the activity alive; countRequests stops once it has been
     * cleared.
     */
    public SoftReference<Activity> activityReference;
    public String key;
    /**
     * Query string of key, package, app and device details, built once in the constructor.
     */
    public String publicParams;
    public String token = "";
    public M adsConfigManager;
    public IVideoListener videoListener;
    /**
     * Configuration.ORIENTATION_* of the activity, unless the constructor was given a style.
     */
    public int orientation;
    public String uuid;
    /**
     * Always this view in the activity constructors; the attrs constructor leaves it null, as it
     * does key and activityReference.
     */
    public ViewGroup mADView;
    /**
     * Index of the ration being tried, and how many the config has.
     */
    public int rotateAdCount;
    public int rationSize;

    /**
     * Main-thread handler: rotations, listener calls and the banner slide run on it, so rotateAd
     * and noAd post their work here whatever thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The adapter of the current ration, cleaned before the banner slide replaces it.
     */
    private AggAdapter adapter;
    private boolean closed;
    /**
     * Banner refresh: cleans the current adapter, clears the layout and starts over from the first
     * ration, resetting the manager's index to 0.
     */
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            // A close that comes after the slide was posted still stops it here.
            if (closed) {
                return;
            }
            if (adapter != null) {
                adapter.clean();
            }
            removeAllViews();
            handle(adsConfigManager.first());
        }
    };

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainerView(Activity activity, String key) {
        this(activity, activity.getResources().getConfiguration().orientation, key);
    }

    public AdContainerView(Activity activity, int style, String key) {
        super(activity);
        this.activityReference = new SoftReference<>(activity);
        this.key = key;
        this.orientation = style;
        this.uuid = UUID.randomUUID().toString();
        this.mADView = this;
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        this.publicParams = "key=" + key + "&pkg=" + activity.getPackageName()
                + "&appver=" + DeviceInfoUtil.getVersionName(activity)
                + "&channel=" + DeviceInfoUtil.getChannelName(activity)
                + "&deviceid=" + DeviceInfoUtil.getDeviceId(activity)
                + "&imei=" + DeviceInfoUtil.getImei(activity)
                + "&operator=" + DeviceInfoUtil.getOperatorType(tm)
                + "&net=" + DeviceInfoUtil.getNetworkType(activity, tm)
                + "&os=android&osv=" + Build.VERSION.RELEASE + "&model=" + Build.MODEL
                + "&sw=" + DeviceInfoUtil.getScreenWidth(activity) + "&sh=" + DeviceInfoUtil.getScreenHeight(activity);
    }

    public abstract int getType();

    public M getManager() {
        return adsConfigManager;
    }

    /**
     * Fetches the config off the main thread and starts with the first ration on it.
     */
    public void initManager(final M manager) {
        this.adsConfigManager = manager;
        // loadConfig blocks on the network, so it runs on the pool; the result is posted back so
        // handle and the listeners run on the main thread.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = manager.loadConfig();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports failure with code 10000; a fresh manager has no rations, so noAd
                        // goes straight to the listener.
                        if (!loaded) {
                            noAd(0, new AdMessage(10000, "No config for " + key));
                            return;
                        }
                        token = manager.token;
                        rationSize = manager.size();
                        handle(manager.first());
                    }
                });
            }
        });
    }

    private void handle(Ration ration) {
        // rotateAdCount mirrors the manager's index before the adapter runs, so the adapter can
        // see which ration it is.
        rotateAdCount = adsConfigManager.index();
        adapter = AggAdapter.handleOne(this, ration);
    }

    /**
     * Moves on to the next ration, if one is left, on the main thread.
     */
    public void rotateAd() {
        // Checked on the caller's thread and again on the main thread, since another rotation may
        // have advanced the index in between; without the second check next would run past the end
        // of the list.
        if (!adsConfigManager.hasNextRation()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adsConfigManager.hasNextRation()) {
                    handle(adsConfigManager.next());
                }
            }
        });
    }

    /**
     * Delays only the call to rotateAd, which then posts again; e.g. 2000 runs the check about two
     * seconds later.
     */
    public void rotateDelay(int delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateAd();
            }
        }, delayMillis);
    }

    /**
     * A ration failed without its adapter telling the app: unless another ration is left, the
     * app's listener hears it.
     */
    public void noAd(int serverAdType, final AdMessage adMessage) {
        LogUtil.e("No ad for " + key + " (server ad type " + serverAdType + "): " + adMessage);
        // With rations left nothing is reported, and moving on is left to rotateAd; e.g. with 3
        // rations, a failure at index 1 is silent, while one at index 2 reaches the listener.
        if (adsConfigManager.hasNextRation()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Banner, interstitial and native managers are IAdListenerManagers, the splash one
                // an ISplashManager; the reward-video listener gets only the message text.
                if (adsConfigManager instanceof IAdListenerManager) {
                    IAdListener listener = ((IAdListenerManager) adsConfigManager).getAdListener();
                    if (listener != null) listener.onNoAD(adMessage);
                } else if (adsConfigManager instanceof ISplashManager) {
                    ISplashAdListener listener = ((ISplashManager) adsConfigManager).getSplashAdListener();
                    if (listener != null) listener.onNoAD(adMessage);
                } else if (adsConfigManager instanceof RewardVideoConfigManager) {
                    RewardVideoProxyListener listener = ((RewardVideoConfigManager) adsConfigManager).getVideoListener();
                    if (listener != null) listener.onVideoLoadFail(adMessage.getMsg());
                }
            }
        });
    }

    /**
     * Counts the requests made to each channel and ad type.
     */
    public void countRequests(Ration ration) {
        Activity activity = activityReference.get();
        if (activity == null) {
            return;
        }
        // E.g. channel name ABC and adtype 3 give the key reqABC3, whose stored count goes up by
        // one from a default of 0.
        String name = "req" + ration.getChannel_name() + ration.getAdtype();
        DeviceInfoUtil.saveIntPref(activity, DeviceInfoUtil.COUNTS, name,
                DeviceInfoUtil.getIntPref(activity, DeviceInfoUtil.COUNTS, name, 0) + 1);
    }

    /**
     * Shows the next ad after the config's refresh interval, until setClosed(true).
     */
    public void startBannerSlide() {
        // Removing first keeps at most one slide pending, however often this is called.
        handler.removeCallbacks(slide);
        if (!closed && adsConfigManager.refresh > 0) {
            // refresh is in seconds; e.g. 30 posts the slide 30000 ms later, and 0 or less
            // schedules nothing.
            handler.postDelayed(slide, adsConfigManager.refresh * 1000L);
        }
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
        // Only closing cancels; reopening does not reschedule, so startBannerSlide must be called
        // again.
        if (closed) {
            handler.removeCallbacks(slide);
        }
    }

    public void setVideoListener(IVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * A channel that reports exposure and click itself passes them on to the app here.
     */
    public void onShow() {
        // Both hooks do nothing for splash and reward-video managers or when no listener is set;
        // unlike noAd, they run on the caller's thread.
        if (adsConfigManager instanceof IAdListenerManager && ((IAdListenerManager) adsConfigManager).getAdListener() != null) {
            ((IAdListenerManager) adsConfigManager).getAdListener().onADPresent();
        }
    }

    public void onClick() {
        if (adsConfigManager instanceof IAdListenerManager && ((IAdListenerManager) adsConfigManager).getAdListener() != null) {
            ((IAdListenerManager) adsConfigManager).getAdListener().onADClicked();
        }
    }
}
