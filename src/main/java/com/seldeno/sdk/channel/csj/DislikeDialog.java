/*
 * Builds a dialog with no title whose content, made in the constructor, is a vertical list with
 * one text row per filter word. Clicking a row passes its word to the listener set by
 * setOnDislikeItemClick, if there is one, and then dismisses the dialog. A null word list gives an
 * empty dialog.
 */
package com.seldeno.sdk.channel.csj;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTDislikeDialog;

import java.util.List;

/**
 * The app's own dislike dialog for a CSJ express ad: the filter words as a list. Choosing one
 * calls the OnDislikeItemClick listener, then dismisses the dialog.
 */
public class DislikeDialog extends TTDislikeDialog {

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    private OnDislikeItemClick onDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 12 dp to pixels; for example, a density of 2.0 gives 24 px of padding on each
        // side.
        int pad = (int) (12 * density);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        if (words != null) {
            for (final FilterWord word : words) {
                TextView item = new TextView(context);
                item.setText(word.getName());
                item.setTextSize(16);
                item.setPadding(pad, pad, pad, pad);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so setting it after construction
                        // still takes effect.
                        if (onDislikeItemClick != null) {
                            onDislikeItemClick.onItemClick(word);
                        }
                        // Dismisses the dialog even when no listener is set.
                        dismiss();
                    }
                });
                list.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        setContentView(list);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }
}
