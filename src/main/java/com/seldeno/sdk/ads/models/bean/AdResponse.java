/*
 * Parses the server's answer into AdEntity objects in array order. getJSONArray and getJSONObject
 * throw JSONException when ads is missing or an element is not an object, and RequestExecutor
 * turns that exception into a null response.
 */
package com.seldeno.sdk.ads.models.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer: its ads, none when it has nothing to serve.
 */
public class AdResponse {

    private final List<AdEntity> ads = new ArrayList<>();

    public AdResponse(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("ads");
        for (int i = 0; i < array.length(); i++) {
            ads.add(new AdEntity(array.getJSONObject(i)));
        }
    }

    public List<AdEntity> getAds() {
        return ads;
    }

    @Override
    public String toString() {
        // Prints only the number of ads, for example AdResponse{ads=2}.
        return "AdResponse{ads=" + ads.size() + '}';
    }
}
