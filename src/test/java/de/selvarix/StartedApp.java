package de.selvarix;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: MainActivity as Robolectric starts it, and the host's part of a page that calls
 * its plugins (cordova.exec) and listens to what they send.
 */
public class StartedApp {
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final CordovaWebView appView;

	public StartedApp(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		try {
			Field field = CordovaActivity.class.getDeclaredField("appView");
			field.setAccessible(true);
			appView = (CordovaWebView) field.get(activity);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public StartedApp() {
		this(null);
	}

	public WebView webView() {
		return (WebView) appView.getView();
	}

	public String lastLoadedUrl() {
		return shadowOf(webView()).getLastLoadedUrl();
	}

	public CordovaPlugin plugin(String service) {
		return appView.getPluginManager().getPlugin(service);
	}

	/** What cordova.exec(ok, fail, service, action, args) does, then the UI thread runs. */
	public Answer exec(String service, String action, Object... args) throws JSONException {
		Answer answer = new Answer(appView);
		answer.handled = plugin(service).execute(action, new JSONArray(Arrays.asList(args)), answer);
		idle();
		return answer;
	}

	/**
	 * The page loads: the WebView's client hears its start, its cordova.js picks the polling
	 * bridge, and the client hears its end.
	 */
	public void loadPage() {
		String url = "https://localhost/index.html";
		shadowOf(webView()).getWebViewClient().onPageStarted(webView(), url, null);
		messageQueue().setBridgeMode(0);
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
		idle();
	}

	/** The page's bridge polls: what the plugins sent to the page since the last poll. */
	public String pollPage() {
		String messages = messageQueue().popAndEncode(false);
		return messages == null ? "" : messages;
	}

	private NativeToJsMessageQueue messageQueue() {
		try {
			Field field = appView.getClass().getDeclaredField("nativeToJsMessageQueue");
			field.setAccessible(true);
			return (NativeToJsMessageQueue) field.get(appView);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The first view of the given type in the tree below root, root included. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The callback of one call, with what the plugin answered through it. */
	public static class Answer extends CallbackContext {
		public final List<PluginResult> results = new ArrayList<PluginResult>();
		public boolean handled;

		Answer(CordovaWebView webView) {
			super("test", webView);
		}

		@Override
		public void sendPluginResult(PluginResult pluginResult) {
			results.add(pluginResult);
		}

		public PluginResult first() {
			return results.isEmpty() ? null : results.get(0);
		}

		public boolean ok() {
			return first() != null && first().getStatus() == PluginResult.Status.OK.ordinal();
		}

		/** A string answer as it is, any other as its JSON text. */
		public String message() {
			return first().getStrMessage() != null ? first().getStrMessage() : first().getMessage();
		}
	}
}
