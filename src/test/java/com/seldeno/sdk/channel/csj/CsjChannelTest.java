/*
 * Drives all five ad formats through the csj channel in a Robolectric activity, then checks the
 * listener's callbacks and the stats hits the SDK sends. Each test configures a key with one or
 * more rations and opens the format through the ADManager built in startSdk. It then taps tagged
 * views in the shown ad, waiting for each matching callback before the next tap. open routes a
 * format code to the manager's view getter or, for video, to the reward handler, and
 * assertReported checks the res, view and click hits for a key. The rotation tests put a failing
 * ration first and check either that the next one serves or that the listener hears a single
 * no-ad.
 */
package com.seldeno.sdk.channel.csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;

import com.seldeno.sdk.ServerTestCase;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.core.constants.RunMode;
import com.seldeno.sdk.core.managers.ADManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;


public class CsjChannelTest extends ServerTestCase {

    /**
     * The last two tests add 0 to 4 to BANNER to reach each format, so these codes must stay
     * consecutive in this order: BANNER + 2 is NATIVE and BANNER + 4 is VIDEO.
     */
    private static final int BANNER = 141001, SPLASH = 141002, NATIVE = 141003, INTERSTITIAL = 141004, VIDEO = 141005;

    private Activity activity;
    private ADManager manager;

    @Before
    public void startSdk() {
        // Each test gets a fresh activity and starts the SDK on it, and every helper below goes
        // through this manager.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = ADManager.getInstance(activity).setDebug(RunMode.DEBUG).init(activity);
    }

    /** Opens the format's view (or loads the video) for the key, as an app does. */
    private View open(int type, String key, Heard listener) {
        // Any code other than the four view formats takes the video branch, which loads through
        // the handler and returns null, so callers that tap the result must not pass VIDEO.
        switch (type) {
            case BANNER: return show(activity, manager.getBannerView(activity, key, listener));
            case SPLASH: return show(activity, manager.getSplashAdView(activity, key, listener));
            case NATIVE: return show(activity, manager.getNativeView(activity, key, listener));
            case INTERSTITIAL: return show(activity, manager.getInterstitialView(activity, key, listener));
            default: manager.getReWardVideoHandler().load(activity, key, listener); return null;
        }
    }

    /** Taps the stand-in's ad that holds the control. */
    private static void tapAd(View root, String control) {
        ((View) root.findViewWithTag(control).getParent()).performClick();
    }

    /**
     * Waiting for a hit and then asserting exactly one means a repeated report of any event fails
     * the test; the trailing & stops one event name from matching a longer one.
     */
    private void assertReported(String key) {
        for (String event : new String[] {"res", "view", "click"}) {
            waitHit("key=" + key + "-csj-" + event + "&");
            assertEquals(event, 1, hits("key=" + key + "-csj-" + event + "&").size());
        }
    }

    @Test
    public void bannerShowsReportsAndClosesOnDislike() throws Exception {
        config("b", ration(BANNER, "csj", "app", "945"));
        View banner = open(BANNER, "b", heard);
        waitHeard("onADPresent");
        // tapAd clicks the dislike view's parent, which is the ad itself, so this is heard as a
        // click and not a close.
        tapAd(banner, "dislike");
        waitHeard("onADClicked");
        // Clicking the dislike view directly closes the banner, and afterwards the view is gone
        // from the tree.
        banner.findViewWithTag("dislike").performClick();
        waitHeard("onADClose");

        // The order matters: receive comes before present, and close follows only the dislike tap.
        assertEquals("[onADReceive, onADPresent, onADClicked, onADClose]", heard.toString());
        assertNull(banner.findViewWithTag("dislike"));
        assertReported("b");
    }

    @Test
    public void splashShowsReportsAndEndsOnTimeOverOrSkip() throws Exception {
        config("s", ration(SPLASH, "csj", "app", "887"));
        View splash = open(SPLASH, "s", heard);
        waitHeard("onADPresent");
        // Tapping the splash body gives a click and then a dismissal without touching skip; unlike
        // the banner, no receive callback is expected.
        tapAd(splash, "skip");
        waitHeard("onADDismissed");
        assertEquals("[onADPresent, onADClicked, onADDismissed]", heard.toString());
        assertReported("s");

        // A new listener keeps the second splash's events apart from the first, while the same key
        // and config serve both.
        Heard skipped = new Heard();
        View other = open(SPLASH, "s", skipped);
        waitFor("second splash", () -> skipped.has("onADPresent"));
        // Clicking skip itself dismisses with no click event, as the expected list shows.
        other.findViewWithTag("skip").performClick();
        waitFor("skip", () -> skipped.has("onADDismissed"));
        assertEquals("[onADPresent, onADDismissed]", skipped.toString());
    }

    @Test
    public void nativeShowsReportsAndClosesOnDislike() throws Exception {
        config("n", ration(NATIVE, "csj", "app", "901"));
        View ad = open(NATIVE, "n", heard);
        // Native waits for exposure, not present, and its first callback is render success rather
        // than receive.
        waitHeard("onADExposure");
        tapAd(ad, "dislike");
        waitHeard("onADClicked");
        ad.findViewWithTag("dislike").performClick();
        waitHeard("onADClose");

        assertEquals("[onADRenderSuccess, onADExposure, onADClicked, onADClose]", heard.toString());
        assertNull(ad.findViewWithTag("dislike"));
        assertReported("n");
    }

    @Test
    public void interstitialShowsAndReports() throws Exception {
        config("i", ration(INTERSTITIAL, "csj", "app", "902"));
        View ad = open(INTERSTITIAL, "i", heard);
        waitHeard("onADPresent");
        // The interstitial is clicked through the dislike view's parent like the others, and no
        // close step is checked for this format.
        tapAd(ad, "dislike");
        waitHeard("onADClicked");

        assertEquals("[onADPresent, onADClicked]", heard.toString());
        assertReported("i");
    }

    @Test
    public void rewardVideoCachesPlaysCompletesAndCloses() throws Exception {
        config("v", ration(VIDEO, "csj", "app", "903"));
        ReWardVideoHandler handler = manager.getReWardVideoHandler();
        handler.load(activity, "v", heard);
        waitHeard("onVideoCached");
        // show is called only after onVideoCached, and it must report true for a cached video.
        assertTrue(handler.show());
        waitHeard("onAdShow");
        // The video's views are searched for under the activity's content root, because the
        // handler returns no view.
        View content = activity.findViewById(android.R.id.content);
        tapAd(content, "close");
        waitHeard("onVideoAdClicked");
        // Completion follows the click without any further tap.
        waitHeard("onVideoComplete");
        content.findViewWithTag("close").performClick();
        waitHeard("onAdClose");

        assertEquals("[onVideoCached, onAdShow, onVideoAdClicked, onVideoComplete, onAdClose]", heard.toString());
        assertNull(content.findViewWithTag("close"));
        assertReported("v");
    }

    @Test
    public void aVideoWithNoListenerTakesAClick() throws Exception {
        config("q", ration(VIDEO, "csj", "app", "903"));
        // With a null listener the test passes as long as caching, showing and a click raise no
        // exception.
        ReWardVideoView video = new ReWardVideoView(activity, "q", null);
        // Polling show until it returns true also waits out the load.
        waitFor("the cached video", video::show);
        tapAd(activity.findViewById(android.R.id.content), "close");
        // Running the main looper's queued work lets anything the click posted execute inside the
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBannerThatFailsToRenderRotatesToTheNextRation() throws Exception {
        // The first ration is given norender and the second 945, and only the success callbacks
        // may reach the listener.
        config("rf", ration(BANNER, "csj", "app", "norender"), ration(BANNER, "csj", "app", "945"));
        open(BANNER, "rf", heard);
        waitHeard("onADPresent");
        assertEquals("[onADReceive, onADPresent]", heard.toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void rewardVideoAsksForTheActivitysOrientationUnlessGivenAStyle() throws Exception {
        config("o", ration(VIDEO, "csj", "app", "903"));
        ReWardVideoHandler handler = manager.getReWardVideoHandler();
        handler.load(activity, "o", heard);
        waitHeard("onVideoCached");
        // A second load on the same handler asks for portrait; heard reaching two entries means
        // both videos have cached.
        handler.load(activity, Configuration.ORIENTATION_PORTRAIT, "o", heard);
        waitFor("second video", () -> heard.size() == 2);

        // The stand-in plays each video in the orientation its slot asked for.
        assertTrue(handler.show());
        waitHeard("onAdShow");
        // The activity is landscape by qualifier, so the first video, loaded with no orientation
        // given, requests landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(android.R.id.content).findViewWithTag("close").performClick();
        waitHeard("onAdClose");
        // The second show plays the portrait video, so the requested orientation must change to
        // portrait.
        assertTrue(handler.show());
        waitFor("the portrait video", () -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void aRationWithCodeZeroFailsAndTheNextShows() throws Exception {
        // Expected success event for each index, in order: banner, splash, native, interstitial
        // and video.
        String[] shown = {"onADPresent", "onADPresent", "onADExposure", "onADPresent", "onVideoCached"};
        for (int i = 0; i < 5; i++) {
            String key = "r" + i, event = shown[i];
            // Code 0 fails and code 77 serves for the same format, so rotation must reach the
            // second ration.
            config(key, ration(BANNER + i, "csj", "app", "0"), ration(BANNER + i, "csj", "app", "77"));
            Heard listener = new Heard();
            open(BANNER + i, key, listener);
            waitFor(key + " " + event, () -> listener.has(event));
            // Although the first ration failed, neither failure callback may reach the listener.
            assertFalse(key + " " + listener, listener.has("onNoAD") || listener.has("onVideoLoadFail"));
        }
    }

    @Test
    public void afterTheLastFailingRationTheListenerHearsNoAd() throws Exception {
        // Failure text for each format from banner to video; splash words it differently and video
        // carries an error code.
        String[] noAd = {"onNoAD NoAd.", "onNoAD onNoAds", "onNoAD NoAd.", "onNoAD NoAd.", "onVideoLoadFail 1001:no ad for code id \"0\""};
        for (int i = 0; i < 5; i++) {
            // The per-format request counter kept in device prefs, e.g. reqcsj141003 for native
            // when i is 2.
            String key = "f" + i, counter = "reqcsj" + (BANNER + i);
            // An empty code and a zero code, so both rations fail.
            config(key, ration(BANNER + i, "csj", "app", ""), ration(BANNER + i, "csj", "app", "0"));
            Heard listener = new Heard();
            open(BANNER + i, key, listener);
            // The counter reaching 2 proves both rations were tried before the listener's single
            // entry is compared.
            waitFor(key + " no ad", () -> !listener.isEmpty() && DeviceInfoUtil.getIntPref(activity, DeviceInfoUtil.COUNTS, counter, 0) == 2);
            assertEquals("[" + noAd[i] + "]", listener.toString());
        }
        // Since no ration filled, no key may have any csj res hit.
        assertTrue(hits("-csj-res&").isEmpty());
    }
}
