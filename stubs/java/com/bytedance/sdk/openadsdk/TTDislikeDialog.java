/* Stand-in for the CSJ ad network's SDK: base of an app's own dislike dialog. */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

/**
 * An app extends this to give an express ad its own dislike dialog
 * (TTNativeExpressAd.setDislikeDialog). The ad shows it when its dislike control is tapped; what
 * the dialog does then is up to the app.
 */
public abstract class TTDislikeDialog extends Dialog {

    public TTDislikeDialog(Context context) {
        super(context);
    }
}
