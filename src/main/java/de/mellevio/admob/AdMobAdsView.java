package de.mellevio.admob;

import android.provider.Settings;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Base of the banner and the interstitial. View work is posted to the activity's UI thread, so
 * createView and showView only report whether the work was scheduled.
 */
public abstract class AdMobAdsView {
	protected AdMobAdsOptions options = null;

	public AdMobAdsView(AdMobAdsOptions options) {
		this.options = options;
	}

	public abstract boolean createView();

	public abstract boolean showView();

	/**
	 * With testing set, this device (the MD5 of its ANDROID_ID) is a test device; each key and
	 * value of the extras goes in as custom targeting.
	 */
	protected PublisherAdRequest buildAdRequest() {
		PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
		if (options.isTesting()) {
			String androidId = Settings.Secure.getString(options.getCordova().getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			builder.addTestDevice(md5(androidId == null ? "" : androidId));
		}
		JSONObject extras = options.getAdExtras();
		if (extras != null) {
			Iterator<String> keys = extras.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				builder.addCustomTargeting(key, extras.optString(key));
			}
		}
		return builder.build();
	}

	protected void runOnThread(Runnable runnable) {
		options.getCordova().getActivity().runOnUiThread(runnable);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
			return String.format("%032x", new BigInteger(1, digest)).toUpperCase(Locale.US);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
