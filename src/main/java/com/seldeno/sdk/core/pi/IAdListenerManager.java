/*
 * Gives AdContainerView the app's IAdListener of a config manager, possibly null.
 */
package com.seldeno.sdk.core.pi;

public interface IAdListenerManager {

    IAdListener getAdListener();
}
