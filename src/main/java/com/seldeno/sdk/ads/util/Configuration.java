/*
 * Process-wide holder of the run mode, created eagerly and starting at RELEASE. setRunMode changes
 * the mode for every caller of getInstance, without synchronisation.
 */
package com.seldeno.sdk.ads.util;

import com.seldeno.sdk.core.constants.RunMode;

public class Configuration {

    private static final Configuration instance = new Configuration();

    private RunMode runMode = RunMode.RELEASE;

    public static Configuration getInstance() {
        return instance;
    }

    public RunMode getRunMode() {
        return runMode;
    }

    public void setRunMode(RunMode runMode) {
        this.runMode = runMode;
    }
}
