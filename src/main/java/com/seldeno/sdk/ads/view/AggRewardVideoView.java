/*
 * Plain VideoView with only the two-argument constructor, so it can be inflated from a layout but
 * not created from code with just a context.
 */
package com.seldeno.sdk.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video player of RewardVideoActivity.
 */
public class AggRewardVideoView extends VideoView {

    public AggRewardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
