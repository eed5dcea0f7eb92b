/*
 * Exercises the ks channel in a FragmentActivity, checking callbacks and hit counts for splash,
 * native and reward video, and then rotation and no-ad cases. find looks a view up by the text a
 * user sees and requires exactly one match. assertStats waits until the key has at least the
 * expected total of hits, then checks the exact count of each kind. The final test resets ks's
 * init state by reflection and checks that banner and interstitial keys are requested but give no
 * callbacks, no child view and no hits.
 */
package com.seldeno.sdk.channel_ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.seldeno.sdk.ServerTestCase;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.ads.nativ.NativeADView;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.core.constants.RunMode;
import com.seldeno.sdk.core.managers.ADManager;
import com.seldeno.sdk.core.managers.ChannelRegistryManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

public class KsChannelTest extends ServerTestCase {

    private FragmentActivity activity;
    private ADManager manager;

    @Before
    public void startSdk() {
        // A FragmentActivity is used here, because the same splash in a plain Activity reports a
        // load failure.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        manager = ADManager.getInstance(activity).setDebug(RunMode.DEBUG).init(activity);
    }

    /** The one view under root whose text holds the given text, as a user sees it. */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the check below also catches longer labels that contain it.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Requiring exactly one match means a second view with the same text fails here instead of
        // the wrong view being clicked.
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private void assertStats(String key, int fills, int shows, int clicks) {
        // The wait is on the sum, e.g. 1 + 1 + 1 = 3 hits for a full flow, and the exact counts
        // below then catch duplicates.
        waitFor("stats of " + key, () -> hits("key=" + key + "-ks-").size() >= fills + shows + clicks);
        assertEquals(fills, hits("key=" + key + "-ks-res&").size());
        assertEquals(shows, hits("key=" + key + "-ks-view&").size());
        assertEquals(clicks, hits("key=" + key + "-ks-click&").size());
    }

    @Test
    public void splashShowsInTheFragmentIsClickedAndSkipped() throws Exception {
        config("splash", ration(161202, "ks", "app", "7002"));
        View splash = show(activity, manager.getSplashAdView(activity, "splash", heard));
        waitHeard("onADPresent");
        find(splash, "AD").performClick();
        waitHeard("onADClicked");
        find(splash, "Skip").performClick();
        waitHeard("onADDismissed");
        assertEquals("[onADPresent, onADClicked, onADDismissed]", heard.toString());
        assertStats("splash", 1, 1, 1);
    }

    @Test
    public void splashInAPlainActivityReportsNoAd() throws Exception {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        config("plain", ration(161202, "ks", "app", "7002"));
        show(plain, manager.getSplashAdView(plain, "plain", heard));
        waitHeard("onNoAD");
        // In a plain Activity the splash fails with onAdLoadFailed instead of showing.
        assertEquals("[onNoAD onAdLoadFailed]", heard.toString());
    }

    @Test
    public void nativeShowsTheFeedViewIsClickedAndDisliked() throws Exception {
        config("feed", ration(161203, "ks", "app", "7003"));
        NativeADView feed = show(activity, manager.getNativeView(activity, "feed", heard));
        waitHeard("onADPresent");
        find(feed, "AD").performClick();
        waitHeard("onADClicked");
        // Tapping X dislikes the feed ad, which empties the native view.
        find(feed, "X").performClick();
        waitHeard("onADClose");
        assertEquals("[onADReceive, onADPresent, onADClicked, onADClose]", heard.toString());
        assertEquals(0, feed.getChildCount());
        assertStats("feed", 1, 1, 1);
    }

    @Test
    public void rewardVideoCachesPlaysIsClickedCompletesAndCloses() throws Exception {
        config("video", ration(161205, "ks", "app", "7005"));
        ReWardVideoHandler handler = manager.getReWardVideoHandler();
        handler.load(activity, "video", heard);
        waitHeard("onVideoCached");
        assertTrue(handler.show());
        waitHeard("onAdShow");
        View content = activity.findViewById(android.R.id.content);
        find(content, "AD").performClick();
        waitHeard("onVideoComplete");
        find(content, "Close").performClick();
        waitHeard("onAdClose");
        assertEquals("[onVideoCached, onAdShow, onVideoAdClicked, onVideoComplete, onAdClose]", heard.toString());
        assertStats("video", 1, 1, 1);
    }

    @Test
    public void positionZeroRotatesToTheNextRation() throws Exception {
        String[] keys = {"splash", "feed", "video"};
        int[] types = {161202, 161203, 161205};
        for (int i = 0; i < 3; i++) {
            // Position 0 fails and 7000 serves for each of the three types.
            config(keys[i], ration(types[i], "ks", "app", "0"), ration(types[i], "ks", "app", "7000"));
        }
        Heard splash = new Heard(), feed = new Heard(), video = new Heard();
        show(activity, manager.getSplashAdView(activity, "splash", splash));
        show(activity, manager.getNativeView(activity, "feed", feed));
        manager.getReWardVideoHandler().load(activity, "video", video);
        waitFor("the second rations' ads", () -> splash.has("onADPresent") && feed.has("onADPresent") && video.has("onVideoCached"));
        // Only the splash's first event is checked; later ones may vary.
        assertEquals("onADPresent", splash.get(0));
        assertEquals("[onADReceive, onADPresent]", feed.toString());
        assertEquals("[onVideoCached]", video.toString());
        for (int i = 0; i < 3; i++) {
            // A counter of 2 for each type means both rations were requested.
            assertEquals(2, DeviceInfoUtil.getIntPref(activity, DeviceInfoUtil.COUNTS, "reqks" + types[i], 0));
            // Each key gets one fill; only splash and feed (i < 2) get a view hit, since the video
            // is cached but never shown, and there are no clicks.
            assertStats(keys[i], 1, i < 2 ? 1 : 0, 0);
        }
    }

    @Test
    public void positionZeroOnTheLastRationReportsNoAd() throws Exception {
        config("splash", ration(161202, "ks", "app", "0"));
        config("feed", ration(161203, "ks", "app", "0"));
        config("video", ration(161205, "ks", "app", "0"));
        show(activity, manager.getSplashAdView(activity, "splash", heard));
        waitHeard("onNoAD");
        show(activity, manager.getNativeView(activity, "feed", heard));
        waitFor("two no-ads", () -> heard.size() == 2);
        manager.getReWardVideoHandler().load(activity, "video", heard);
        waitHeard("onVideoLoadFail");
        // Splash and feed both say onNoAds, while video carries code 40003 and the posId.
        assertEquals("[onNoAD onNoAds, onNoAD onNoAds, onVideoLoadFail 40003:no ad for posId 0]", heard.toString());
        assertEquals(0, hits("-ks-").size());
    }

    @Test
    public void bannerAndInterstitialOnlyKeepTheActivity() throws Exception {
        // Type 161204 must map to KSInterstitialAdapter in the channel registry.
        assertSame(KSInterstitialAdapter.class, ChannelRegistryManager.getInstance(activity).adapterClassForAdType(161204));
        // Clearing the init flag and the SDK's load manager makes init run afresh, so the null
        // checked later reflects this test alone.
        ReflectionHelpers.setStaticField(KSAdManagerHolder.class, "sInit", false);
        ReflectionHelpers.setStaticField(KsAdSDK.class, "sLoadManager", null);
        config("banner", ration(161201, "ks", "app", "7001"));
        config("inter", ration(161204, "ks", "app", "7004"));
        View banner = show(activity, manager.getBannerView(activity, "banner", heard));
        show(activity, manager.getInterstitialView(activity, "inter", heard));
        // The two request counters summing to 2 means both formats were handled once.
        waitFor("both handled", () -> DeviceInfoUtil.getIntPref(activity, DeviceInfoUtil.COUNTS, "reqks161201", 0)
                + DeviceInfoUtil.getIntPref(activity, DeviceInfoUtil.COUNTS, "reqks161204", 0) == 2);
        // A further second of waiting gives any late callback time to show up before the empty
        // checks.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a while", () -> System.currentTimeMillis() > end);
        assertEquals("[]", heard.toString());
        assertNull(KsAdSDK.getLoadManager());
        // The banner never adds a child view.
        assertEquals(0, ((android.view.ViewGroup) banner).getChildCount());
        assertEquals(0, hits("-ks-").size());
    }
}
