package com.seldeno.sdk.core.managers;

import android.content.Context;

import com.seldeno.sdk.core.constants.MethodName;
import com.seldeno.sdk.core.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP for the SDK's server: pullConfig blocks and returns the body; send fires a request on the
 * executor's own threads (tracking and stats).
 */
public class ReqManager {

    private static final ReqManager instance = new ReqManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ReqManager getInstance(Context context) {
        return instance;
    }

    public static ReqManager getExecutor() {
        return instance;
    }

    /**
     * Returns the body of a 200 answer, else null (also when the server can't be reached).
     */
    public String pullConfig(String url) {
        return request(url, MethodName.GET, null);
    }

    public void send(final String url, final MethodName method, final String body) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request(url, method, body);
            }
        });
    }

    public String request(String url, MethodName method, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(method.name());
            if (method == MethodName.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.d("request " + url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            LogUtil.e("request " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
