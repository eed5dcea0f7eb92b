package com.seldeno.sdk.core.pi;

/**
 * Set on a reward-video layout by the adapter that loaded its ad; showVideo plays it and returns
 * whether it did.
 */
public interface IVideoListener {

    boolean showVideo();
}
