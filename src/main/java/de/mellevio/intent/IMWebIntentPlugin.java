package de.mellevio.intent;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that turns a JSON description from JavaScript into an Android intent. It then
 * either starts an activity or sends a broadcast with that intent.
 */
public class IMWebIntentPlugin extends CordovaPlugin {
    public static final String LOGTAG = "IMWebIntentPlugin";

    public static final String ACTION_START_ACTIVITY = "startActivity";
    public static final String ACTION_SEND_BROADCAST = "sendBroadcast";
    public static final String MIMETYPE_HTML = "text/html";

    /**
     * Returns false for unknown actions and for malformed arguments. The callback context is never
     * answered here, so JavaScript gets neither success nor error.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean result = true;
        String intentAction;
        JSONObject argsObject;
        try {
            if (ACTION_START_ACTIVITY.equals(action)) {
                argsObject = args.getJSONObject(0);
                intentAction = argsObject.getString("action");
                // A missing "type" stays null, so the intent gets no MIME type.
                String type = argsObject.optString("type", null);

                Uri uri = null;
                if (argsObject.has("url")) {
                    uri = Uri.parse(argsObject.getString("url"));
                }

                // A missing "extras" object yields an empty map, so the extras loops run zero
                // times.
                Map<String, String> extras = parseExtras(argsObject.optJSONObject("extras"));

                startActivity(intentAction, uri, type, extras);
            } else if (ACTION_SEND_BROADCAST.equals(action)) {
                argsObject = args.getJSONObject(0);
                intentAction = argsObject.getString("action");

                Map<String, String> extras = parseExtras(argsObject.optJSONObject("extras"));

                sendBroadcast(intentAction, extras);
            } else {
                result = false;
            }
        } catch (JSONException e) {
            Log.e(LOGTAG, String.format("Got an JSON Error: %s", e.getMessage()));
            result = false;
        }

        return result;
    }

    /**
     * Parses the JSONObject {obj} into a {Map<String, String>}
     *
     * @param obj {JSONObject} to parse
     * @return {Map<String, String>} Map of key/values from the {JSONObject}
     * @throws JSONException
     */
    private Map<String, String> parseExtras(JSONObject obj) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();

        if (obj != null) {
            JSONArray names = obj.names();

            // names() is null for an empty object
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    String value = obj.getString(key);

                    map.put(key, value);
                }
            }
        }

        return map;
    }

    /**
     * Starts an activity with data and extras.
     *
     * @param action  {String} Intent action of activity to start.
     * @param uri     {android.net.Uri} Data used to start the activity.
     * @param type    {String} Type of intent (e.g. text/html).
     * @param extras  {Map<String, String>} Extras attached to the intent.
     */
    private void startActivity(String action, Uri uri, String type, Map<String, String> extras) {

        Intent i = uri != null ? new Intent(action, uri) : new Intent(action);

        if (type != null) {
            // setType alone would clear the data URI set by the constructor, so both are set
            // together when a URI exists.
            if (uri != null) {
                i.setDataAndType(uri, type);
            } else {
                i.setType(type);
            }
        }

        for (String key : extras.keySet()) {
            String value = extras.get(key);

            // The keys are checked in this order. EXTRA_TEXT is turned into styled text only when
            // the type is exactly text/html; otherwise it falls through to the number/string
            // branch.
            if (key.equals(Intent.EXTRA_TEXT) && MIMETYPE_HTML.equals(type)) {
                i.putExtra(key, Html.fromHtml(value));
            } else if (key.equals(Intent.EXTRA_STREAM)) {
                i.putExtra(key, Uri.parse(value));
            } else if (key.equals(Intent.EXTRA_EMAIL)) {
                // EXTRA_EMAIL is read by receivers as a String array, so the single address is
                // wrapped.
                String[] emails = {value};
                i.putExtra(Intent.EXTRA_EMAIL, emails);
            } else {
                // Values that parse as a long are passed as long extras, everything else as strings.

                try {
                    // For example "42" becomes the long 42 and "007" becomes 7, while "4.2" or
                    // "abc" stay strings.
                    i.putExtra(key, Long.parseLong(value));
                } catch (NumberFormatException e) {
                    i.putExtra(key, value);
                }
            }
        }

        cordova.getActivity().startActivity(i);
    }

    /**
     * Sends a broadcast.
     *
     * @param action  {String} Name of intent.
     * @param extras  {Map<String, String>} Extras attached to the intent.
     */
    private void sendBroadcast(String action, Map<String, String> extras) {

        // Broadcast extras are always put as strings, without the type handling used for
        // activities.
        Intent i = new Intent(action);

        for (String key : extras.keySet()) {
            String value = extras.get(key);

            i.putExtra(key, value);
        }

        cordova.getActivity().sendBroadcast(i);
    }
}
