/*
 * Plays a rewarded video ad from a local file in a full-screen activity and drives its tracking.
 * onCreate reads the AdEntity, Ration and file path from saved state or the launching intent,
 * wires three click areas to handleClick and sets up the player listeners. onPrepared fires
 * impression URLs and starts updateCountdown, a self-rescheduling one-second loop that shows the
 * remaining seconds and fires each progress track once. Completion loads the logo and then shows
 * the end card, whose working close button appears after three seconds. Network work runs on a
 * cached thread pool that onDestroy shuts down, and VideoAdTracker's static listener hears start,
 * complete, error, click and close.
 */
package com.seldeno.sdk.comm.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.seldeno.sdk.comm.adapters.VideoAdTracker;
import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.managers.ReqManager;
import com.seldeno.sdk.comm.models.Ration;
import com.seldeno.sdk.comm.models.bean.ADVideoEntity;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.provider.AggFileProvider;
import com.seldeno.sdk.comm.util.AndroidUtil;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.comm.util.FileDownloader;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.PrefsHelper;
import com.seldeno.sdk.comm.view.AggRewardVideoView;
import com.seldeno.sdk.comm.view.RewardVideoContainer;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RewardVideoActivity extends Activity {

    /**
     * Taken from saved state first and from the intent extra otherwise; onCreate needs it to be
     * non-null.
     */
    AdEntity adEntity;
    private ADVideoEntity videoEntity;
    private String videoFilePath;

    AggRewardVideoView videoView;
    private Button closeButton;
    private Button falseCloseButton;
    ImageView videoIcon;
    ImageView completeVideoIcon;
    ImageView completeImage;
    TextView countdownText;
    private Button downloadButton;
    private Button completeDownloadButton;
    private Ration ration;
    /**
     * Last sampled playback position in milliseconds; it is kept while paused so progress does not
     * drop back.
     */
    double currentPlayPosition;//当前播放时间
    /**
     * Guards onPrepared so impression URLs and the countdown start only once per activity.
     */
    private boolean prepared = false;
    /**
     * Set when playback completes. After that, closing sends close URLs and onResume leaves the
     * video paused.
     */
    private boolean completed = false;
    private boolean finished = false;

    private ViewGroup progressContainer;
    private RewardVideoContainer bottomContainer;
    private RelativeLayout completeContainerBg;
    private RewardVideoContainer completeContainer;
    private TextView titleText;
    private TextView descText;
    private TextView completeTitleText;
    private TextView completeDescText;
    /**
     * Path of the downloaded APK; once it is set, a download click installs instead of downloading
     * again.
     */
    String apkPath;

    /**
     * Static, so it survives the activity being recreated and is shared by all instances;
     * onDestroy resets it to 0.
     */
    private static int currentPosition;

    ExecutorService executor;

    /**
     * Selects the handleClick branch and the button labels set in onResume; it is switched to 0
     * after a failed download.
     */
    int clickType;

    int durationSeconds;          //视频时长
    double durationMs;          //视频时长
    /**
     * Recomputed on every countdown tick from playback progress and saved across recreation.
     */
    int remainingSeconds;         //剩余时长

    //汇报过的时间区间
    boolean sentStartTrack;
    /**
     * Each flag lets its track type fire at most once. The flags are not saved, so a recreated
     * activity can send those tracks again.
     */
    boolean sentProgress20Track;
    boolean sentProgress45Track;
    boolean sentProgress70Track;
    boolean sentProgress95Track;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        setContentView(R.layout.agg_activity_reward_video);

        // Below API 16 the window flag is used; newer versions hide the status bar through system
        // UI flags and also hide the action bar.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Restores countdown state. The playback position goes into the static field, which
        // onResume seeks to.
        if(saved != null) {
            currentPosition = saved.getInt("currentPosition");
            durationMs = saved.getDouble("duration");
            remainingSeconds = saved.getInt("refresh");
            adEntity = (AdEntity) saved.getSerializable("adEntity");
        }

        if (adEntity == null) {
            adEntity = (AdEntity) getIntent().getSerializableExtra("agg_reward_video");
        }

        // Ration and the file path are not in saved state, so they always come from the intent,
        // which the system keeps across recreation.
        if (ration == null) {
            ration = (Ration) getIntent().getSerializableExtra("agg_ration");
        }

        if (adEntity != null) {
            videoEntity = adEntity.getVideo();
        }

        if (videoFilePath == null) {
            videoFilePath = getIntent().getStringExtra("video_file_path");
        }

        executor = Executors.newCachedThreadPool();

        // Precondition: adEntity and its video entity must be present, because the calls below
        // dereference both without checks.
        clickType = adEntity.getAdct();

        progressContainer = (ViewGroup)findViewById(R.id.progressBar_container);

        descText = (TextView) findViewById(R.id.text_desc);

        titleText = (TextView) findViewById(R.id.text_title);

        completeTitleText = (TextView) findViewById(R.id.complete_text_title);

        completeDescText = (TextView) findViewById(R.id.complete_text_desc);

        downloadButton = (Button)findViewById(R.id.btn_download);

        completeDownloadButton = (Button)findViewById(R.id.complete_btn_download);

        titleText.setText(videoEntity.getTitle());
        descText.setText(videoEntity.getDesc());
        completeTitleText.setText(videoEntity.getTitle());
        completeDescText.setText(videoEntity.getDesc());

        videoView = (AggRewardVideoView) findViewById(R.id.videoview);

        closeButton = (Button) findViewById(R.id.close);

        falseCloseButton = (Button) findViewById(R.id.false_close);

        videoIcon = (ImageView) findViewById(R.id.video_icon);

        completeVideoIcon = (ImageView) findViewById(R.id.complete_video_icon);

        countdownText = (TextView) findViewById(R.id.countdown);

        completeImage = (ImageView) findViewById(R.id.complete_img);

        bottomContainer = (RewardVideoContainer) findViewById(R.id.bottom_container);

        completeContainerBg = (RelativeLayout) findViewById(R.id.complete_container_bg);

        // The end-card background, the end-card panel and the bottom bar all route to handleClick
        // with the current clickType.
        completeContainerBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(clickType);
            }
        });

        completeContainer = (RewardVideoContainer) findViewById(R.id.complete_container);
        completeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("onClick    "+clickType);
                handleClick(clickType);
            }
        });



        bottomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(clickType);
            }
        });

        String video_icon = videoEntity.getIcon();
        if (!TextUtils.isEmpty(video_icon)) {
            // The icon is fetched off the UI thread and set on both the playing icon and the
            // end-card icon, but only if decoding succeeds.
            executor.execute(new Runnable() {
                public void run() {
                    Bitmap bmp = AndroidUtil.getBitmapFromNetwork(video_icon);
                    if (bmp != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                videoIcon.setImageBitmap(bmp);
                                completeVideoIcon.setImageBitmap(bmp);
                            }
                        });
                    }
                }
            });
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close URLs are sent only after the video has completed; closing earlier just
                // finishes.
                if (completed) {
                    sendUrls(videoEntity.getCloseurls());
                }
                finish();
            }
        });

        // If the file is missing, no source is set on the view.
        File file = new File(videoFilePath);
        if (file.exists()) {
            // From API 24 the video URI is built through the FileProvider whose authority is the
            // package name plus ".AggFileProvider"; that authority must match the provider
            // declared for this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0以上 获取文件Uri方法不一样
                Uri videoUri = AggFileProvider.getUriForFile(RewardVideoActivity.this, getPackageName() + ".AggFileProvider", file);
                videoView.setVideoURI(videoUri);
            } else {
                videoView.setVideoURI(Uri.parse(videoFilePath));
            }
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            //MediaPlayer player 播放器实例
            @Override
            public void onPrepared(MediaPlayer player) {
                if (prepared) {
                    return;
                }
                prepared = true;

                sendUrls(videoEntity.getImpurls());

                countdownText.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                falseCloseButton.setVisibility(View.GONE);
                // Duration arrives in milliseconds and is truncated to whole seconds. For example,
                // 30500 ms gives 30, and updateCountdown(30) then matches durationSeconds and
                // fires the start track.
                durationMs = videoView.getDuration();      //获取视频时长
                durationSeconds = (int) (durationMs / 1000.0);    //videoView操作传入的参数都是毫秒，获取时长也是毫秒
                updateCountdown(durationSeconds);
                player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // The first rendered frame, not preparation, swaps the loading indicator
                        // for the bottom bar, reports the start and increments the play count.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            bottomContainer.setVisibility(View.VISIBLE);
                            progressContainer.setVisibility(View.GONE);
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                            if (VideoAdTracker.rewardVideoListener != null) {
                                VideoAdTracker.rewardVideoListener.onVideoStart();
                            }

                            if (ration != null) {
                                // The play count is stored under the channel name concatenated
                                // with the ad type, defaulting to 0, so a stored 4 becomes 5. The
                                // cast assumes the stored value is an Integer.
                                Object o = PrefsHelper.get(RewardVideoActivity.this, ration.getChannel_name() + ration.getAdtype(), 0);
                                int count = (int)o + 1;
                                PrefsHelper.put(RewardVideoActivity.this, ration.getChannel_name() + ration.getAdtype(), count);
                            }
                        }

                        return true;
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {


                // The end card appears only after the logo attempt: after the fetch plus 500 ms,
                // or at once if there is no logo URL.
                loadCompleteIcon(videoEntity.getLogo());
                completed = true;
                if (VideoAdTracker.rewardVideoListener != null) {
                    VideoAdTracker.rewardVideoListener.onVideoComplete("视频播放完成");
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                LogUtil.d("onError: " + what + "  extra  " + extra);
                if (VideoAdTracker.rewardVideoListener != null) {
                    VideoAdTracker.rewardVideoListener.onVideoError("视频播放失败");
                }
                // Only MEDIA_ERROR_UNKNOWN shows the unsupported-format dialog before finishing;
                // every other error finishes straight away.
                if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RewardVideoActivity.this);
                    builder.setMessage("不支持该视频格式，无法播放视频！");
                    builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            finish();
                        }

                    });
                    builder.show();
                } else {
                    finish();
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and the end card is not shown.
                return true;
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("currentPosition", currentPosition);
        outState.putDouble("duration", durationMs);
        outState.putInt("refresh", remainingSeconds);
        outState.putSerializable("adEntity", adEntity);
    }

    /**
     * Shows the remaining seconds. While more than 0 remain and the view exists, it samples the
     * position, fires due tracks and reschedules itself one second later. Example: durationMs
     * 30000 and position 12000 give progress 0.4, so remaining becomes (1 - 0.4) * 30 = 18 after
     * truncation. The loop ends when remaining reaches 0 or when onDestroy nulls videoView. While
     * paused, the position is not resampled, so the shown value holds.
     */
    private void updateCountdown(final int remainingSecondsParam) {
        countdownText.setText(String.valueOf(remainingSecondsParam));
        if (remainingSecondsParam > 0  && videoView != null) {
            if (videoView.isPlaying()) {
                currentPlayPosition = videoView.getCurrentPosition();
            }
            double currentProgress = currentPlayPosition / durationMs;

            // Only the first call has remaining equal to the full duration, which makes this the
            // start track. A video shorter than one second calls with 0 and never sends it.
            if (remainingSecondsParam == durationSeconds && !sentStartTrack) {
                reportTracks(1);
                sentStartTrack = true;
            }
            // Each middle track fires on the first tick inside its ten-point window; the last one
            // fires at any progress from 0.95 on.
            if (currentProgress >= 0.2 && currentProgress <= 0.3 && !sentProgress20Track) {
                reportTracks(2);
                sentProgress20Track = true;
            }
            if (currentProgress >= 0.45 && currentProgress <= 0.55 && !sentProgress45Track) {
                reportTracks(3);
                sentProgress45Track = true;
            }
            if (currentProgress >= 0.7 && currentProgress <= 0.8 && !sentProgress70Track) {
                reportTracks(4);
                sentProgress70Track = true;
            }
            if (currentProgress >= 0.95 && !sentProgress95Track) {
                reportTracks(5);
                sentProgress95Track = true;
            }

            remainingSeconds = (int) ((1.0 - currentProgress) * (durationMs / 1000.0));
            countdownText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCountdown(remainingSeconds);
                }
            }, 1000);
        }
    }

    /**
     * Sends every URL of each track entry whose tracktype equals type, with one executor task per
     * URL; a missing track list sends nothing. updateCountdown passes types 1 to 5, for the start
     * and the four progress windows.
     */
    void reportTracks(int type) {
        if (videoEntity.getPlaytracksinfo() == null) {
            return;
        }
        for (ADVideoEntity.Playtracksinfo info : videoEntity.getPlaytracksinfo()) {
            final String[] urls = info.getUrls();
            if (info.getTracktype() == type) {
                for (final String url : urls) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ReqManager.getInstance(RewardVideoActivity.this).pullConfig(url);
                        }
                    });
                }
            }
        }
    }

    /**
     * Acts on clickType, then reports the click to the listener and sends click URLs for every
     * type. This includes 0, an unknown type, and a click ignored while a download runs.
     */
    public void handleClick(int clickType) {
        String openUrl;
        switch (clickType) {
            case 0:
                break;
            case 1:
            case 4:
                // Types 1 and 4 open the landing URL in WebViewActivity and pass all tracking URL
                // arrays along under agg_ keys.
                Intent intent = new Intent(this, WebViewActivity.class);
                openUrl = videoEntity.getC_url();
                intent.putExtra("agg_open_url", openUrl);
                String[] start_download_urls = adEntity.getDownload_urls();
                intent.putExtra("agg_start_download_urls", start_download_urls);
                String[] end_download_urls = adEntity.getDownloaded_urls();
                intent.putExtra("agg_end_download_urls", end_download_urls);
                String[] deeplink_urls = adEntity.getDeeplink_urls();
                intent.putExtra("agg_deep_link_urls", deeplink_urls);
                String[] install_urls = adEntity.getInstall_urls();
                intent.putExtra("agg_install_urls", install_urls);
                String[] installed_urls = adEntity.getInstalled_urls();
                intent.putExtra("agg_installed_urls", installed_urls);
                startActivity(intent);
                break;
            case 2:
                // With no APK yet, a click while a download runs only shows a toast; otherwise
                // download URLs are sent and the download starts. With an APK path, the click
                // installs again.
                if (TextUtils.isEmpty(apkPath)) {
                    if (downloading) {
                        Toast.makeText(this, "正在下载中", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sendUrls(adEntity.getDownload_urls());
                    FileDownloader.download(this, videoEntity.getC_url(), new FileDownloader.DownloadListener() {
                        @Override
                        public void onDownloadStart() {
                            downloading = true;
                        }

                        @Override
                        public void onDownloading(final int progress) {

                        }

                        @Override
                        public void onDownloadFinish(final String fileName) {
                            downloading = false;
                            AndroidUtil.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty file name means failure. clickType and adct are set
                                    // to 0 so later clicks do nothing but report, and both buttons
                                    // say the app cannot be found.
                                    if (TextUtils.isEmpty(fileName)) {
                                        Toast.makeText(RewardVideoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                                        videoEntity.setAdct(0);
                                        RewardVideoActivity.this.clickType = 0;
                                        downloadButton.setText("找不到App详情");
                                        completeDownloadButton.setText("找不到App详情");
                                    } else {
                                        apkPath = fileName;
                                        downloadButton.setText("立即安装");
                                        completeDownloadButton.setText("立即安装");
                                        installApk(fileName);
                                    }
                                }
                            });

                        }
                    }, 0);

                } else {
                    installApk(apkPath);
                }
                break;
            case 3:
                // Deep-link URLs are sent before the availability check, so they go out even when
                // the app is missing and nothing opens.
                sendUrls(adEntity.getDeeplink_urls());
                String pkgName = adEntity.getApp_package();
                openUrl = videoEntity.getC_url();
                if (DeviceInfoUtil.isAppAvailable(this, pkgName, openUrl)) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(openUrl));
                    startActivity(it);
                }

                break;
            default:
                break;
        }
        if (VideoAdTracker.rewardVideoListener != null) {
            VideoAdTracker.rewardVideoListener.onAdClick();
        }
        sendUrls(videoEntity.getClkurls());
    }

    /**
     * Set by the downloader's start callback and cleared on finish; handleClick reads it to avoid
     * starting a parallel download.
     */
    boolean downloading = false;

    /**
     * Swaps the countdown and bottom bar for the end card. The placeholder close button, which has
     * no listener here, shows for 3000 ms before the working close button replaces it.
     */
    final void showEndCard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bottomContainer.setVisibility(View.GONE);
                falseCloseButton.setVisibility(View.VISIBLE);
                closeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.setVisibility(View.VISIBLE);
                        falseCloseButton.setVisibility(View.GONE);
                    }
                }, 3000);
                countdownText.setVisibility(View.GONE);
                completeImage.setVisibility(View.VISIBLE);
                completeContainerBg.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fires a GET with an empty body for each URL through ReqManager's executor; a null array
     * sends nothing. The List overload below behaves the same way.
     */
    public static void sendUrls(String[] urls) {
        if (urls != null) {
            for (String s : urls) {
                ReqManager.getExecutor().send(s, MethodName.GET, "");
            }
        }
    }

    public static void sendUrls(List<String> urls) {
        if (urls != null) {
            for (String s : urls) {
                ReqManager.getExecutor().send(s, MethodName.GET, "");
            }
        }
    }

    /**
     * Install URLs go out before the install starts, and the installed URLs are handed on to
     * AndroidUtil.installAPK.
     */
    private void installApk(String fileName) {
        sendUrls(adEntity.getInstall_urls());
        AndroidUtil.installAPK(getApplicationContext(), fileName, adEntity.getInstalled_urls());
    }

    /**
     * With no image URL, the end card is shown directly. Otherwise a 55 dp square bitmap is
     * fetched on the executor, and the end card is posted 500 ms later whether or not the fetch
     * worked.
     */
    private void loadCompleteIcon(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            showEndCard();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int size = AndroidUtil.dip2px(RewardVideoActivity.this, 55);
                Bitmap bmp = AndroidUtil.getBitmapFromNetwork(imageUrl, size, size);
                if (bmp != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeVideoIcon.setImageBitmap(bmp);
                        }
                    });
                }
                videoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEndCard();
                    }
                }, 500);

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the close button is the only way out of the ad.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is stored in the static field so that onResume, or a recreated instance,
        // can seek back to it.
        currentPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After completion the video stays paused on resume, so it does not replay behind the end
        // card.
        if (completed) {
            videoView.pause();
            return;
        }
        videoView.seekTo(currentPosition);
        videoView.start();
        // Button labels are set on every resume, so a finished download shows the install label
        // when the user returns.
        switch (clickType){
            case 0:
                break;
            case 1:
                downloadButton.setText("打开详情");
                completeDownloadButton.setText("打开详情");
                break;
            case 2:
                if (TextUtils.isEmpty(apkPath)) {
                    downloadButton.setText("立即下载");
                    completeDownloadButton.setText("立即下载");
                } else {
                    downloadButton.setText("立即安装");
                    completeDownloadButton.setText("立即安装");
                }
                break;
            case 3:
                break;
            case 4:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling videoView also stops the countdown loop, which checks for it before
        // rescheduling.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        currentPosition = 0;
        // shutdown lets queued tracking and image tasks finish but accepts no new ones.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        if (VideoAdTracker.rewardVideoListener != null) {
            VideoAdTracker.rewardVideoListener.onAdClose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
