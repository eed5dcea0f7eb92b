/* Stand-in for the GDT ad network SDK: the process-wide manager that is initialised with an app id. */
package com.qq.e.comm.managers;

import android.content.Context;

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
}
