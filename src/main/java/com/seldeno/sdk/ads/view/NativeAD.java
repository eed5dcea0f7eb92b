/*
 * Shows a native ad, an image and title from layout_nativead with a close button, where a tap
 * anywhere on the inflated view counts as a click. showContent downloads the first ad's image on
 * the base class scheduler and posts the view updates to updateHandler. The title is posted
 * separately and set whatever the download's outcome. Unlike the interstitial, onADPresent is
 * raised from doTracking, not when the image is shown.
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
import android.widget.TextView;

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

public class NativeAD extends AdsView {
	private Context mContext;
	private ImageView image_content;
	private TextView titleView;
	private RelativeLayout imageContainer;
	private ImageButton close_btn;

	private Bitmap imgContentBitmap;

	public NativeAD(Context context, String publisherId,
			Hashtable<String, String> properties) {
		super(context, publisherId, properties);
		this.mContext = context;
	}

	public NativeAD(Context context, String publisherId, Mode mode,
			boolean includeLocation, boolean animation) {
		super(context, publisherId, mode, includeLocation, animation);
		this.mContext = context;
	}

	public NativeAD(Context context, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context, publisherId, includeLocation, animation);
		this.mContext = context;
	}

	public NativeAD(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
    protected void initialize(Context context) {
		LogUtil.d("initialize NativeADView");
		// mContext is refreshed from the argument, so it matches the context the layout is
		// inflated with even if initialize gets a different one than the constructor.
		this.mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_nativead, null, false);
		removeAllViews();
		addView(view);
		view.setClickable(true);
		// Every tap reports onADClicked to the listener, then calls openLink.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (iAdListener != null) {
					iAdListener.onADClicked();
				}
				openLink();
			}
		});
		image_content = findViewById(R.id.content_image);

		titleView = findViewById(R.id.displaytitle);
		imageContainer = findViewById(R.id.imageContainer);

		close_btn = findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (iAdListener != null) {
					iAdListener.onADClose();
				}
				// Closing notifies the listener first and then detaches this view from its parent
				// when it has one.
				ViewGroup parent = (ViewGroup) NativeAD.this.getParent();
				if (parent != null) {
					parent.removeView(NativeAD.this);
				}
			}
		});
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
						"ON NO AD"));
			}
			return;
		}

		if (iAdListener != null) {
			iAdListener.onADReceive();
		}

		try {
			// A malformed imgurl throws here, before any work is scheduled, and reports onNoAD
			// from the catch below; the title is still posted afterwards.
			final URL url = new URL(entity.getImgurl());
			scheduler.schedule(new Runnable() {
				public void run() {
					try {
						InputStream stream = url.openStream();
						imgContentBitmap = BitmapFactory.decodeStream(stream);
						stream.close();
						updateHandler.post(new Runnable() {

							@Override
							public void run() {
								// The image container, title and close button become visible only
								// after the bitmap is set, and the container is raised above its
								// siblings.
								image_content.setImageBitmap(imgContentBitmap);
								imageContainer.setVisibility(View.VISIBLE);
								titleView.setVisibility(View.VISIBLE);
								close_btn.setVisibility(View.VISIBLE);
								imageContainer.bringToFront();
								// Invalidation is posted as a further message, so it runs after
								// this Runnable's visibility and z-order changes have been
								// applied.
								updateHandler.post(new Runnable() {

									@Override
									public void run() {
										imageContainer.invalidate();
									}
								});
							}
						});
					} catch (IOException ioError) {
						ioError.printStackTrace();
						LogUtil.e("Native showContent ioError = "
								+ ioError.toString());
						// Download errors reach the listener through updateHandler as onNoAD with
						// code 10000, and nothing is made visible.
						updateHandler.post(new Runnable() {
							@Override
							public void run() {
								if (iAdListener != null) {
									iAdListener.onNoAD(new AdMessage(
											10000,
											" render error"));
								}
							}
						});
					}
				}
			}, 0, TimeUnit.MILLISECONDS);
		} catch (MalformedURLException urlError) {
			urlError.printStackTrace();
			LogUtil.e("Native showContent urlError = " + urlError.toString());
			if (iAdListener != null) {
				iAdListener
						.onNoAD(new AdMessage(
								10000,
								" render error"));
			}
		}

		// Posted after the download was scheduled, this sets the title text even when the image
		// fails; the title's visibility is changed only on the success path.
		updateHandler.post(new Runnable() {

			@Override
			public void run() {
				titleView.setText(entity.getDisplaytitle());
			}
		});
	}
    /**
     * Raises onADPresent and reports imgtracking for the first ad; it returns without effect when
     * no response exists and calls onNoAD when the entry is null.
     */
    @Override
    public void doTracking() {
        if(response==null){
            return;
        }
        final AdEntity entity = response.getAds().get(0);
        LogUtil.d("NativeAD  doTracking ");
        if(null == entity){
            if (iAdListener != null) {
                iAdListener.onNoAD(new AdMessage(10000, "ON NO AD"));
            }
            return;
        }
        if(iAdListener != null){
            iAdListener.onADPresent();
        }
        LogUtil.d("onImgTracking report");
        doTracking(entity.getImgtracking());
    }

	@Override
	protected String getType() {
		return ADRequestType.NATIVE.type();
	}

	/**
	 * Lists the four view fields, not the ad data.
	 */
	@Override
	public String toString() {
		return "NativeAD{" +
				"image_content=" + image_content +
				", titleView=" + titleView +
				", imageContainer=" + imageContainer +
				", close_btn=" + close_btn +
				'}';
	}
}
