/* Stand-in for the GDT ad network SDK: requests native ads for a slot id. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * A slot id other than empty or "0" answers loadData with image ads, three-image ones (pattern
 * type 3) for the slot id "3image"; the result is posted to the main thread.
 */
public class NativeUnifiedAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /** Stored nowhere: the stand-in has no VAST support. */
    public void setVastClassName(String className) {
    }

    /** Accepted and ignored: the stand-in serves no video. */
    public void setVideoADContainerRender(int render) {
    }

    /** Accepted and ignored: the stand-in serves no video. */
    public void setVideoPlayPolicy(int policy) {
    }

    /** Delivers max(count, 1) ads in one onADLoaded, or onNoAD for an empty or "0" slot id. */
    public void loadData(final int count) {
        if (TextUtils.isEmpty(posId) || "0".equals(posId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onNoAD(new AdError(5004, "No ad for slot id \"" + posId + "\""));
                }
            });
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<NativeUnifiedADData> ads = new ArrayList<NativeUnifiedADData>();
                for (int i = 0; i < Math.max(count, 1); i++) {
                    ads.add(new NativeUnifiedADData(i, "3image".equals(posId) ? 3 : 1));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}
