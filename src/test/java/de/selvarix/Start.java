package de.selvarix;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric launches MainActivity from the real manifest, and
 * this prints its content view tree and the URL that its WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		StringBuilder tree = new StringBuilder();
		print(content, "", tree);
		System.out.println("MainActivity shows:\n" + tree);
		WebView webView = find(content);
		System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
	}

	private static void print(View view, String indent, StringBuilder out) {
		out.append(indent).append(view.getClass().getName());
		if (view instanceof android.widget.LinearLayout) {
			out.append(((android.widget.LinearLayout) view).getOrientation() == android.widget.LinearLayout.VERTICAL ? " (vertical)" : " (horizontal)");
		}
		out.append('\n');
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ", out);
			}
		}
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
