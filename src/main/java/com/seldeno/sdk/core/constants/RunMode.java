package com.seldeno.sdk.core.constants;

/**
 * DEBUG turns logging on and makes the self-served views ask for test ads.
 */
public enum RunMode {
    DEBUG(true), RELEASE(false);

    private final boolean value;

    RunMode(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
