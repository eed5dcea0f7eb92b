/*
 * Builds JSON request bodies for the ad server from device and app facts, web views for banner
 * markup, and HTML for ads that come as parameters. The process shares one lazily created
 * instance. Its mode, LIVE by default, is sent with every request and changes only through
 * setMode. The context passed to getInstance is not stored.
 */
package com.seldeno.sdk.ads.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.seldeno.sdk.ads.models.Mode;
import com.seldeno.sdk.ads.models.bean.ADSize;
import com.seldeno.sdk.ads.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the ad server's requests from the device's facts, the banner's web views and the markup
 * of ads that come as parameters.
 */
public class EntityGenerator {

    private static EntityGenerator instance;

    /**
     * Because the instance is process-wide, a call to setMode affects every request built after
     * it.
     */
    private Mode mode = Mode.LIVE;

    /**
     * Synchronized so that concurrent first calls still share a single instance.
     */
    public static synchronized EntityGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new EntityGenerator();
        }
        return instance;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public WebView createWebView(Context context) {
        WebView webView = new WebView(context);
        // JavaScript is enabled, the background is transparent and scroll bars are off, so the
        // markup fills the view with nothing drawn around it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        return webView;
    }

    /**
     * The JSON body of an ad request; location is never sent.
     */
    public String getAdsRequest(Context context, String publisherId, String ip, String type, ADSize size, boolean includeLocation) {
        // Looked up once and passed to both the operator helper and the network helper.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // w and h come from the requested size, and sw and sh from the screen; for example, a
            // 640x360 size gives w 640 and h 360 whatever the screen is. The ip is sent exactly as
            // given.
            return new JSONObject()
                    .put("pubid", publisherId)
                    .put("type", type)
                    .put("mode", mode.name().toLowerCase())
                    .put("ip", ip)
                    .put("w", size.getWidth())
                    .put("h", size.getHeight())
                    .put("pkg", context.getPackageName())
                    .put("appver", DeviceInfoUtil.getVersionName(context))
                    .put("deviceid", DeviceInfoUtil.getDeviceId(context))
                    .put("imei", DeviceInfoUtil.getImei(context))
                    .put("operator", DeviceInfoUtil.getOperatorType(tm))
                    .put("net", DeviceInfoUtil.getNetworkType(context, tm))
                    .put("os", "android")
                    .put("osv", Build.VERSION.RELEASE)
                    .put("model", Build.MODEL)
                    .put("sw", DeviceInfoUtil.getScreenWidth(context))
                    .put("sh", DeviceInfoUtil.getScreenHeight(context))
                    .toString();
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so callers get either a string or an
            // exception, never null.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The ad's image linked to its click URL, with its impression trackers as hidden images.
     */
    public String generateHtmlByResponse(Context context, AdEntity entity) {
        // margin:0 and the 100% image size make the image fill the web view.
        StringBuilder html = new StringBuilder("<html><body style=\"margin:0\">");
        // A null title becomes an empty alt; the other values are appended exactly as they are.
        html.append("<a href=\"").append(entity.getClickurl()).append("\"><img src=\"").append(entity.getImgurl())
                .append("\" alt=\"").append(entity.getDisplaytitle() == null ? "" : entity.getDisplaytitle())
                .append("\" style=\"width:100%;height:100%\" /></a>");
        // Each tracker becomes a zero-size hidden image that fires when the page loads; for
        // example, two trackers give two img tags after the link.
        if (entity.getImgtracking() != null) {
            for (String tracking : entity.getImgtracking()) {
                html.append("<img height=\"0\" width=\"0\" style=\"display: none;\" src=\"").append(tracking).append("\" />");
            }
        }
        return html.append("</body></html>").toString();
    }
}
