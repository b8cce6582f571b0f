/*
 * Cordova plugin that answers the "getAllAvailableUuids" action with the OpenUDID value, sending
 * failures to the JavaScript side as fixed error codes.
 */
package de.mellevio.uuidProvider;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.openudid.OpenUDID_manager;

public class UuidProvider extends CordovaPlugin {

	CallbackContext callbackContext;

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
		
		this.callbackContext = callbackContext;

		boolean isValidAction = true;
		
		try {
			if("getAllAvailableUuids".equals(action)) {
				// An uninitialized manager is reported as an error, yet true is returned because
				// the action itself was recognized.
				if(!OpenUDID_manager.isInitialized()){
					callbackContext.error(Errors.OPENUDID_MANAGER_IS_NOT_INITIALIZED);
					return true;
				}
				
				String uuid = OpenUDID_manager.getOpenUDID();
				Log.d(TAG, "Uuid: " + ((uuid != null && !uuid.isEmpty()) ? uuid : "(unknown)"));
				// Null and empty values both count as no result.
				if (uuid != null && !uuid.isEmpty()) {
					callbackContext.success(uuid);
				} else {
					callbackContext.error(Errors.OPENUDID_MANAGER_RETURNED_NULL);
				}
			} else {
				isValidAction = false;
			}
		} catch (IllegalStateException e) {
			// Any IllegalStateException from the manager reaches the caller as its message text.
			callbackContext.error(e.getMessage());
		}
		
		// False only for unknown action names.
		return isValidAction;
	}
	
	
	private final String TAG = "CORDOVA_UUID_PROVIDER";

	private final class Errors {
		private static final String OPENUDID_MANAGER_IS_NOT_INITIALIZED = "openudid_manager_is_not_initialized";
		public final static String OPENUDID_MANAGER_RETURNED_NULL = "openudid_manager_returned_null";
	}
}
