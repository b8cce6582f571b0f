package de.mellevio.admob;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Full-screen ad. Each createView builds a new PublisherInterstitialAd and starts loading it.
 */
public class AdMobAdsInterstitial extends AdMobAdsView {
	private PublisherInterstitialAd adView = null;

	/**
	 * Constructor
	 * 
	 * @param options
	 */
	public AdMobAdsInterstitial(AdMobAdsOptions options) {
		super(options);
	}

	/**
	 * create the view then shows it (depending on options)
	 * 
	 * @return
	 */
	@Override
	public boolean createView() {
		boolean retval = true;
		if (this.options == null || this.options.getPublisherId() == null || this.options.getCordova() == null) {
			retval = false;
		} else {
			// create a reference to this class for use in runnable
			final AdMobAdsInterstitial objRef = this;

			Runnable runnable = new Runnable() {
				public void run() {
					adView = new PublisherInterstitialAd(options.getCordova().getActivity());
					adView.setAdUnitId(options.getPublisherId());
					AdMobAdsBannerListener listener = new AdMobAdsBannerListener(options, objRef);
					adView.setAdListener(listener);

					// Initiate a generic request to load it with an ad
					adView.loadAd(buildAdRequest());
				}
			};

			runOnThread(runnable);
		}
		return retval;
	}

	/**
	 * add an ad to the WebView and show it asynchronously
	 */
	@Override
	public boolean showView() {
		boolean retval = true;
		// adView is assigned inside the posted runnable, so showView called right after createView
		// can still see null and return false.
		if (adView == null) {
			retval = false;
		} else {
			Runnable runnable = new Runnable() {
				public void run() {
					// Showing before the load finishes does nothing. With auto-show, the listener
					// calls showView again when the ad loads.
					if (adView.isLoaded()) {
						adView.show();
					}
				}
			};
			runOnThread(runnable);
		}
		return retval;
	}

}
