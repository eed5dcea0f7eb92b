/*
 * Adapts the GDT unified interstitial to the AggAdapter contract. load registers the adapter only
 * if the SDK's interstitial class is present. handle replaces any earlier ad with a new
 * UnifiedInterstitialAD, initialised with ration key1 and placed with key2, then loads and shows
 * it. SDK callbacks go through an anonymous listener to the same-named methods here. Those methods
 * show the ad on receipt, push fill, show and click to the base class, rotate to the next ration
 * or report no ad on failure, and relay events to the IAdListener cached by checkAggAdListener.
 */
package com.seldeno.sdk.channel.gdt;

import android.app.Activity;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.interstitial.InterstitialView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAdapter extends AggAdapter<InterstitialView> {
  /**
   * Holds at most one ad: handle tears down the previous one before assigning a new one, and clean
   * destroys it and sets it back to null.
   */
  private UnifiedInterstitialAD unifiedInterstitialAD = null;
  /**
   * Null until checkAggAdListener finds a listener on the interstitial's config manager.
   */
  private IAdListener iAdListener;
  
  @Override
  public void load(ChannelRegistryManager channelRegistryManager) {
    try {
      // Only register when the GDT SDK is on the classpath
      Class.forName("com.qq.e.ads.interstitial2.UnifiedInterstitialAD");
      // Runs only if forName succeeds; a missing class is logged and the adapter is not
      // registered.
      super.load(channelRegistryManager);
    } catch(ClassNotFoundException e) {
      LogUtil.e("GdtInterstitialAdapter load failed e = " + e.toString());
    }
  }
  
  @Override
  public void handle() {
    LogUtil.d("Into Gdt Interstitial");
    // Both references are weak; handle stops quietly if the view or the activity has been
    // collected.
    InterstitialView interstitialView = adsLayoutReference.get();
    if(interstitialView == null) {
      return;
    }
    Activity activity = interstitialView.activityReference.get();
    if(activity == null) {
      return;
    }
    // An ad left from an earlier handle call is closed and destroyed first, so a repeated handle
    // never leaves two instances alive.
    if (unifiedInterstitialAD != null) {
      unifiedInterstitialAD.close();
      unifiedInterstitialAD.destroy();
      unifiedInterstitialAD = null;
    }
    // Init with key1 must come before the ad object is built with key2.
    GDTInitHelper.init(activity, ration.getKey1());
    unifiedInterstitialAD = new UnifiedInterstitialAD(activity, ration.getKey2(), new UnifiedInterstitialADListener() {
      @Override
      public void onADReceive() {
        GdtInterstitialAdapter.this.onADReceive();
      }
      
      @Override
      public void onVideoCached() {
        GdtInterstitialAdapter.this.onVideoCached();
      }
      
      @Override
      public void onNoAD(AdError error) {
        GdtInterstitialAdapter.this.onNoAD(error);
      }
      
      @Override
      public void onADOpened() {
        GdtInterstitialAdapter.this.onADOpened();
      }
      
      @Override
      public void onADExposure() {
        GdtInterstitialAdapter.this.onADExposure();
      }
      
      @Override
      public void onADClicked() {
        GdtInterstitialAdapter.this.onADClicked();
      }
      
      @Override
      public void onADLeftApplication() {
        GdtInterstitialAdapter.this.onADLeftApplication();
      }
      
      @Override
      public void onADClosed() {
        GdtInterstitialAdapter.this.onADClosed();
      }
    });
    // show is called here right after starting the load, and again in onADReceive once the ad has
    // arrived.
    unifiedInterstitialAD.loadAD();
    if(unifiedInterstitialAD!=null){
      unifiedInterstitialAD.show();
    }
  }
  
  public void onADReceive() {
    LogUtil.d("Gdt Interstitial onAdReceive");
    // The ad is shown first; fill is pushed only while the view is still held, whether or not a
    // listener exists.
    unifiedInterstitialAD.show();
    if (checkAggAdListener()) {
      iAdListener.onADReceive();
    }
    InterstitialView interstitialView = adsLayoutReference.get();
    if(interstitialView != null) {
      super.pushOnFill(interstitialView, ration);
    }
  }
  
  public void onVideoCached(){
    LogUtil.d(" gdt onVideoCached");
  }
  public void onNoAD(AdError error) {
    LogUtil.d("Gdt Interstitial " + " onNoAd" + "scode = " + error.getErrorCode() + " msg =" + error.getErrorMsg());
    InterstitialView interstitialView = adsLayoutReference.get();
    if(interstitialView == null) {
      return;
    }
    // Both outcomes need a listener: without one, neither the no-ad message (code 10000) nor
    // rotateDelay(0) to the next ration happens.
    if (checkAggAdListener()) {
      if (!hasNext()) {
        iAdListener.onNoAD(new AdMessage(10000, "onNoAds"));
      } else {
        interstitialView.rotateDelay(0);
      }
    }
  }
  
  public void onADOpened() {
    // Only checks that the view is still held; opening triggers no reporting.
    InterstitialView interstitialView = adsLayoutReference.get();
    if(interstitialView == null) {
      return;
    }
  }
  
  public void onADExposure() {
    LogUtil.d("Gdt Interstitial "  + " onADExposure");
    InterstitialView interstitialView = adsLayoutReference.get();
    if(interstitialView == null) {
      return;
    }
    // Presentation goes to the app and show goes to the base class only together, when a listener
    // is found.
    if (checkAggAdListener()) {
      iAdListener.onADPresent();
      super.pushOnShow(interstitialView, ration);
    }
  }
  
  public void onADClicked() {
    InterstitialView interstitialView = adsLayoutReference.get();
    if(interstitialView == null) {
      return;
    }
    LogUtil.d("Gdt Interstitial onADClicked");
    // Click reporting likewise needs both the held view and a listener.
    if (checkAggAdListener()) {
      iAdListener.onADClicked();
      super.pushOnclick(interstitialView, ration);
    }
  }
  
  public void onADLeftApplication() {
    LogUtil.d("Gdt Interstitial onADLeftApplication");
    // Unlike the banner adapter, this relays leaving the app to the listener; it does not need the
    // view.
    if (checkAggAdListener()) {
      iAdListener.onADLeftApplication();
    }
  }
  
  public void onADClosed() {
    InterstitialView interstitialView = adsLayoutReference.get();
    // The view is marked closed before the app is told, and the listener is still notified if the
    // view has been collected.
    if (interstitialView != null) {
      interstitialView.setClosed(true);
    }
    
    if (checkAggAdListener()) {
      iAdListener.onADClose();
    }
    LogUtil.d("Gdt Interstitial onADClosed");
  }
  
  @Override
  protected int networkType() {
    // Fixed code that identifies this channel to the base class.
    return 5104;
  }
  
  @Override
  public void clean() {
    super.clean();
    // Teardown here calls destroy only, while handle calls close before destroy.
    if(unifiedInterstitialAD != null){
      unifiedInterstitialAD.destroy();
      unifiedInterstitialAD = null;
    }
  }
  
  /**
   * Caches the listener on first success and retries on every call while it is null.
   */
  private boolean checkAggAdListener() {
    // Returns false whenever the view or its listener is missing, so callers skip the relay; a
    // later call tries again.
    if (iAdListener == null) {
      InterstitialView interstitialView = adsLayoutReference.get();
      if (interstitialView == null) {
        return false;
      }
      iAdListener = interstitialView.adsConfigManager.getAdListener();
      if (iAdListener == null) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public void initAdapter(InterstitialView adsLayout, Ration ration) {
  
  }
}
