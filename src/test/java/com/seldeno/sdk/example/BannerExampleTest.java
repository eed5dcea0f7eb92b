/*
 * Starts an SdkServer on the example folder, points the SDK at it and launches BannerActivity
 * until it has heard "presented". For each of the "res" and "view" events, it waits for the
 * matching request, checks its MD5 token and decodes its req parameter. The server is stopped in a
 * finally block.
 */
package com.seldeno.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.seldeno.sdk.ServerTestCase;
import com.seldeno.sdk.core.util.StringUtil;
import com.seldeno.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * Runs the README's example against the server stand-in serving src/test/resources/example: the
 * banner is received and presented, and the fill and show reports reach the stats endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExampleTest {

    @Test
    public void bannerShowsAndReports() throws Exception {
        SdkServer server = new SdkServer(new File("src/test/resources/example"));
        ServerTestCase.useServer(server.start());
        try {
            BannerActivity activity = Robolectric.buildActivity(BannerActivity.class).setup().get();
            ServerTestCase.waitFor("the banner", () -> activity.heard.contains("presented"));

            // "received" must be the first thing heard, before "presented".
            assertEquals("received", activity.heard.get(0));
            String token = StringUtil.toMD5("demo-token");
            for (String event : new String[]{"res", "view"}) {
                String key = "key=demo-banner-self-" + event + "&";
                ServerTestCase.waitFor(key, () -> server.requests().stream().anyMatch(r -> r.contains(key)));
                String hit = server.requests().stream().filter(r -> r.contains(key)).findFirst().get();
                assertTrue(hit, hit.contains("token=" + token));
                // The regex keeps only the text between "&req=" and the next "&". For example,
                // "a=1&req=abc&b=2" gives "abc", so req can be neither the first nor the last
                // parameter.
                String params = new String(Base64.decode(hit.replaceAll(".*&req=([^&]*)&.*", "$1"), Base64.URL_SAFE));
                assertTrue(params, params.startsWith("key=demo-banner&pkg=") && params.endsWith("&adtype=6001"));
            }
        } finally {
            // Stopping here means a timed-out wait or a failed assertion still stops the server.
            server.stop();
        }
    }
}
