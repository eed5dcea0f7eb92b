/*
 * Adapts the SDK's NativeAD view to the aggregation framework. handle builds a 640 by 320 NativeAD
 * on the UI thread and places it in the NativeADView, and the NativeAD reports back through the
 * IAdListener methods here. Present, receive and click are pushed upward with the current ration
 * and then relayed to the app's listener by post. Close relays the event first and then marks the
 * container closed. When nothing fills, the container's manager decides between rotating to the
 * next ration and notifying the app.
 */
package com.seldeno.sdk.ads.adapters;

import android.app.Activity;

import com.seldeno.sdk.ads.util.Configuration;
import com.seldeno.sdk.ads.view.NativeAD;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.nativ.NativeADView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.pi.IAdListenerManager;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.view.AdContainerView;

import java.util.Hashtable;

public class NativeADAdapter extends AggAdapter<NativeADView> implements IAdListener {
    /**
     * AD
     */
    private NativeAD nativeAD = null;

    /**
     * The app's listener, resolved once through checkAdListener and reused by every callback after
     * that.
     */
    private IAdListener iAdListener = null;

    @Override
    public void load(ChannelRegistryManager manager) {
        try {
            // If the NativeAD class is missing, the error is logged and super.load is never
            // reached.
            Class.forName("com.seldeno.sdk.ads.view.NativeAD");
        } catch (ClassNotFoundException e) {
            LogUtil.e("NativeADAdapter load failed e = " + e.toString());
            return;
        }
        super.load(manager);
    }


    @Override
    public void handle() {
        LogUtil.d("Into native logic");
        final NativeADView nativeADView = adsLayoutReference.get();
        if (nativeADView == null) {
            return;
        }

        final Activity activity = nativeADView.activityReference.get();
        if (activity == null) {
            return;
        }

        // The ad view is constructed and added inside runOnUiThread because both steps touch the
        // view hierarchy.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Hashtable<String, String> native_params = new Hashtable<String, String>();
                native_params.put("includeLocation", "false");
                // The mode value is the opposite of the run mode flag, sent as the text "true" or
                // "false".
                boolean liveMode = !Configuration.getInstance().getRunMode().getValue();
                native_params.put("mode", "" + liveMode);
                native_params.put("width", "640");
                native_params.put("height", "320");
                native_params.put("animation", "false");

                // The ration's key1 selects the ad, and this adapter becomes its listener so the
                // NativeAD's events arrive here.
                nativeAD = new NativeAD(activity, ration.getKey1(), native_params);
                nativeAD.setAggAdListener(NativeADAdapter.this);
                nativeADView.addView(nativeAD);
            }
        });
    }

    @Override
    public void initAdapter(NativeADView adsLayout, Ration ration) {
    }

    @Override
    public void clean() {
        // After the base cleanup, the NativeAD is destroyed and cleared, so later calls skip it.
        super.clean();
        if (nativeAD != null) {
            nativeAD.destroy();
            nativeAD = null;
        }
    }

    @Override
    public void onADPresent() {
        LogUtil.d("onADPresent");
        NativeADView adLayout = adsLayoutReference.get();

        if (adLayout == null) {
            return;
        }

        /** push showed */
        super.pushOnShow(adLayout, ration);

        // The show is pushed upward whether or not the app has a listener; only the relay depends
        // on checkAdListener.
        if (checkAdListener(adLayout)) {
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
        NativeADView adLayout = adsLayoutReference.get();
        if (adLayout == null) {
            return;
        }

        /** push loaded*/
        super.pushOnFill(adLayout, ration);

        // Same order as onADPresent: pushOnFill first, then the app's callback, posted to the UI
        // thread.
        if (checkAdListener(adLayout)) {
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
        final AdContainerView adView = adsLayoutReference.get();
        if (adView == null) {
            return;
        }

        // The log and the posted relay happen only when a listener exists, but the closed flag
        // below is set in every case.
        if (checkAdListener(adView)) {
            LogUtil.d("onADClosed");
            adView.post(new Runnable() {
                @Override
                public void run() {
                    iAdListener.onADClose();
                }
            });
        }

        adView.setClosed(true);
    }

    @Override
    public void onADLeftApplication() {
    }

    /**
     * not loaded
     */
    @Override
    public void onNoAD(final AdMessage errorCode) {
        LogUtil.d("request ads from other failed");
        AdContainerView adView = adsLayoutReference.get();
        if (adView == null) {
            return;
        }

        // Asks the container's manager for a next ration. When one exists, the listener lookup is
        // skipped and rotation starts with zero delay. Otherwise the app's onNoAD is posted if a
        // listener exists, and the failure is dropped if none does.
        if (adView.getManager().hasNextRation() || checkAdListener(adView)) {
            if (!adView.getManager().hasNextRation()) {
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        iAdListener.onNoAD(errorCode);
                    }
                });
            } else {
                adView.rotateDelay(0);
            }
        }
    }

    /**
     * clicked
     */
    @Override
    public void onADClicked() {
        LogUtil.d("onADClicked");
        NativeADView adLayout = adsLayoutReference.get();
        if (adLayout == null) {
            return;
        }

        /** push click*/
        super.pushOnclick(adLayout, ration);

        if (checkAdListener(adLayout)) {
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
        // The constant differs from those of the banner, splash and interstitial adapters.
        return 6003;
    }

    /**
     * Private here, unlike the public versions in the banner and interstitial adapters. A null
     * lookup result is retried on the next call. The cast assumes the config manager implements
     * IAdListenerManager.
     */
    private boolean checkAdListener(AdContainerView adsLayout) {
        if (iAdListener == null) {
            iAdListener = ((IAdListenerManager) adsLayout.adsConfigManager).getAdListener();
            if (iAdListener != null) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }
}
