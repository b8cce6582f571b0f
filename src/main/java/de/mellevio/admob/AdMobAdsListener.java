/*
 * An ad SDK listener that sends each ad callback to the page as a Cordova document event, loaded
 * into the web view as a javascript: URL. Unlike the banner listener, it auto-shows only
 * interstitials, and it leaves the view alone when loading fails. Options and their web view must
 * be set before any callback fires.
 */
package de.mellevio.admob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdMobAdsListener extends AdListener {
	private static final String EVENT_AD_RECEIVED = "adreceived";
	private static final String EVENT_AD_RECEIVE_FAILED = "adreceivefailed";
	private static final String EVENT_AD_PRESENT_SCREEN = "adpresentscreen";
	private static final String EVENT_AD_LEAVE_APPLICATION = "adleaveapplication";
	private static final String EVENT_AD_DISMISS_SCREEN = "addismissscreen";
	private AdMobAdsOptions options = null;
	private AdMobAdsView adView = null;

	/**
	 * Constructor
	 * 
	 * @param options
	 */
	public AdMobAdsListener(AdMobAdsOptions options, AdMobAdsView adView) {
		this.options = options;
		this.adView = adView;
	}

	@Override
	public void onAdLoaded() {
		if (this.options == null) {
			System.err.println("AdMobAdsBannerListener::onAdLoaded::options is null!");
		}
		fireJSEvent(EVENT_AD_RECEIVED);
		// if this is an interstitial request that has yet to be shown
		if ((this.adView instanceof AdMobAdsInterstitial) && options.isInterstitialAutoShow()) {
			this.adView.showView();
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Just reports the error; a banner is not destroyed or hidden here. The page gets the code
		// as text, such as {'error':'2'}.
		fireJSEvent(EVENT_AD_RECEIVE_FAILED, errorCode);
	}

	@Override
	public void onAdOpened() {
		fireJSEvent(EVENT_AD_PRESENT_SCREEN);
	}

	@Override
	public void onAdLeftApplication() {
		fireJSEvent(EVENT_AD_LEAVE_APPLICATION);
	}

	@Override
	public void onAdClosed() {
		fireJSEvent(EVENT_AD_DISMISS_SCREEN);
		// Clearing the view stops a later load event on this listener from showing it again.
		this.adView = null;
	}

	/**
	 * Get a human readable error reason string
	 * 
	 * @param errorCode
	 * @return
	 */
	public String getErrorReason(int errorCode) {
		// Codes other than the four AdRequest constants give "Unknown".
		String errorReason = "Unknown";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	private void fireJSEvent(String event) {
		if (options == null || options.getWebView() == null) {
			System.err.println("AdMobAdsBannerListener::fireJSEvent::options invalid!");
		}

		Log.d(options.getADMOBADS_LOGTAG(), "Firing event " + event);
		// The event name is placed unescaped inside single quotes in the script.
		options.getWebView().loadUrl(String.format("javascript:cordova.fireDocumentEvent('%s');", event));
	}

	private void fireJSEvent(String event, int errorCode) {
		if (options == null || options.getWebView() == null) {
			System.err.println("AdMobAdsBannerListener::fireJSEvent::options invalid!");
		}

		Log.d(options.getADMOBADS_LOGTAG(), "Firing event " + event + " with errorcode " + errorCode);

		options.getWebView().loadUrl(String.format("javascript:cordova.fireDocumentEvent('%s', {'error':'%s'});", event, errorCode));
	}
}
