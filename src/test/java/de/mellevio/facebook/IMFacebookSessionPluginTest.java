/*
 * Runs the IMFacebookSessionPlugin login action and plays each outcome: the login page handing
 * back a token, the user cancelling, and a session that cannot open. The login is asynchronous, so
 * exec returns with no answer yet; the test finishes the started login activity and feeds its
 * result to the app's activity with receiveResult, and only then does the plugin answer the same
 * callback. The active session is static and is cleared after each test so none leaks into the
 * next.
 */
package de.mellevio.facebook;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.facebook.AppEventsLogger;
import com.facebook.LoginActivity;
import com.facebook.Session;

import de.selvarix.StartedApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMFacebookSessionPluginTest {

	@Before
	public void setUp() {
		// The permission is granted before any test starts a login.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// EXPLICIT_ONLY makes the event logger flush only when asked to.
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
	}

	@After
	public void tearDown() {
		Session.setActiveSession(null);
	}

	@Test
	public void loginAnswersTheTokenThatFacebooksLoginPageGives() throws Exception {
		StartedApp app = new StartedApp();
		StartedApp.Answer answer = app.exec("IMFacebookSessionPlugin", "login",
				new JSONObject().put("appId", "123456789").put("permissions", new JSONArray().put("email")));
		// The call is handled but holds no result yet: the answer waits for the login activity.
		assertTrue(answer.handled);
		assertTrue(answer.results.isEmpty());

		// The plugin started LoginActivity for a result; its intent is kept so the result can be
		// returned under the same request.
		ShadowActivity.IntentForResult login = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// Facebook's login page, played here: its redirect goes to the login dialog's WebView
		ActivityController<LoginActivity> loginPage = Robolectric.buildActivity(LoginActivity.class, login.intent);
		// The login page gets the app's own package as its caller, as it would when the app's
		// activity started it.
		shadowOf(loginPage.get()).setCallingPackage(app.activity.getPackageName());
		loginPage.setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView page = StartedApp.find(dialog.getWindow().getDecorView(), WebView.class);
		// The redirect carries the token and the lifetime in seconds in its fragment; the dialog's
		// WebView client takes it as a successful login.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=TOKEN123&expires_in=3600");
		StartedApp.idle();
		assertTrue(loginPage.get().isFinishing());

		// Android's return of the login result is done by hand: the login page's result code and
		// intent go back to the app's activity.
		shadowOf(app.activity).receiveResult(login.intent, shadowOf(loginPage.get()).getResultCode(), shadowOf(loginPage.get()).getResultIntent());
		StartedApp.idle();
		assertTrue(answer.ok());
		JSONObject result = new JSONObject(answer.message());
		assertEquals("TOKEN123", result.getString("accessToken"));
		// The expiration date must be text of this shape: three-letter words, two-digit day,
		// four-digit year, a time, then a zone; on failure the actual string is shown.
		assertTrue(result.getString("expirationDate"), result.getString("expirationDate").matches("\\w{3} \\w{3} \\d{2} \\d{4} \\d{2}:\\d{2}:\\d{2} .+"));
	}

	@Test
	public void cancelledLoginAnswersUserCanceled() throws Exception {
		StartedApp app = new StartedApp();
		StartedApp.Answer answer = app.exec("IMFacebookSessionPlugin", "login", new JSONObject().put("appId", "123456789"));

		ShadowActivity.IntentForResult login = shadowOf(app.activity).getNextStartedActivityForResult();
		// A cancelled result without data, as when the user leaves the login page.
		shadowOf(app.activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		StartedApp.idle();

		assertFalse(answer.ok());
		assertEquals("USER_CANCELED", new JSONObject(answer.message()).getString("errorcode"));
	}

	@Test
	public void sessionThatCannotOpenAnswersLoginFailed() throws Exception {
		StartedApp app = new StartedApp();
		// With a publish permission in the login list, LOGIN_FAILED is answered right after exec,
		// with no login result fed back.
		StartedApp.Answer answer = app.exec("IMFacebookSessionPlugin", "login",
				new JSONObject().put("appId", "123456789").put("permissions", new JSONArray().put("publish_actions")));

		assertFalse(answer.ok());
		assertEquals("LOGIN_FAILED", new JSONObject(answer.message()).getString("errorcode"));
	}
}
