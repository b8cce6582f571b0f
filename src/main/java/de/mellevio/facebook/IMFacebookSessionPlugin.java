/*
 * Handles a single Cordova action, "login", which starts a Facebook login and reports the outcome
 * to the JavaScript caller. It closes any open active session and clears its tokens, creates a new
 * session for the given app id, and makes that session active. The session is then opened for
 * reading on the UI thread with the requested permissions. A shared status callback turns each
 * session state into a result: an access token and a formatted expiration date on success, or an
 * object with an error code on cancel or failure.
 */
package de.mellevio.facebook;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.IMFacebookSession;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMFacebookSessionPlugin extends CordovaPlugin{

	private static final String LOGTAG = "IMFacebookSessionPlugin";

	// Options und _Ergebnisfelder
	public static final String OPTION_APPID       = "appId";
	public static final String OPTION_PERMISSIONS = "permissions";
	public static final String RESULT_ACCESSTOKEN = "accessToken";
	public static final String RESULT_EXPIRATIONDATE      = "expirationDate";
	public static final String RESULT_ERRORCODE = "errorcode";
	public static final String RESULT_MESSAGE = "message";

	// Actions
	public static final String ACTION_LOGIN = "login";

	// Errorcodes
	public static final String ERROR_LOGIN_FAILED  = "LOGIN_FAILED";
	public static final String ERROR_USER_CANCELED = "USER_CANCELED";


	/**
	 * Expiration date formatieren
	 */
	public static final String DATEFORMAT_TEMPLATE = "EEE MMM dd yyyy HH:mm:ss z";

	/**
	 * Returns false for an unknown action or when args has no JSON object at index 0; no callback
	 * is sent in those cases.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) {
		boolean result = false;

		try {
			if (ACTION_LOGIN.equals(action)) {
				JSONObject options = args.getJSONObject(0);
				result = login(options, callbackContext);
			} else {
				Log.d(LOGTAG, String.format("Invalid action passed: %s",
						action));
			}
		} catch (JSONException e) {
			Log.e(LOGTAG, String.format("Got an JSON Error: %s", e.getMessage()));
		}

		return result;
	}


	/*
	 * Do the ACTION login
	 */
	private boolean login(JSONObject options, CallbackContext callbackContext) {
		Activity activity = cordova.getActivity();


		// Any open active session is closed and its token information is cleared, so each login
		// starts from a new session.
		Session session = Session.getActiveSession();
		if (session != null) {
			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
			}
		} 
		

		Session newSession = new IMFacebookSession(activity, options.optString(OPTION_APPID));
		Session.setActiveSession(newSession);
		List<String> permissions = stringListFromJsonArray(options.optJSONArray(OPTION_PERMISSIONS));

		Session.StatusCallback statusCallback = new LoginSessionStatusCallback(callbackContext);
		// The session is opened on the UI thread and this method returns true as soon as that is
		// scheduled. The login result reaches JavaScript later, through statusCallback.
		activity.runOnUiThread(new OpenSessionForReadRunnable(newSession,
				new Session.OpenRequest(activity).setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK).setPermissions(permissions), statusCallback));
		return true;

	}

	/**
	 * Wandelt ein JSON Array in eine Liste von Strings um.
	 * 
	 * @param jsonArray
	 * @return
	 */
	private List<String> stringListFromJsonArray(JSONArray jsonArray) {
		// A null array yields an empty permission list.
		List<String> result = new ArrayList<String>();
		if (jsonArray != null) {
			for(int i=0; i<jsonArray.length(); i++) {
				String str = jsonArray.optString(i);
				if (str != null) {
					result.add(str);
				}
			}
		}
		return result;
	}

	/**
	 * Maps session state changes for one login onto a single CallbackContext.
	 */
	private class LoginSessionStatusCallback implements Session.StatusCallback {

		private CallbackContext callback;

		public LoginSessionStatusCallback(CallbackContext callback) {
			this.callback = callback;
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d(LOGTAG, "Got a session in state " +state
					+ (exception == null ? " without an exception"
							: " with exception "
									+ exception.getMessage()));

			JSONObject result = new JSONObject();
			try {

				// This check must come before the generic exception branch, because a cancelled
				// login also carries an exception and would otherwise be reported as LOGIN_FAILED.
				if (state.equals(SessionState.CLOSED_LOGIN_FAILED) && exception instanceof FacebookOperationCanceledException) {
					result.put(RESULT_ERRORCODE, ERROR_USER_CANCELED);
					callback.error(result); 

				} else if (exception != null) {
					exception.printStackTrace();
					result.put(RESULT_ERRORCODE, ERROR_LOGIN_FAILED);
					callback.error(result);
				} else if (state.isOpened()){
					// Locale.US keeps the day and month names in English whatever the device
					// locale is, in the form weekday, month, day, year, 24-hour time and zone.
					SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT_TEMPLATE, Locale.US);

					// Get Values
					String isoDate = sdf.format(session.getExpirationDate());
					String accessToken = session.getAccessToken();

					// Transfer to JSON Object
					result.put(RESULT_ACCESSTOKEN, accessToken);
					result.put(RESULT_EXPIRATIONDATE, isoDate);

					// Give Back
					callback.success(result);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the other error paths, this sends a plain string instead of an object
				// with an errorcode field.
				callback.error(ERROR_LOGIN_FAILED);
			}
		}
	}

	private class OpenSessionForReadRunnable implements Runnable {
		private Session session;
		private Session.OpenRequest request;
		private Session.StatusCallback callback;

		OpenSessionForReadRunnable(Session session, Session.OpenRequest request, Session.StatusCallback callback) {
			this.session = session;
			this.request = request;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				// On these exceptions the session never calls back, so the caller is told
				// LOGIN_FAILED here.
				session.openForRead(request);
			} catch (FacebookException ex) {
				// Both caught exception types go to the same status callback, which turns them
				// into an error result with the session's current state.
				callback.call(session, session.getState(), ex);
			} catch (UnsupportedOperationException ex) {
				callback.call(session, session.getState(), ex);
			}

		}
	}
}
