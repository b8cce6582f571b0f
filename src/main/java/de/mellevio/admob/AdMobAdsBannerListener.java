/*
 * An ad SDK listener that turns ad callbacks into Cordova document events in the page, by loading
 * javascript: URLs into the web view. It is attached to both banners and interstitials. On load it
 * shows the view if that kind's autoShow option is set, and on failure it destroys a banner. It
 * needs options with a web view.
 */
package de.mellevio.admob;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdMobAdsBannerListener extends AdListener {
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
	public AdMobAdsBannerListener(AdMobAdsOptions options, AdMobAdsView adView) {
		this.options = options;
		this.adView = adView;
	}

	@Override
	public void onAdLoaded() {
		if (this.options == null) {
			System.err.println("AdMobAdsBannerListener::onAdLoaded::options is null!");
		}
		fireJSEvent(EVENT_AD_RECEIVED);
		// if we autoshow banners or if this is an interstitial request that has
		// yet to be shown
		if (((this.adView instanceof AdMobAdsBannerView) && options.isBannerAutoShow()) || ((this.adView instanceof AdMobAdsInterstitial) && options.isInterstitialAutoShow())) {
			this.adView.showView();
		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// hide the banner
		if (this.adView instanceof AdMobAdsBannerView) {
			AdMobAdsBannerView ads = (AdMobAdsBannerView) this.adView;
			// A null callback is passed because no JavaScript call is waiting on it. Afterwards
			// the banner's ad view is null until createBannerView runs again.
			ads.destroyView(null);
		}
		// The code is formatted with %s, so code 3 arrives as {'error':'3'}.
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
		// Once cleared, a later onAdLoaded on this listener shows nothing, because null fails both
		// instanceof checks.
		this.adView = null;
	}

	/**
	 * Get a human readable error reason string
	 * 
	 * @param errorCode
	 * @return
	 */
	public String getErrorReason(int errorCode) {
		// Only the four AdRequest error codes listed get a name; any other value gives "Unknown".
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
		// The event name goes into the script unescaped between single quotes, so it must not
		// contain a quote.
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
