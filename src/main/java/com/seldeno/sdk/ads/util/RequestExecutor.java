package com.seldeno.sdk.ads.util;

import com.seldeno.sdk.ads.models.bean.AdResponse;
import com.seldeno.sdk.core.constants.MethodName;
import com.seldeno.sdk.core.managers.ReqManager;
import com.seldeno.sdk.core.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the SDK's ad server for an ad; blocks, so it runs off the main thread.
 */
public class RequestExecutor {

    private static final String AD_URL = "http://ads.example/sdk/ad";

    /**
     * Null when the server can't be reached or its answer can't be read.
     */
    public AdResponse postRequest(String request) {
        String body = ReqManager.getExecutor().request(AD_URL, MethodName.POST, request);
        if (body == null) {
            return null;
        }
        try {
            return new AdResponse(new JSONObject(body));
        } catch (JSONException e) {
            LogUtil.e("ad response unreadable: " + e);
            return null;
        }
    }
}
