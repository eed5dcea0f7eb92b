/*
 * One entry of a config's rations array, read once from JSON and not changed afterwards, since it
 * has no setters. AdContainerView hands it to AggAdapter.handleOne and builds request counters
 * from its channel name and adtype.
 */
package com.seldeno.sdk.core.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One entry of a key's config: the network (adtype) and its ids (key1, key2).
 */
public class Ration implements Serializable {

    private int adtype;
    private int serverAdType;
    private String channel_name;
    private String key1;
    private String key2;
    private int width;
    private int height;

    /**
     * The opt getters never throw: a missing int field reads 0 and a missing string field reads
     * the empty string.
     */
    public Ration(JSONObject json) {
        adtype = json.optInt("adtype");
        serverAdType = json.optInt("serverAdType");
        channel_name = json.optString("channel_name");
        key1 = json.optString("key1");
        key2 = json.optString("key2");
        width = json.optInt("width");
        height = json.optInt("height");
    }

    public int getAdtype() {
        return adtype;
    }

    public int getServerAdType() {
        return serverAdType;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public String getKey1() {
        return key1;
    }

    public String getKey2() {
        return key2;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
