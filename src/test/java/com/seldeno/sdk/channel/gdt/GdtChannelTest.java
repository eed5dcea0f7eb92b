/*
 * Runs the gdt channel through its five formats, clicking views by their visible text as a user
 * would, and checks the listener's callbacks and the per-key res, view and click hits. startSdk
 * keeps the activity controller so that one test can pause and resume the activity. tap searches
 * the whole window depth-first through find for a shown TextView with exactly that text.
 * assertReported takes the list of events each format should report. The last two tests pair zero
 * slots with working ones to check rotation, then use zero slots alone to check the no-ad message
 * for each format.
 */
package com.seldeno.sdk.channel.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ServerTestCase;
import com.seldeno.sdk.core.ads.nativ.NativeADView;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.core.constants.RunMode;
import com.seldeno.sdk.core.managers.ADManager;
import com.androidquery.callback.AjaxCallback;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class GdtChannelTest extends ServerTestCase {

    private ActivityController<Activity> controller;
    private Activity activity;
    private ADManager manager;

    @Before
    public void startSdk() {
        // The controller is kept, not just the activity, so the click-while-away test can pause
        // and resume it.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        manager = ADManager.getInstance(activity).setDebug(RunMode.DEBUG).init(activity);
        // AQuery's image queue outlives an app: an earlier test's image answer, dropped with its
        // looper, would hold every later fetch of the same URL.
        AjaxCallback.cancel();
    }

    /** Clicks the shown view of the window with this text, as a user would. */
    private void tap(String text) {
        // Starting from the decor view also covers overlays added above the content, such as the
        // interstitial.
        View view = find(window(), text);
        assertNotNull("no shown " + text + " (heard " + heard + ")", view);
        view.performClick();
    }

    private View window() {
        return activity.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        // Only a shown view whose full text equals the given text matches, so a hidden "AD" or
        // "Close" is passed over.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // Depth-first in child order, and the first match wins; for a view that is not a group,
        // the instanceof check ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void assertReported(String key, String... events) {
        for (String event : events) {
            waitHit("key=" + key + "-gdt-" + event + "&");
            // For key b and event res this waits for "key=b-gdt-res&" and then requires exactly
            // one such hit.
            assertEquals(event, 1, hits("key=" + key + "-gdt-" + event + "&").size());
        }
    }

    @Test
    public void bannerShowsIsClickedAndCloses() throws Exception {
        config("b", ration(5101, "gdt", "app", "slot"));
        show(activity, manager.getBannerView(activity, "b", heard));
        waitHeard("onADPresent");
        tap("AD");
        waitHeard("onADClicked");
        tap("Close");
        waitHeard("onADClose");
        assertEquals("[onADReceive, onADPresent, onADClicked, onADClose]", heard.toString());
        assertReported("b", "res", "view", "click");
    }

    @Test
    public void splashCountsDownAndIsDismissed() throws Exception {
        config("s", ration(5102, "gdt", "app", "slot"));
        show(activity, manager.getSplashAdView(activity, "s", heard));
        waitHeard("onADDismissed");
        // Nothing is tapped, so the countdown alone ends the splash after three ticks.
        assertEquals("[onADPresent, onADTick, onADTick, onADTick, onADDismissed]", heard.toString());
        assertNull(find(window(), "AD"));
        // No click is expected, because the splash was never tapped.
        assertReported("s", "res", "view");
    }

    @Test
    public void splashDismissedWhileAwayAfterAClickIsHeardOnReturn() throws Exception {
        // Unlike the other tests, this one also passes the application to InitInApplication before
        // the activity is paused.
        manager.InitInApplication(activity.getApplication());
        config("c", ration(5102, "gdt", "app", "slot"));
        show(activity, manager.getSplashAdView(activity, "c", heard));
        waitHeard("onADPresent");
        tap("AD");
        waitHeard("onADClicked");
        // Pausing the activity after the click stands for the user having left the app.
        controller.pause();
        // The Skip label disappearing marks the end of the countdown while the activity is paused.
        waitFor("the countdown's end", () -> find(window(), "Skip") == null);
        shadowOf(Looper.getMainLooper()).idle();
        // While the activity is paused, the dismissal must not have been delivered.
        assertFalse(heard.toString(), heard.has("onADDismissed"));

        controller.resume();
        // On resume the dismissal arrives as the last event, and exactly once.
        assertEquals("onADDismissed", heard.get(heard.size() - 1));
        assertEquals(1, heard.stream().filter("onADDismissed"::equals).count());
        assertReported("c", "res", "view", "click");
    }

    @Test
    public void nativeInflatesItsLayoutAndPassesOnExposureAndClick() throws Exception {
        config("n", ration(5103, "gdt", "app", "slot"));
        NativeADView view = show(activity, manager.getNativeView(activity, "n", heard));
        waitHeard("onADPresent");
        assertNotNull(view.findViewById(R.id.native_ad_container));
        waitFor("the ad's text", () -> find(view, "Sample ad 1") != null);
        // Clicking the poster image, found by its resource id, must report the click.
        view.findViewById(R.id.img_poster).performClick();
        waitHeard("onADClicked");
        // For native, onAdShow falls between receive and present.
        assertEquals("[onADReceive, onAdShow, onADPresent, onADClicked]", heard.toString());
        assertReported("n", "res", "view", "click");
    }

    @Test
    public void aThreeImageNativeAdIsShown() throws Exception {
        // A 3image slot must still show its ad text once the ad is received.
        config("t", ration(5103, "gdt", "app", "3image"));
        NativeADView view = show(activity, manager.getNativeView(activity, "t", heard));
        waitHeard("onADReceive");
        assertNotNull(find(view, "Sample ad 1"));
    }

    @Test
    public void interstitialOverlaysTheContentIsClickedAndCloses() throws Exception {
        config("i", ration(5104, "gdt", "app", "slot"));
        show(activity, manager.getInterstitialView(activity, "i", heard));
        waitHeard("onADPresent");
        tap("AD");
        waitHeard("onADClicked");
        tap("Close");
        waitHeard("onADClose");
        // Closing removes the overlay, so no shown "AD" text is left in the window.
        assertNull(find(window(), "AD"));
        assertEquals("[onADReceive, onADPresent, onADClicked, onADClose]", heard.toString());
        assertReported("i", "res", "view", "click");
    }

    @Test
    public void rewardVideoCachesPlaysCompletesAndCloses() throws Exception {
        config("v", ration(5105, "gdt", "app", "slot"));
        ReWardVideoHandler handler = manager.getReWardVideoHandler();
        handler.load(activity, "v", heard);
        waitHeard("onVideoCached");
        assertTrue(handler.show());
        waitHeard("onAdShow");
        tap("AD");
        // Tapping AD leads on to completion; onVideoAdClicked is not waited for but must still
        // appear in the list.
        waitHeard("onVideoComplete");
        tap("Close");
        waitHeard("onAdClose");
        // Here onVideoLoadSuccess comes before onVideoCached.
        assertEquals("[onVideoLoadSuccess, onVideoCached, onAdShow, onVideoAdClicked, onVideoComplete, onAdClose]", heard.toString());
        assertReported("v", "res", "view", "click");
    }

    @Test
    public void aZeroSlotRotatesToTheNextRationInEachFormat() throws Exception {
        for (int format = 1; format <= 5; format++) {
            // Format codes run from 5101 to 5105; each key's first ration uses the channel named
            // zero with slot 0, and its second uses gdt.
            config("r" + format, ration(5100 + format, "zero", "app", "0"), ration(5100 + format, "gdt", "app", "slot"));
        }
        show(activity, manager.getBannerView(activity, "r1", heard));
        show(activity, manager.getSplashAdView(activity, "r2", heard));
        show(activity, manager.getNativeView(activity, "r3", heard));
        show(activity, manager.getInterstitialView(activity, "r4", heard));
        manager.getReWardVideoHandler().load(activity, "r5", heard);
        for (int format = 1; format <= 5; format++) {
            // A gdt res hit for every key shows each format moved past its first ration.
            waitHit("key=r" + format + "-gdt-res&");
        }
        waitHeard("onVideoCached");
        assertTrue(heard.toString(), !heard.has("onNoAD") && !heard.has("onVideoLoadFail"));
    }

    @Test
    public void afterTheLastZeroSlotEachFormatHearsNoAd() throws Exception {
        for (int format = 1; format <= 5; format++) {
            config("z" + format, ration(5100 + format, "gdt", "app", "0"));
        }
        show(activity, manager.getBannerView(activity, "z1", heard));
        // Formats are opened one at a time, each adding exactly one entry, so heard's size shows
        // how many have answered and the final list order stays fixed.
        waitHeard("onNoAD");
        show(activity, manager.getSplashAdView(activity, "z2", heard));
        waitFor("2 no-ads", () -> heard.size() == 2);
        show(activity, manager.getNativeView(activity, "z3", heard));
        waitFor("3 no-ads", () -> heard.size() == 3);
        show(activity, manager.getInterstitialView(activity, "z4", heard));
        waitFor("4 no-ads", () -> heard.size() == 4);
        manager.getReWardVideoHandler().load(activity, "z5", heard);
        waitHeard("onVideoLoadFail");
        // Banner's message names Gdt, splash says NoAd., native and interstitial say onNoAds, and
        // video carries code 5004.
        assertEquals(Arrays.asList("onNoAD Gdt NoAd.", "onNoAD NoAd.", "onNoAD onNoAds", "onNoAD onNoAds",
                "onVideoLoadFail 5004:No ad for slot id \"0\""), heard);
        // No gdt hit of any kind may be sent for these failing keys.
        assertTrue(hits("-gdt-").isEmpty());
    }
}
