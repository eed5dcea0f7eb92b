/*
 * Shows an image splash ad and signals close through the listener when a per-second countdown
 * ends, when the skip button is pressed, or when the user returns to the activity after clicking
 * the ad. showContent takes the first ad from the response and reports onADReceive. It downloads
 * the image on the scheduler, then on updateHandler sets the bitmap, starts the base reload timer
 * and begins the countdown chain. The click listener, the countdown and the lifecycle callbacks
 * share isClicked and isPaused: a click freezes the countdown, a pause after a click marks the
 * splash paused, and the next resume of the same activity signals close.
 */
package com.seldeno.sdk.ads.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ads.models.ADRequestType;
import com.seldeno.sdk.ads.models.Mode;
import com.seldeno.sdk.ads.models.bean.AdEntity;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.managers.InitHelper;
import com.seldeno.sdk.core.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class Splash extends AdsView {

    private Bitmap bitmap;
    private ImageView image_content;
    // 跳过按钮是否显示，默认为false
    private boolean canSkipAd = false;
    // 跳过按钮所在的布局
    private View skipViewContainer;
    // 跳过按钮
    private TextView skipView;
    private View countdownContainer;
    private TextView countDownView;
    private final int COUNT_REFRESH = 1001;
    /**
     * Seconds left on the countdown; replaced by the ad's refresh value once the image is shown.
     */
    private int refreshTime = 5;
    /**
     * Set when the ad image is clicked and cleared by resume. While it is set, the countdown stops
     * decreasing and a pause of the host activity counts as leaving for the ad.
     */
    private boolean isClicked = false;
    /**
     * Set only by a pause that follows a click, and nothing in this class clears it. It stops the
     * countdown chain and makes the next resume of the activity signal close.
     */
    private boolean isPaused = false;

    /**
     * Constructors other than the params one leave the skip button hidden and register no
     * lifecycle callbacks. Closing the splash on return after a click therefore needs the params
     * constructor with an Activity context.
     */
    public Splash(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
        super(context, publisherId, mode, includeLocation, animation);
        bitmap = null;
        canSkipAd = false;
    }

    public Splash(Context context, String publisherId, Hashtable<String, String> params) {
        super(context, publisherId, params);
        bitmap = null;
        canSkipAd = false;

        // Any value equal to "true", ignoring case, enables the skip button. Hashtable holds no
        // null values, so get after containsKey always returns a string.
        if (params.containsKey("canSkipAd") && params.get("canSkipAd").equalsIgnoreCase("true"))
            canSkipAd = true;

        // Callbacks are registered only for an Activity context, because each callback compares
        // the reported activity against it.
        if (context instanceof Activity) {
            InitHelper.getInstance(context).setActivityLifecycleCallbacks(new InitHelper.MyActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // 点击广告离开后再回到页面时关闭开屏
                    if (activity == context && isPaused && iAdListener != null) {
                        iAdListener.onADClose();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // A pause without a prior click leaves isPaused false, so the countdown keeps
                    // running.
                    if (activity == context && isClicked) {
                        isPaused = true;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (activity == context) {
                        // The helper's slot is cleared only if it still holds this listener, so a
                        // listener registered later by another splash stays in place.
                        if (InitHelper.getInstance(context).getActivityLifecycleCallbacks() == this) {
                            InitHelper.getInstance(context).setActivityLifecycleCallbacks(null);
                        }
                    }
                }
            });
        }
    }

    public Splash(Context context, String publisherId, boolean includeLocation, boolean animation) {
        super(context, publisherId, includeLocation, animation);
        bitmap = null;
        canSkipAd = false;
    }

    public Splash(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        bitmap = null;
        canSkipAd = false;
    }

    /**
     * Shows refreshTime, then decreases it unless the ad was clicked, and re-posts itself every
     * 1000 ms until the value reaches zero. Starting from 5, the view shows 5, 4, 3, 2 and 1 one
     * second apart. The call that shows 1 decrements to 0 and signals close at once, about four
     * seconds after the first tick. While the ad is clicked the number stays the same and the
     * chain keeps running. Once paused, the chain returns without rescheduling.
     */
    private void refreshCountDown(){
        if(isPaused){
            return;
        }
        countDownView.setText(String.valueOf(refreshTime));
        if(!isClicked) {
            refreshTime--;
        }
        // A start value of 0 or less is shown once, and the first call then signals close.
        if(refreshTime <= 0){
            if (iAdListener != null) {
                iAdListener.onADClose();
            }
            return;
        }
        updateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCountDown();
            }
        }, 1000);
    }

    @Override
    protected void initialize(Context context) {
        LogUtil.d("initialize SplashADView");
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout replaces any existing children, so calling initialize again does not
        // stack layouts.
        View rootView = inflater.inflate(R.layout.layout_splash, null, false);
        this.removeAllViews();
        this.addView(rootView);
        image_content = findViewById(R.id.content_image);
        image_content.setOnTouchListener(onTouchListener);
        skipViewContainer = findViewById(R.id.skip_ad_container);
        skipView = findViewById(R.id.skip_ad_btn);
        countDownView = findViewById(R.id.countdown);
        countdownContainer = findViewById(R.id.countdownContainer);
        // The countdown stays hidden until showContent has an ad to show.
        countdownContainer.setVisibility(GONE);

        // Skip signals close directly, without waiting for the countdown.
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iAdListener != null) {
                    iAdListener.onADClose();
                }
            }
        });
    }

    @Override
    protected void showContent() {
        // Only the first ad of the response is used; a null entry takes the no-ad branch at the
        // end.
        final AdEntity ad = response.getAds().get(0);

        if (canSkipAd) {
            skipViewContainer.setVisibility(VISIBLE);
        } else {
            skipViewContainer.setVisibility(GONE);
        }

        countdownContainer.setVisibility(VISIBLE);

        if (ad != null) {
            if (iAdListener != null) {
                // onADReceive is reported as soon as an ad entry exists, before the image has been
                // downloaded or decoded.
                iAdListener.onADReceive();
            }
            try {
                final URL url = new URL(ad.getImgurl());
                // The download is handed to the scheduler with no delay; everything that touches
                // views is posted back through updateHandler.
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputStream stream = url.openStream();
                            bitmap = BitmapFactory.decodeStream(stream);
                            stream.close();
                            // The countdown starts only after the bitmap is set, so an image that
                            // fails to load never starts it.
                            updateHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    image_content.setImageBitmap(bitmap);
                                    startReloadTimer();
                                    // This read happens after startReloadTimer has written 5 into
                                    // the first ad's refresh. While ad is still that entry, the
                                    // countdown therefore starts at 5.
                                    refreshTime = ad.getRefresh();
                                    // Posting again runs the first countdown tick as a separate
                                    // message after this one finishes.
                                    updateHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshCountDown();
                                        }
                                    });
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.e("Splash showContent ioError = " + e.toString());
                            // A read failure is reported as a render error on updateHandler, and
                            // the countdown never starts.
                            updateHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (iAdListener != null) {
                                        iAdListener.onNoAD(new AdMessage(10000, "render error"));
                                    }
                                }
                            });
                        }
                    }
                }, 0, TimeUnit.MILLISECONDS);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                LogUtil.e("Splash showContent urlError = " + e.toString());
                // An unparsable image URL reports the same render error right away, with nothing
                // scheduled.
                if (iAdListener != null) {
                    iAdListener.onNoAD(new AdMessage(10000, "render error"));
                }
            }

            // The click listener is attached even when the image failed. It marks the click before
            // opening the link, so the pause and resume that follow signal close.
            image_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isClicked = true;
                    openLink();
                }
            });

        } else if (iAdListener != null) {
            iAdListener.onNoAD(new AdMessage(10000, "no ad..."));
        }
    }

    @Override
    public void doTracking() {
        // Nothing is tracked before a response has arrived.
        if (response == null) {
            return;
        }
        LogUtil.d("Splash  doTracking ");
        AdEntity ad = response.getAds().get(0);

        if (ad == null) {
            if (iAdListener != null) {
                iAdListener.onNoAD(new AdMessage(10000, "no ad..."));
            }
        } else {
            // onADPresent is signalled here, separately from onADReceive in showContent, and is
            // followed by the image tracking report.
            if (iAdListener != null) {
                iAdListener.onADPresent();
            }

            LogUtil.d("onImgTracking report");
            doTracking(ad.getImgtracking());
        }
    }

    /**
     * Only true changes the view; false keeps the current visibility until showContent applies the
     * flag. The container exists only after initialize has run.
     */
    public void setCanSkipAd(boolean canSkipAd) {
        this.canSkipAd = canSkipAd;
        if (this.canSkipAd) {
            skipViewContainer.setVisibility(VISIBLE);
            invalidate();
        }
    }

    public boolean isCanSkipAd() {
        return this.canSkipAd;
    }

    /**
     * A request for the next ad signals close instead of loading another, posted through
     * updateHandler.
     */
    @Override
    public void loadNextAd() {
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                if (iAdListener != null) {
                    iAdListener.onADClose();
                }
            }
        });
    }

    @Override
    protected void startReloadTimer() {
        // Forces the first ad's refresh to 5 before the base timer starts; the countdown reads the
        // same value right after.
        response.getAds().get(0).setRefresh(5);
        super.startReloadTimer();
    }

    @Override
    protected String getType() {
        return ADRequestType.SPLASH.type();
    }

    @Override
    public void resume() {
        super.resume();
        // Clearing isClicked lets the countdown decrease again; isPaused is left as it was.
        isClicked = false;
    }
}
