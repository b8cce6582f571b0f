/*
 * Cordova plugin for the host activity's orientation: "lock" forces portrait, "unlock" lets the
 * sensor rotate it, and any other action returns false so Cordova reports it as unknown.
 */
package de.mellevio.screenorientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class ScreenOrientation extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		Activity activity = cordova.getActivity();
		
		if (action.equals("lock")) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (action.equals("unlock")) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			return false;
		}
		
		return true;
	}

}
