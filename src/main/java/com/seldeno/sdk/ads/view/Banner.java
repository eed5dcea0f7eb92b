/*
 * Shows a banner ad inside two WebViews held by a ViewFlipper, so each new ad is rendered into the
 * hidden view and then flipped in. initialize must run before showContent: it builds the flipper
 * and sizes it from width and height, or falls back to a 50 dp strip at the parent bottom, then
 * adds a small logo overlay and optional slide animations. showContent takes the first ad of the
 * base class response and turns it into HTML. It installs a WebViewClient that routes every link
 * through the ad's adct action and reports progress to iAdListener.
 */
package com.seldeno.sdk.ads.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ads.models.ADRequestType;
import com.seldeno.sdk.ads.models.AdType;
import com.seldeno.sdk.ads.models.Mode;
import com.seldeno.sdk.ads.models.bean.AdEntity;
import com.seldeno.sdk.ads.util.EntityGenerator;
import com.seldeno.sdk.comm.util.DeviceInfoUtil;
import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.util.LogUtil;

import java.util.Hashtable;

/**
 * Banner广告
 */
public class Banner extends AdsView {

	/**
	 * Two WebViews alternate: one stays on screen untouched while the next ad loads into the
	 * other.
	 */
	private WebView firstWebView, secondWebView;
	private ViewFlipper viewFlipper;
	private Animation slideInAnimation, slideOutAnimation;
	private Context context;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public Banner(Context context, String publisherId,
			Hashtable<String, String> properties) {
		super(context, publisherId, properties);
		this.context = context;
	}

	public Banner(Context context, String publisherId, Mode mode, boolean includeLocation,
			boolean animation) {
		super(context, publisherId, mode, includeLocation, animation);
		this.context = context;
	}

	public Banner(Context context, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context, publisherId, includeLocation, animation);
		this.context = context;
	}

	@Override
	protected void initialize(Context context) {
		firstWebView = EntityGenerator.getInstance(context).createWebView(context);
		secondWebView = EntityGenerator.getInstance(context).createWebView(context);
		LogUtil.d("Create banner view flipper");
		// The anonymous subclass swallows an IllegalArgumentException thrown while detaching and
		// stops the auto-flip instead, so removing the banner from its window does not propagate
		// that exception.
		viewFlipper = new ViewFlipper(getContext()) {
			@Override
			protected final void onDetachedFromWindow() {
				try {
					super.onDetachedFromWindow();
				} catch (IllegalArgumentException e) {
					stopFlipping();
				}
			}
		};
		viewFlipper.addView(firstWebView);
		viewFlipper.addView(secondWebView);

		// width and height are in dp; each is scaled by density and rounded by adding 0.5 before
		// truncation, e.g. 320 at density 2.0 gives 640.5, stored as 640 px.
		float density = getResources().getDisplayMetrics().density;

		if (width > 0&& height > 0) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (width * density + 0.5f),
					(int) (height * density + 0.5f));
			addView(viewFlipper, params);
		} else {
			// Without a positive width and height, the flipper spans the parent width, is 50 dp
			// tall (75 px at density 1.5, from 75.5 truncated) and sits on the parent bottom.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					(int) (50 * density + 0.5f));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(viewFlipper, params);
		}

		ImageView imageView=new ImageView(getContext());
		imageView.setBackgroundColor(Color.argb(127, 0, 0, 0));
		imageView.setImageResource(R.drawable.ad_logo);
		// The logo's 25 by 13 size is in raw pixels, not scaled by density; its rules pin it to
		// the bottom right corner, and being added after the flipper it draws on top of it.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(25, 13);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(imageView, layoutParams);
		// Both WebViews share the base class onTouchListener, so touches are handled the same
		// whichever ad is showing.
		firstWebView.setOnTouchListener(onTouchListener);
		secondWebView.setOnTouchListener(onTouchListener);

		LogUtil.d("animation: " + animation);
		if (animation) {
			// Slide-in moves the incoming view from one parent height below into place, and
			// slide-out moves the outgoing view up by one parent height, each over 1000 ms;
			// without animation the flipper switches at once.
			slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			slideInAnimation.setDuration(1000);
			slideOutAnimation =new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -1.0f);
			slideOutAnimation.setDuration(1000);
			viewFlipper.setInAnimation(slideInAnimation);
			viewFlipper.setOutAnimation(slideOutAnimation);
		}
	}

	/**
	 * 展示广告
	 * 
	 */
	@Override
	protected void showContent() {
		// the ad is loaded into the web view that is not currently shown
		WebView nextView = (viewFlipper.getCurrentView() == firstWebView ? secondWebView
				: firstWebView);
		String adm = null;
		// Only the first ad of the response is used; a null entry leads to onNoAD with code 10000
		// in the else branch.
		final AdEntity entity = response.getAds().get(0);
		if (entity != null) {
			if (iAdListener != null) {
				iAdListener.onADReceive();
			}

			if (entity.getAdtype() == AdType.HTML) {
				LogUtil.d("banner html ad: " + entity.getAdm());
				adm = entity.getAdm();
				// Tracking URLs are merged into the HTML only when at least one of imgtracking or
				// thclkurl is present; otherwise adm is used unchanged.
				if (entity.getImgtracking() != null
						|| entity.getThclkurl() != null) {
					adm = addAdditionalTracking(adm, entity.getImgtracking(),
							entity.getThclkurl());
					LogUtil.d("banner html ad add additional tracking: "
							+ adm);
				}
			} else if (entity.getAdtype() == AdType.PARAMTER) {
				adm = EntityGenerator.getInstance(getContext()).generateHtmlByResponse(getContext(), entity);
				LogUtil.d("banner ad: params to html: " + adm);
			}
			// An ad type other than HTML or PARAMTER leaves adm null, so nothing is loaded and
			// onADPresent is not called.
			if (adm != null) {
				nextView.getSettings().setDefaultTextEncodingName("utf-8");
				nextView.loadDataWithBaseURL(null, adm, "text/html", "utf-8",
						null);
				nextView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
															String url) {
						// Returning true means the WebView never follows the link itself. For adct
						// 3, the url is opened directly when DeviceInfoUtil.isAppAvailable reports true, and
						// the landing view is opened otherwise. For adct 2, the APK is downloaded.
						// Values 1, 4 and any other value open the landing view.
						if (entity.getAdct() == 3) {
							if (DeviceInfoUtil.isAppAvailable(getContext(),entity.getApp_package(),
									entity.getDeeplink())) {
								doOpenUrl(url);
							} else {
								openLandView(getContext(),entity);
							}
						} else if (entity.getAdct() == 2) {
							downloadApk();
						}else if(entity.getAdct()==4||entity.getAdct()==1){
							openLandView(getContext(), entity);
						}  else {
							LogUtil.e(" banner with unknown adct -> open land view");
							openLandView(getContext(),entity);
						}
						return true;
					}
				});
				if (iAdListener != null) {
					iAdListener.onADPresent();
				}
			}
			// With exactly two children, showNext from the first and showPrevious from the second
			// both land on the other view, the one just loaded.
			if (viewFlipper.getCurrentView() == firstWebView) {
				LogUtil.d("show next ad.");
				viewFlipper.showNext();
			} else {
				LogUtil.d("show previous ad.");
				viewFlipper.showPrevious();
			}
		} else {
			LogUtil.d("No banner Ad");
			if (iAdListener != null) {
				iAdListener.onNoAD(new AdMessage(10000,
						"NO banner ADS"));
			}
		}
	}

	@Override
	protected String getType() {
		return ADRequestType.BANNER.type();
	}
	/**
	 * Banner adds no tracking here; imgtracking and thclkurl are handled inside showContent
	 * through addAdditionalTracking.
	 */
	@Override
	public void doTracking() {
	}
}
