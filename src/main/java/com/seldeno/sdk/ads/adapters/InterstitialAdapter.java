/*
 * Adapts the SDK's InterstitialAd view to the aggregation framework, using the same load, handle
 * and clean cycle as the other adapters and receiving its events through IAdListener. Show, click,
 * close and no-fill events are relayed to the app's listener, posted to the UI thread, while
 * receive only reports the fill upward. Closing marks the InterstitialView as closed and detaches
 * it from its parent. A failed request moves on to the next ration when hasNext reports one;
 * otherwise it notifies the app.
 */
package com.seldeno.sdk.ads.adapters;

import android.app.Activity;
import android.view.ViewGroup;

import com.seldeno.sdk.ads.util.Configuration;
import com.seldeno.sdk.ads.view.InterstitialAd;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.interstitial.InterstitialView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.pi.IAdListenerManager;
import com.seldeno.sdk.core.util.LogUtil;

import java.util.Hashtable;

public class InterstitialAdapter extends AggAdapter<InterstitialView> implements IAdListener{

    /**
     * AD
     */
    private InterstitialAd interstitialAD=null;

    /**
     * The app's listener, cached by checkAdListener after the first lookup that returns non-null.
     */
    private IAdListener iAdListener = null;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // Checks that the InterstitialAd class is present. If it is not, the adapter logs the
            // error and returns without calling super.load.
            Class.forName("com.seldeno.sdk.ads.view.InterstitialAd");
        } catch (ClassNotFoundException e) {
            LogUtil.e("InterstitialAdapter load failed e = " + e.toString());
            return;
        }

        super.load(manager);
    }


    @Override
    public void handle() {
        LogUtil.d("Into Interstitial Logic");
        final InterstitialView interstitialView = adsLayoutReference.get();
        if (interstitialView == null) {
            return;
        }
        final Activity activity = interstitialView.activityReference.get();
        if (activity == null) {
            return;
        }

        // Building the ad view and attaching it must happen on the UI thread, so the work is
        // handed to the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Hashtable<String, String> interstitial_params = new Hashtable<String, String>();
                interstitial_params.put("includeLocation", "false");
                // Sends the negated run mode value as text: a run mode value of true becomes
                // "false".
                boolean liveMode = !Configuration.getInstance().getRunMode().getValue();
                interstitial_params.put("mode", "" + liveMode);
                interstitial_params.put("width", "600");
                interstitial_params.put("height", "500");
                interstitial_params.put("animation", "false");

                // The current ration's key1 identifies the ad. The listener is attached before the
                // view joins the container.
                interstitialAD = new InterstitialAd(activity, ration.getKey1(), interstitial_params);
                interstitialAD.setAggAdListener(InterstitialAdapter.this);
                interstitialView.addView(interstitialAD);
            }
        });
    }

    @Override
    public void initAdapter(InterstitialView adsLayout, Ration ration) {
    }

    @Override
    public void clean() {
        // Base cleanup runs first. The ad is then destroyed and the field cleared, so calling
        // clean again is harmless.
        super.clean();
        if(interstitialAD != null){
            interstitialAD.destroy();
            interstitialAD = null;
        }
    }

    @Override
    public void onADPresent() {
        LogUtil.d("onADPresent");
        final InterstitialView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        /**  push showed */
        super.pushOnShow(adLayout, ration);

        if(checkAdListener(adLayout)){
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADPresent();
                }
            });
        }
    }

    @Override
    public void onADReceive() {
        // Only the fill is pushed upward here; the app's listener is not called for this event.
        LogUtil.d("onAdReceive");
        InterstitialView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        /**  push loaded */
        super.pushOnFill(adLayout, ration);
    }

    @Override
    public void onADDismissed() {

    }

    @Override
    public void onADLeftApplication() {

    }

    /**
     * closed
     */
    @Override
    public void onADClose() {
        final InterstitialView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        // The container is marked closed before the app is told. It is removed from its parent
        // only while it is still attached, so a repeated close does not hit a null parent.
        adLayout.setClosed(true);
        if(checkAdListener(adLayout)){
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADClose();
                }
            });
        }

        if(adLayout.getParent()!=null){
            ((ViewGroup)adLayout.getParent()).removeView(adLayout);
        }

        LogUtil.d("onADClose");
    }

    /**
     *  not loaded
     */
    @Override
    public void onNoAD(final AdMessage errorCode) {
        LogUtil.d("onNoAds");
        InterstitialView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        // hasNext comes from AggAdapter. When it is true, the listener lookup is skipped by
        // short-circuit and the container rotates at once. When it is false, onNoAD is posted only
        // if checkAdListener found a listener.
        if(hasNext() || checkAdListener(adLayout)){
            if(!hasNext()){
                adLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        iAdListener.onNoAD(errorCode);
                    }
                });
            }else{
                adLayout.rotateDelay(0);
            }
        }
    }

    /**
     * clicked
     */
    @Override
    public void onADClicked() {
        InterstitialView adLayout=adsLayoutReference.get();
        if(adLayout==null){
            return;
        }

        /**   push click */
        super.pushOnclick(adLayout, ration);

        // The click is pushed upward before the app hears of it, matching the order used in
        // onADPresent.
        LogUtil.d("onADClicked");
        if(checkAdListener(adLayout)){
            adLayout.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADClicked();
                }
            });
        }
    }

    @Override
    public int networkType() {
        // A fixed constant that differs from the other three adapters here.
        return 6004;
    }

    /**
     * Same lazy lookup as in the other adapters, but typed to InterstitialView. It returns false
     * while the config manager has no listener and will retry on later calls.
     */
    public boolean checkAdListener(InterstitialView interstitialView) {
        if(iAdListener == null) {
            iAdListener = ((IAdListenerManager) interstitialView.adsConfigManager).getAdListener();
            if(iAdListener != null){
                return true;
            }
            return false;
        }else {
            return true;
        }
    }
}
