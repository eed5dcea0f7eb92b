/* Stand-in for the CSJ ad network's SDK: the SDK's own dislike choice for an express ad. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    /**
     * Set through TTNativeExpressAd.setDislikeCallback. The stand-in calls onSelected when the
     * ad's dislike control is tapped; it never calls onCancel or onRefuse.
     */
    interface DislikeInteractionCallback {

        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
