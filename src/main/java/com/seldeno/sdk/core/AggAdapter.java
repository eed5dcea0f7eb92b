/*
 * Base class for ad network adapters that load ads into an AdContainerView. Each subclass
 * registers its class under networkType() through load(). handleOne looks up the class for a
 * ration's ad type, creates it by reflection, calls setParameter and initAdapter, and runs
 * handle(); when no adapter can be made, it rotates and reports an unsupported type. The layout is
 * held through a SoftReference, so every use must check it for null. Subclasses call pushOnShow,
 * pushOnFill and pushOnclick to send view, fill and click reports on the shared scheduler.
 */
package com.seldeno.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.managers.ReqManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.util.StringUtil;
import com.seldeno.sdk.core.view.AdContainerView;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聚合广告网络SDK抽象基类
 */
public abstract class AggAdapter<T extends AdContainerView<?>> {

	// 聚合SDK 广告布局UIView
    protected SoftReference<T> adsLayoutReference;

    /**
     * Holds at most one pending 20-second timeout; startTimer replaces it and shutdownTimer
     * cancels it.
     */
    private Timer reqTimeListenerTimer;
    /**
     * The ration being served, set by setParameter and passed into every report.
     */
    public Ration ration;

    public AggAdapter() {

    }

    public void load(ChannelRegistryManager channelRegistryManager) {
        //注册channel -> entrance
        channelRegistryManager.registerClass(networkType(), getClass());
    }

    protected abstract int networkType();

    /**
     * The reflective path in getNetworkAdapter uses the no-argument constructor instead and calls
     * setParameter itself.
     */
    public AggAdapter(T adsLayout, Ration ration) {
        super();
        setParameter(adsLayout, ration);
    }

    public abstract void initAdapter(T adsLayout, Ration ration);

    private static AggAdapter getNetworkAdapter(AdContainerView adsLayout,
                                                Ration ration) {

        // The registry is fetched with the layout's activity and looked up by ration.getAdtype();
        // a class that was never registered leads to unknownAdNetwork, which returns null.
        Class<? extends AggAdapter> networkAdapterClass = ChannelRegistryManager
                .getInstance((Context) adsLayout.activityReference.get())
                .adapterClassForAdType(
                        ration.getAdtype());
        if (networkAdapterClass != null) {
            return getNetworkAdapter(networkAdapterClass, adsLayout, ration);
        }
        return unknownAdNetwork(adsLayout, ration);
    }

    private static AggAdapter getNetworkAdapter(
            Class<? extends AggAdapter> networkAdapterClass,
            AdContainerView adsLayout, Ration ration) {

        // Any failure in construction, setParameter or initAdapter is logged and yields null,
        // which handleOne treats like an unsupported type.
        AggAdapter adapter = null;
        try {
            adapter = networkAdapterClass.newInstance();
            adapter.setParameter(adsLayout, ration);
            adapter.initAdapter(adsLayout, ration);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(e.toString());
            adapter = null;
        }
        return adapter;
    }

    private static AggAdapter unknownAdNetwork(AdContainerView adsLayout,
                                               Ration ration) {
        LogUtil.d("Unsupported ration type: " + ration.getAdtype());
        return null;
    }

    public static AggAdapter handleOne(AdContainerView adsLayout,
                                       Ration ration) {
        AggAdapter adapter = getNetworkAdapter(
                adsLayout, ration);
        // On success, the request is counted after handle() has started. On failure, the layout
        // rotates first and then reports code 10000 under the server ad type.
        if (adapter != null) {
            adapter.handle();
            adsLayout.countRequests(ration);
        } else {
            adsLayout.rotateAd();
            adsLayout.noAd(ration.getServerAdType(),
                    new AdMessage(10000, "Unsupported type"));
        }
        return adapter;
    }

    public abstract void handle();

    public void clean() {

    }

    public void click(int id) {
    }

    /**
     * Routes to click(), which subclasses can override; the base version does nothing.
     */
    public void onClickAd(int id) {
        click(id);
    }

    public void setParameter(T adsLayout, Ration ration) {
        // The layout may be reclaimed under memory pressure, so subclasses re-read it through
        // adsLayoutReference and stop on null.
        this.adsLayoutReference = new SoftReference<>(adsLayout);
        this.ration = ration;
    }

    public void startTimer() {
        // An earlier timer is cancelled first, so a restart never leaves two timeouts pending.
        // After 20000 ms, requestTimeOut runs on the Timer's own thread, not on the main thread.
        if (reqTimeListenerTimer != null) {
            reqTimeListenerTimer.cancel();
            reqTimeListenerTimer = null;
        }

        reqTimeListenerTimer = new Timer();
        reqTimeListenerTimer.schedule(new TimerTask() {

            @Override
            public final void run() {
                requestTimeOut();
            }
        }, 20000L);
    }

    public void shutdownTimer() {
        if (reqTimeListenerTimer != null) {
            reqTimeListenerTimer.cancel();
            reqTimeListenerTimer = null;
        }
    }

    public void requestTimeOut() {
    }

    public static void onRelease() {
    }

    /**
     * Returns false when the layout has been reclaimed, so callers treat the ration chain as
     * finished.
     */
    public boolean hasNext() {
        boolean ret = false;
        AdContainerView adsLayout = adsLayoutReference.get();
        if (adsLayout != null) {
            ret = adsLayout.getManager().hasNextRation();
        }
        return ret;
    }

    private String tempUrl;

    /**
     * Besides the view report, this raises a show counter in preferences. Its key is the channel
     * name followed by the ad type, e.g. channel "a" with ad type 3 gives "a3".
     */
    public void pushOnShow(final T adsLayout, final Ration ration) {
        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // 上报展示
        long rd = System.currentTimeMillis();
        // 公共参数
        String publicParams = adsLayout.publicParams + "&adtype="
                + ration.getAdtype();
        // URL_SAFE here; the fill and click reports use the standard alphabet on one line, "+" escaped.
        String encParams = new String(Base64.encode(publicParams.getBytes(), Base64.URL_SAFE));

        // The key parameter joins the layout key, the channel name and the event word; rd is the
        // current time in milliseconds and token is the MD5 of the layout token.
        final String url = String.format("http://stats.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s&token=%s",
                adsLayout.key, ration.getChannel_name(), "view", rd, encParams,
                StringUtil.toMD5(adsLayout.token));
        // Runs the request on the shared scheduler so the calling thread is not blocked.
        AdContainerView.scheduler.execute(new Runnable() {
            public void run() {
                ReqManager.getInstance(activity).pullConfig(url);
            }
        });

        // Reads the count with a default of 0 and writes it back plus one, so the first show
        // stores 1.
        int times = DeviceInfoUtil.getIntPref(activity, DeviceInfoUtil.COUNTS, ration.getChannel_name() + ration.getAdtype(), 0) + 1;
        Log.e("TAGAAA", "times   " + times);
        DeviceInfoUtil.saveIntPref(activity, DeviceInfoUtil.COUNTS, ration.getChannel_name() + ration.getAdtype(), times);

    }

    public void pushOnFill(final T adsLayout, final Ration ration) {
        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // 上报成功
        long rd = System.currentTimeMillis();

        String publicParams = adsLayout.publicParams + "&adtype="
                + ration.getAdtype();
        // NO_WRAP keeps the Base64 text on one line, and "+" is percent-escaped so it survives as
        // a query value; "/" and "=" are left as they are.
        String encParams = new String(Base64.encode(publicParams.getBytes(), Base64.NO_WRAP)).replace("+", "%2B");

        final String url = String.format("http://stats.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s&token=%s",
                adsLayout.key, ration.getChannel_name(), "res", rd, encParams,
                StringUtil.toMD5(adsLayout.token));

        AdContainerView.scheduler.execute(new Runnable() {
            public void run() {
                ReqManager.getInstance(activity).pullConfig(url);
            }
        });

    }

    /**
     * Builds the same report as pushOnFill, but with the event word click.
     */
    public void pushOnclick(final T adsLayout, final Ration ration) {
        final Activity activity = adsLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // 上报点击
        long rd = System.currentTimeMillis();
        String publicParams = adsLayout.publicParams + "&adtype="
                + ration.getAdtype();
        String encParams = new String(Base64.encode(publicParams.getBytes(), Base64.NO_WRAP)).replace("+", "%2B");

        final String url = String.format("http://stats.example/tj/sdk?key=%s-%s-%s&rd=%s&req=%s&token=%s",
                adsLayout.key, ration.getChannel_name(), "click", rd, encParams,
                StringUtil.toMD5(adsLayout.token));

        AdContainerView.scheduler.execute(new Runnable() {
            public void run() {
                ReqManager.getInstance(activity).pullConfig(url);
            }
        });

    }

}
