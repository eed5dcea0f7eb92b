/* Stand-in for the GDT ad network SDK: result of preloading a native ad's video. */
package com.qq.e.ads.nativ;

public interface VideoPreloadListener {

    void onVideoCached();

    void onVideoCacheFailed(int errorCode, String msg);
}
