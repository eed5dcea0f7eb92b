/*
 * A RelativeLayout whose four constructors pass their arguments unchanged to the superclass, so it
 * can be built from code or XML.
 */
package com.seldeno.sdk.ads.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Container that intercepts every touch event, so its children never receive them.
 */
public class RewardVideoContainer extends RelativeLayout{
    public RewardVideoContainer(Context context) {
        super(context);
    }

    public RewardVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RewardVideoContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning true from the first ACTION_DOWN on makes the framework deliver the rest of each
     * gesture to this layout's own onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
