/*
 * Checks MainActivity's start: the content view holds a vertical LinearLayout with the WebView
 * first and the launch page loaded, and a turn to landscape makes the page hear
 * orientationWillChange.
 */
package de.selvarix;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startWrapsTheWebViewInAVerticalLinearLayoutAndLoadsTheLaunchPage() {
		StartedApp app = new StartedApp();
		ViewGroup content = app.activity.findViewById(android.R.id.content);

		LinearLayout layout = (LinearLayout) content.getChildAt(0);
		assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
		assertSame(app.webView(), layout.getChildAt(0));
		assertEquals("https://localhost/index.html", app.lastLoadedUrl());
	}

	@Test
	public void turningToLandscapeTellsThePage() {
		StartedApp app = new StartedApp();
		// The +land qualifier changes the configuration, and configurationChange delivers it to
		// the running activity.
		RuntimeEnvironment.setQualifiers("+land");
		app.controller.configurationChange();

		assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.activity.getResources().getConfiguration().orientation);
		// The page hears the change as an event fired on Ext.Viewport.
		assertEquals("javascript:Ext.Viewport.fireEvent('orientationWillChange')", app.lastLoadedUrl());
	}
}
