/* Stand-in for the CSJ ad network's SDK: loads ads for the code ids of an AdSlot. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A code id other than empty or "0" gets one placeholder ad, anything else an error. Every answer
 * is posted to the main thread, never given inside the load call.
 */
public class TTAdNative {

    /** The error code of a load that gets no ad. */
    static final int ERROR_NO_AD = 1001;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {

        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {

        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {

        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener);
    }

    /** The stand-in answers at once, so the timeout (ms) never runs out and onTimeout never comes. */
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (hasAd(adSlot)) {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                } else {
                    listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
                }
            }
        });
    }

    /** onRewardVideoAdLoad, then in the next main-thread message onRewardVideoCached. */
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!hasAd(adSlot)) {
                    listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
                    return;
                }
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.orientation));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewardVideoCached();
                    }
                });
            }
        });
    }

    private void loadExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (hasAd(adSlot)) {
                    List<TTNativeExpressAd> ads = new ArrayList<>();
                    ads.add(new TTNativeExpressAd(context, adSlot));
                    listener.onNativeExpressAdLoad(ads);
                } else {
                    listener.onError(ERROR_NO_AD, noAdMessage(adSlot));
                }
            }
        });
    }

    private static boolean hasAd(AdSlot adSlot) {
        return adSlot != null && !TextUtils.isEmpty(adSlot.codeId) && !"0".equals(adSlot.codeId);
    }

    private static String noAdMessage(AdSlot adSlot) {
        return "no ad for code id \"" + (adSlot == null ? null : adSlot.codeId) + "\"";
    }

    // Views of the placeholder ads.

    static int dp(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A solid block of one colour with "AD" in white in the middle. */
    static FrameLayout placeholder(Context context, int color) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(color);
        TextView label = new TextView(context);
        label.setText("AD");
        label.setTextColor(Color.WHITE);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextSize(18);
        label.setGravity(Gravity.CENTER);
        root.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * A small control ("dislike", "skip", "close") in the top end corner of a placeholder. Its text
     * is also its tag and content description, so findViewWithTag finds it.
     */
    static TextView addControl(FrameLayout root, String name, View.OnClickListener onClick) {
        Context context = root.getContext();
        TextView control = new TextView(context);
        control.setText(name);
        control.setTag(name);
        control.setContentDescription(name);
        control.setTextColor(Color.WHITE);
        control.setTextSize(12);
        int pad = dp(context, 6);
        control.setPadding(pad, pad, pad, pad);
        control.setOnClickListener(onClick);
        root.addView(control, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return control;
    }
}
