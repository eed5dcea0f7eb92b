/*
 * Requests one reward-video ad from the SDK's ad server on AdContainerView's scheduler and
 * downloads its file. The adapter then holds the entity and the file path until showVideo starts
 * RewardVideoActivity with them. handle and the download callback fill adEntity and videoPath, and
 * showVideo reads adEntity and then clears it, so each download plays once. Listener calls made
 * from the background work go through postToListener to the main thread. A failure goes to onNoAD,
 * which rotates to the next ration when there is one and reports a load failure otherwise.
 */
package com.seldeno.sdk.ads.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.seldeno.sdk.ads.activity.RewardVideoActivity;
import com.seldeno.sdk.ads.models.ADRequestType;
import com.seldeno.sdk.ads.models.bean.ADSize;
import com.seldeno.sdk.ads.models.bean.AdEntity;
import com.seldeno.sdk.ads.models.bean.AdResponse;
import com.seldeno.sdk.ads.util.EntityGenerator;
import com.seldeno.sdk.ads.util.RequestExecutor;
import com.seldeno.sdk.comm.util.FileDownloader;
import com.seldeno.sdk.core.AggAdapter;
import com.seldeno.sdk.core.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.core.model.Ration;
import com.seldeno.sdk.core.pi.IVideoListener;
import com.seldeno.sdk.core.pi.OnDownloadListener;
import com.seldeno.sdk.core.pi.RewardVideoProxyListener;
import com.seldeno.sdk.core.util.LogUtil;
import com.seldeno.sdk.core.view.AdContainerView;

/**
 * Reward video from the SDK's own server: handle asks for a video ad and caches its file;
 * showVideo plays it in RewardVideoActivity, which reports to iAdListener; the adapter reports its show and click.
 */
public class RewardVideoAdapter extends AggAdapter<ReWardVideoView> implements IVideoListener {

    /**
     * The listener of the video that plays now, set when it starts.
     */
    public static RewardVideoProxyListener iAdListener;

    /**
     * Non-null only after the file has downloaded, so it marks a playable cache; handle and
     * showVideo both clear it.
     */
    private AdEntity adEntity;
    /**
     * Path of the downloaded file, passed to the activity. Only handle clears it; showVideo leaves
     * it set.
     */
    private String videoPath;

    @Override
    public void handle() {
        LogUtil.d("Into RewardVideo Logic");
        // The view is held weakly; once it has been collected, nothing is requested.
        final ReWardVideoView videoView = adsLayoutReference.get();
        if (videoView == null) {
            return;
        }
        // Registers this adapter as the view's IVideoListener, the interface whose showVideo it
        // implements.
        videoView.setVideoListener(this);
        // Clearing the previous cache first makes showVideo return false until this request's
        // download completes.
        adEntity = null;
        videoPath = null;
        final Activity activity = videoView.activityReference.get();
        if (activity == null) {
            return;
        }
        // The request blocks, so it runs on the scheduler rather than the calling thread.
        AdContainerView.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // The ration's key1 is sent as the publisher id, an empty string as the ip, the
                // ration's width and height as the size, and false as includeLocation.
                AdResponse response = new RequestExecutor().postRequest(EntityGenerator.getInstance(activity).getAdsRequest(activity,
                        ration.getKey1(), "", ADRequestType.VIDEO.type(), new ADSize(ration.getWidth(), ration.getHeight()), false));
                // A null response (server unreachable or answer unreadable), an empty ads list, or
                // a first ad with no video object each count as no fill. Only the first ad is ever
                // used.
                if (response == null || response.getAds().isEmpty() || response.getAds().get(0).getVideo() == null) {
                    onNoAD("no video ad");
                    return;
                }
                final AdEntity entity = response.getAds().get(0);
                // Fill and load success are reported as soon as the answer holds a video, before
                // any download; onVideoCached comes later, and only if the download succeeds.
                pushOnFill(videoView, ration);
                postToListener(videoView, new Runnable() {
                    @Override
                    public void run() {
                        videoView.getManager().getVideoListener().onVideoLoadSuccess();
                    }
                });
                FileDownloader.download(activity, entity.getVideo().getVideourl(), new OnDownloadListener() {
                    @Override
                    public void onDownloadStart(String path) {
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadSuccess(String path) {
                        // Entity and path are stored together only here, after the file exists, so
                        // showVideo never gets this request's entity without its file.
                        adEntity = entity;
                        videoPath = path;
                        postToListener(videoView, new Runnable() {
                            @Override
                            public void run() {
                                videoView.getManager().getVideoListener().onVideoCached(videoView.getViewKey());
                            }
                        });
                    }

                    @Override
                    public void onDownloadFailed() {
                        // A download failure is handled like no fill (next ration or load
                        // failure), even though onVideoLoadSuccess has already been posted.
                        onNoAD("video download failed");
                    }
                }, 1);
            }
        });
    }

    /**
     * Runs the listener call on the main thread, when the view has a listener.
     */
    private void postToListener(ReWardVideoView videoView, Runnable call) {
        // The listener is checked now, but it is fetched again when the Runnable runs on the main
        // thread.
        if (videoView.getManager().getVideoListener() != null) {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    private void onNoAD(final String error) {
        final ReWardVideoView videoView = adsLayoutReference.get();
        if (videoView == null) {
            return;
        }
        // If another ration exists, it is tried at once (delay 0). Otherwise the reason, for
        // example "no video ad", reaches onVideoLoadFail.
        if (hasNext()) {
            videoView.rotateDelay(0);
        } else {
            postToListener(videoView, new Runnable() {
                @Override
                public void run() {
                    videoView.getManager().getVideoListener().onVideoLoadFail(error);
                }
            });
        }
    }

    /**
     * Plays the cached video once.
     */
    @Override
    public boolean showVideo() {
        ReWardVideoView videoView = adsLayoutReference.get();
        // Returns false when the view is gone, nothing is cached or the activity is gone. After a
        // true result the entity is consumed, so calling again without a new handle returns false.
        if (videoView == null || adEntity == null) {
            LogUtil.d("no cached video to show");
            return false;
        }
        Activity activity = videoView.activityReference.get();
        if (activity == null) {
            return false;
        }
        // Replaced on every show. The activity reports through this static field, so a later show
        // overwrites the listener of an earlier one.
        iAdListener = reporting(videoView, videoView.getManager().getVideoListener());
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        intent.putExtra(RewardVideoActivity.AGG_REWARD_VIDEO, adEntity);
        // No AGG_RATION: the activity would count the exposure that pushOnShow already counts.
        intent.putExtra(RewardVideoActivity.VIDEO_FILE_PATH, videoPath);
        activity.startActivity(intent);
        // Cleared after the activity starts, so one download plays only once.
        adEntity = null;
        return true;
    }

    /**
     * Passes each call on to the view's listener, if it has one, and reports the show and the click of this ration.
     */
    private RewardVideoProxyListener reporting(final ReWardVideoView videoView, final RewardVideoProxyListener listener) {
        // Only onAdShow and onVideoAdClicked do work of their own, pushing the show or click count
        // before forwarding. The other six calls only forward, and they are dropped when listener
        // is null.
        return new RewardVideoProxyListener() {
            @Override
            public void onVideoLoadSuccess() {
                if (listener != null) listener.onVideoLoadSuccess();
            }

            @Override
            public void onVideoLoadFail(String error) {
                if (listener != null) listener.onVideoLoadFail(error);
            }

            @Override
            public void onAdShow() {
                pushOnShow(videoView, ration);
                if (listener != null) listener.onAdShow();
            }

            @Override
            public void onShowFail(String error) {
                if (listener != null) listener.onShowFail(error);
            }

            @Override
            public void onAdClose() {
                if (listener != null) listener.onAdClose();
            }

            @Override
            public void onVideoAdClicked() {
                pushOnclick(videoView, ration);
                if (listener != null) listener.onVideoAdClicked();
            }

            @Override
            public void onVideoComplete(String adKey) {
                if (listener != null) listener.onVideoComplete(adKey);
            }

            @Override
            public void onVideoCached(String adKey) {
                if (listener != null) listener.onVideoCached(adKey);
            }
        };
    }

    @Override
    protected int networkType() {
        // Matches this class's key in AdsModuleManager's map.
        return 6005;
    }

    @Override
    public void initAdapter(ReWardVideoView adsLayout, Ration ration) {
    }
}
