package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for Google Play services' publisher banner (the ad service is not rebuilt here): a
 * loaded ad is a plain blue placeholder of the first ad size, with the word "Ad" ("Test Ad" for a
 * test request). A tap on it reports opened and left application.
 */
public class PublisherAdView extends TextView {
	private static final int DEFAULT_HEIGHT_DP = 50;

	private String adUnitId;
	private AdSize[] adSizes;
	private AdListener adListener;

	public PublisherAdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xff1565c0);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adListener != null) {
					adListener.onAdOpened();
					adListener.onAdLeftApplication();
				}
			}
		});
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(final PublisherAdRequest request) {
		request.answer(adUnitId, adListener, new Runnable() {
			@Override
			public void run() {
				setText(request.isTestDevice(getContext()) ? "Test Ad" : "Ad");
			}
		});
	}

	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		AdSize size = adSizes[0];
		float density = getResources().getDisplayMetrics().density;
		int width = size.getWidth() == AdSize.FULL_WIDTH ? MeasureSpec.getSize(widthMeasureSpec) : (int) (size.getWidth() * density);
		int height = (int) ((size.getHeight() == AdSize.AUTO_HEIGHT ? DEFAULT_HEIGHT_DP : size.getHeight()) * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
