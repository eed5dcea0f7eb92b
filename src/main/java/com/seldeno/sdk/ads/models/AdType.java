package com.seldeno.sdk.ads.models;

/**
 * HTML: the ad comes as markup (adm); PARAMTER: as parameters the SDK turns into markup.
 */
public enum AdType {
    HTML, PARAMTER
}
