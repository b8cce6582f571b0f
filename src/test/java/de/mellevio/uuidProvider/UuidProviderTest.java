/*
 * Starts the app twice, each time asking UuidProvider for all available ids; the answer must be a
 * non-empty success and the same both times, so the id outlives the activity that first gave it.
 */
package de.mellevio.uuidProvider;

import de.selvarix.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UuidProviderTest {

	@Test
	public void answersTheSameDeviceIdAfterARestart() throws Exception {
		StartedApp.Answer first = new StartedApp().exec("UuidProvider", "getAllAvailableUuids");
		assertTrue(first.ok());
		assertFalse(first.message().isEmpty());

		StartedApp.Answer again = new StartedApp().exec("UuidProvider", "getAllAvailableUuids");
		assertEquals(first.message(), again.message());
	}
}
