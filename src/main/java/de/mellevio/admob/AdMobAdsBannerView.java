package de.mellevio.admob;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.apache.cordova.CallbackContext;

/**
 * Banner ad built on PublisherAdView. All view work is posted through runOnThread, so return
 * values only say whether the work was scheduled.
 */
public class AdMobAdsBannerView extends AdMobAdsView {
	private PublisherAdView adView = null;
	private boolean isBannerVisible = false;
	private ViewGroup parentView;
	private RelativeLayout myAdViewLayout = null;

	/**
	 * Constructor
	 * 
	 * @param options
	 */
	public AdMobAdsBannerView(AdMobAdsOptions options) {
		super(options);
	}

	/**
	 * create the view but does not show it
	 * 
	 * @return
	 */
	@Override
	public boolean createView() {
		boolean retval = true;
		// Without a publisher id, cordova or sizes, nothing is scheduled and false is returned.
		if (this.options == null || this.options.getPublisherId() == null || this.options.getCordova() == null || this.options.getSizes() == null) {
			retval = false;
		} else {
			final AdMobAdsBannerView objRef = this; // the listener needs the outer instance

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// create the admob view
					if (adView == null) {
						// The ad view is reused across calls. Unit id, sizes and listener are set
						// only when it is first created.
						adView = new PublisherAdView(options.getCordova().getActivity());
						adView.setAdUnitId(options.getPublisherId());
						adView.setAdSizes(options.getSizes());
						adView.setAdListener(new AdMobAdsBannerListener(options, objRef));
						// It stays hidden until showView makes it visible.
						adView.setVisibility(View.GONE);
					}

					// If this is already on the screen then hide it.
					if (adView.getParent() != null) {
						((ViewGroup) adView.getParent()).removeView(adView);
					}

					// create a hidden layout for the ad
					RelativeLayout adViewLayout = new RelativeLayout(options.getCordova().getActivity());
					adViewLayout.setVisibility(View.GONE);

					myAdViewLayout = adViewLayout;
					isBannerVisible = false;
					// It loads while hidden, and the listener's onAdLoaded then calls showView for
					// banners with autoShowBanner set.
					adView.loadAd(buildAdRequest());
				}
			};

			runOnThread(runnable);
		}
		return retval;
	}

	private WebView getWebView() {
		return (WebView) options.getWebView().getView();
	}

	/**
	 * add an ad to the WebView and show it asynchronously
	 */
	@Override
	public boolean showView() {
		boolean retval = true;
		if (adView == null || options == null || options.getWebView() == null) {
			retval = false;
		} else {
			Runnable runnable = new Runnable() {
				public void run() {
					// If this is already on the screen then hide it.
					if (adView.getParent() != null) {
						((ViewGroup) adView.getParent()).removeView(adView);
					}

					// The ad is added as a sibling of the WebView. In a vertical LinearLayout,
					// index 0 puts it above the WebView and appending puts it below.
					ViewGroup parentView = (ViewGroup) options.getWebView().getView().getParent();

					if (options.isBannerAtTop()) {
						parentView.addView(adView, 0); // places it at the top
					} else {
						parentView.addView(adView); // places it at the bottom
					}

					parentView.bringToFront();
					parentView.requestLayout();

					adView.setVisibility(View.VISIBLE);
					isBannerVisible = true;
				}
			};

			// Scheduling exceptions are swallowed, so retval stays true.
			try {
				runOnThread(runnable);
			} catch (Exception e) {
				// ignored
			}
		}
		return retval;
	}

	/**
	 * This will completely hide the banner and destroy the view. This should be used primarily when pausing or exiting otherwise the banner will not be usable again.
	 */
	public void destroyView(final CallbackContext delayCallback) {
		// delay on the main thread

		Runnable runnable = new Runnable() {
			public void run() {
				// Once adView is null, repeated calls only reset visibility and answer the
				// callback.
				if (adView != null) {
					ViewGroup parentView = ((ViewGroup) adView.getParent());

					if (parentView != null) {
						parentView.removeView(adView);
					}
					// A destroyed view cannot load again. Resetting to null makes the next
					// createView build a new one.
					adView.destroy();
					adView = null;
				}
				isBannerVisible = false;
				// send possible delay back to callback
				if (delayCallback != null) {
					delayCallback.success();
				}
			}
		};
		runOnThread(runnable);
	}
}
