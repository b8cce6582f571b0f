/*
 * Tests the Intermediary plugin: showKeyBoard sends a key press into the web view and shows the
 * soft keyboard, hideKeyBoard hides it again, and setWebviewRemoteDebugging needs a boolean
 * argument. To see the keys, the engine's private client field is replaced by reflection with a
 * proxy that records onDispatchKeyEvent calls and passes every call on to the first client.
 */
package de.mellevio.intermediary;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import de.selvarix.StartedApp;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntermediaryTest {

	@Test
	public void showKeyBoardTypesDeleteIntoTheWebViewAndHideKeyBoardHidesIt() throws Exception {
		StartedApp app = new StartedApp();
		// SystemWebView.dispatchKeyEvent hands each key to its engine's client first: listen there
		List<KeyEvent> keys = new ArrayList<KeyEvent>();
		Field clientField = SystemWebViewEngine.class.getDeclaredField("client");
		clientField.setAccessible(true);
		// The first client is kept so the proxy can forward to it and the engine behaves as
		// before.
		Object client = clientField.get(app.appView.getEngine());
		clientField.set(app.appView.getEngine(), Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {CordovaWebViewEngine.Client.class}, (proxy, method, args) -> {
					if (method.getName().equals("onDispatchKeyEvent")) {
						keys.add((KeyEvent) args[0]);
					}
					// Each method, not only key events, is forwarded, and the first client's
					// return value is returned.
					return method.invoke(client, args);
				}));
		InputMethodManager input = (InputMethodManager) app.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		assertTrue(app.exec("Intermediary", "showKeyBoard").handled);
		// Exactly two events reach the client, a down then an up, and the up carries the delete
		// key code.
		assertEquals(2, keys.size());
		assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
		assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
		assertEquals(KeyEvent.KEYCODE_DEL, keys.get(1).getKeyCode());
		assertTrue(shadowOf(input).isSoftInputVisible());

		assertTrue(app.exec("Intermediary", "hideKeyBoard").handled);
		assertFalse(shadowOf(input).isSoftInputVisible());
	}

	@Test
	public void setWebviewRemoteDebuggingNeedsABoolean() throws Exception {
		StartedApp app = new StartedApp();

		assertTrue(app.exec("Intermediary", "setWebviewRemoteDebugging", true).ok());

		// Without an argument the call is still handled, but answered with ERROR status.
		StartedApp.Answer missing = app.exec("Intermediary", "setWebviewRemoteDebugging");
		assertTrue(missing.handled);
		assertEquals(PluginResult.Status.ERROR.ordinal(), missing.first().getStatus());
		// An unknown action makes execute return false.
		assertFalse(app.exec("Intermediary", "noSuchAction").handled);
	}
}
