package com.google.android.gms.ads;

/**
 * Stand-in for Google Play services' ad listener (the ad service is not rebuilt here): the
 * callbacks that the stand-in ad views make, each doing nothing unless overridden.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
