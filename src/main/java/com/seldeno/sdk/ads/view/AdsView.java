/*
 * Abstract RelativeLayout that fetches one ad, displays it through a subclass, fires tracking
 * requests and reacts to taps. Each constructor gathers settings from XML attributes, explicit
 * arguments or a property table, then calls the subclass's initialize and then loadView, which
 * schedules a RequestTask on the shared executor. getAdContent arms a watchdog timer and calls
 * loadContent, which posts the request, keeps the first returned ad in adEntity, and hands
 * showContent plus the subclass's doTracking to the main thread. Window visibility creates or
 * drops the reload Timer, and the touch listener records click geometry in clickEvent, which is
 * passed along with every tracking URL list. openLink then chooses a deep link, an in-app landing
 * page or an APK download according to the ad's adct value.
 */
package com.seldeno.sdk.ads.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seldeno.sdk.ads.activity.WebViewActivity;
import com.seldeno.sdk.ads.models.ClickEvent;
import com.seldeno.sdk.ads.models.Mode;
import com.seldeno.sdk.ads.models.Vec2;
import com.seldeno.sdk.ads.models.bean.ADSize;
import com.seldeno.sdk.ads.models.bean.AdEntity;
import com.seldeno.sdk.ads.models.bean.AdResponse;
import com.seldeno.sdk.ads.util.EntityGenerator;
import com.seldeno.sdk.ads.util.RequestExecutor;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.FileDownloader;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.constants.MethodName;
import com.seldeno.sdk.core.managers.ReqManager;
import com.seldeno.sdk.core.pi.IAD;
import com.seldeno.sdk.core.pi.IAdListener;
import com.seldeno.sdk.core.pi.OnDownloadListener;
import com.seldeno.sdk.core.thread.RequestTask;
import com.seldeno.sdk.core.thread.ReloadTask;
import com.seldeno.sdk.core.thread.WatchDogTask;
import com.seldeno.sdk.core.util.AndroidUtil;
import com.seldeno.sdk.core.util.LogUtil;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AdsView extends RelativeLayout implements IAD {
    private String publisherId;
    private int isAccessCoarseLocation;
    private int isAccessFineLocation;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread, where Android
     * requires view changes to happen.
     */
    protected Handler updateHandler = new Handler(Looper.getMainLooper());
    boolean isInternalBrowser = false;
    int count = 0;
    private String ip;
    private boolean includeLocation = false;
    private Timer watchDogTimer;
    private Timer reloadTimer;
    protected AdResponse response;
    protected boolean animation = false;
    protected Mode mode = Mode.LIVE;
    protected int height = 0;
    protected int width = 0;
    protected IAdListener iAdListener;
    public final int LOAD_IMAG_SUCCESS = 10000;
    public final int ON_CLOSE = 10001;
    private int timeout = 3;
    private boolean touchMove;
    /**
     * Static, so all ad views share these three threads; loadView queues its RequestTask here with
     * zero delay.
     */
    protected static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(3);
    /**
     * Shared between the touch listener, which fills in points and times, and every
     * doTracking(String[]) call, which passes it along with the URLs.
     */
    private ClickEvent clickEvent = new ClickEvent(new Vec2(0, 0), new Vec2(0, 0));
    /**
     * Posted by loadContent once a response arrives; it renders the ad first and only then runs
     * the subclass's impression tracking.
     */
    final Runnable showContent = new Runnable() {
        @Override
        public final void run() {
            showContent();
            doTracking();
        }
    };
    /**
     * First ad of the latest response; null until loadContent succeeds, and most methods below
     * read it without a null check, so they assume an ad has loaded.
     */
    private AdEntity adEntity;

    public boolean isInternalBrowser() {
        return isInternalBrowser;
    }

    public void setInternalBrowser(boolean isInternalBrowser) {
        this.isInternalBrowser = isInternalBrowser;
    }

    /**
     * Creates a new AdsView.
     *
     * @param context                 context used by layout inflater
     * @param attrs                   attribute set for the adView
     */
    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ip = "";
        if (attrs != null) {
            // Local count shadows the field of the same name inside this loop.
            int count = attrs.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String name = attrs.getAttributeName(i);
                if (name.equals("publisherId")) {
                    // getAttributeResourceValue returns 0 when the attribute is a literal rather
                    // than an @string reference, so the else branch takes the raw text.
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    if (resId != 0) {
                        try {
                            publisherId = context.getString(resId);
                        } catch (Exception ex) {
                            publisherId = attrs.getAttributeValue(i);
                        }
                    } else {
                        publisherId = attrs.getAttributeValue(i);
                    }
                    LogUtil.d("sdk Publisher Id:" + publisherId);
                } else if (name.equals("mode")) {
                    String val = attrs.getAttributeValue(i);
                    // Only a case-insensitive "test" switches to TEST; any other value leaves the
                    // default LIVE, and EntityGenerator is updated only in the TEST case.
                    if (val != null && val.equalsIgnoreCase("test")) {
                        mode = Mode.TEST;
                        EntityGenerator.getInstance(context).setMode(mode);
                    }
                    LogUtil.d("sdk Mode:" + val);
                } else if (name.equals("animation")) {
                    animation = attrs.getAttributeBooleanValue(i, false);
                    LogUtil.d("sdk Animation:" + animation);
                } else if (name.equals("includeLocation")) {
                    includeLocation = attrs.getAttributeBooleanValue(i, false);
                    LogUtil.d("sdk includeLocation:" + includeLocation);
                }
            }
        }
        // initialize must run before loadView so the subclass has built its views before a request
        // can finish and post showContent.
        initialize(context);
        loadView();
    }

    /**
     * Creates a new AdsView.
     *
     * @param context              context used by layout inflater
     * @param publisherId          publisherId, used for server authentication
     * @param mode                 view mode, test or live
     * @param includeLocation      include user location
     * @param animation            include animation or not
     */
    public AdsView(Context context, String publisherId, Mode mode, boolean includeLocation, boolean animation) {
        super(context);
        ip = "";
        this.publisherId = publisherId;
        this.mode = mode;
        EntityGenerator.getInstance(context).setMode(this.mode);
        this.includeLocation = includeLocation;
        this.animation = animation;
        initialize(context);
        loadView();
    }

    /**
     * Creates a new AdsView in live mode.
     *
     * @param context              context used by layout inflater
     * @param publisherId          publisherId, used for server authentication
     * @param includeLocation      include user location
     * @param animation            include animation or not
     */
    public AdsView(Context context, String publisherId, boolean includeLocation, boolean animation) {
        this(context, publisherId, Mode.LIVE, includeLocation, animation);
    }

    /**
     * Creates a new AdsView.
     *
     * @param context         context used by layout inflater
     * @param publisherId     publisherId, used for server authentication
     * @param properties      view settings keyed by name
     */
    public AdsView(Context context, String publisherId, Hashtable<String, String> properties) {
        super(context);
        ip = "";
        // Keys are matched case-insensitively, but each value is fetched with the exact lower-case
        // key.
        for (String k : properties.keySet()) {
            if (k.equalsIgnoreCase("includeLocation")) {
                this.includeLocation = Boolean.valueOf(properties.get("includeLocation"));
            } else if (k.equalsIgnoreCase("animation")) {
                this.animation = Boolean.valueOf(properties.get("animation"));
            } else if (k.equalsIgnoreCase("mode")) {
                // "true" or "live" (any case) give LIVE; anything else, for example "test" or
                // "false", gives TEST.
                this.mode = Boolean.valueOf(properties.get("mode")) || "live".equalsIgnoreCase(properties.get("mode")) ? Mode.LIVE : Mode.TEST;
                EntityGenerator.getInstance(context).setMode(this.mode);
            } else if (k.equalsIgnoreCase("width")) {
                // Integer.valueOf throws NumberFormatException for non-numeric text, which aborts
                // construction; width and height go into the ADSize of each request.
                this.width = Integer.valueOf(properties.get("width"));
            } else if (k.equalsIgnoreCase("height")) {
                this.height = Integer.valueOf(properties.get("height"));
            }
        }
        this.publisherId = publisherId;
        initialize(context);
        loadView();
    }

    /**
     * Builds the tracking markup from adEntity's own lists: one hidden 0x0 img per image-tracking
     * URL, then, if click-tracking URLs exist, a script that appends a script tag per URL and a
     * div wrapping the content whose onclick calls it. Requires adEntity to be loaded.
     */
    protected String addAdditionalTracking(String content, String[] imgTracking, String[] thTracking) {
        StringBuffer tracking = new StringBuffer();
        boolean add = false;
        if (adEntity.getImgtracking() != null && adEntity.getImgtracking().length != 0) {
            for (String imgTrack : adEntity.getImgtracking()) {
                tracking.append(MessageFormat.format("<img height=\"0\" width=\"0\" style=\"display: none;\" src=\"{0}\" /> ", imgTrack));
            }
        }
        if (adEntity.getThclkurl() != null && adEntity.getThclkurl().length != 0) {
            tracking.append("<script type=\"text/javascript\">function appendAddtionalClickTracks(url){if(url == undefined || url.length ==0 ){return;}" + "for(var i=0;i<url.length;i++){var script = document.createElement(\"script\");script.src = url[i];" + "document.getElementsByTagName('body')[0].appendChild(script);}}</script>");
            StringBuffer track = new StringBuffer();
            for (String c : adEntity.getThclkurl()) {
                // Each URL is single-quoted and comma-terminated; for URLs a and b this gives
                // 'a','b', and the substring below drops the trailing comma to form a JavaScript
                // array literal.
                track.append("'" + c + "',");
            }
            tracking.append(MessageFormat.format("<div onclick=\"appendAddtionalClickTracks([{0}])\">", track.substring(0, track.length() - 1)));
            add = true;
        }
        tracking.append(content);
        // The closing div is only added when the opening div was, keeping the markup balanced.
        if (add) {
            tracking.append("</div>");
        }
        return tracking.toString();
    }

    /**
     * Initializes this adview, you should override this method to provide implementation for child classes initialization
     *
     * @param context
     */
    protected abstract void initialize(Context context);

    protected void startReloadTimer() {
        LogUtil.d("start reload timer");
        // reloadTimer is null while the window is hidden (pause) or before the first resume, so no
        // reload is scheduled then.
        if (reloadTimer == null) {
            return;
        }
        // Refresh is in seconds; a refresh of 30 gives 30000 ms, after which ReloadTask runs once
        // on the timer thread.
        int reloadMillis = adEntity.getRefresh() * 1000;
        LogUtil.d("set timer: ".concat(String.valueOf(reloadMillis)));
        ReloadTask reloadTimerTask = new ReloadTask(this);
        reloadTimer.schedule(reloadTimerTask, reloadMillis);
    }

    protected abstract void showContent();

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Ties the reload timer to visibility: visible creates a fresh Timer, any other state
        // cancels and drops it.
        if (visibility == View.VISIBLE) {
            resume();
        } else {
            pause();
        }
    }

    /**
     * Sets the listener notified of ad events
     *
     * @param listener listener for this adview
     */
    public void setAggAdListener(IAdListener listener) {
        iAdListener = listener;
    }

    private void pause() {
        // stop refresh timer
        if (reloadTimer != null) {
            try {
                LogUtil.d("cancel reload timer");
                // A cancelled Timer cannot schedule again, so the field is also cleared and resume
                // builds a new one.
                reloadTimer.cancel();
                reloadTimer = null;
            } catch (Exception e) {
                LogUtil.e("unable to cancel reloadTimer".concat(String.valueOf(e)));
            }
        }
    }

    /**
     * Only replaces the Timer; it does not schedule a reload by itself, that happens in
     * startReloadTimer.
     */
    public void resume() {
        if (reloadTimer != null) {
            reloadTimer.cancel();
            reloadTimer = null;
        }
        reloadTimer = new Timer();
        LogUtil.d("response: " + response);
    }

    public void loadView() {
        // Short-circuit evaluation reads adEntity only when a response exists; without a response,
        // or when the ad asks for no refresh (0 or less), a new request is queued immediately.
        if (response == null || adEntity.getRefresh() <= 0) {
            // do the request
            scheduler.schedule(new RequestTask(this), 0, TimeUnit.MILLISECONDS);
        } else {
            startReloadTimer();
        }
    }

    protected abstract String getType();

    protected OnTouchListener onTouchListener = new OnTouchListener() {

        private float DISTANCE_THRESHOLD = 30;// 滑动距离阀值
        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {

                // A new press clears the move flag and records both the view-relative position for
                // the move check and the raw screen position and time for clickEvent.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchMove = false;
                    downX = event.getX();
                    downY = event.getY();
                    clickEvent.setStartPoint(new Vec2((int) event.getRawX(), (int) event.getRawY()));
                    clickEvent.setStartTime(System.currentTimeMillis());
                    performClick();
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Either axis past 30 px marks a drag: pressing at x=100 and moving to x=125
                    // stays a tap (25), while x=131 marks a move (31).
                    if (Math.abs(downX - event.getX()) > DISTANCE_THRESHOLD) {
                        touchMove = true;
                    }
                    if (Math.abs(downY - event.getY()) > DISTANCE_THRESHOLD) {
                        touchMove = true;
                    }
                    LogUtil.d("touchMove: " + touchMove);
                    // Move events are consumed here and never reach onTouchEvent.
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickEvent.setEndPoint(new Vec2((int) event.getRawX(), (int) event.getRawY()));
                    clickEvent.setEndTime(System.currentTimeMillis());
                    // The action point uses view-relative coordinates, while the start and end
                    // points use raw screen coordinates.
                    clickEvent.setActionPoint(new Vec2((int) event.getX(), (int) event.getY()));
                    // A click is reported only when an ad has loaded, the finger did not drag past
                    // the threshold and a listener is set.
                    if (response != null && !touchMove && iAdListener != null) {
                        iAdListener.onADClicked();
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Down and up events fall through to the view's own touch handling after the
            // bookkeeping above.
            return AdsView.this.onTouchEvent(event);
        }
    };

    public void openLink() {
        LogUtil.e("onClick report");
        new Random(100).nextInt();
        // Click trackers fire before the checks below, so they are sent even when there is no
        // click URL to open.
        doTracking(adEntity.getThclkurl());

        if (response == null || adEntity.getClickurl() == null) {
            LogUtil.d("prefetch url: " + adEntity.getClickurl());
            return;
        }

        // Nothing is opened unless the ad has skipPreflight set. adct 3 opens the deep link only
        // if the app is available; otherwise it falls to the final branch and opens the landing
        // page. 1 and 4 open the landing page, 2 downloads.
        if (adEntity.isSkipPreflight()) {
            if (adEntity.getAdct() == 3 && DeviceInfoUtil.isAppAvailable(getContext(), adEntity.getApp_package(), adEntity.getDeeplink())) {
                // The deep link goes through macro replacement with the recorded click, and its
                // own trackers fire after the activity is started.
                doOpenUrl(DeviceInfoUtil.replaceMacros(adEntity.getDeeplink(), clickEvent));
                doTracking(adEntity.getDeeplink_urls());
            } else if (adEntity.getAdct() == 1) {
                openLandView(getContext(), adEntity);
            } else if (adEntity.getAdct() == 2) {
                downloadApk();
            } else if(adEntity.getAdct() == 4){
                openLandView(getContext(), adEntity);
            }else {
                LogUtil.d(" ad with no deepLink app install or adct unknown try open click url : " + adEntity.getClickurl());
                openLandView(getContext(), adEntity);
            }
        }
    }

    public  void downloadApk(){
        Toast.makeText(getContext(),"开始下载……",Toast.LENGTH_SHORT).show();
        // The start-download trackers fire before the download begins; the downloaded and install
        // trackers fire only on success, after which the installed-tracker URLs are handed to the
        // installer.
        doTracking(adEntity.getDownload_urls());
        // The application context is used so the download callback does not depend on this view's
        // Activity staying alive; the failure and progress callbacks do nothing.
        FileDownloader.download(getContext().getApplicationContext(), adEntity.getClickurl(), new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                doTracking(adEntity.getDownloaded_urls());
                doTracking(adEntity.getInstall_urls());
                AndroidUtil.installAPK(getContext().getApplicationContext(), path, adEntity.getInstalled_urls());
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed() {

            }

            @Override
            public void onDownloadStart(String path) {
            }
        }, 0);

    }

    public void doOpenUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * A null array is ignored; otherwise each URL, after macro replacement with clickEvent, is
     * sent as a GET with an empty body and no result is read.
     */
    public void doTracking(String[] thclkurl) {
        if (thclkurl == null) {
            return;
        }
        for (String url : DeviceInfoUtil.replaceMacrosAll(thclkurl, clickEvent)) {
            ReqManager.getExecutor().send(url, MethodName.GET, "");
        }
    }

    @Override
    public void getAdContent() {
        // Cancels any earlier watchdog so only one is pending; a cancelled Timer cannot be reused,
        // hence the new instance.
        if (watchDogTimer != null) {
            watchDogTimer.cancel();
        }
        watchDogTimer = new Timer();
        // Fires WatchDogTask once after timeout seconds (3 gives 3000 ms) unless loadContent
        // cancels the timer first.
        watchDogTimer.schedule(new WatchDogTask(this), timeout * 1000);
        loadContent();
    }

    private void loadContent() {
        LogUtil.d("starting adRequest thread");
        RequestExecutor executor = new RequestExecutor();
        // Blocks the calling thread until postRequest returns; the request carries the publisher
        // id, view type, size and location flag.
        response = executor.postRequest(EntityGenerator.getInstance(getContext()).getAdsRequest(getContext(), publisherId, ip, getType(), new ADSize(width, height), includeLocation));
        LogUtil.w("loadContent  response = " + response);
        try {
            if (response != null) {
                // Only the first ad of the response is used; an empty ad list throws here and is
                // handled by the catch as a failed load.
                adEntity = response.getAds().get(0);
                LogUtil.d("response received");
                LogUtil.d("getVisibility: " + getVisibility());
                // in ui thread to show the content on UI
                updateHandler.post(showContent);
                // The watchdog is cancelled right after the post, so a late timeout cannot also
                // report failure.
                watchDogTimer.cancel();
            } else {
                LogUtil.d("response is null");
                watchDogTimer.cancel();
                if (iAdListener != null) {
                    iAdListener.onNoAD(new AdMessage(LOAD_IMAG_SUCCESS, "request ad failed!"));
                }
            }
        } catch (Throwable e) {
            LogUtil.e("Uncaught exception in adRequest thread e = ".concat(String.valueOf(e)));

            if (iAdListener != null) {
                LogUtil.d("notify iAdListener: " + iAdListener.getClass().getName());
                iAdListener.onNoAD(new AdMessage(LOAD_IMAG_SUCCESS, "request ad failed!"));
            }
            LogUtil.e(e.getMessage());
        }
        LogUtil.d("finishing adRequest thread");
    }

    @Override
    public void loadNextAd() {
        LogUtil.d("start load next ad");
        loadContent();
    }

    public abstract void doTracking();

    public void timeout() {
        if (iAdListener != null) {
            iAdListener.onNoAD(new AdMessage(LOAD_IMAG_SUCCESS, "request ad failed!"));
        }
    }

    public void destroy() {
        // The listener is told about the close before the view detaches; the cast assumes the
        // parent is a ViewGroup.
        if (iAdListener != null) {
            iAdListener.onADClose();
        }
        if (null != this.getParent()) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    /**
     * Passes the click URL and every download, deep-link and install tracker list to
     * WebViewActivity, which opens in a new task for the same reason as doOpenUrl.
     */
    public void openLandView(Context context, AdEntity adEntity) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WebViewActivity.URL_KEY, adEntity.getClickurl());
        intent.putExtra(WebViewActivity.START_DOWNLOAD_URL_KEY, adEntity.getDownload_urls());
        intent.putExtra(WebViewActivity.END_DOWNLOAD_URL_KEY, adEntity.getDownloaded_urls());
        intent.putExtra(WebViewActivity.START_DEEP_LINK_URL_KEY, adEntity.getDeeplink_urls());
        intent.putExtra(WebViewActivity.START_INSTALL_URL_KEY, adEntity.getInstall_urls());
        intent.putExtra(WebViewActivity.END_INSTALL_URL_KEY, adEntity.getInstalled_urls());
        context.startActivity(intent);
    }
}
