/*
 * Cordova plugin that gets a GCM registration token for JavaScript and delivers push notifications
 * that opened the app as a "pushnotification-received" document event. The token is cached in
 * private SharedPreferences together with the app versionCode, and it is registered again once the
 * version changes. Notification taps reach the plugin in two ways: through onNewIntent while the
 * activity exists, or through the launch intent checked after the first page load. The launch
 * intent carries state "initial", a new intent "background". Events wait in pendingNotification
 * until JavaScript has called getDeviceToken, which marks the WebView ready and flushes the
 * waiting event.
 */
package de.mellevio.notification.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMPushNotificationsPlugin extends CordovaPlugin {
    public static final String LOGTAG = "IMPushNotifiPlugin";
    /**
     * Not read by any code in this class.
     */
    public static final String VERSION = "1.1";

    public static final String EXTRA_HANDLED_INTENT = "handled_intent";
    public static final String EXTRA_PUSH_NOTIFICATION = "pushnotification";
    public static final String EXTRA_VIA_PUSH_NOTIFICATION = "via_pushnotification";
    public static final String EXTRA_MAIN_INTENT_HASH = "main_intent_hash";

    public static final String PUSH_NOTIFICATION_RECEIVED = "pushnotification-received";

    public static final String APPSTATE_INITIAL = "initial";
    public static final String APPSTATE_RUNNING = "running";
    public static final String APPSTATE_BACKGROUND = "background";

    private static final String ACTION_GETDEVICETOKEN = "getDeviceToken";
    private static final String ACTION_RESETALLNOTIFICATIONS = "resetAllNotifications";

    public static final String ERROR_GOOGLE_PLAY_SERVICES_UNAVAILABLE = "GOOGLE_PLAY_SERVICES_UNAVAILABLE";
    public static final String ERROR_NO_DEVICE_TOKEN = "NO_DEVICE_TOKEN";

    public static final String PREFERENCE_REGISTRATION_ID = "gcm_registration_id";
    public static final String PREFERENCE_APP_VERSION = "app_version";
    /**
     * The key name says "target", but it stores the main intent hash of the last delivered
     * notification.
     */
    public static final String PREFERENCE_LAST_NOTIFICATION_TARGET = "notification_last_target";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private String deviceToken;
    private boolean doCheckForNotification = false;

    // used to track if application is ready for notifications
    private boolean webViewReady = false;
    // store notification until js is ready to take and show the notification
    private JSONObject pendingNotification = null;

    @Override
    public boolean execute(String action, JSONArray inputs, CallbackContext callbackContext) {
        boolean result = true;
        try {
            // getDeviceToken takes the GCM sender id as its first argument.
            if (ACTION_GETDEVICETOKEN.equals(action)) {
                String senderID = inputs.getString(0);
                // The answer may come later, from the AsyncTask in registerInBackground, but
                // execute returns at once.
                result = executeGetDeviceToken(senderID, callbackContext);
            } else if (ACTION_RESETALLNOTIFICATIONS.equals(action)) {
                // nothing to do right now
            } else {
                Log.d(LOGTAG, String.format("Invalid action passed: %s", action));
                result = false;
            }
        } catch (JSONException e) {
            Log.e(LOGTAG, String.format("Got an JSON Error: %s", e.getMessage()));
            result = false;
        }

        return result;
    }

    private boolean executeGetDeviceToken(String senderID, CallbackContext callbackContext) {
        boolean result = true;

        if (!checkPlayServices()) {
            callbackContext.error(ERROR_GOOGLE_PLAY_SERVICES_UNAVAILABLE);
            result = false;
        } else {
            // Calling getDeviceToken is the signal that JavaScript can receive events. Only one
            // waiting notification is kept, and it is fired here once.
            webViewReady = true;
            // if we got a notification and the body is ready, fire it now!
            if (pendingNotification != null) {
                fireJSEvent(PUSH_NOTIFICATION_RECEIVED, pendingNotification);
                pendingNotification = null;
            }

            deviceToken = loadRegistrationId();
            // An empty token means none is stored or it belongs to an older app version, so a new
            // registration starts. Otherwise the cached token is returned without a network call.
            if (deviceToken.isEmpty()) {
                registerInBackground(senderID, callbackContext);
            } else {
                callbackContext.success(deviceToken);
            }
        }

        return result;
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Needs the activity, and may show a dialog, so it runs in the context of the Cordova
        // activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(cordova.getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(LOGTAG, "Detected google play service error: " + GooglePlayServicesUtil.getErrorString(resultCode));
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog is only shown for errors the user can fix. In every failure case,
                // false is returned and the caller reports GOOGLE_PLAY_SERVICES_UNAVAILABLE.
                GooglePlayServicesUtil.getErrorDialog(resultCode, cordova.getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    private SharedPreferences getRegistrationPreferences() {
        // The file is named after the class's simple name, so the token, the version and the last
        // notification hash all share this one preferences file.
        return cordova.getActivity().getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration ID is not valid.
     */
    private String loadRegistrationId() {
        final SharedPreferences registrationPreferences = getRegistrationPreferences();
        String registrationID = registrationPreferences.getString(PREFERENCE_REGISTRATION_ID, "");
        if (registrationID.isEmpty()) {
            registrationID = "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = registrationPreferences.getInt(PREFERENCE_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getCurrentAppVersion();
            if (registeredVersion != currentVersion) {
                registrationID = "";
            }
        }
        return registrationID;
    }

    private void storeRegistrationId(String registrationID) {
        // The token is saved together with the current versionCode, which loadRegistrationId
        // compares on the next call.
        getRegistrationPreferences().edit()
            .putString(PREFERENCE_REGISTRATION_ID, registrationID)
            .putInt(PREFERENCE_APP_VERSION, getCurrentAppVersion())
            .commit();
    }

    @SuppressWarnings("deprecation")
    private int getCurrentAppVersion() {
        Context context = cordova.getActivity();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is the deprecated int field, matching the @SuppressWarnings above.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID in the preferences.
     */
    private void registerInBackground(final String senderID, final CallbackContext callbackContext) {
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(cordova.getActivity());
        // register is a blocking network call, so it runs in doInBackground. onPostExecute then
        // answers the callback on the UI thread.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // "" is kept when register throws, and onPostExecute turns that into an error.
                String registrationID = "";
                try {
                    registrationID = gcm.register(senderID);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return registrationID;
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty result gives NO_DEVICE_TOKEN, and nothing is stored, so the next call
                // tries again.
                if (result.isEmpty()) {
                    callbackContext.error(ERROR_NO_DEVICE_TOKEN);
                } else {
                    deviceToken = result;
                    storeRegistrationId(deviceToken);
                    callbackContext.success(deviceToken);
                }
            }

        }.execute(null, null, null);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A tap on a notification while the activity already exists arrives here, so it counts as
        // coming from the background.
        checkIntentViaNotification(intent, APPSTATE_BACKGROUND);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // The launch intent is checked once per page load: onPageStarted arms the flag and the
        // next onPageFinished consumes it. A finish without a start does nothing.
        if (id.equals("onPageStarted"))
            doCheckForNotification = true;
        else if (id.equals("onPageFinished")) {
            if (doCheckForNotification) {
                doCheckForNotification = false;
                // The activity's current intent is checked here, which on the first load is the
                // one that launched the app.
                Intent intent = cordova.getActivity().getIntent();
                checkIntentViaNotification(intent, APPSTATE_INITIAL);
            }
        }
        return null;
    }

    protected void checkIntentViaNotification(Intent intent, String fromState) {
        if (intent.getBooleanExtra(EXTRA_VIA_PUSH_NOTIFICATION, false)) {
            IMPushNotificationParcelable notification = intent.getParcelableExtra(EXTRA_PUSH_NOTIFICATION);
            // use main_intent_hash to make sure that the notification is not being fired multiple times
            String mainIntentHash = Integer.toString(intent.getIntExtra(EXTRA_MAIN_INTENT_HASH, 0));
            SharedPreferences prefs = getRegistrationPreferences();
            // Equal to the stored hash means this intent was already delivered, for example when
            // the page loads again with the same launch intent.
            if (mainIntentHash.equals(prefs.getString(PREFERENCE_LAST_NOTIFICATION_TARGET, null))) {
                Log.i(LOGTAG, "Ignoring push notification with already triggered intent with hash " + mainIntentHash);
            } else {
                // The hash is saved before the event is fired or queued. A JSON error further down
                // still marks the intent as handled.
                prefs.edit().putString(PREFERENCE_LAST_NOTIFICATION_TARGET, mainIntentHash).commit();

                JSONObject info;
                try {
                    // Gives {"state": fromState, "notification": {...}}, where fromState is
                    // "initial" or "background".
                    info = new JSONObject().put("state", fromState).put("notification", notification.toJSONObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                if (webViewReady) {
                    fireJSEvent(PUSH_NOTIFICATION_RECEIVED, info);
                } else {
                    // Overwrites any earlier waiting notification, so only the latest one is
                    // delivered once JavaScript is ready.
                    pendingNotification = info;
                }
            }
        }
    }

    protected void fireJSEvent(String event, JSONObject arguments) {
        // The event name and the JSON text are placed into a JavaScript call, which gives for
        // example cordova.fireDocumentEvent('pushnotification-received',
        // {"state":"initial","notification":{...}}).
        webView.sendJavascript(String.format("cordova.fireDocumentEvent('%s', %s)", event, arguments.toString()));
    }

}
