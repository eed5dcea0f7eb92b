/*
 * Drives a tap on a self-served interstitial through each click type and follows what it starts. A
 * landing page opens in the SDK's WebView, which can itself open apps and download APKs. A deep
 * link opens an installed app with its macros filled in. An APK download leads through the install
 * permission screen to the system installer, then to an activation report when the package
 * arrives. click() sets up the ad and taps it. Each test then inspects the started intents and
 * waits for the TRACKERS URLs to reach the local server through the proxy.
 */
package com.seldeno.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ServerTestCase;
import com.seldeno.sdk.ads.activity.InstallActivity;
import com.seldeno.sdk.ads.activity.WebViewActivity;
import com.seldeno.sdk.core.DownloadService;
import com.seldeno.sdk.core.ads.interstitial.InterstitialView;
import com.seldeno.sdk.core.constants.RunMode;
import com.seldeno.sdk.core.managers.ADManager;
import com.seldeno.sdk.core.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A click on a self-served ad, by its click type: landing page, deep link, APK download and
 * install, and the activation reports once the package is installed.
 */
public class ClickTest extends ServerTestCase {

    /**
     * Tracker lists spliced into every ad's JSON after the click URL. Each URL reaches the local
     * server through the proxy, so a test proves a stage ran by waiting for a GET of that URL.
     */
    private static final String TRACKERS = ",\"download_urls\":[\"http://track.example/dl-start\"],\"downloaded_urls\":[\"http://track.example/dl-end\"],"
            + "\"install_urls\":[\"http://track.example/install\"],\"installed_urls\":[\"http://track.example/activated\"],"
            + "\"deeplink_urls\":[\"http://track.example/deeplink\"]";

    private Activity activity;
    private Application app;

    @Before
    public void startSdk() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
        ADManager.getInstance(activity).setDebug(RunMode.DEBUG).init(activity);
        // The image and APK are copied into the server folder so the ad's image URL and the
        // download URL both resolve.
        putExample("img/ad.png");
        putExample("game.apk");
    }

    /**
     * Shows an interstitial whose ad has this click type and click URL, and taps its image.
     */
    private void click(int adct, String clickurl, String fields) throws Exception {
        // fields is spliced after TRACKERS, so any extra field must start with a comma.
        config("click", ration(6004, "self", "pub", ""));
        put("ad/interstitial.json", "{\"ads\":[{\"adtype\":2,\"imgurl\":\"http://media.example/img/ad.png\",\"skipPreflight\":true,"
                + "\"adct\":" + adct + ",\"clickurl\":\"" + clickurl + "\"" + TRACKERS + fields + "}]}");
        InterstitialView view = show(activity, ADManager.getInstance(activity).getInterstitialView(activity, "click", heard));
        waitHeard("onADPresent");
        ImageView image = view.findViewById(R.id.content_image);
        // Down then up at (5, 7), 50 ms apart, makes a tap; those coordinates fill the click
        // macros, which is why the deep link test expects x=5.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 7, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 7, 0));
        waitHeard("onADClicked");
    }

    private void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    @Test
    public void landingPageOpensInTheWebViewWhichDownloadsApksAndOpensApps() throws Exception {
        click(1, "http://landing.example/page", "");
        Intent landing = shadowOf(activity).getNextStartedActivity();
        // The WebViewActivity is built from the intent the click started, so its WebView must have
        // loaded the ad's click URL.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, landing).setup();
        WebView webView = controller.get().findViewById(R.id.webview);
        assertEquals("http://landing.example/page", shadowOf(webView).getLastLoadedUrl());

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open"));
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        game.activityInfo.name = "com.example.game.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(open, game);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "game://open");
        assertEquals(open.getData(), shadowOf(controller.get()).getNextStartedActivity().getData());
        waitHit("GET http://track.example/deeplink");

        // An APK URL in the WebView starts a download: the start and end trackers fire and exactly
        // one file lands in aggsdk_down.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://media.example/game.apk");
        waitHit("GET http://track.example/dl-start");
        waitHit("GET http://track.example/dl-end");
        assertEquals(1, new File(app.getFilesDir(), "aggsdk_down").list().length);
    }

    @Test
    public void deepLinkOpensTheInstalledAppWithItsMacrosElseTheLandingPage() throws Exception {
        installGame();
        // Click type 3 with the package installed opens the deep link, with the macro replaced by
        // the tap's x of 5.
        click(3, "http://landing.example/page", ",\"app_package\":\"com.example.game\",\"deeplink\":\"game://open?x=__ABZCX__\"");
        assertEquals("game://open?x=5", shadowOf(activity).getNextStartedActivity().getDataString());
        waitHit("GET http://track.example/deeplink");

        // Without the package, the same click falls back to the landing page. heard is cleared so
        // the waits inside click() need new events instead of passing on the earlier ones.
        shadowOf(app.getPackageManager()).deletePackage("com.example.game");
        heard.clear();
        click(3, "http://landing.example/page", ",\"app_package\":\"com.example.game\",\"deeplink\":\"game://open\"");
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apkDownloadsOverAnOlderOneAsksForInstallPermissionInstallsAndReportsActivationOnce() throws Exception {
        // The service is bound by hand so the download goes through this instance, whose
        // pendingUrls the test reads later.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        // An older file sits at the path the SDK derives from the URL's MD5; the length check
        // below shows the download replaced it with the full example APK.
        File older = new File(app.getFilesDir(), "aggsdk_down/" + StringUtil.pathToIntMD5("http://media.example/game.apk") + "true.apk");
        older.getParentFile().mkdirs();
        Files.write(older.toPath(), "older".getBytes());

        click(2, "http://media.example/game.apk", "");
        waitHit("GET http://track.example/dl-start");
        waitHit("GET http://track.example/dl-end");
        waitHit("GET http://track.example/install");
        // The install screen is started from the application context after the download and its
        // trackers, so it is polled for rather than read at once.
        waitFor("the install screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(new File("src/test/resources/example/game.apk").length(), new File(install.getStringExtra(InstallActivity.INSTALL_APK_PATH_KEY)).length());

        // InstallActivity first asks for the unknown-sources setting. Only after the permission is
        // granted and an OK result returns does it start the installer with the APK type and a
        // FileProvider content URI.
        InstallActivity installActivity = Robolectric.buildActivity(InstallActivity.class, install).setup().get();
        Intent ask = shadowOf(installActivity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(installActivity).receiveResult(ask, Activity.RESULT_OK, null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getDataString().startsWith("content://com.seldeno.sdk.AggFileProvider/"));

        // The activation URL is held under the package name until the package arrives. Both an
        // added and a replaced broadcast are sent, yet exactly one activation request may reach
        // the server.
        waitFor("the pending activation", () -> service.pendingUrls.containsKey("com.example.game"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.game")));
        waitHit("GET http://track.example/activated");
        assertEquals(1, hits("activated").size());
        // Destroying the service must unregister its package receiver, leaving no receiver for the
        // added broadcast.
        service.onDestroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"))).isEmpty());
    }
}
