package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for Google Play services' publisher ad request (the ad service is not rebuilt here):
 * the test devices that a request carries, and how a load is answered.
 */
public final class PublisherAdRequest {
	private final Set<String> testDevices;

	private PublisherAdRequest(Builder builder) {
		this.testDevices = new HashSet<String>(builder.testDevices);
	}

	/**
	 * A device is a test device when the MD5 of its ANDROID_ID, in upper-case hex, was added.
	 */
	public boolean isTestDevice(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return testDevices.contains(hashedDeviceId(androidId == null ? "" : androidId));
	}

	private static String hashedDeviceId(String androidId) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
			return String.format("%032x", new BigInteger(1, digest)).toUpperCase(Locale.US);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Answers a load on the main thread: an ad unit id is all an ad needs here, so without one the
	 * load fails with ERROR_CODE_INVALID_REQUEST, and with one whenLoaded runs before onAdLoaded.
	 */
	void answer(final String adUnitId, final AdListener listener, final Runnable whenLoaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				} else {
					whenLoaded.run();
					listener.onAdLoaded();
				}
			}
		});
	}

	public static final class Builder {
		private final Set<String> testDevices = new HashSet<String>();

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		/** Targeting only picks among served ads: the one placeholder here takes none. */
		public Builder addCustomTargeting(String key, String value) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(this);
		}
	}
}
