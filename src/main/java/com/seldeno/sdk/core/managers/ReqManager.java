/*
 * Sends HTTP requests to the SDK's server through NetHelper's shared client. request runs on the
 * calling thread, so callers run it off the main thread, as AdContainerView.initManager does; any
 * non-200 status or error comes back as null. send enqueues the call on okhttp's dispatcher and
 * only logs failures.
 */
package com.seldeno.sdk.core.managers;

import android.content.Context;

import com.seldeno.sdk.comm.net.NetHelper;
import com.seldeno.sdk.core.constants.MethodName;
import com.seldeno.sdk.core.util.LogUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP for the SDK's server: pullConfig and request block and return the body; send fires a
 * request and forgets it (tracking and stats).
 */
public class ReqManager {

    /**
     * Eagerly created single instance; both accessors return it.
     */
    private static final ReqManager instance = new ReqManager();

    /**
     * The context is unused; every caller gets the same instance.
     */
    public static ReqManager getInstance(Context context) {
        return instance;
    }

    public static ReqManager getExecutor() {
        return instance;
    }

    /**
     * The body of a 200 answer, else null (also when the server can't be reached).
     */
    public String pullConfig(String url) {
        return request(url, MethodName.GET, null);
    }

    public String request(String url, MethodName method, String body) {
        // try-with-resources closes the response on every path, including the early null returns.
        try (Response response = NetHelper.getClient().newCall(build(url, method, body)).execute()) {
            // Only 200 counts; any other code, 201 or 204 included, yields null.
            if (response.code() != HttpURLConnection.HTTP_OK) {
                LogUtil.d("request " + url + " answered " + response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so a malformed url also comes back as null rather
            // than throwing.
            LogUtil.e("request " + url + " failed: " + e);
            return null;
        }
    }

    public void send(final String url, MethodName method, String body) {
        try {
            NetHelper.getClient().newCall(build(url, method, body)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("request " + url + " failed: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is never read; closing releases the connection.
                    response.close();
                }
            });
        } catch (RuntimeException e) {
            // Catches errors raised while building or enqueuing, such as a malformed url.
            LogUtil.e("request " + url + " failed: " + e);
        }
    }

    private static Request build(String url, MethodName method, String body) {
        Request.Builder builder = new Request.Builder().url(url);
        // GET is the builder's default, so only POST changes anything.
        if (method == MethodName.POST) {
            builder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body));
        }
        return builder.build();
    }
}
