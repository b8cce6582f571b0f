/*
 * A Cordova plugin that takes ad actions from JavaScript and drives a banner view and an
 * interstitial ad. Each of setOptions, createBannerView and requestInterstitialAd merges its
 * argument into the one options object, and the last two then build a fresh view from it. The show
 * and destroy actions act only on the view held from an earlier create call. Handlers answer
 * through the callback themselves and return null.
 */
package de.mellevio.admob;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMobAds extends CordovaPlugin {
	public static final String BANNER = "banner";
	public static final String INTERSTITIAL = "INTERSTITIAL";
	private static final String ACTION_SET_OPTIONS = "setOptions";
	private static final String ACTION_CREATE_BANNER_VIEW = "createBannerView";
	private static final String ACTION_SHOW_BANNER_AD = "showBannerAd";
	private static final String ACTION_DESTROY_BANNER_VIEW = "destroyBannerView";
	private static final String ACTION_REQUEST_INTERSTITIAL_AD = "requestInterstitialAd";
	private static final String ACTION_SHOW_INTERSTITIAL_AD = "showInterstitialAd";

	/**
	 * Shared options: each setOptions-style action updates this object, and it is handed to every
	 * banner and interstitial built afterwards.
	 */
	private AdMobAdsOptions options = new AdMobAdsOptions();
	private AdMobAdsBannerView bannerView = null;
	private AdMobAdsInterstitial interstitial = null;

	/**
	 * this is the main method for the plugin
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Stays false only for an unknown action, which tells Cordova the action is not handled.
		boolean retval = false;

		PluginResult result = null;
		if (ACTION_SET_OPTIONS.equals(action)) {
			// optJSONObject gives null when the first argument is missing or is not an object, and
			// that null is passed on to setOptions.
			JSONObject inputOptions = args.optJSONObject(0);
			result = executeSetOptions(inputOptions, callbackContext);
		} else if (ACTION_CREATE_BANNER_VIEW.equals(action)) {
			JSONObject inputOptions = args.optJSONObject(0);
			result = executeCreateBannerView(inputOptions, callbackContext);
		} else if (ACTION_SHOW_BANNER_AD.equals(action)) {
			result = executeShowBannerAd(callbackContext);
		} else if (ACTION_DESTROY_BANNER_VIEW.equals(action)) {
			result = executeDestroyBannerView(callbackContext);
		} else if (ACTION_REQUEST_INTERSTITIAL_AD.equals(action)) {
			JSONObject inputOptions = args.optJSONObject(0);
			result = executeRequestInterstitialAd(inputOptions, callbackContext);
		} else if (ACTION_SHOW_INTERSTITIAL_AD.equals(action)) {
			result = executeShowInterstitialAd(callbackContext);
		} else {
			Log.d(options.getADMOBADS_LOGTAG(), String.format("Invalid action passed: %s", action));
			return retval;
		}

		// Every handler in this class returns null, so this send happens only for a handler that
		// returns its own result.
		if (result != null) {
			callbackContext.sendPluginResult(result);
		}

		return true;
	}

	private PluginResult executeSetOptions(JSONObject inputOptions, CallbackContext callbackContext) {
		if (this.options.setOptions(inputOptions, this.webView, this.cordova)) {
			callbackContext.success();
		} else {
			callbackContext.error("Invalid options");
		}

		return null;
	}

	private PluginResult executeCreateBannerView(JSONObject inputOptions, CallbackContext callbackContext) {
		if (this.options.setOptions(inputOptions, this.webView, this.cordova)) {
			// Replaces any banner object held before; createView then loads the ad while it stays
			// hidden.
			bannerView = new AdMobAdsBannerView(this.options);
			// report whether creating the view succeeded
			if (bannerView.createView()) {
				callbackContext.success();
			} else {
				callbackContext.error("Error: executeCreateBannerView::CreateView");
			}
		} else {
			callbackContext.error("Invalid options");
		}

		return null;
	}

	private PluginResult executeShowBannerAd(CallbackContext callbackContext) {
		if (bannerView != null) {
			// showView returns false only when the ad view, options or web view is missing.
			// Success therefore means the show step was queued on a thread, not that the banner is
			// already visible.
			if (bannerView.showView()) {
				callbackContext.success();
			} else {
				callbackContext.error("Error: executeShowBannerAd::ShowView");
			}
		} else {
			callbackContext.error("bannerview is null!");
		}

		return null;
	}

	private PluginResult executeDestroyBannerView(CallbackContext callbackContext) {
		if (bannerView != null) {
			// destroyView reports success itself once its queued removal has run. The field keeps
			// the object, so a later showBannerAd gets false from showView (its ad view is null)
			// and reports an error.
			bannerView.destroyView(callbackContext);
		} else if (callbackContext != null) {
			callbackContext.error("bannerview is null!");
		}

		return null;
	}

	private PluginResult executeRequestInterstitialAd(JSONObject inputOptions, CallbackContext callbackContext) {
		if (this.options.setOptions(inputOptions, this.webView, this.cordova)) {
			// With interstitialAutoShow set, the listener shows the ad as soon as it loads,
			// without a showInterstitialAd call.
			interstitial = new AdMobAdsInterstitial(this.options);
			// report whether creating the view succeeded
			if (interstitial.createView()) {
				callbackContext.success();
			} else {
				callbackContext.error("Error: executeRequestInterstitialAd::CreateView");
			}
		} else {
			callbackContext.error("Invalid options");
		}

		return null;
	}

	private PluginResult executeShowInterstitialAd(CallbackContext callbackContext) {
		if (interstitial != null) {
			// Success is reported once show is queued; if the ad has not finished loading when the
			// runnable runs, nothing is shown.
			if (interstitial.showView()) {
				callbackContext.success();
			} else {
				callbackContext.error("Error: executeShowInterstitialAd::showView");
			}
		} else {
			callbackContext.error("interstitial is null!");
		}

		return null;
	}
}
