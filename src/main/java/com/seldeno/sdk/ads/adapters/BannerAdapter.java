/*
 * Adapts the SDK's own Banner view to the aggregation framework. AggAdapter drives load, then
 * handle, then clean, while the Banner reports back through the IAdListener callbacks this class
 * implements. Each callback first looks up the BannerView container, reports the event upward
 * through the push methods, and then relays it to the app's listener on the UI thread via post. If
 * the container is gone, the callback returns without doing anything. A failed request either
 * rotates to the next ration or, when none remains, tells the app's listener.
 */
package com.seldeno.sdk.ads.adapters;

import android.app.Activity;

import com.seldeno.sdk.ads.util.Configuration;
import com.seldeno.sdk.ads.view.Banner;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.banner.BannerView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.pi.IAdListenerManager;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.view.AdContainerView;

import java.util.Hashtable;

public class BannerAdapter extends AggAdapter<BannerView> implements IAdListener{

    /**
     * AD
     */
    private Banner banner=null;

    /**
     * The app's listener, filled lazily by checkAdListener from the container's config manager.
     * Once it is set, it is never fetched again.
     */
    private IAdListener iAdListener = null;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // Checks that the Banner class is present. If it is not, the error is logged and
            // super.load is skipped, so this adapter goes no further.
            Class.forName("com.seldeno.sdk.ads.view.Banner");
        } catch (ClassNotFoundException e) {
            LogUtil.e("BannerAdapter load failed e = " + e.toString());
            return;
        }

        super.load(manager);
    }

    @Override
    public void handle() {
        LogUtil.d("Into Banner Logic");
        final BannerView bannerView = adsLayoutReference.get();
        if (bannerView == null) {
            return;
        }
        final Activity activity = bannerView.activityReference.get();
        if (activity == null) {
            return;
        }

        // Creating the Banner and adding it to the container touch views, so this block runs on
        // the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> banner_params = new Hashtable<String, String>();
                banner_params.put("includeLocation", "false");
                // The mode parameter is the negation of the configured run mode value: a run mode
                // of true sends "false", and false sends "true".
                boolean liveMode = !Configuration.getInstance().getRunMode().getValue();
                banner_params.put("mode", "" + liveMode);
                banner_params.put("animation", "false");
                banner_params.put("width", "640");
                banner_params.put("height", "100");

                // The current ration's key1 is passed to the Banner. Setting this adapter as its
                // listener routes the Banner's events to the callbacks below.
                banner = new Banner(activity, ration.getKey1(), banner_params);
                bannerView.addView(banner);
                banner.setAggAdListener(BannerAdapter.this);
            }
        });
    }

    @Override
    public void initAdapter(BannerView adsLayout, Ration ration) {
    }

    @Override
    public void clean() {
        // After the base cleanup, the Banner is destroyed and the field is set to null, so a
        // second clean does nothing more.
        super.clean();
        if(banner != null){
            banner.destroy();
            banner = null;
        }
    }

    @Override
    public void onADPresent() {
        LogUtil.d("onAdPresent");
        final BannerView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        /**  push showed  */
        super.pushOnShow(adLayout, ration);

        if(checkAdListener(adLayout)){
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADPresent();
                }
            });
        }

        // Runs whether or not an app listener exists, so the container's slide starts every time a
        // banner is shown.
        adLayout.startBannerSlide();
    }

    @Override
    public void onADReceive() {
        LogUtil.d("onADReceive");
        BannerView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        /**  push loaded */
        super.pushOnFill(adLayout, ration);

        // The fill is reported through pushOnFill first; the app's callback is then posted to the
        // container's UI thread.
        if(checkAdListener(adLayout)){
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADReceive();
                }
            });
        }
    }

    @Override
    public void onADDismissed() {

    }

    @Override
    public void onADClose() {

    }

    @Override
    public void onADLeftApplication() {

    }

    /**
     *  not received
     */
    @Override
    public void onNoAD(final AdMessage errorCode) {
        LogUtil.d("BannerAdapter request ad failed!");
        BannerView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        // The outer test short-circuits. When a next ration exists, checkAdListener is not called
        // and rotation starts with no delay. When none exists, the app gets onNoAD only if it has
        // a listener; otherwise the failure is dropped.
        if(adLayout.getManager().hasNextRation() || checkAdListener(adLayout)){
            if(adLayout.getManager().hasNextRation()){
                adLayout.rotateDelay(0);
            }else{
                adLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        iAdListener.onNoAD(errorCode);
                    }
                });
            }
        }
    }

    /**
     * clicked
     */
    @Override
    public void onADClicked() {
        LogUtil.d("onADClicked");
        final BannerView adsLayout=adsLayoutReference.get();
        if(adsLayout==null){
            return;
        }

        /** push clicked*/
        super.pushOnclick(adsLayout,ration);
        if(checkAdListener(adsLayout)){
            adsLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADClicked();
                }
            });
        }
    }

    @Override
    public int networkType() {
        // A fixed constant that differs from the other adapters here, which return 6002, 6003 and
        // 6004.
        return 6001;
    }

    /**
     * Returns true when an app listener is available. The lookup casts the container's
     * adsConfigManager to IAdListenerManager, which throws ClassCastException if the manager has
     * another type. A null result is not cached, so it is looked up again on the next call.
     */
    public boolean checkAdListener(AdContainerView adsLayout) {
        if(iAdListener == null) {
            iAdListener = ((IAdListenerManager) adsLayout.adsConfigManager).getAdListener();
            if(iAdListener != null){
                return true;
            }
            return false;
        }else {
            return true;
        }
    }
}
