/*
 * Checks the SDK's core wiring under Robolectric against the local ad server. It covers installing
 * the crash handler and relaying activity lifecycle events, the debug switch, and which adapter
 * class each ad type maps to. It also covers the channel name read from manifest metadata, and how
 * a view walks a key's rations in order: it skips types it cannot serve and tells its listener of
 * no ad once none is left. Each test starts from an activity on which the SDK is already
 * initialised in debug mode. Background work advances only as waitFor spins the main looper until
 * the server or the listener shows the result.
 */
package com.seldeno.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.seldeno.sdk.ads.adapters.BannerAdapter;
import com.seldeno.sdk.ads.adapters.InterstitialAdapter;
import com.seldeno.sdk.ads.adapters.NativeADAdapter;
import com.seldeno.sdk.ads.adapters.RewardVideoAdapter;
import com.seldeno.sdk.ads.adapters.SplashAdapter;
import com.seldeno.sdk.ads.util.Configuration;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.ads.banner.BannerView;
import com.seldeno.sdk.core.constants.RunMode;
import com.seldeno.sdk.core.handler.CrashHandler;
import com.seldeno.sdk.core.managers.ADManager;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;
import com.seldeno.sdk.core.managers.InitHelper;
import com.seldeno.sdk.core.util.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class CoreTest extends ServerTestCase {

    private Activity activity;

    @Before
    public void startSdk() {
        // JUnit runs the superclass's startServer before this method, so the proxy and the Wi-Fi
        // network already point at the server when init runs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager.getInstance(activity).setDebug(RunMode.DEBUG).init(activity);
    }

    @Test
    public void initInApplicationInstallsCrashHandlerAndRelaysLifecycle() {
        // Initialising in the application makes a CrashHandler the default uncaught exception
        // handler, which the next line checks.
        ADManager.getInstance(activity).InitInApplication(RuntimeEnvironment.getApplication());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        final List<String> events = new ArrayList<>();
        // The callbacks are set before the second activity is built, so each lifecycle step it
        // takes reaches this list. Saving instance state records nothing, so the expected list
        // holds only the six state changes.
        InitHelper.getInstance(activity).setActivityLifecycleCallbacks(new InitHelper.MyActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { events.add("created"); }
            @Override public void onActivityStarted(Activity a) { events.add("started"); }
            @Override public void onActivityResumed(Activity a) { events.add("resumed"); }
            @Override public void onActivityPaused(Activity a) { events.add("paused"); }
            @Override public void onActivityStopped(Activity a) { events.add("stopped"); }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { events.add("destroyed"); }
        });
        // A fresh activity driven from create to destroy must yield, through the SDK's relay,
        // exactly the events in the asserted order.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertEquals("[created, started, resumed, paused, stopped, destroyed]", events.toString());
    }

    @Test
    public void setDebugReachesConfigurationAndLog() {
        // RELEASE must reach both the shared Configuration and LogUtil's flag, and switching back
        // to DEBUG must turn the flag on again.
        ADManager.getInstance(activity).setDebug(RunMode.RELEASE);
        assertSame(RunMode.RELEASE, Configuration.getInstance().getRunMode());
        assertFalse(LogUtil.isDebug);
        ADManager.getInstance(activity).setDebug(RunMode.DEBUG);
        assertTrue(LogUtil.isDebug);
    }

    @Test
    public void initRegistersTheAdaptersTheManifestsModulesList() {
        ChannelRegistryManager registry = ChannelRegistryManager.getInstance(activity);
        // init registers one adapter per ad type from the modules the manifest lists: 6001 banner,
        // 6002 splash, 6003 native, 6004 interstitial and 6005 reward video.
        assertSame(BannerAdapter.class, registry.adapterClassForAdType(6001));
        assertSame(SplashAdapter.class, registry.adapterClassForAdType(6002));
        assertSame(NativeADAdapter.class, registry.adapterClassForAdType(6003));
        assertSame(InterstitialAdapter.class, registry.adapterClassForAdType(6004));
        assertSame(RewardVideoAdapter.class, registry.adapterClassForAdType(6005));
    }

    @Test
    public void unknownTypeOrOneOfAnotherFormatIsSkippedAndTheNextRationShowsAndReports() throws Exception {
        // The banner's key holds three rations in order: type 9999, which no adapter serves, an
        // interstitial ration the banner cannot show, and a banner ration, the only one that
        // should be requested and reported.
        config("rotate", ration(9999, "nobody", "x", "y"), ration(6004, "self", "pub", ""), ration(6001, "self", "pub", ""));
        putExample("ad/banner.json");
        show(activity, ADManager.getInstance(activity).getBannerView(activity, "rotate", heard));
        waitHeard("onADPresent");
        waitHit("key=rotate-self-view&");
        waitHit("key=rotate-self-res&");

        assertEquals("[onADReceive, onADPresent]", heard.toString());
        // Only one ad request reaches the server, so neither skipped ration costs a request.
        assertEquals(1, hits("/sdk/ad").size());
        assertEquals(1, hits("key=rotate-self-res&").size());
        Context app = activity.getApplicationContext();
        // The count preferences are keyed by channel name then ad type: "self6001" counts the
        // banner's show and "reqself6001" its request, while the skipped rations' request keys
        // stay at 0.
        assertEquals(1, DeviceInfoUtil.getIntPref(app, DeviceInfoUtil.COUNTS, "self6001", 0));
        assertEquals(1, DeviceInfoUtil.getIntPref(app, DeviceInfoUtil.COUNTS, "reqself6001", 0));
        assertEquals(0, DeviceInfoUtil.getIntPref(app, DeviceInfoUtil.COUNTS, "reqnobody9999", 0));
        assertEquals(0, DeviceInfoUtil.getIntPref(app, DeviceInfoUtil.COUNTS, "reqself6004", 0));
    }

    @Test
    public void channelNamedOnTheActivityIsKeptWhenTheAppNamesNone() {
        // The activity's metadata names a channel and the application names none, so
        // getChannelName must return the activity's value.
        ActivityInfo info = new ActivityInfo();
        info.packageName = activity.getPackageName();
        info.name = Activity.class.getName();
        info.metaData = new Bundle();
        info.metaData.putString("AGG_CHANNEL", "XIAOMI");
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(info);
        assertEquals("XIAOMI", DeviceInfoUtil.getChannelName(activity));
    }

    @Test
    public void afterTheLastRationEachViewsListenerHearsNoAd() throws Exception {
        // Four ways to run out of rations follow: two unsupported types, a native ration whose ad
        // list is empty, a key with no config file, and a key read while the server is down.
        config("unknown", ration(9999, "nobody", "x", "y"), ration(9998, "nobody", "x", "y"));
        config("empty", ration(6003, "self", "pub", ""));
        put("ad/native.json", "{\"ads\":[]}");
        ADManager manager = ADManager.getInstance(activity);

        show(activity, manager.getBannerView(activity, "unknown", heard));
        waitHeard("onNoAD Unsupported type");
        show(activity, manager.getNativeView(activity, "empty", heard));
        waitHeard("onNoAD request ad failed!");
        show(activity, manager.getSplashAdView(activity, "missing", heard));
        waitHeard("onNoAD No config for missing");
        // The reward video handler reports the no-config case through onVideoLoadFail rather than
        // onNoAD.
        manager.getReWardVideoHandler().load(activity, "missing", heard);
        waitHeard("onVideoLoadFail No config for missing");
        // With the server stopped, the interstitial for "unknown", which does have a config file,
        // must end as the fifth event with the no-config message. The server is restarted so the
        // shared @After can stop it.
        server.stop();
        show(activity, manager.getInterstitialView(activity, "unknown", heard));
        waitFor("a fifth no-ad", () -> heard.size() == 5);
        assertEquals("onNoAD No config for unknown", heard.get(4));
        server.start();
    }

    @Test
    public void bannerShowsTheNextAdAfterTheIntervalUntilClosed() throws Exception {
        // A refresh of 5 makes the banner ask again; unlike config(), this config carries no
        // token.
        put("config/slide.json", "{\"refresh\":5,\"rations\":[" + ration(6001, "self", "pub", "") + "]}");
        putExample("ad/banner.json");
        BannerView banner = show(activity, ADManager.getInstance(activity).getBannerView(activity, "slide", heard));
        // Waiting for a second ad request, then a second onADPresent and view report, proves the
        // interval fired and the next ad was shown.
        waitFor("a second ad", () -> hits("/sdk/ad").size() == 2);
        waitFor("its show report", () -> heard.lastIndexOf("onADPresent") > 1 && hits("-view&").size() == 2);

        // Once closed, the banner must neither request nor report again; the 1500 ms wait, at
        // waitFor's five-fold looper clock, spans about 7.5 seconds of looper time.
        banner.setClosed(true);
        int shows = hits("-view&").size();
        long end = System.currentTimeMillis() + 1500;
        waitFor("a while", () -> System.currentTimeMillis() > end);
        assertEquals(2, hits("/sdk/ad").size());
        assertEquals(shows, hits("-view&").size());
    }
}
