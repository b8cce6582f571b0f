/*
 * Checks that ScreenOrientation's lock requests portrait, unlock hands the orientation to the
 * sensor, and an unknown action is not handled.
 */
package de.mellevio.screenorientation;

import android.content.pm.ActivityInfo;

import de.selvarix.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationTest {

	@Test
	public void lockHoldsPortraitAndUnlockFollowsTheSensor() throws Exception {
		StartedApp app = new StartedApp();

		app.exec("ScreenOrientation", "lock");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.activity.getRequestedOrientation());
		app.exec("ScreenOrientation", "unlock");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.activity.getRequestedOrientation());
		// rotate is no action of this plugin, so execute returns false.
		assertFalse(app.exec("ScreenOrientation", "rotate").handled);
	}
}
