package de.mellevio.admob;

import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class handles all options which are needed from the web site
 * for this Phonegap / Cordova Android App. 
 */
public class AdMobAdsOptions {

	/**
	 * @param ADMOBADS_LOGTAG - constanten für Log Ausgaben
	 * will sich ins Log schreiben, damit auch ein String zur einheitlichen Ausgabe.
	 * 
	 */
	private final String ADMOBADS_LOGTAG =   "AdmMobAds";


	/**
	 * adview = AdView = Werbeeinblendung.
	 */
	private PublisherAdView adview = null;

	/**
	 * webview = CordovaWebView =muss beim set Options gesetzt werden. dann ist plugin drin.
	 */
	private CordovaWebView webView = null;

	/**
	 * adsize = AdSize[] = array Groesse arbeitet von 0 steigend.
	 */
	private AdSize[] sizes = null;

	/**
	 * istestingflag = Boolean = Testen ja oder nein.
	 */
	private boolean isTesting=false;

	/**
	 * publisherId = String = string mit der ID der Ad Unit.
	 */
	protected String publisherId = null;
	
	/**
	 * cordova = Interface = variable von cordova
	 */
	private CordovaInterface cordova = null;
	
	/**
	 * adExtras = Extras, die man mitschicken will.
	 */
	private JSONObject adExtras = null;


	/** Option Parameter **/
	private static final String OPT_PUBLISHER_ID  = "unitID";
	private static final String OPT_AD_SIZE       = "sizes";
	private static final String OPT_IS_TESTING    = "testing";
	private static final String OPT_AD_EXTRAS     = "extras";
	private static final String SIZEDECLARATION_SEPARATOR = "x";

	private static final String OPT_BANNER_AT_TOP = "positionAtTop";
	private static final String OPT_OFFSET_STATUSBAR = "offsetStatusBar";
	private static final String OPT_AUTO_SHOW_BANNER = "autoShowBanner";
	private static final String OPT_AUTO_SHOW_INTERSTITIAL = "showInterstitialViewInstantly";

	/** Flags **/
	private boolean isBannerAtTop = false;
	private boolean isOffsetStatusBar = false;
	private boolean isBannerAutoShow = false;
	private boolean isInterstitialAutoShow = false;


	/******************************************************************
	 * @constructor - AdMobAdsOptions
	 * 
	 * Der Standardmaessige Konstruktor, alle Werte stehen erstmal auf false oder null
	 *
	 *****************************************************************/
	public AdMobAdsOptions () {
		// All flags start false and all references null until setOptions or the setters run.
		;
	}


	/**
	 * 
	 * Sets all important options needed for the adview to be displayed correct
	 * 
	 * @param  options Options as JSON object
	 * @param  webView Object of the CordovaWebView (for jsCallBack)
	 * @param  cordova the Cordova interface
	 * @Return Boolean with false or true.
	 */
	public boolean setOptions (JSONObject options, CordovaWebView webView, CordovaInterface cordova) {
		// Returns true only when options, webView and cordova are non-null, unitID is present and
		// sizes, if given, is an array.
		// webView and cordova are stored before the later checks, so a false result can still
		// change them.
		boolean result = false;
		Log.w(ADMOBADS_LOGTAG, "executeSetOptions");
		if (options != null && webView != null) {
			this.webView = webView;
			if (cordova!=null) {
				this.cordova=cordova;

				if (options.has(OPT_PUBLISHER_ID)) {
					// Only sets the options if an Ad Unit is given
					// TODO Sicherstellen das da etwas vernuenftiges kommt.
					this.publisherId = options.optString(OPT_PUBLISHER_ID);

					// Check the Parameter with the size options of the ad
					// String array
					if (options.has(OPT_AD_SIZE)) {
						try {
							JSONArray optSizes = options.getJSONArray(OPT_AD_SIZE);
							// An unparseable size is skipped, so only valid sizes reach the ad view.
							List<AdSize> validSizes = new ArrayList<AdSize>();

							for (int i = 0; i < optSizes.length(); i++) {
								// "BANNER" gives AdSize.BANNER, and "300x250" gives a custom 300
								// by 250 size.
								AdSize size = AdMobAdsOptions.adSizeFromString(optSizes.getString(i));
								if (size == null) {
									System.out.println("AdMobAds::Size "+optSizes.getString(i)+" mit Index="+i+" ist ung\u00fcltig!");
								} else {
									validSizes.add(size);
								}
							}
							// Without a valid size sizes is null, and no banner can be created.
							this.sizes = validSizes.isEmpty() ? null : validSizes.toArray(new AdSize[validSizes.size()]);

						} catch (JSONException e) {
							// A value that is not an array makes the options invalid.
							e.printStackTrace();
							return false;
						}
					}

					// Check the Parameter with the position of the banner
					// Boolean
					if (options.has(OPT_BANNER_AT_TOP)) {
						// Each option is written only when its key is present, so a repeated call
						// keeps earlier values for absent keys. optBoolean yields false for
						// anything but a boolean or the strings "true" and "false".
						this.isBannerAtTop = options.optBoolean(OPT_BANNER_AT_TOP);
					}

					// Check the Parameter with the status bar offset
					// Boolean
					if (options.has(OPT_OFFSET_STATUSBAR)) {
						this.isOffsetStatusBar = options.optBoolean(OPT_OFFSET_STATUSBAR);
					}

					
					// Check the Parameter with the isTesting Boolean
					if (options.has(OPT_IS_TESTING)) {
						this.isTesting = options.optBoolean(OPT_IS_TESTING);
					}
					
					if(options.has(OPT_AD_EXTRAS)){
						// optJSONObject yields null for a value that is not an object, so such an
						// extras entry clears earlier extras.
						this.adExtras = options.optJSONObject(OPT_AD_EXTRAS);
					}

					// autoShow option
					if (options.has(OPT_AUTO_SHOW_BANNER)) {
						this.isBannerAutoShow = options.optBoolean(OPT_AUTO_SHOW_BANNER);
					} 

					// autoShow option für Interstitial
					if (options.has(OPT_AUTO_SHOW_INTERSTITIAL)) {
						this.isInterstitialAutoShow = options.optBoolean(OPT_AUTO_SHOW_INTERSTITIAL);
					}

					// setting was succesful
					result = true;
				} //unitid
			} //cordova context
		} //opts und webview
		return result;
	}

	/**
	 * Translate a string into a com.google.android.gms.ads.AdSize class. For possible
	 * values see the JSDoc for {{#crossLink
	 * "AdMobAds/createBannerView:method"}}AdMobAds.createBannerView{{/crossLink}}.
	 * 
	 * @param size
	 *            the string representation of the ad size
	 * @result the corresponding ad size or if the size can not be de-serialized
	 *         null
	 */
	public static AdSize adSizeFromString(String size) {
		AdSize result = null;
		if ("BANNER".equals(size)) {
			result = AdSize.BANNER;
		} else if ("IAB_MRECT".equals(size)) {
			result = AdSize.MEDIUM_RECTANGLE;
		} else if ("IAB_BANNER".equals(size)) {
			result = AdSize.FULL_BANNER;
		} else if ("IAB_LEADERBOARD".equals(size)) {
			result = AdSize.LEADERBOARD;
		} else if ("SMART_BANNER".equals(size)) {
			result = AdSize.SMART_BANNER;
		} else if (size.contains(SIZEDECLARATION_SEPARATOR)) {
			String[] splitter = size.split(SIZEDECLARATION_SEPARATOR, 2);
			// Because size contains the separator and the limit is 2, there are always two parts.
			// "320x50x2" splits into "320" and "50x2", and "320x" into "320" and "". Both fail
			// parseInt and give null.
			if (splitter.length==2) {
				try {
					result = new AdSize(Integer.parseInt(splitter[0]),
							Integer.parseInt(splitter[1]));
				} catch (NumberFormatException e) {
					// not a valid "<width>x<height>" declaration
					result = null;
				}
			}
		} else {
			// no size found so result is null
		}
		return result;
	}

	/**
	 * @return the adview
	 */
	public PublisherAdView getAdview() {
		return adview;
	}

	/**
	 * @param adview the adview to set
	 */
	public void setAdview(PublisherAdView adview) {
		this.adview = adview;
	}

	/**
	 * @return the webView
	 */
	public CordovaWebView getWebView() {
		return webView;
	}

	/**
	 * @param webView the webView to set
	 */
	public void setWebView(CordovaWebView webView) {
		this.webView = webView;
	}

	/**
	 * @return the sizes
	 */
	public AdSize[] getSizes() {
		return sizes;
	}

	/**
	 * @param sizes the sizes to set
	 */
	public void setSizes(AdSize[] sizes) {
		this.sizes = sizes;
	}

	/**
	 * @return the isTesting
	 */
	public boolean isTesting() {
		return isTesting;
	}

	/**
	 * @param isTesting the isTesting to set
	 */
	public void setTesting(boolean isTesting) {
		this.isTesting = isTesting;
	}

	/**
	 * @return the cordova
	 */
	public CordovaInterface getCordova() {
		return cordova;
	}

	/**
	 * @param cordova the cordova to set
	 */
	public void setCordova(CordovaInterface cordova) {
		this.cordova = cordova;
	}

	/**
	 * @return the adExtras
	 */
	public JSONObject getAdExtras() {
		return adExtras;
	}
	
	/**
	 * @param adExtras the adExtras to set
	 */
	public void setAdExtras(JSONObject adExtras) {
		this.adExtras = adExtras;
	}

	/**
	 * @return the ADMOBADS_LOGTAG
	 */
	public String getADMOBADS_LOGTAG() {
		return ADMOBADS_LOGTAG;
	}

	/**
	 * @return the publisherId
	 */
	public String getPublisherId() {
		return publisherId;
	}

	/**
	 * @param publisherId the publisherId to set
	 */
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * @return the isBannerAtTop
	 */
	public boolean isBannerAtTop() {
		return isBannerAtTop;
	}

	/**
	 * @param isBannerAtTop the isBannerAtTop to set
	 */
	public void setBannerAtTop(boolean isBannerAtTop) {
		this.isBannerAtTop = isBannerAtTop;
	}

	/**
	 * @return the isOffsetStatusBar
	 */
	public boolean isOffsetStatusBar() {
		return isOffsetStatusBar;
	}

	/**
	 * @param isOffsetStatusBar the isOffsetStatusBar to set
	 */
	public void setOffsetStatusBar(boolean isOffsetStatusBar) {
		this.isOffsetStatusBar = isOffsetStatusBar;
	}

	/**
	 * @return the isBannerAutoShow
	 */
	public boolean isBannerAutoShow() {
		return isBannerAutoShow;
	}

	/**
	 * @param isBannerAutoShow the isBannerAutoShow to set
	 */
	public void setBannerAutoShow(boolean isBannerAutoShow) {
		this.isBannerAutoShow = isBannerAutoShow;
	}

	/**
	 * @return the isInterstitialAutoShow
	 */
	public boolean isInterstitialAutoShow() {
		return isInterstitialAutoShow;
	}

	/**
	 * @param isInterstitialAutoShow the isInterstitialAutoShow to set
	 */
	public void setInterstitialAutoShow(boolean isInterstitialAutoShow) {
		this.isInterstitialAutoShow = isInterstitialAutoShow;
	}




}
