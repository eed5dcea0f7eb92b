/*
 * Parses one ad of the server's answer from its JSON object. Scalars are read with the org.json
 * opt methods, so absent numbers and booleans become 0 or false and absent strings become null.
 * Tracker arrays are read through strings, which gives null for an absent array. Every field is
 * final except refresh, and the video object is parsed only when its key is present. The class is
 * serializable, so RewardVideoAdapter can put an instance into the Intent for RewardVideoActivity.
 */
package com.seldeno.sdk.ads.models.bean;

import com.seldeno.sdk.ads.models.AdType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One ad of the ad server's answer, with its trackers. adct is the click type: 1 and 4 landing
 * page, 2 APK download, 3 deep link.
 */
public class AdEntity implements Serializable {

    private final AdType adtype;
    private final String adm;
    private final String imgurl;
    private final String displaytitle;
    private final String clickurl;
    private final int adct;
    private final boolean skipPreflight;
    private final String app_package;
    private final String deeplink;
    private int refresh;
    private final String[] imgtracking;
    private final String[] thclkurl;
    private final String[] deeplink_urls;
    private final String[] download_urls;
    private final String[] downloaded_urls;
    private final String[] install_urls;
    private final String[] installed_urls;
    private final ADVideoEntity video;

    public AdEntity(JSONObject json) {
        // Only adtype 1 means markup. 0, an absent key and any other value all mean parameters.
        adtype = json.optInt("adtype") == 1 ? AdType.HTML : AdType.PARAMTER;
        adm = json.optString("adm", null);
        imgurl = json.optString("imgurl", null);
        displaytitle = json.optString("displaytitle", null);
        clickurl = json.optString("clickurl", null);
        // 0 when absent, which is none of the click types listed above.
        adct = json.optInt("adct");
        skipPreflight = json.optBoolean("skipPreflight");
        app_package = json.optString("app_package", null);
        deeplink = json.optString("deeplink", null);
        // The only mutable field; setRefresh can change it after parsing.
        refresh = json.optInt("refresh");
        imgtracking = strings(json, "imgtracking");
        thclkurl = strings(json, "thclkurl");
        deeplink_urls = strings(json, "deeplink_urls");
        download_urls = strings(json, "download_urls");
        downloaded_urls = strings(json, "downloaded_urls");
        install_urls = strings(json, "install_urls");
        installed_urls = strings(json, "installed_urls");
        // has is checked first so that a missing video leaves null, which RewardVideoAdapter
        // treats as no fill. A video key whose value is not an object hands null to ADVideoEntity,
        // and reading from it throws NullPointerException.
        video = json.has("video") ? new ADVideoEntity(json.optJSONObject("video")) : null;
    }

    /**
     * The named array of strings, or null when the ad has none.
     */
    static String[] strings(JSONObject json, String name) {
        // Shared with ADVideoEntity. An empty array gives an empty array, not null.
        JSONArray array = json.optJSONArray(name);
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < strings.length; i++) {
            // optString turns non-string elements into text; for example, ["a", 2] gives {"a",
            // "2"}.
            strings[i] = array.optString(i);
        }
        return strings;
    }

    public AdType getAdtype() {
        return adtype;
    }

    public String getAdm() {
        return adm;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getDisplaytitle() {
        return displaytitle;
    }

    public String getClickurl() {
        return clickurl;
    }

    public int getAdct() {
        return adct;
    }

    public boolean isSkipPreflight() {
        return skipPreflight;
    }

    public String getApp_package() {
        return app_package;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getRefresh() {
        return refresh;
    }

    public void setRefresh(int refresh) {
        this.refresh = refresh;
    }

    public String[] getImgtracking() {
        return imgtracking;
    }

    public String[] getThclkurl() {
        return thclkurl;
    }

    public String[] getDeeplink_urls() {
        return deeplink_urls;
    }

    public String[] getDownload_urls() {
        return download_urls;
    }

    public String[] getDownloaded_urls() {
        return downloaded_urls;
    }

    public String[] getInstall_urls() {
        return install_urls;
    }

    public String[] getInstalled_urls() {
        return installed_urls;
    }

    public ADVideoEntity getVideo() {
        return video;
    }
}
