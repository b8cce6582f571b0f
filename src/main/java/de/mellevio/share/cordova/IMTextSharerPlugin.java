/*
 * Cordova entry point for the "shareText" action: args[0] is the text, args[1] the Facebook app
 * id. The first call finds the share_listitem layout id by reflection and builds one TextSharer,
 * which later calls reuse, so the app id from that first call stays in effect. Each call stores
 * its callback as the pending one, replacing any earlier one. The listener methods answer it once
 * and then clear it. A failure also shows an alert to the user.
 */
package de.mellevio.share.cordova;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import de.mellevio.RHelper;
import de.mellevio.share.FacebookAgnosticTextSharer;

import java.lang.reflect.Field;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that lets the user share a text with an app of their choice.
 */
public class IMTextSharerPlugin extends CordovaPlugin implements FacebookAgnosticTextSharer.ShareResultListener {
	
	public static final String LOGTAG = "IMTextSharer";

    public static final String ACTION_SHARE_TEXT = "shareText";
	public static final String LAYOUT_SHARE_LISTITEM = "share_listitem";
    
    /**
     * Callback of the share in progress; set to null once answered.
     */
    private CallbackContext _pendingCallback;
    /**
     * Built lazily; it stays null if the layout lookup fails, so the next call tries again.
     */
    private TextSharer _sharer;
	
	private void createTextSharer(String facebookAppID) {
		Context ctx = cordova.getActivity();
		Class<?> layout = RHelper.getRLayout(ctx);
		// A null layout class aborts creation and leaves _sharer null.
		if (layout == null) {
			Log.e(LOGTAG, "Unable to determine the drawable class. Can't determine listitem layout");
			return;
		}
		
		int listitemLayout;
		try {
			Field field = layout.getDeclaredField( LAYOUT_SHARE_LISTITEM );
			// The field is static, so the object argument is ignored and the resource id is read.
			listitemLayout = field.getInt(layout);
		} catch (Exception e) {
			Log.e(LOGTAG, "Unable to fetch the listitem layout from drawable. Can't show a notification");
			return;
		}
		
		this._sharer = new TextSharer(ctx, listitemLayout, facebookAppID);
		this._sharer.setResultListener( this );
	}

    @Override
    public boolean execute(final String pluginAction, JSONArray args, CallbackContext callback) {
        try {
            if (ACTION_SHARE_TEXT.equals( pluginAction )) {
            	// If either argument is missing, a JSONException is thrown and the catch returns
            	// false.
            	String text = args.getString(0);
            	String facebookAppID = args.getString(1);
            	
            	if (_sharer == null) {
        			createTextSharer(facebookAppID);
        		}
            	// Without the listitem layout there is no sharer, and the caller gets an error.
            	if (_sharer == null) {
            		callback.error("Unable to determine the listitem layout");
            		// Returns true because the action was recognised and the error has already
            		// been sent.
            		return true;
            	}
                shareText( text, callback );
                
                return true;
            }
            
        } catch (JSONException e) {
            Log.e(LOGTAG, String.format("Got an JSON Error: %s", e.getMessage()));
            
            return false;
        }

        // unknown action
        return false;
    }
    
    private void shareText(String text, CallbackContext callback) {
    	_pendingCallback = callback;
        // The chooser dialog always gets this fixed title.
        this._sharer.shareText( text, "Teilen mit" );
	}

	@Override
	public void onSuccessfullySharedText(String usedPackageName) {
		// A success that arrives after the callback was answered or replaced is ignored.
		if (_pendingCallback != null) {
			_pendingCallback.success( usedPackageName );
			_pendingCallback = null;
		}
	}

	@Override
	public void onFailedToShareText(String usedPackageName, String reason) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.cordova.getActivity());
		// The alert is shown even when no callback is pending. A reason containing "duplicate" in
		// any letter case selects the first of two fixed messages.
		builder
			.setTitle( "Senden fehlgeschlagen" )
			.setMessage( reason.toLowerCase().contains( "duplicate" ) ? "Diese Nachricht wurde bereits ver\ufffd\ufffdffentlicht!" : "Bitte \ufffd\ufffdberpr\ufffd\ufffdfen Sie ihre Internetverbindung!" )
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		builder.create().show();
		
		if (_pendingCallback != null) {
			// Error payload: a JSON object with "package" and "error" keys.
			JSONObject message = new JSONObject();
			try {
				message.put("package", usedPackageName);
				message.put("error", reason);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			_pendingCallback.error(message);
			_pendingCallback = null;
		}
	}
    
}
