/*
 * Cordova plugin that runs three commands from JavaScript: it turns WebView remote debugging on or
 * off, shows the soft keyboard, or hides it. execute stores the current callbackContext in a
 * field, so each command reports through the context of the latest call. Only
 * setWebviewRemoteDebugging reports success or error; the keyboard commands send no result back.
 */
package de.mellevio.intermediary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Intermediary extends CordovaPlugin {
    
    /**
    * list of action names
    */

    private final String ACTION_SET_WEBVIEW_REMOTE_DEBUGGING = "setWebviewRemoteDebugging";
    private final String ACTION_SHOW_KEYBOARD = "showKeyBoard";
    private final String ACTION_HIDE_KEYBOARD = "hideKeyBoard";

    

    /**
    * error messages
    */

    private final String ERROR_NOT_SUPPORTED = "not_supported";
	



    /**
    * callback to be used to send results back to cordova
    */
    CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        // Stored before dispatch because setWebviewRemoteDebugging reads the field instead of
        // taking the context as a parameter.
        this.callbackContext = callbackContext;
        // Stays true when a known action fails with a caught exception, so Cordova sees the action
        // as handled and the error goes through the callback instead.
        Boolean valid_action = true;
        try {
            if (ACTION_SET_WEBVIEW_REMOTE_DEBUGGING.equals(action)) {
                // Throws JSONException when the first argument is missing or not a boolean, which
                // ends as callbackContext.error with the exception message.
                boolean state = data.getBoolean(0);
				
				this.setWebviewRemoteDebugging(state);
            } else if (ACTION_SHOW_KEYBOARD.equals(action)) {
				this.showKeyBoard();
            } else if (ACTION_HIDE_KEYBOARD.equals(action)) {
				this.hideKeyBoard();
            } else {
                valid_action = false;
            }
        } catch (IllegalStateException e) {
            callbackContext.error(e.getMessage());
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }

        return valid_action;
    }

    /**
     * Set Webview Remote Debugging
     * only available on Android >= 4.4 (API 19)
     *
     * @param {bool} state
     */
    @SuppressLint("NewApi")
    protected void setWebviewRemoteDebugging(boolean state){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            callbackContext.error(ERROR_NOT_SUPPORTED);
        } else {
            final boolean fstate = state;
            // setWebContentsDebuggingEnabled is a static WebView call, so it runs on the UI
            // thread. success is sent right after posting the Runnable, before the flag has been
            // applied.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebView.setWebContentsDebuggingEnabled(fstate);
                }
            });
            callbackContext.success();
        }
    }

    /**
     * shows the soft keyboard and simulates a delete keystroke in the webview
     */
    protected void showKeyBoard() {
        try {
            final WebView wv = (WebView) webView.getView();
            ((InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(wv, InputMethodManager.SHOW_IMPLICIT);
            ((InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(wv, 0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A full delete keystroke needs both a down and an up event.
                    wv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    wv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            });
        } catch (Exception ex) {

        }
    }

    protected void hideKeyBoard() {
        final WebView wv = (WebView) webView.getView();
        InputMethodManager mgr = (InputMethodManager) cordova.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the WebView's window token, so it works whichever view in that
        // window holds focus.
        mgr.hideSoftInputFromWindow(wv.getWindowToken(), 0);
    }
}
