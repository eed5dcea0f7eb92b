/*
 * Ad server mode; EntityGenerator sends its lower-case name, "live" or "test".
 */
package com.seldeno.sdk.ads.models;

public enum Mode {
    LIVE, TEST
}
