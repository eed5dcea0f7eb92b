/*
 * Adapts the SDK's Splash view to the aggregation framework and sizes it to the full screen of the
 * hosting activity. Its events go to an ISplashAdListener taken from the container's
 * ISplashManager rather than to a plain IAdListener. The Splash's close event reaches that
 * listener as onADDismissed. Present is delivered on the calling thread, while dismiss, no-fill
 * and click are posted to the container. Receive only reports the fill upward.
 */
package com.seldeno.sdk.ads.adapters;

import android.app.Activity;

import com.seldeno.sdk.ads.util.Configuration;
import com.seldeno.sdk.ads.view.Splash;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.splash.ISplashAdListener;
import com.seldeno.sdk.core.ads.splash.SplashView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.pi.ISplashManager;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.view.AdContainerView;

import java.util.Hashtable;

public class SplashAdapter extends AggAdapter<SplashView> implements IAdListener{

    /**
     * AD
     */
    private Splash splash=null;

    /**
     * Splash-specific listener, cached by checkSplashAdListener once it has been found.
     */
    private ISplashAdListener splashAdListener = null;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // Checks for the Splash class; without it, the failure is logged and the adapter stops
            // before super.load.
            Class.forName("com.seldeno.sdk.ads.view.Splash");
        } catch (ClassNotFoundException e) {
            LogUtil.e("SplashAdapter load failed e = " + e.toString());
            return;
        }

        super.load(manager);
    }


    @Override
    public void handle() {
        LogUtil.d("Into Splash Logic");
        final SplashView splashView = adsLayoutReference.get();
        if (splashView == null) {
            return;
        }

        final Activity activity = splashView.activityReference.get();
        if (activity == null) {
            return;
        }

        // Screen size lookup, view creation and attachment all run on the UI thread through the
        // activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Hashtable<String, String> splash_params = new Hashtable<String, String>();
                splash_params.put("includeLocation", "false");
                // The run mode value is inverted before it is sent: true becomes "false".
                boolean liveMode = !Configuration.getInstance().getRunMode().getValue();
                splash_params.put("mode", "" + liveMode);
                // Width and height come from the device screen, so the splash fills the display;
                // for example, a 1080 by 1920 screen sends "1080" and "1920".
                splash_params.put("width", String.valueOf(DeviceInfoUtil.getScreenWidth(activity.getBaseContext())));
                splash_params.put("height", String.valueOf(DeviceInfoUtil.getScreenHeight(activity.getBaseContext())));
                splash_params.put("canSkipAd", "true");
                splash_params.put("animation", "false");

                // The view is added to the container before this adapter is set as its listener,
                // using the ration's key1.
                splash = new Splash(activity, ration.getKey1(), splash_params);
                splashView.addView(splash);
                splash.setAggAdListener(SplashAdapter.this);
            }
        });
    }

    @Override
    public void initAdapter(SplashView adsLayout, Ration ration) {
    }

    @Override
    public void clean() {
        // Only the reference is cleared here; no destroy call is made on the Splash.
        super.clean();
        if(splash != null){
            splash = null;
        }
    }

    @Override
    public void onADPresent() {
        LogUtil.d("splash Ad Present");
        SplashView splashView = adsLayoutReference.get();
        if (splashView == null) {
            return;
        }

        /** push showed */
        super.pushOnShow(splashView, ration);
        // Called directly rather than posted, so it runs on whatever thread delivered onADPresent.
        if(checkSplashAdListener(splashView)){
            splashAdListener.onADPresent();
        }
    }

    @Override
    public void onADReceive() {
        LogUtil.d("splash Ad onADReceive");
        SplashView splashAdView = adsLayoutReference.get();
        if(splashAdView==null){
            return;
        }
        /** loaded */
        super.pushOnFill(splashAdView, ration);
    }

    @Override
    public void onADDismissed() {

    }

    @Override
    public void onADClose() {
        LogUtil.d("splash Ad Close");
        final SplashView splashAdView = adsLayoutReference.get();
        if(splashAdView==null){
            return;
        }

        /** splash dismiss */
        if(checkSplashAdListener(splashAdView)){
            // The Splash's close is reported to the app as a dismissal, posted to the container's
            // UI thread.
            splashAdView.post(new Runnable() {
                @Override
                public void run() {
                    splashAdListener.onADDismissed();
                }
            });
        }
    }

    @Override
    public void onADLeftApplication() {

    }

    /**
     * not received
     */
    @Override
    public void onNoAD(final AdMessage errorCode) {
        LogUtil.d("No splash AD");
        final SplashView splashAdView = adsLayoutReference.get();
        if(splashAdView==null){
            return;
        }

        // hasNext is checked first. When a next ration exists, the container rotates at once and
        // the app is not told. Otherwise onNoAD is posted only if a splash listener was found.
        if(hasNext() || checkSplashAdListener(splashAdView)){
            if(!hasNext()){
                splashAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        splashAdListener.onNoAD(errorCode);
                    }
                });
            }else{
                splashAdView.rotateDelay(0);
            }
        }
    }

    /**
     * click
     */
    @Override
    public void onADClicked() {
        LogUtil.d("splash Ad Clicked");
        final SplashView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        /** push click*/
        super.pushOnclick(adLayout, ration);

        // The click has already been pushed upward; the app's listener is notified only when one
        // exists.
        if(checkSplashAdListener(adLayout)){
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    splashAdListener.onADClicked();
                }
            });
        }
    }

    @Override
    public int networkType() {
        // Fixed constant; the banner, native and interstitial adapters each return a different
        // one.
        return 6002;
    }

    /**
     * Casts the container's adsConfigManager to ISplashManager and caches a non-null splash
     * listener. It returns false and tries again on a later call while none is registered.
     */
    private boolean checkSplashAdListener(AdContainerView splashAdView) {
        if(splashAdListener==null){
            splashAdListener = ((ISplashManager)splashAdView.adsConfigManager).getSplashAdListener();
            if(splashAdListener!=null){
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

}
