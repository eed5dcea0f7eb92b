package com.seldeno.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.sdk.core.ads.splash.ISplashAdListener;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.pi.RewardVideoListener;
import com.seldeno.stub.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK's server stand-in on a folder of the test's own, reached through the JVM's proxy
 * settings, and records what an app's listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected SdkServer server;
    protected final Heard heard = new Heard();

    @Before
    public void startServer() throws IOException {
        server = new SdkServer(folder.getRoot());
        useServer(server.start());
        // FileProvider keeps each authority's folders for the process; each test has new ones.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Points the JVM's proxy at the server, and gives the device a connected Wi-Fi network as a
     * phone has (Robolectric's default network has no type name).
     */
    public static void useServer(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /**
     * Writes a file of the server's folder.
     */
    protected File put(String path, String content) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /**
     * Copies a file of the example's server folder into this test's.
     */
    protected void putExample(String path) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/example", path).toPath(), file.toPath());
    }

    /**
     * The config of a key: its rations in order.
     */
    protected void config(String key, String... rations) throws IOException {
        put("config/" + key + ".json", "{\"token\":\"tok-" + key + "\",\"refresh\":600,\"rations\":[" + String.join(",", rations) + "]}");
    }

    /**
     * Adds the view to the activity's window, as an app does.
     */
    protected static <V extends View> V show(Activity activity, V view) {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    protected static String ration(int adtype, String channel, String key1, String key2) {
        return "{\"adtype\":" + adtype + ",\"serverAdType\":1,\"channel_name\":\"" + channel + "\",\"key1\":\"" + key1
                + "\",\"key2\":\"" + key2 + "\",\"width\":640,\"height\":320}";
    }

    /**
     * Runs the main looper, its clock five times faster than real time, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitHeard(String event) {
        waitFor(event + " (heard " + heard + ")", () -> heard.has(event));
    }

    /**
     * The requests whose line holds all the parts.
     */
    protected List<String> hits(String... parts) {
        List<String> hits = new ArrayList<>();
        for (String line : server.requests()) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                hits.add(line);
            }
        }
        return hits;
    }

    protected void waitHit(String... parts) {
        waitFor(String.join(" ", parts) + " (server saw " + server.requests() + ")", () -> !hits(parts).isEmpty());
    }

    /**
     * What the app's listeners heard, in order: each callback's name, onNoAD and the video
     * failures with their message.
     */
    public static class Heard extends CopyOnWriteArrayList<String> implements IAdListener, ISplashAdListener, RewardVideoListener {

        @Override public void onADPresent() { add("onADPresent"); }
        @Override public void onADReceive() { add("onADReceive"); }
        @Override public void onADDismissed() { add("onADDismissed"); }
        @Override public void onADClose() { add("onADClose"); }
        @Override public void onADLeftApplication() { add("onADLeftApplication"); }
        @Override public void onNoAD(AdMessage adMessage) { add("onNoAD " + adMessage.getMsg()); }
        @Override public void onADClicked() { add("onADClicked"); }
        @Override public void onADTick(long millisUntilFinished) { add("onADTick"); }
        @Override public void onADExposure() { add("onADExposure"); }
        @Override public void onADRenderSuccess(String uuid) { add("onADRenderSuccess"); }
        @Override public void onVideoLoadSuccess() { add("onVideoLoadSuccess"); }
        @Override public void onVideoLoadFail(String error) { add("onVideoLoadFail " + error); }
        @Override public void onAdShow() { add("onAdShow"); }
        @Override public void onShowFail(String error) { add("onShowFail " + error); }
        @Override public void onAdClose() { add("onAdClose"); }
        @Override public void onVideoAdClicked() { add("onVideoAdClicked"); }
        @Override public void onVideoComplete(String adKey) { add("onVideoComplete"); }
        @Override public void onVideoCached() { add("onVideoCached"); }

        public boolean has(String prefix) {
            for (String event : this) {
                if (event.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
