/*
 * Tests IMPushNotificationsPlugin: getting a device token with and without Play services, turning
 * an incoming message into a notification, and telling the page about a notification that opened
 * the app. deliver broadcasts a receive intent, runs the main looper and looks the notification up
 * under the id the app uses for it, the CRC32 of the target cast to int. AsyncTasks run inline, so
 * work they start finishes within the call that starts it.
 */
package de.mellevio.notification.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import de.selvarix.MainActivity;
import de.selvarix.StartedApp;

import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMPushNotificationsTest {
	private Application application;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		// Runnable::run makes each AsyncTask run its work at once on the caller's thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * A package under this name makes Play services count as installed; without it getDeviceToken
	 * fails.
	 */
	private void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(application.getPackageManager()).installPackage(playServices);
	}

	/** Play services delivers a message; the app's notification for it. */
	private Notification deliver(String title, String body, String target) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", title).putExtra("body", body).putExtra("target", target);
		application.sendBroadcast(message);
		StartedApp.idle();
		CRC32 crc32 = new CRC32();
		// getBytes uses the platform's default charset, so a target with non-ASCII characters
		// would hash to the id only under the same charset.
		crc32.update(target.getBytes());
		NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		// The cast keeps the low 32 bits, so a CRC above Integer.MAX_VALUE becomes a negative id;
		// null means nothing was posted under it.
		return shadowOf(manager).getNotification((int) crc32.getValue());
	}

	@Test
	public void deviceTokenIsRegisteredOnceAndKept() throws Exception {
		installPlayServices();
		StartedApp app = new StartedApp();

		StartedApp.Answer first = app.exec("IMPushNotificationsPlugin", "getDeviceToken", "4711");
		assertTrue(first.ok());
		// The token answer starts with the given argument and a colon.
		assertTrue(first.message().startsWith("4711:"));

		// A fresh activity gets the same answer, so the registered token is kept past the first
		// activity.
		assertEquals(first.message(), new StartedApp().exec("IMPushNotificationsPlugin", "getDeviceToken", "4711").message());
	}

	@Test
	public void withoutPlayServicesThereIsNoToken() throws Exception {
		StartedApp app = new StartedApp();

		StartedApp.Answer answer = app.exec("IMPushNotificationsPlugin", "getDeviceToken", "4711");
		assertFalse(answer.ok());
		assertEquals("GOOGLE_PLAY_SERVICES_UNAVAILABLE", answer.message());
		// The failure also shows a dialog to the user.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void messageBecomesANotificationThatOpensTheApp() {
		Notification notification = deliver("Anpfiff", "<p>Das Spiel <b>beginnt</b></p>", "match/12");

		assertNotNull(notification);
		assertEquals("Anpfiff", shadowOf(notification).getContentTitle());
		// The HTML body is shown as plain text with its tags removed.
		assertEquals("Das Spiel beginnt", shadowOf(notification).getContentText().toString());
		assertEquals(de.bravovia.werder.R.drawable.ic_launcher, notification.getSmallIcon().getResId());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra(IMPushNotificationsPlugin.EXTRA_VIA_PUSH_NOTIFICATION, false));
		IMPushNotificationParcelable carried = opens.getParcelableExtra(IMPushNotificationsPlugin.EXTRA_PUSH_NOTIFICATION);
		assertEquals("match/12", carried.getTarget());

		Notification withoutBody = deliver("Abpfiff", null, "match/14");
		assertEquals("Abpfiff", shadowOf(withoutBody).getContentTitle());
		// A null body gives empty content text rather than a missing one.
		assertEquals("", shadowOf(withoutBody).getContentText().toString());
	}

	@Test
	public void appOpenedFromANotificationTellsThePageOnce() throws Exception {
		installPlayServices();
		Notification notification = deliver("Anpfiff", "Das Spiel beginnt", "match/12");
		// The app starts with the intent the notification would open.
		StartedApp app = new StartedApp(shadowOf(notification.contentIntent).getSavedIntent());

		app.loadPage();
		// Though opened by a notification, the app queues nothing for the page before the plugin
		// is called.
		assertEquals("", app.pollPage());
		// The plugin's first call queues the event with state initial; the JSON escapes the
		// target's slash as backslash slash.
		app.exec("IMPushNotificationsPlugin", "getDeviceToken", "4711");
		String event = app.pollPage();
		assertTrue(event, event.contains("cordova.fireDocumentEvent('pushnotification-received', {\"state\":\"initial\""));
		assertTrue(event, event.contains("\"target\":\"match\\/12\""));

		app.loadPage();
		// A reloaded page hears nothing: the opening notification is told once.
		assertEquals("", app.pollPage());

		Notification later = deliver("Tor", "1:0", "match/13");
		// A notification opened while the activity runs comes in as a new intent and is reported
		// with state background.
		app.controller.newIntent(shadowOf(later.contentIntent).getSavedIntent());
		event = app.pollPage();
		assertTrue(event, event.contains("{\"state\":\"background\""));
		assertTrue(event, event.contains("\"title\":\"Tor\""));
	}
}
