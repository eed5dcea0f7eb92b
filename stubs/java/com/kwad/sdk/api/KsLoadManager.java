/*
 * Stand-in for the KS (Kuaishou) ad network's SDK, which is an ad service and can't be had here.
 * Written only from how the channel_ks adapters use it: no network, a placeholder ad.
 */
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ads. A scene with a positive position id gets one ad, any other ends in onError(40003,
 * ...). The result is posted to the main thread, never delivered inside the load call.
 */
public class KsLoadManager {

    public static final int ERROR_NO_AD = 40003;

    public interface SplashScreenAdListener {

        void onError(int code, String msg);

        void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd);
    }

    public interface FeedAdListener {

        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> list);
    }

    public interface RewardVideoAdListener {

        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> adList);
    }

    KsLoadManager() {
    }

    public void loadSplashScreenAd(final KsScene scene, final SplashScreenAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasAd(scene)) {
                    listener.onSplashScreenAdLoad(new KsSplashScreenAd());
                } else {
                    listener.onError(ERROR_NO_AD, noAdMessage(scene));
                }
            }
        });
    }

    public void loadFeedAd(final KsScene scene, final FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasAd(scene)) {
                    List<KsFeedAd> list = new ArrayList<>();
                    list.add(new KsFeedAd());
                    listener.onFeedAdLoad(list);
                } else {
                    listener.onError(ERROR_NO_AD, noAdMessage(scene));
                }
            }
        });
    }

    public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hasAd(scene)) {
                    List<KsRewardVideoAd> list = new ArrayList<>();
                    list.add(new KsRewardVideoAd());
                    listener.onRewardVideoAdLoad(list);
                } else {
                    listener.onError(ERROR_NO_AD, noAdMessage(scene));
                }
            }
        });
    }

    private static boolean hasAd(KsScene scene) {
        return scene != null && scene.posId > 0;
    }

    private static String noAdMessage(KsScene scene) {
        return "no ad for posId " + (scene == null ? "null" : String.valueOf(scene.posId));
    }

    /**
     * The ad every format shows: one solid blue FrameLayout holding a centred white "AD" and, at
     * its top end, a small white control (skip, dislike or close) whose text is also its content
     * description. A click on the ad or on "AD" goes to onAd, one on the control to onControl.
     */
    static FrameLayout placeholder(Context context, String control, View.OnClickListener onAd,
                                   View.OnClickListener onControl) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        root.setOnClickListener(onAd);

        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        ad.setGravity(Gravity.CENTER);
        ad.setPadding(pad * 4, pad * 4, pad * 4, pad * 4);
        ad.setOnClickListener(onAd);
        root.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView button = new TextView(context);
        button.setText(control);
        button.setContentDescription(control);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(onControl);
        root.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }
}
