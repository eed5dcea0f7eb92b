package com.seldeno.sdk.core.logic;

import android.content.Context;

import com.seldeno.sdk.core.managers.ReqManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A key's config from the SDK's server: its rations, tried in order, the token the stats carry
 * and the banner refresh interval in seconds.
 */
public abstract class AdsConfigManager {

    private static final String CONFIG_URL = "http://config.example/sdk/config?key=";

    private final SoftReference<Context> contextReference;
    private final String key;
    private List<Ration> rations = new ArrayList<>();
    private int index;
    public String token = "";
    public int refresh;

    AdsConfigManager(SoftReference<Context> contextReference, String key) {
        this.contextReference = contextReference;
        this.key = key;
    }

    /**
     * Blocks on the request; false when the server can't be reached or has no usable config.
     */
    public boolean loadConfig() {
        Context context = contextReference.get();
        if (context == null) {
            return false;
        }
        String body = ReqManager.getInstance(context).pullConfig(CONFIG_URL + key);
        if (body == null) {
            return false;
        }
        try {
            JSONObject config = new JSONObject(body);
            JSONArray array = config.getJSONArray("rations");
            List<Ration> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new Ration(array.getJSONObject(i)));
            }
            token = config.optString("token");
            refresh = config.optInt("refresh");
            rations = list;
            index = 0;
        } catch (JSONException e) {
            LogUtil.e("config of " + key + " unreadable: " + e);
            return false;
        }
        return !rations.isEmpty();
    }

    public int size() {
        return rations.size();
    }

    public int index() {
        return index;
    }

    public Ration ration() {
        return rations.get(index);
    }

    public Ration next() {
        return rations.get(++index);
    }

    public Ration first() {
        index = 0;
        return rations.get(0);
    }

    /**
     * Another ration is left after the current one.
     */
    public boolean hasNextRation() {
        return index < rations.size() - 1;
    }
}
