/*
 * Shows a full-screen image ad with a close button and logo inflated from layout_interstitial.
 * initialize builds the view tree and wires the clicks. showContent takes the first ad of the
 * response, downloads its image on the base class scheduler and hands the bitmap to updateHandler,
 * where the views are updated. The close button and logo appear, and onADPresent fires, only after
 * the image arrives; doTracking reports imgtracking separately.
 */
package com.seldeno.sdk.ads.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ads.models.ADRequestType;
import com.seldeno.sdk.ads.models.Mode;
import com.seldeno.sdk.ads.models.bean.AdEntity;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

public class InterstitialAd extends AdsView {
	private ImageButton close_btn;
	private ImageView image_content;
	private ImageView ad_logo;

	private Bitmap imgContentBitmap;

	public InterstitialAd(Context context, String publisherId,
			Hashtable<String, String> properties) {
		super(context, publisherId, properties);
	}

	public InterstitialAd(Context context, String publisherId, Mode mode,
			boolean includeLocation, boolean animation) {
		super(context, publisherId, mode, includeLocation, animation);
	}

	public InterstitialAd(Context context, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context, publisherId, includeLocation, animation);
	}

	public InterstitialAd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    @Override
	protected void initialize(Context context) {
		LogUtil.d("initialize InterstitialAdView");
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_interstitial, null, false);
		// Clearing existing children first keeps a repeated initialize from stacking a second copy
		// of the layout.
		removeAllViews();
		addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		image_content = findViewById(R.id.content_image);
		image_content.setOnTouchListener(onTouchListener);
		image_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap before a response has arrived is ignored.
				if (response != null) {
					openLink();
				}
			}
		});
		close_btn = findViewById(R.id.dialog_close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iAdListener != null) {
					iAdListener.onADClose();
				}

				// The listener is told first; then the view removes itself from its parent if it
				// is attached, while a detached view only notifies.
				if (InterstitialAd.this.getParent() != null) {
					((ViewGroup) InterstitialAd.this.getParent())
							.removeView(InterstitialAd.this);
				}
			}
		});
		ad_logo = findViewById(R.id.ad_logo);
	}

	/**
	 * 展示广告
	 * */
	@Override
	protected void showContent() {
		final AdEntity entity = response.getAds().get(0);
		if (entity == null) {
			if (iAdListener != null) {
				iAdListener.onNoAD(new AdMessage(10000,
						"NO ADS"));
			}
			return;
		}

		if (iAdListener != null) {
			iAdListener.onADReceive();
		}

		// The URL is parsed on the calling thread, so a malformed imgurl fails at once and reports
		// onNoAD synchronously from the catch below.
		try {
			final URL url = new URL(entity.getImgurl());
			// Scheduled with zero delay, the download runs on the scheduler rather than on the
			// calling thread.
			scheduler.schedule(new Runnable() {
				public void run() {
					try {
						InputStream stream = url.openStream();
						// imgContentBitmap is written here and read in the posted Runnable, so the
						// post must follow the decode.
						imgContentBitmap = BitmapFactory.decodeStream(stream);
						stream.close();
						updateHandler.post(new Runnable() {

							@Override
							public void run() {
								image_content.setImageBitmap(imgContentBitmap);
								close_btn.setVisibility(View.VISIBLE);
								ad_logo.setVisibility(View.VISIBLE);
								if (iAdListener != null) {
									iAdListener.onADPresent();
								}
							}
						});
					} catch (IOException ioError) {
						// A failed download reports onNoAD with code 10000, and the close button
						// and logo keep the visibility the layout gave them.
						ioError.printStackTrace();
						LogUtil.e("interstitial showContent ioError = "
								+ ioError.toString());
						// Posted to updateHandler, as the other callbacks are.
						updateHandler.post(new Runnable() {
							@Override
							public void run() {
								if (iAdListener != null) {
									iAdListener
											.onNoAD(new AdMessage(
													10000,
													"render error"));
								}
							}
						});
					}
				}
			}, 0, TimeUnit.MILLISECONDS);
		} catch (MalformedURLException urlError) {
			urlError.printStackTrace();
			LogUtil.e("interstitial showContent urlError = "
					+ urlError.toString());
			if (iAdListener != null) {
				iAdListener
						.onNoAD(new AdMessage(
								10000,
								" render error"));
			}
			return;
		}
	}
    /**
     * Reports the impression through imgtracking; it returns quietly when no response has arrived
     * and calls onNoAD when the first ad is null.
     */
    @Override
    public void doTracking() {
        if(response==null){
            return;
        }
        LogUtil.d("InterstitialAd  doTracking ");
        final AdEntity entity = response.getAds().get(0);
        if(null == entity){
            if (iAdListener != null) {
                iAdListener.onNoAD(new AdMessage(10000, "NO ADS"));
            }
            return;
        }
        LogUtil.d("onImgTracking report");
        doTracking(entity.getImgtracking());
    }

	@Override
	protected String getType() {
		return ADRequestType.INTERSTITIAL.type();
	}
}
