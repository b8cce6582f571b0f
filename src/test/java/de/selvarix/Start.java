package de.selvarix;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): Robolectric launches MainActivity from the real manifest, and
 * this prints its content view tree and the URL that its WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		StartedApp app = new StartedApp();
		StringBuilder tree = new StringBuilder();
		print(app.activity.findViewById(android.R.id.content), "", tree);
		System.out.println("MainActivity shows:\n" + tree);
		System.out.println("WebView loaded: " + app.lastLoadedUrl());
	}

	private static void print(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getName());
		if (view instanceof LinearLayout) {
			out.append(((LinearLayout) view).getOrientation() == LinearLayout.VERTICAL ? " (vertical)" : " (horizontal)");
		}
		out.append('\n');
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ", out);
			}
		}
	}
}
