/*
 * Checks how IMWebIntentPlugin turns an object of action, url, type and extras into an Intent:
 * startActivity gives each extra a type that depends on its key and value, sendBroadcast keeps
 * extras as strings, and an argument that is not an object is refused.
 */
package de.mellevio.intent;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;

import de.selvarix.StartedApp;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMWebIntentPluginTest {

	@Test
	public void startActivityTypesTheExtras() throws Exception {
		StartedApp app = new StartedApp();
		// The four extras cover each kind of typing: HTML text, one mail address, a numeric string
		// and a non-numeric one.
		JSONObject extras = new JSONObject().put(Intent.EXTRA_TEXT, "<b>Werder</b> gewinnt")
				.put(Intent.EXTRA_EMAIL, "fan@example.org").put("goals", "3").put("score", "3:0");

		assertTrue(app.exec("IMWebIntentPlugin", "startActivity", new JSONObject().put("action", Intent.ACTION_SEND)
				.put("url", "https://example.org/news").put("type", "text/html").put("extras", extras)).handled);

		Intent started = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals(Uri.parse("https://example.org/news"), started.getData());
		assertEquals("text/html", started.getType());
		// EXTRA_TEXT arrives as parsed HTML, a Spanned, so its plain text has no tags.
		Spanned text = (Spanned) started.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertEquals("Werder gewinnt", text.toString());
		// A single address becomes a string array of one element.
		assertArrayEquals(new String[] {"fan@example.org"}, started.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The numeric string becomes a long 3, while 3:0, not a number, stays a string.
		assertEquals(3L, started.getLongExtra("goals", 0L));
		assertEquals("3:0", started.getStringExtra("score"));
	}

	@Test
	public void sendBroadcastSendsStringExtras() throws Exception {
		StartedApp app = new StartedApp();

		assertTrue(app.exec("IMWebIntentPlugin", "sendBroadcast", new JSONObject().put("action", "de.bravovia.werder.SCORE")
				.put("extras", new JSONObject().put("goals", "3"))).handled);

		// The application's shadow records every broadcast; this call's is the last one.
		List<Intent> sent = shadowOf(app.activity.getApplication()).getBroadcastIntents();
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("de.bravovia.werder.SCORE", broadcast.getAction());
		// In a broadcast, the numeric string stays a string, unlike in startActivity.
		assertEquals("3", broadcast.getStringExtra("goals"));
	}

	@Test
	public void argumentsThatAreNoObjectAreRefused() throws Exception {
		// A bare string as the first argument makes execute return false.
		assertFalse(new StartedApp().exec("IMWebIntentPlugin", "startActivity", "https://example.org").handled);
	}
}
