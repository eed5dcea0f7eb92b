/*
 * Plays a locally stored reward video ad full screen, then shows a completion screen with the ad's
 * image and a close button. onCreate takes the AdEntity, Ration and video file path from the
 * intent (or the AdEntity from saved state), builds the views, sets the source and wires the
 * player listeners. Preparation starts a once-per-second countdown that also sends progress
 * tracking URLs, and completion loads the landing image and shows the close button after a delay.
 * Taps on the ad areas go through click(), which opens a web page, downloads and installs an APK,
 * or follows a deep link by adct. Outcomes are reported to the static
 * RewardVideoAdapter.iAdListener, and network work runs on one cached thread pool that onDestroy
 * shuts down.
 */
package com.seldeno.sdk.ads.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ads.adapters.RewardVideoAdapter;
import com.seldeno.sdk.ads.models.bean.ADVideoEntity;
import com.seldeno.sdk.ads.models.bean.AdEntity;
import com.seldeno.sdk.ads.provider.AggFileProvider;
import com.seldeno.sdk.ads.view.AggRewardVideoView;
import com.seldeno.sdk.ads.view.RewardVideoContainer;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.FileDownloader;
import com.seldeno.sdk.core.constants.MethodName;
import com.seldeno.sdk.core.managers.ReqManager;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.OnDownloadListener;
import com.seldeno.sdk.core.util.AndroidUtil;
import com.seldeno.sdk.core.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RewardVideoActivity extends Activity {

    private AggRewardVideoView mVideoView;
    private TextView mCountdownView;
    private TextView tv_desc,tV_title,complete_tv_desc,complete_tV_title;
    private ImageView complete_img, complete_video_icon,video_icon;
    private ViewGroup progressBar_container;
    private RewardVideoContainer bottom_container,complete_container;
    private Button false_close_btn,close_btn, download_btn,complete_download_btn;
    private RelativeLayout complete_container_bg;

    public static final String VIDEO_FILE_PATH = "video_file_path";
    public static final String AGG_REWARD_VIDEO = "agg_reward_video";
    public static final String AGG_RATION = "agg_ration";

    private static final int ICON_MSG = 11;
    private static final int LOGO_MSG = 12;
    private static final int UPDATE_PROGRESS_MSG = 13;

    private boolean isPlay =  false; // 播放视频

    /**
     * Set once playback finishes; refreshCountDown then treats the position as the full duration,
     * and onResume no longer restarts the video.
     */
    private boolean isVideoComplete = false;

    /****************
     * 埋点上报相关信息
     ********************************/
    private int totalTime;
    /**
     * Video length in milliseconds from the player, used as the divisor for progress fractions in
     * refreshCountDown.
     */
    double duration;
    /**
     * Seconds remaining, recomputed on each tick and passed to the next one; saved across
     * recreation.
     */
    private int refresh;
    /**
     * Each flag lets its tracking type fire at most once per activity instance.
     */
    private boolean startTracked, quarterTracked, halfTracked, threeQuartersTracked, completeTracked;

    private AdEntity adEntity;
    private Ration ration;
    private ADVideoEntity adVideoEntity;
    /**
     * Click action type from the ad; selects the branch in click() and the button labels in
     * onResume.
     */
    private int adct;
    private boolean isDownload = false;
    private String apkDownloadedPath;
    /**
     * Set on the first progress callback and cleared on failure; while true, further download taps
     * only show a toast.
     */
    private boolean apkDownloading = false;
    private String videoPath;

    /**
     * Static, so it is shared by every instance; onPause stores the position here, onResume seeks
     * to it and onDestroy resets it to 0.
     */
    private static int currentPosition;
    /**
     * Last position seen while playing, so a paused player keeps the progress fraction at its last
     * value.
     */
    double countdownCurrentPosition;

    ExecutorService cachedThreadPool;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agg_activity_reward_video);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // 设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // 设置无标题
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.hide();
            }
        }

        // After recreation the position, duration, countdown and ad come from the bundle; the
        // intent still supplies the ration and video path.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentPosition");
            duration = savedInstanceState.getDouble("duration");
            refresh = savedInstanceState.getInt("refresh");
            adEntity = (AdEntity)savedInstanceState.getSerializable("adEntity");
        }

        if (adEntity == null) {
            adEntity = (AdEntity)getIntent().getSerializableExtra(AGG_REWARD_VIDEO);
        }

        if (ration == null) {
            ration = (Ration)getIntent().getSerializableExtra(AGG_RATION);
        }

        if (adEntity != null) {
            adVideoEntity = adEntity.getVideo();
        }

        if (videoPath == null) {
            videoPath = getIntent().getStringExtra(VIDEO_FILE_PATH);
        }

        // Created before initView because loadIcon submits a task to it straight away.
        cachedThreadPool = Executors.newCachedThreadPool();

        // initView dereferences adEntity and its video entity, so one of them missing from both
        // the intent and saved state stops the screen here.
        initView();
        startVideo(); // 开始播放视频

        // 播放
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeps a repeated prepare from sending the impression URLs again and starting a
                // second countdown chain.
                if (isPlay) {
                    return;
                }
                isPlay = true;

                doTracking(adVideoEntity.getImpurls());
                mCountdownView.setVisibility(View.VISIBLE);
                close_btn.setVisibility(View.GONE);
                false_close_btn.setVisibility(View.GONE);

                // Example: a 15,500 ms video gives totalTime 15, so the countdown starts at 15.
                duration = mVideoView.getDuration();
                totalTime = (int) (duration / 1000);
                refreshCountDown(totalTime);
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Only the first-frame event swaps the loading view for the bottom bar,
                        // notifies onAdShow and counts the showing.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            bottom_container.setVisibility(View.VISIBLE);
                            progressBar_container.setVisibility(View.GONE);
                            mVideoView.setBackgroundColor(Color.TRANSPARENT);

                            if (RewardVideoAdapter.iAdListener != null) {
                                RewardVideoAdapter.iAdListener.onAdShow();
                            }

                            if (ration != null) {
                                // The show count is kept in the COUNTS preferences under channel
                                // name plus ad type; it is read, incremented and written back.
                                int showCount = DeviceInfoUtil.getIntPref(RewardVideoActivity.this, DeviceInfoUtil.COUNTS, ration.getChannel_name() + ration.getAdtype(), 0) + 1;
                                DeviceInfoUtil.saveIntPref(RewardVideoActivity.this, DeviceInfoUtil.COUNTS, ration.getChannel_name() + ration.getAdtype(), showCount);
                            }
                        }
                        return true;
                    }
                });
            }
        });


        /** 视频播放结束 */
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The landing image is loaded from the video's logo URL; the completion screen
                // appears whether or not it loads.
                goLandView(adVideoEntity.getLogo());
                isVideoComplete = true;
                if (RewardVideoAdapter.iAdListener!=null) RewardVideoAdapter.iAdListener.onVideoComplete("视频播放完成");
            }
        });


        /***视频播放错误的监听*/
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.d("onError: " + what + "  extra  " + extra );
                // Every playback error is reported as a show failure, but only MEDIA_ERROR_UNKNOWN
                // shows a dialog whose button closes the activity.
                if (RewardVideoAdapter.iAdListener!=null) RewardVideoAdapter.iAdListener.onShowFail("视频播放失败");
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RewardVideoActivity.this);
                    builder.setMessage("不支持该视频格式，无法播放视频！");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            RewardVideoActivity.this.finish();
                        }
                    });
                    builder.show();
                }
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                return true;
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ration and video path are not saved; onCreate reads them from the intent again.
        outState.putInt("currentPosition", currentPosition);
        outState.putDouble("duration", duration);
        outState.putInt("refresh", refresh);
        outState.putSerializable("adEntity", adEntity);
    }

    /**
     * Opens the video's click URL in WebViewActivity and passes the download, deep link and
     * install tracking URL sets along with it.
     */
    public void openHtml() {

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra(WebViewActivity.URL_KEY, adVideoEntity.getC_url());
        intent.putExtra(WebViewActivity.START_DOWNLOAD_URL_KEY, adEntity.getDownload_urls());
        intent.putExtra(WebViewActivity.END_DOWNLOAD_URL_KEY, adEntity.getDownloaded_urls());
        intent.putExtra(WebViewActivity.START_DEEP_LINK_URL_KEY, adEntity.getDeeplink_urls());
        intent.putExtra(WebViewActivity.START_INSTALL_URL_KEY, adEntity.getInstall_urls());
        intent.putExtra(WebViewActivity.END_INSTALL_URL_KEY, adEntity.getInstalled_urls());
        startActivity(intent);

    }

    /**
     * Sends every URL of every entry whose tracktype matches, each as its own pool task through
     * ReqManager.pullConfig; a null list sends nothing.
     */
    private void playtracksinfo(int tracktype) {
        if (adVideoEntity.getPlaytracksinfo() == null) return;
        for (ADVideoEntity.Playtracksinfo playtracksinfo : adVideoEntity.getPlaytracksinfo()) {
            if (playtracksinfo.getTracktype() == tracktype) {
                for (final String url : playtracksinfo.getUrls()) {
                    cachedThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            ReqManager.getInstance(RewardVideoActivity.this).pullConfig(url);
                        }
                    });
                }
            }
        }
    }

    /** 设置倒计时 */
    private void refreshCountDown(final int countDown) {
        // Each call shows the value and, if it is positive, samples progress, fires any due
        // tracking and schedules itself one second later with the new remainder; a value of 0 ends
        // the chain.
        mCountdownView.setText(String.valueOf(countDown));
        if (countDown > 0) {
            // onDestroy nulls mVideoView, so a tick still queued after teardown returns here.
            if (this.mVideoView == null) {
                return;
            }
            if (this.mVideoView.isPlaying()) {
                countdownCurrentPosition = this.mVideoView.getCurrentPosition();
            }
            if (isVideoComplete) {
                countdownCurrentPosition = duration;
            }

            // Example: at 12,000 ms of a 30,000 ms video alreadyPlay is 0.4, which lies between
            // the quarter and half bands.
            double alreadyPlay = countdownCurrentPosition / duration;
            // 曝光追踪
            if (countDown == totalTime && !startTracked) {

                // Fires on the first tick, while the countdown still equals totalTime.
                playtracksinfo(1);
                startTracked = true;
            }
            // 进度1/4
            if (alreadyPlay >= 0.2 && alreadyPlay <= 0.3 && !quarterTracked) {
                // Each band is a tenth wide and is sampled once per second, so an event fires only
                // if a tick lands inside its band.
                playtracksinfo(2);
                quarterTracked = true;
            }
            // 进度1/2
            if (alreadyPlay >= 0.45 && alreadyPlay <= 0.55 && !halfTracked) {
                playtracksinfo(3);
                halfTracked = true;
            }
            // 进度3/4
            if (alreadyPlay >= 0.7 && alreadyPlay <= 0.8 && !threeQuartersTracked) {
                playtracksinfo(4);
                threeQuartersTracked = true;
            }
            // 进度完成
            if (alreadyPlay >= 0.95 && !completeTracked) {
                // Completion has no upper bound, so it also fires once isVideoComplete forces
                // alreadyPlay to 1.
                playtracksinfo(5);
                completeTracked = true;
            }

            // Example: alreadyPlay 0.4 of a 30 s video gives (int)(0.6 × 30) = 18 seconds left; at
            // completion this becomes 0 and the next tick stops the chain.
            refresh = (int) (((1 - alreadyPlay) * (duration / 1000)));

            //过1秒刷新一次显示
            mCountdownView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshCountDown(refresh);
                }
            }, 1000);
        }
    }

    private void initView() {
        adct = adEntity.getAdct();
        progressBar_container = findViewById(R.id.progressBar_container);
        tv_desc = findViewById(R.id.text_desc);
        tV_title = findViewById(R.id.text_title);

        complete_tV_title = findViewById(R.id.complete_text_title);
        complete_tv_desc = findViewById(R.id.complete_text_desc);

        download_btn = findViewById(R.id.btn_download);
        complete_download_btn = findViewById(R.id.complete_btn_download);

        // The playing and completed layouts get the same title and description.
        tV_title.setText(adVideoEntity.getTitle());
        tv_desc.setText(adVideoEntity.getDesc());

        complete_tV_title.setText(adVideoEntity.getTitle());
        complete_tv_desc.setText(adVideoEntity.getDesc());

        mVideoView = findViewById(R.id.videoview);
        close_btn = findViewById(R.id.close);
        false_close_btn = findViewById(R.id.false_close);

        video_icon = findViewById(R.id.video_icon);
        complete_video_icon = findViewById(R.id.complete_video_icon);

        mCountdownView = findViewById(R.id.countdown);
        complete_img = findViewById(R.id.complete_img);

        bottom_container = findViewById(R.id.bottom_container);
        complete_container_bg = findViewById(R.id.complete_container_bg);
        // The completion background, completion bar and bottom bar all route taps to click with
        // the ad's adct.
        complete_container_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardVideoActivity.this.click(adct);
            }
        });
        complete_container = findViewById(R.id.complete_container);
        complete_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("onClick    " + adct);
                RewardVideoActivity.this.click(adct);
            }
        });

        bottom_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardVideoActivity.this.click(adct);
            }
        });

        // The icon downloads in the background and fills both icon views when it is ready.
        loadIcon(adVideoEntity.getIcon());
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking type 9 is sent before closing; onDestroy then reports onAdClose.
                playtracksinfo(9);
                RewardVideoActivity.this.finish();
            }
        });

    }

    /**
     * Whatever the branch, the click is reported to the listener and the click URLs are sent; an
     * unknown adct does only that.
     */
    public void click(int adct) {
        switch (adct) {
            case 1:
                openHtml();
                break;
            case 2:
                downloadAPK();
                break;
            case 3:
                // Deep-link tracking is sent even when the target app is not available; the VIEW
                // intent for the click URL starts only if it is.
                doTracking(adEntity.getDeeplink_urls());
                if (DeviceInfoUtil.isAppAvailable(this, adEntity.getApp_package(), adVideoEntity.getC_url())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(adVideoEntity.getC_url());
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            case 4:
                openHtml();
                break;
            default:
                break;
        }
        if (RewardVideoAdapter.iAdListener != null) RewardVideoAdapter.iAdListener.onVideoAdClicked();

        doTracking(adVideoEntity.getClkurls());

    }

    public void loadIcon(final String iconUrl) {
        if (TextUtils.isEmpty(iconUrl)) return;

        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(iconUrl);
                    InputStream stream = url.openStream();
                    // A stream that does not decode gives null and leaves the icon views as they
                    // were; network errors are only printed.
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    if (bitmap!=null) {
                        RewardVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                video_icon.setImageBitmap(bitmap);
                                complete_video_icon.setImageBitmap(bitmap);
                            }
                        });

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void goLandView(final String landUrl) {
        // Without an image URL the completion screen is shown at once.
        if (TextUtils.isEmpty(landUrl)) {
            showLandView();
            return;
        }
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(landUrl);
                    InputStream stream = url.openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    if (bitmap!=null) {
                        RewardVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With a decoded image the video view is hidden and the image
                                // takes its place.
                                mVideoView.setVisibility(View.GONE);
                                complete_img.setImageBitmap(bitmap);
                            }
                        });

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally, so the completion screen appears after a success, a
                    // decode failure or a network error alike.
                    showLandView();
                }
            }
        });
    }

    private void showLandView() {
        // Posts to the UI thread itself, so goLandView can call it from a pool thread.
        RewardVideoActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottom_container.setVisibility(View.GONE);
                // false_close_btn shows first, and close_btn replaces it after 3000 ms.
                false_close_btn.setVisibility(View.VISIBLE);
                close_btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        close_btn.setVisibility(View.VISIBLE);
                        false_close_btn.setVisibility(View.GONE);
                    }
                },3000);
                mCountdownView.setVisibility(View.GONE);
                complete_img.setVisibility(View.VISIBLE);
                complete_container_bg.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Sends each URL as a GET with an empty body through ReqManager's executor; a null array sends
     * nothing.
     */
    public void doTracking(String[] urls) {
        if (urls == null) return;
        for (String url : urls) {
            ReqManager.getExecutor().send(url, MethodName.GET,  "");
        }
    }

    /**
     * Same behaviour for URL sets held as lists.
     */
    public void doTracking(List<String> urls) {
        if (urls == null) return;
        for (String url : urls) {
            ReqManager.getExecutor().send(url, MethodName.GET,  "");
        }
    }
    /**
     * Sends the install tracking URLs, then hands the APK path and the installed tracking URLs to
     * AndroidUtil.installAPK.
     */
    private void installApk(String path) {
        doTracking(adEntity.getInstall_urls());

        AndroidUtil.installAPK(getApplicationContext(), path, adEntity.getInstalled_urls());

    }

    private void downloadAPK() {
        // A finished download is installed again rather than fetched a second time.
        if (!TextUtils.isEmpty(apkDownloadedPath)) {
            installApk(apkDownloadedPath);
            return;
        }
        if (apkDownloading) {
            Toast.makeText(RewardVideoActivity.this, "正在下载中", Toast.LENGTH_SHORT).show();
            return;
        }

        doTracking(adEntity.getDownload_urls());
        // The APK is fetched from the video's click URL, and the download tracking URLs go out
        // just before.
        FileDownloader.download(this, adVideoEntity.getC_url(), new OnDownloadListener() {

            @Override
            public void onDownloadStart(String path) {
                RewardVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RewardVideoActivity.this, "开始下载...", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onDownloadSuccess(String path) {
                // The path is stored before installing, so later taps and onResume's labels treat
                // the download as done.
                apkDownloadedPath = path;
                doTracking(adEntity.getDownloaded_urls());
                RewardVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RewardVideoActivity.this, "下载完成...", Toast.LENGTH_SHORT).show();
                        installApk(apkDownloadedPath);
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
                // apkDownloading is set on progress, not on start, and stays true after success;
                // the stored path check at the top of downloadAPK takes over then.
                apkDownloading = true;
            }

            @Override
            public void onDownloadFailed() {
                apkDownloading = false;
                LogUtil.d("onDownloadFailed");
            }
        }, 0);
    }

    /**
     * 设置视频资源
     */
    public void startVideo() {

        // A missing file returns without a source, so no prepared callback, countdown or
        // impression follows.
        File f = new File(videoPath);
        if (!f.exists()) return;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7.0 the file is given as a content URI from AggFileProvider, with the
            // package name plus .AggFileProvider as authority; earlier versions parse the raw
            // path.
            Uri mVideoUri = AggFileProvider.getUriForFile(this, getPackageName() + ".AggFileProvider", f);
            mVideoView.setVideoURI(mVideoUri);
        } else {
            mVideoView.setVideoURI(Uri.parse(videoPath));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is swallowed, so within this class the screen finishes only through close_btn
            // or the error dialog.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved before pausing so onResume can seek back to it.
        currentPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After completion the video stays paused instead of restarting from the saved position.
        if (isVideoComplete) {
            mVideoView.pause();
            return;
        }
        // On the first resume this starts playback from 0, or from the restored position after
        // recreation.
        mVideoView.seekTo(currentPosition);
        mVideoView.start();

        // Labels are refreshed on each resume, so an APK downloaded meanwhile switches the text to
        // install; other adct values keep the layout text.
        switch (adct) {
            case 1:
                download_btn.setText("打开详情");
                complete_download_btn.setText("打开详情");
                break;
            case 2:
                if (TextUtils.isEmpty(apkDownloadedPath)) {
                    download_btn.setText("立即下载");
                    complete_download_btn.setText("立即下载");
                } else {
                    download_btn.setText("立即安装");
                    complete_download_btn.setText("立即安装");
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Playback stops and the view is dropped; a countdown tick still queued then returns
            // early.
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        // Reset so the next instance starts from the beginning.
        currentPosition = 0;
        if (cachedThreadPool!=null) {
            // shutdown lets queued tracking and image tasks finish but accepts no new ones.
            cachedThreadPool.shutdown();
            cachedThreadPool = null;
        }
        if (RewardVideoAdapter.iAdListener!=null) RewardVideoAdapter.iAdListener.onAdClose();
    }

    /**
     * Adds nothing to the base behaviour; pausing is handled in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }
}
