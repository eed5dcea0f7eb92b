/*
 * Reads the video part of an ad from its JSON object in the constructor, and every field is
 * read-only after that. Missing strings stay null, and missing tracker arrays give null lists
 * through AdEntity.strings. playtracksinfo is never null and is empty when the key is absent. The
 * class and its nested tracker class are serializable, so an AdEntity that contains one can travel
 * as an Intent extra, as RewardVideoAdapter sends it.
 */
package com.seldeno.sdk.ads.models.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video part of a reward-video ad: the file, its texts and images, and its trackers.
 */
public class ADVideoEntity implements Serializable {

    private final String videourl;
    private final String title;
    private final String desc;
    private final String icon;
    private final String logo;
    private final String c_url;
    private final List<String> impurls;
    private final List<String> clkurls;
    private final List<Playtracksinfo> playtracksinfo = new ArrayList<>();

    /**
     * The trackers of one play event: tracktype 1 start, 2 to 4 a quarter, half and three
     * quarters played, 5 end, 9 close.
     */
    public static class Playtracksinfo implements Serializable {

        private final int tracktype;
        private final String[] urls;

        Playtracksinfo(JSONObject json) {
            // optInt gives 0 when tracktype is missing, and 0 is none of the listed event types.
            tracktype = json.optInt("tracktype");
            // Null when the event has no urls array.
            urls = AdEntity.strings(json, "urls");
        }

        public int getTracktype() {
            return tracktype;
        }

        public String[] getUrls() {
            return urls;
        }
    }

    public ADVideoEntity(JSONObject json) {
        // Passing null as the fallback keeps absent keys null rather than turning them into empty
        // strings.
        videourl = json.optString("videourl", null);
        title = json.optString("title", null);
        desc = json.optString("desc", null);
        icon = json.optString("icon", null);
        logo = json.optString("logo", null);
        c_url = json.optString("c_url", null);
        String[] imp = AdEntity.strings(json, "impurls");
        // Arrays.asList returns a fixed-size list backed by the array, so callers can't add or
        // remove urls.
        impurls = imp == null ? null : Arrays.asList(imp);
        String[] clk = AdEntity.strings(json, "clkurls");
        clkurls = clk == null ? null : Arrays.asList(clk);
        JSONArray tracks = json.optJSONArray("playtracksinfo");
        // The null check sits in the loop condition, so a missing array adds nothing. An element
        // that is not an object gives the Playtracksinfo constructor null, and reading from it
        // throws NullPointerException.
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            playtracksinfo.add(new Playtracksinfo(tracks.optJSONObject(i)));
        }
    }

    public String getVideourl() {
        return videourl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getLogo() {
        return logo;
    }

    public String getC_url() {
        return c_url;
    }

    public List<String> getImpurls() {
        return impurls;
    }

    public List<String> getClkurls() {
        return clkurls;
    }

    public List<Playtracksinfo> getPlaytracksinfo() {
        return playtracksinfo;
    }
}
