/*
 * Adapts the GDT unified banner to the aggregation framework's AggAdapter contract. load registers
 * the adapter only when the SDK's banner class resolves; handle then builds a UnifiedBannerView
 * for the banner's activity, using ration key1 for SDK init and key2 for the placement, and starts
 * a load. SDK callbacks go through an anonymous listener to the same-named public methods here.
 * Those methods attach the view, report fill, show and click to the base class, and relay events
 * to the app's IAdListener, which checkAggAdListener fetches lazily. clean destroys the view.
 */
package com.seldeno.sdk.channel.gdt;

import android.app.Activity;

import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.banner.BannerView;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAdapter extends AggAdapter<BannerView> {
  /**
   * Created in handle and added to the banner in onADReceive; clean destroys it and sets it back
   * to null.
   */
  private UnifiedBannerView unifiedBannerView = null;
  /**
   * Stays null until checkAggAdListener first finds a listener on the banner's config manager.
   */
  private IAdListener iAdListener = null;
  
  @Override
  public void load(ChannelRegistryManager channelRegistryManager) {
    try {
      // Only register when the GDT SDK is on the classpath
      Class.forName("com.qq.e.ads.banner2.UnifiedBannerView");
      // Reached only if forName succeeds; on ClassNotFoundException the base load is skipped and
      // the error is logged instead.
      super.load(channelRegistryManager);
    } catch (ClassNotFoundException e) {
      LogUtil.e("GdtBannerAdapter load failed e = " + e.toString());
    }
  }
  
  @Override
  public void handle() {
    LogUtil.d("Into Gdt Banner");
    // The banner and its activity are both weakly held; if either has been collected, handle
    // returns before any SDK call.
    final BannerView bannerView = adsLayoutReference.get();
    if(bannerView == null) {
      return;
    }
    final Activity activity = bannerView.activityReference.get();
    if(activity == null) {
      return;
    }
    // Each callback delegates to the adapter method of the same name, so the event logic can use
    // the adapter's fields and base-class helpers.
    UnifiedBannerADListener gdtBannerListener = new UnifiedBannerADListener() {
      @Override
      public void onNoAD(AdError error) {
        GdtBannerAdapter.this.onNoAD(error);
      }
      
      @Override
      public void onADReceive() {
        GdtBannerAdapter.this.onADReceive();
      }
      
      @Override
      public void onADExposure() {
        GdtBannerAdapter.this.onADExposure();
      }
      
      @Override
      public void onADClosed() {
        GdtBannerAdapter.this.onADClosed();
      }
      
      @Override
      public void onADClicked() {
        GdtBannerAdapter.this.onADClicked();
      }
      
      @Override
      public void onADLeftApplication() {
        GdtBannerAdapter.this.onADLeftApplication();
      }
      
      @Override
      public void onADOpenOverlay() {
        GdtBannerAdapter.this.onADOpenOverlay();
      }
      
      @Override
      public void onADCloseOverlay() {
        GdtBannerAdapter.this.onADCloseOverlay();
      }
    };
    // The SDK is initialised with key1 before the view is built with key2 as its placement.
    GDTInitHelper.init(activity, ration.getKey1());
    unifiedBannerView = new UnifiedBannerView(activity, ration.getKey2(), gdtBannerListener);
    unifiedBannerView.setRefresh(0);
    // The result arrives later through gdtBannerListener, as either onADReceive or onNoAD.
    unifiedBannerView.loadAD();
  }
  
  public void onNoAD(AdError error) {
    LogUtil.d("Gdt Banner onNoAd" + "scode = " + error.getErrorCode() + " msg =" + error.getErrorMsg());
    BannerView bannerView = adsLayoutReference.get();
    // With no listener the failure is dropped, and the banner does not rotate either.
    if (!checkAggAdListener() || bannerView == null) {
      return;
    }
    // If no further ration remains, the app gets code 10000; otherwise rotateDelay(0) moves
    // straight on to the next channel.
    if (!hasNext()) {
      iAdListener.onNoAD(new AdMessage(10000, "Gdt NoAd."));
    } else {
      bannerView.rotateDelay(0);
    }
  }
  
  /**
   * Caches the listener on first success and retries on every call while it is null.
   */
  private boolean checkAggAdListener() {
    // Returns false when the banner is gone or has no listener, so callers skip relaying; a later
    // call tries again.
    if (iAdListener == null) {
      BannerView bannerView = adsLayoutReference.get();
      if (bannerView == null) {
        return false;
      }
      iAdListener = bannerView.adsConfigManager.getAdListener();
      if (iAdListener == null) {
        return false;
      }
    }
    return true;
  }
  
  public void onADReceive() {
    LogUtil.d("Gdt Banner onADReceive.");
    BannerView bannerView = adsLayoutReference.get();
    if(bannerView == null) {
      return;
    }
    // The view is added before the app is notified, and fill is pushed even when there is no
    // listener.
    bannerView.addView(unifiedBannerView);
    if (checkAggAdListener()) {
      iAdListener.onADReceive();
    }
    super.pushOnFill(bannerView, ration);
  }
  
  public void onADExposure() {
    final BannerView bannerView = adsLayoutReference.get();
    LogUtil.d("Gdt Banner onADExposure");
    // Unlike fill, show is pushed to the base class only when a listener exists, while
    // startBannerSlide runs whenever the banner is still held.
    if (checkAggAdListener()) {
      iAdListener.onADPresent();
      super.pushOnShow(bannerView, ration);
    }
    if (bannerView != null) {
      bannerView.startBannerSlide();
    }
  }
  
  public void onADClosed() {
    LogUtil.d("Gdt Banner onADClosed");
    BannerView bannerView = adsLayoutReference.get();
    if (bannerView != null) {
      // The banner is marked closed before the listener hears of it.
      bannerView.setClosed(true);
    }
    
    if (checkAggAdListener()) {
      iAdListener.onADClose();
    }
  }
  
  public void onADClicked() {
    final BannerView bannerView = adsLayoutReference.get();
    if(bannerView == null) {
      return;
    }
    LogUtil.d("Gdt Banner onADClicked");
    if (checkAggAdListener()) {
      iAdListener.onADClicked();
      super.pushOnclick(bannerView, ration);
    }
  }
  
  public void onADLeftApplication() {
    // These three events are only logged and are not relayed to the app.
    LogUtil.d("Gdt Banner onADLeftApplication");
  }
  
  public void onADOpenOverlay() {
    LogUtil.d("Gdt Banner onADOpenOverlay");
  }
  
  public void onADCloseOverlay() {
    LogUtil.d("Gdt Banner onADCloseOverlay");
  }
  
  @Override
  protected int networkType() {
    // Fixed code that identifies this channel to the base class.
    return 5101;
  }
  
  @Override
  public void clean() {
    super.clean();
    // Nulling after destroy lets a later handle build a fresh view.
    if (unifiedBannerView != null) {
      unifiedBannerView.destroy();
      unifiedBannerView = null;
    }
  }
  
  @Override
  public void initAdapter(BannerView adsLayout, Ration ration) {
  
  }
}
