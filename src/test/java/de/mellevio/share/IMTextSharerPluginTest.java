/*
 * Tests IMTextSharerPlugin's shareText, which shows a chooser titled Teilen mit that lists apps
 * taking plain text; the choice decides what follows. Two such apps are installed before each
 * test. Picking the mail app starts ACTION_SEND aimed at its package and answers that package;
 * picking the Facebook one opens an edit dialog whose positive button posts through a session, and
 * a cancelled publish login ends in a failure dialog and an error answer naming the package and
 * the error.
 */
package de.mellevio.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.Session;

import de.selvarix.StartedApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMTextSharerPluginTest {
	private static final String MAIL = "com.example.mail";
	private static final String FACEBOOK = "com.facebook.katana";

	@Before
	public void setUp() throws Exception {
		// EXPLICIT_ONLY makes the event logger flush only when asked to.
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		install(MAIL, "Mail");
		install(FACEBOOK, "Facebook");
	}

	@After
	public void tearDown() {
		// The active session is static; clearing it keeps one test's session out of the next.
		Session.setActiveSession(null);
	}

	/** An app with an activity that takes plain text. */
	private static void install(String packageName, String label) throws Exception {
		ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName activity = new ComponentName(packageName, packageName + ".Share");
		// The label set here is the text the chooser's row shows for this app.
		packageManager.addActivityIfNotPresent(activity).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		// Implicit intents passed to startActivity resolve only to activities whose filter has the
		// DEFAULT category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		packageManager.addIntentFilterForActivity(activity, filter);
	}

	/** Shows the "Teilen mit" list, checks each row, and picks the app whose label is given. */
	private static StartedApp.Answer shareAndChoose(StartedApp app, String label) throws Exception {
		// exec runs the looper, so the chooser is already showing when it returns.
		StartedApp.Answer answer = app.exec("IMTextSharerPlugin", "shareText", "Werder gewinnt 3:0", "123456789");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Teilen mit", shadowOf(chooser).getTitle().toString());
		ListView list = StartedApp.find(chooser.getWindow().getDecorView(), ListView.class);
		// Exactly the two installed apps are listed, and every row must show an icon.
		assertEquals(2, list.getAdapter().getCount());
		for (int position = 0; position < 2; position++) {
			View row = list.getAdapter().getView(position, null, list);
			assertNotNull(((ImageView) row.findViewById(android.R.id.icon)).getDrawable());
			if (label.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
				// The position is passed as the item id as well.
				list.performItemClick(row, position, position);
			}
		}
		StartedApp.idle();
		// The pick must close the chooser.
		assertFalse(chooser.isShowing());
		return answer;
	}

	@Test
	public void chosenAppGetsTheTextAndThePageItsPackage() throws Exception {
		StartedApp app = new StartedApp();

		StartedApp.Answer answer = shareAndChoose(app, "Mail");

		Intent sent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(MAIL, sent.getPackage());
		assertEquals("Werder gewinnt 3:0", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(answer.ok());
		// On success the page is answered the chosen app's package.
		assertEquals(MAIL, answer.message());
	}

	@Test
	public void facebookPostThatCannotOpenASessionShowsTheFailure() throws Exception {
		StartedApp app = new StartedApp();
		StartedApp.Answer answer = shareAndChoose(app, "Facebook");

		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Facebook", shadowOf(edit).getTitle().toString());
		// The positive button starts the post, which asks for a publish login.
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StartedApp.idle();

		// the user leaves Facebook's login for publishing
		ShadowActivity.IntentForResult login = shadowOf(app.activity).getNextStartedActivityForResult();
		// A cancelled result with no data, as when the user leaves the login, so no session opens.
		shadowOf(app.activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		StartedApp.idle();

		assertEquals("Senden fehlgeschlagen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(answer.ok());
		JSONObject error = new JSONObject(answer.message());
		assertEquals(FACEBOOK, error.getString("package"));
		// The error text begins with this prefix; the rest is not checked.
		assertTrue(error.getString("error").startsWith("Got an error from facebook while opening session for publish"));
	}
}
