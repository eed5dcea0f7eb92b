/*
 * Shows each of the five formats from the SDK's own ad server and checks what the user and the
 * server see. This covers the banner's HTML markup, a directly built banner's live mode, the
 * splash countdown and dismissal, interstitial click tracking with coordinate macros, and the
 * native title and close button. It also follows the reward video through caching, playback,
 * trackers and click. The no-ad and load-fail paths run when an image or video cannot be fetched.
 * serve() writes a key's config and the ad the server returns for that format, and each test waits
 * on listener events and server hits while waitFor spins the looper.
 */
package com.seldeno.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ServerTestCase;
import com.seldeno.sdk.ads.activity.RewardVideoActivity;
import com.seldeno.sdk.ads.activity.WebViewActivity;
import com.seldeno.sdk.ads.view.AggRewardVideoView;
import com.seldeno.sdk.ads.view.Banner;
import com.seldeno.sdk.ads.view.InterstitialAd;
import com.seldeno.sdk.ads.view.NativeAD;
import com.seldeno.sdk.ads.view.Splash;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.ads.interstitial.InterstitialView;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoHandler;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.constants.RunMode;
import com.seldeno.sdk.core.managers.ADManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The five formats the SDK's own server serves, each from a key whose config holds its self
 * ration.
 */
public class SelfServedAdsTest extends ServerTestCase {

    private Activity activity;

    @Before
    public void startSdk() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager.getInstance(activity).setDebug(RunMode.DEBUG).init(activity);
        // The ad image is copied for every test, since each ad serve() writes points to it.
        putExample("img/ad.png");
    }

    /**
     * A key named after the type, whose config holds one self ration, and the ad the server gives
     * for that type.
     */
    private void serve(String type, int adtype, String fields) throws IOException {
        // The key and the ad file share the type's name. Every ad carries the same image, title,
        // landing page and impression tracker, plus a click tracker whose x and y macros take the
        // tap's coordinates; fields must begin with a comma.
        config(type, ration(adtype, "self", "pub", ""));
        put("ad/" + type + ".json", "{\"ads\":[{\"adtype\":2,\"imgurl\":\"http://media.example/img/ad.png\",\"displaytitle\":\"Title\","
                + "\"clickurl\":\"http://landing.example/page\",\"adct\":1,\"skipPreflight\":true,\"refresh\":5,"
                + "\"imgtracking\":[\"http://track.example/imp\"],\"thclkurl\":[\"http://track.example/click?x=__ABZCX__&y=__ABZCY__\"]"
                + fields + "}]}");
    }

    @Test
    public void bannerShowsItsMarkupWithTrackersAndAClickFollowsTheClickType() throws Exception {
        // Ad type 1 carries markup in adm instead of an image, with click type 4 and an impression
        // tracker.
        config("html", ration(6001, "self", "pub", ""));
        put("ad/banner.json", "{\"ads\":[{\"adtype\":1,\"adm\":\"<a href='http://landing.example/x'>Hi</a>\",\"adct\":4,"
                + "\"clickurl\":\"http://landing.example/page\",\"imgtracking\":[\"http://track.example/imp\"]}]}");
        View banner = show(activity, ADManager.getInstance(activity).getBannerView(activity, "html", heard));
        waitHeard("onADPresent");
        // The markup sits in a WebView that is the current child of the ViewFlipper inside the
        // banner's first child.
        WebView shown = (WebView) ((ViewFlipper) ((ViewGroup) ((ViewGroup) banner).getChildAt(0)).getChildAt(0)).getCurrentView();
        String html = shadowOf(shown).getLastLoadDataWithBaseURL().data;
        // The loaded page must hold both the markup and an img tag whose src is the impression
        // tracker.
        assertTrue(html, html.contains("<a href='http://landing.example/x'>Hi</a>") && html.contains("src=\"http://track.example/imp\""));

        // Following the markup's own link is intercepted, and the page then opened is the ad's
        // clickurl, not the link's href.
        assertTrue(shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "http://landing.example/x"));
        assertEquals("http://landing.example/page", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.URL_KEY));
    }

    @Test
    public void aBannerAsksInLiveModeLoadsAgainOnRequestAndLeavesItsSiblingsOnDestroy() throws Exception {
        // No config is written here: a Banner built directly with "pub" and live parameters asks
        // for an ad by itself once attached, and its request must carry the mode parameter.
        put("ad/banner.json", "{\"ads\":[{\"adtype\":1,\"adm\":\"Hi\",\"adct\":4}]}");
        Hashtable<String, String> live = new Hashtable<>();
        live.put("mode", "live");
        FrameLayout parent = show(activity, new FrameLayout(activity));
        // The sibling view shows that destroying the banner removes only the banner from the
        // parent.
        parent.addView(new View(activity));
        Banner banner = new Banner(activity, "pub", live);
        banner.setAggAdListener(heard);
        parent.addView(banner);
        waitHeard("onADPresent");
        waitHit("\"mode\":\"live\"");

        heard.clear();
        // loadView must fetch and show again, so a fresh onADPresent is awaited after clearing the
        // earlier events.
        banner.loadView();
        waitHeard("onADPresent");
        banner.destroy();
        assertEquals(1, parent.getChildCount());
        // Two banners must share one scheduler object, read by reflection.
        assertSame("one pool for all views", ReflectionHelpers.getField(banner, "scheduler"),
                ReflectionHelpers.getField(new Banner(activity, "pub", live), "scheduler"));
    }

    @Test
    public void splashShowsItsImageCountsDownAndIsDismissed() throws Exception {
        // The splash must report its impression, load its image, start its countdown at 5 and
        // dismiss itself without a tap, hearing only present and dismissed.
        serve("splash", 6002, "");
        View splash = show(activity, ADManager.getInstance(activity).getSplashAdView(activity, "splash", heard));
        waitHeard("onADPresent");
        waitHit("GET http://track.example/imp");
        waitFor("the image", () -> ((ImageView) splash.findViewById(R.id.content_image)).getDrawable() != null);
        assertEquals("5", ((TextView) splash.findViewById(R.id.countdown)).getText().toString());
        waitHeard("onADDismissed");
        assertEquals("[onADPresent, onADDismissed]", heard.toString());
        waitHit("key=splash-self-view&");
    }

    @Test
    public void splashClosesOnSkipAndOnReturnAfterAClick() throws Exception {
        serve("splash", 6002, "");
        // The lifecycle relay is installed so the splash on the new host activity can see that
        // host pause and resume.
        ADManager.getInstance(activity).InitInApplication(activity.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity host = controller.get();
        View splash = show(host, ADManager.getInstance(host).getSplashAdView(host, "splash", heard));
        waitFor("the image", () -> splash.findViewById(R.id.content_image) != null
                && ((ImageView) splash.findViewById(R.id.content_image)).getDrawable() != null);

        // Tapping the image opens the landing page; pausing the host must not dismiss the splash,
        // and resuming it does.
        splash.findViewById(R.id.content_image).performClick();
        controller.pause();
        assertFalse(heard.contains("onADDismissed"));
        controller.resume();
        waitHeard("onADDismissed");
        assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        heard.clear();
        // A second splash on the first activity is closed by its skip button.
        View second = show(activity, ADManager.getInstance(activity).getSplashAdView(activity, "splash", heard));
        waitHeard("onADPresent");
        second.findViewById(R.id.skip_ad_btn).performClick();
        waitHeard("onADDismissed");
    }

    @Test
    public void interstitialShowsTracksAClickWithItsMacrosAndCloses() throws Exception {
        serve("interstitial", 6004, "");
        InterstitialView view = show(activity, ADManager.getInstance(activity).getInterstitialView(activity, "interstitial", heard));
        waitHeard("onADPresent");
        waitHit("GET http://track.example/imp");
        ImageView image = view.findViewById(R.id.content_image);
        assertNotNull(image.getDrawable());

        // A tap at (12, 34) must fill the click tracker as x=12&y=34, send the click report and
        // open the landing page.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12, 34, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 34, 0));
        waitHeard("onADClicked");
        waitHit("GET http://track.example/click?x=12&y=34");
        waitHit("key=interstitial-self-click&");
        assertEquals("http://landing.example/page", shadowOf(activity).getNextStartedActivity().getStringExtra(WebViewActivity.URL_KEY));

        // The close button must end with onADClose and the view detached from its parent.
        view.findViewById(R.id.dialog_close_btn).performClick();
        waitHeard("onADClose");
        assertNull(view.getParent());
    }

    @Test
    public void nativeShowsImageAndTitleAndCloses() throws Exception {
        serve("native", 6003, "");
        View view = show(activity, ADManager.getInstance(activity).getNativeView(activity, "native", heard));
        waitHeard("onADPresent");
        TextView title = view.findViewById(R.id.displaytitle);
        // The title is filled in after the ad is shown, so its visibility is awaited before the
        // text is checked.
        waitFor("the title", () -> title.getVisibility() == View.VISIBLE);
        assertEquals("Title", title.getText().toString());

        view.findViewById(R.id.close_btn).performClick();
        waitHeard("onADClose");
        // Native, unlike the splash, hears onADReceive before onADPresent.
        assertEquals("[onADReceive, onADPresent, onADClose]", heard.toString());

        // A NativeAD built from the Application rather than an activity must still show its image.
        NativeAD fromApp = show(activity, new NativeAD(activity.getApplication(), "pub", new Hashtable<>()));
        waitFor("the image", () -> fromApp.findViewById(R.id.imageContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void brokenOrMissingImageEndsInNoAdOnTheMainThread() throws Exception {
        config("broken", ration(6004, "self", "pub", ""));
        // An unparseable image URL ends in one onNoAD whose message begins with a space, giving
        // the double space in the expected string.
        put("ad/interstitial.json", "{\"ads\":[{\"adtype\":2,\"imgurl\":\"no-such-url\",\"adct\":1}]}");
        show(activity, ADManager.getInstance(activity).getInterstitialView(activity, "broken", heard));
        waitHeard("onNoAD");
        assertEquals("[onNoAD  render error]", heard.toString());

        config("splash", ration(6002, "self", "pub", ""));
        put("ad/splash.json", "{\"ads\":[{\"adtype\":2,\"imgurl\":\"no-such-url\",\"adct\":1}]}");
        show(activity, ADManager.getInstance(activity).getSplashAdView(activity, "splash", heard));
        waitHeard("onNoAD render error");

        // This listener records whether onNoAD ran on the main looper, for ads whose image URL is
        // a server path that answers 404.
        Heard onMain = new Heard() {
            @Override public void onNoAD(AdMessage adMessage) { add(Looper.myLooper() == Looper.getMainLooper() ? "onNoAD" : "onNoAD off the main thread"); }
        };
        String notFound = "{\"ads\":[{\"adtype\":2,\"imgurl\":\"http://media.example/sdk/config?key=none\",\"adct\":1}]}"; // a 404
        put("ad/interstitial.json", notFound);
        put("ad/splash.json", notFound);
        // Built directly, these views fetch on their own once given a listener, and both must fail
        // on the main thread.
        new InterstitialAd(activity, "pub", new Hashtable<>()).setAggAdListener(onMain);
        new Splash(activity, "pub", new Hashtable<>()).setAggAdListener(onMain);
        waitFor("two no-ads", () -> onMain.stream().filter(e -> e.startsWith("onNoAD")).count() == 2);
        assertFalse(onMain.toString(), onMain.contains("onNoAD off the main thread"));
    }

    @Test
    public void rewardVideoCachesPlaysTracksAndCloses() throws Exception {
        // The video ad has a start tracker under tracktype 1, an end tracker under tracktype 5, a
        // click tracker and its own landing page. The served file is not a real video because
        // playback is driven by hand below.
        serve("video", 6005, ",\"video\":{\"videourl\":\"http://media.example/video.mp4\",\"title\":\"Game\",\"desc\":\"Play it\","
                + "\"c_url\":\"http://landing.example/game\",\"clkurls\":[\"http://track.example/vclick\"],"
                + "\"playtracksinfo\":[{\"tracktype\":1,\"urls\":[\"http://track.example/start\"]},{\"tracktype\":5,\"urls\":[\"http://track.example/end\"]}]}");
        put("video.mp4", "not really a video");
        ReWardVideoHandler handler = ADManager.getInstance(activity).getReWardVideoHandler();
        handler.load(activity, "video", heard);
        waitHeard("onVideoCached");
        assertEquals("[onVideoLoadSuccess, onVideoCached]", heard.toString());
        // Loading reports success and then cached; show then starts RewardVideoActivity, which is
        // built below from that intent.
        assertTrue(handler.show());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<RewardVideoActivity> controller = Robolectric.buildActivity(RewardVideoActivity.class, intent).setup();
        RewardVideoActivity player = controller.get();
        AggRewardVideoView video = player.findViewById(R.id.videoview);
        // The player reads the cached file through the SDK's FileProvider.
        assertTrue(shadowOf(video).getVideoURIString().startsWith("content://com.seldeno.sdk.AggFileProvider/"));
        // With a 20000 ms duration, the prepared call fires the start tracker and sets the
        // countdown to 20.
        shadowOf(video).setDuration(20000);
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        waitHit("GET http://track.example/start");
        assertEquals("20", ((TextView) player.findViewById(R.id.countdown)).getText().toString());
        // Rendering start counts the show in the self6005 preference and sends the view report.
        shadowOf(mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(1, DeviceInfoUtil.getIntPref(activity, DeviceInfoUtil.COUNTS, "self6005", 0));
        waitHit("key=video-self-view&");

        // Completion fires the end tracker and runs the countdown to 0. A tap on the completion
        // panel then tracks, reports and opens the video's landing page.
        shadowOf(video).getOnCompletionListener().onCompletion(mediaPlayer);
        waitHit("GET http://track.example/end");
        waitFor("the countdown's end", () -> "0".equals(((TextView) player.findViewById(R.id.countdown)).getText().toString()));
        player.findViewById(R.id.complete_container).performClick();
        waitHit("GET http://track.example/vclick");
        waitHit("key=video-self-click&");
        assertEquals("http://landing.example/game", shadowOf(player).getNextStartedActivity().getStringExtra(WebViewActivity.URL_KEY));
        // Destroying the player closes the ad, and afterwards the handler has nothing left to
        // show.
        controller.pause().stop().destroy();
        assertEquals("[onVideoLoadSuccess, onVideoCached, onAdShow, onVideoComplete, onVideoAdClicked, onAdClose]", heard.toString());
        assertFalse("nothing left to show", handler.show());
    }

    @Test
    public void rewardVideoTheServerRefusesFailsToLoad() throws Exception {
        // The video URL answers 404, so the ad loads but its video download fails.
        serve("video", 6005, ",\"video\":{\"videourl\":\"http://media.example/sdk/config?key=gone\"}");
        ADManager.getInstance(activity).getReWardVideoHandler().load(activity, "video", heard);
        waitHeard("onVideoLoadFail");
        assertEquals("[onVideoLoadSuccess, onVideoLoadFail video download failed]", heard.toString());
    }
}
