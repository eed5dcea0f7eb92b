/* Stand-in for the GDT ad network SDK: the process-wide manager that is initialised with an app id. */
package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    private volatile boolean initialized;

    private GDTADManager() {
    }

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Initialises at once and returns true for any app id; only a null context fails.
     */
    public boolean initWith(Context context, String appId) {
        if (context == null) {
            return false;
        }
        initialized = true;
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * The stand-in's ad view: a solid "AD" that reports clicks, with one small control (Skip or
     * Close) at its top right.
     */
    public static FrameLayout placeholder(Context context, View.OnClickListener onAd, String control,
                                          View.OnClickListener onControl) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(63, 81, 181));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(onAd);
        frame.addView(ad, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView button = new TextView(context);
        button.setText(control);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.BLACK);
        button.setPadding(8, 4, 8, 4);
        button.setOnClickListener(onControl);
        frame.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return frame;
    }
}
