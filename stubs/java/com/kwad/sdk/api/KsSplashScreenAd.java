/*
 * Stand-in for the KS (Kuaishou) ad network's SDK, which is an ad service and can't be had here.
 * Written only from how the channel_ks adapters use it: no network, a placeholder ad.
 */
package com.kwad.sdk.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A loaded splash ad, shown through the fragment getFragment returns.
 */
public class KsSplashScreenAd {

    /**
     * How long the splash stays before onAdShowEnd, counted from its first onResume.
     */
    public static final long SHOW_MILLIS = 3000;

    public interface SplashScreenAdInteractionListener {

        void onAdClicked();

        void onAdShowError(int code, String msg);

        void onAdShowEnd();

        void onAdShowStart();

        void onSkippedAd();
    }

    private SplashFragment fragment;

    KsSplashScreenAd() {
    }

    /**
     * The same fragment on each call; the latest listener gets the callbacks.
     */
    public Fragment getFragment(SplashScreenAdInteractionListener listener) {
        if (fragment == null) {
            fragment = new SplashFragment();
        }
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Its view is the placeholder with a "Skip" control. The first onResume posts onAdShowStart
     * and starts the countdown; then the countdown's end posts onAdShowEnd, or Skip posts
     * onSkippedAd, whichever comes first. Clicks post onAdClicked until then.
     */
    public static class SplashFragment extends Fragment {

        private final Handler handler = new Handler(Looper.getMainLooper());
        SplashScreenAdInteractionListener listener;
        private boolean started;
        private boolean ended;
        private final Runnable countdownEnd = new Runnable() {
            @Override
            public void run() {
                end(false);
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return KsLoadManager.placeholder(inflater.getContext(), "Skip",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ended) {
                                return;
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onAdClicked();
                                    }
                                }
                            });
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            end(true);
                        }
                    });
        }

        @Override
        public void onResume() {
            super.onResume();
            if (started) {
                return;
            }
            started = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShowStart();
                    }
                }
            });
            handler.postDelayed(countdownEnd, SHOW_MILLIS);
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(countdownEnd);
            super.onDestroy();
        }

        private void end(final boolean skipped) {
            if (ended || !started) {
                return;
            }
            ended = true;
            handler.removeCallbacks(countdownEnd);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (skipped) {
                        listener.onSkippedAd();
                    } else {
                        listener.onAdShowEnd();
                    }
                }
            });
        }
    }
}
