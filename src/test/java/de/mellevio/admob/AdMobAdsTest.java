/*
 * Drives the AdMobAds plugin through StartedApp.exec as a page's cordova.exec would, then checks
 * the activity's view tree, the URL the WebView last loaded and the plugin's answers. Banner tests
 * look at the WebView's parent layout: a shown banner is a second child placed before or after the
 * WebView according to positionAtTop, and a dropped banner leaves the WebView as the only child.
 * Each event the plugin reports reaches the page as a javascript: URL that fires a document event,
 * so lastLoadedUrl holds the most recent one.
 */
package de.mellevio.admob;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import de.selvarix.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdMobAdsTest {

	/**
	 * One size is given by name and one as width by height, and auto show is on, so a created
	 * banner appears without a further showBannerAd call.
	 */
	private static JSONObject options(String unitID, boolean atTop) throws Exception {
		return new JSONObject().put("unitID", unitID).put("sizes", new JSONArray().put("BANNER").put("300x250"))
				.put("positionAtTop", atTop).put("autoShowBanner", true);
	}

	@Test
	public void setOptionsNeedsAnAdUnit() throws Exception {
		StartedApp app = new StartedApp();

		assertTrue(app.exec("AdMobAds", "setOptions", options("unit-1", true).put("testing", true)).ok());

		// The object has sizes but no unitID; the error answer's message is then this plain
		// string.
		StartedApp.Answer invalid = app.exec("AdMobAds", "setOptions", new JSONObject().put("sizes", new JSONArray().put("BANNER")));
		assertFalse(invalid.ok());
		assertEquals("Invalid options", invalid.message());
	}

	@Test
	public void bannerShowsAboveOrBelowTheWebViewAndIsDestroyed() throws Exception {
		StartedApp app = new StartedApp();
		ViewGroup layout = (ViewGroup) app.webView().getParent();

		// With no banner created yet, showBannerAd fails with this message and creates nothing.
		assertEquals("bannerview is null!", app.exec("AdMobAds", "showBannerAd").message());

		assertTrue(app.exec("AdMobAds", "createBannerView", options("unit-1", true).put("testing", true)).ok());
		// positionAtTop true puts the banner at index 0 and the WebView at index 1.
		assertEquals(2, layout.getChildCount());
		PublisherAdView banner = (PublisherAdView) layout.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// With testing on, the loaded banner reads Test Ad; with testing off, the banner created
		// later reads only Ad.
		assertEquals("Test Ad", banner.getText().toString());
		assertSame(app.webView(), layout.getChildAt(1));
		assertEquals("javascript:cordova.fireDocumentEvent('adreceived');", app.lastLoadedUrl());

		assertTrue(app.exec("AdMobAds", "destroyBannerView").ok());
		assertEquals(1, layout.getChildCount());

		// positionAtTop false: the WebView stays first and the banner follows it.
		assertTrue(app.exec("AdMobAds", "createBannerView", options("unit-1", false).put("testing", false)).ok());
		assertSame(app.webView(), layout.getChildAt(0));
		assertEquals("Ad", ((PublisherAdView) layout.getChildAt(1)).getText().toString());
	}

	@Test
	public void bannerWithoutAutoShowWaitsForShowBannerAd() throws Exception {
		StartedApp app = new StartedApp();
		ViewGroup layout = (ViewGroup) app.webView().getParent();

		// Creation succeeds, but with autoShowBanner false the layout keeps only the WebView until
		// showBannerAd adds the banner.
		assertTrue(app.exec("AdMobAds", "createBannerView", options("unit-1", true).put("autoShowBanner", false)).ok());
		assertEquals(1, layout.getChildCount());

		assertTrue(app.exec("AdMobAds", "showBannerAd").ok());
		assertEquals(2, layout.getChildCount());
	}

	@Test
	public void bannerSkipsAnInvalidSize() throws Exception {
		StartedApp app = new StartedApp();
		ViewGroup layout = (ViewGroup) app.webView().getParent();

		// HUGE is not a size adSizeFromString knows (it returns null there), so the banner is laid
		// out with BANNER alone.
		assertTrue(app.exec("AdMobAds", "createBannerView", options("unit-1", false).put("sizes", new JSONArray().put("HUGE").put("BANNER"))).ok());
		View banner = layout.getChildAt(1);
		// BANNER is 50 dp high, so the pixel height is 50 times the density, rounded: density 1.5
		// gives 75.
		assertEquals(Math.round(50 * banner.getResources().getDisplayMetrics().density), banner.getHeight());
	}

	@Test
	public void sizesAreNamedOrGivenAsWidthByHeight() {
		assertSame(AdSize.MEDIUM_RECTANGLE, AdMobAdsOptions.adSizeFromString("IAB_MRECT"));
		AdSize custom = AdMobAdsOptions.adSizeFromString("300x250");
		assertEquals(300, custom.getWidth());
		assertEquals(250, custom.getHeight());
		// A width with no height after the x gives no size.
		assertNull(AdMobAdsOptions.adSizeFromString("320x"));
		assertNull(AdMobAdsOptions.adSizeFromString("HUGE"));
	}

	@Test
	public void tappedBannerTellsThePageItLeftTheApp() throws Exception {
		StartedApp app = new StartedApp();
		// positionAtTop true makes the banner child 0, which the next line clicks; the click must
		// fire adleaveapplication.
		app.exec("AdMobAds", "createBannerView", options("unit-1", true));

		((ViewGroup) app.webView().getParent()).getChildAt(0).performClick();
		assertEquals("javascript:cordova.fireDocumentEvent('adleaveapplication');", app.lastLoadedUrl());
	}

	@Test
	public void failedLoadTellsThePageTheErrorAndDropsTheBanner() throws Exception {
		StartedApp app = new StartedApp();

		// An empty unit ID makes the load fail with error code 1, which the page hears, and the
		// banner is removed again.
		app.exec("AdMobAds", "createBannerView", options("", true));

		assertEquals("javascript:cordova.fireDocumentEvent('adreceivefailed', {'error':'1'});", app.lastLoadedUrl());
		assertEquals(1, ((ViewGroup) app.webView().getParent()).getChildCount());
	}

	@Test
	public void interstitialShowsOnceLoadedWhenAskedToShowInstantly() throws Exception {
		StartedApp app = new StartedApp();

		// With showInterstitialViewInstantly the interstitial is shown as a dialog once it has
		// loaded, with no separate show call.
		assertTrue(app.exec("AdMobAds", "requestInterstitialAd", options("unit-2", false).put("showInterstitialViewInstantly", true)).ok());

		Dialog interstitial = ShadowDialog.getLatestDialog();
		assertTrue(interstitial.isShowing());
		assertEquals("javascript:cordova.fireDocumentEvent('adpresentscreen');", app.lastLoadedUrl());

		interstitial.dismiss();
		// Dismissal work is posted to the main looper; only after idle runs it has addismissscreen
		// been loaded.
		StartedApp.idle();
		assertEquals("javascript:cordova.fireDocumentEvent('addismissscreen');", app.lastLoadedUrl());
	}
}
