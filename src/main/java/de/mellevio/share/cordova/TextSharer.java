/*
 * Variant of FacebookAgnosticTextSharer whose Facebook sessions are IMFacebookSession instances
 * built with the app id given at construction, instead of the base class's plain Session.
 */
package de.mellevio.share.cordova;

import android.content.Context;

import com.facebook.IMFacebookSession;
import com.facebook.Session;

import de.mellevio.share.FacebookAgnosticTextSharer;

public class TextSharer extends FacebookAgnosticTextSharer {

	private String facebookAppID;

	public TextSharer(Context context, int listitemResource, String facebookAppID) {
		super(context, listitemResource);
		this.facebookAppID = facebookAppID;
	}

	@Override
	protected Session openNewFacebookSession() {
		return new IMFacebookSession(this.context, this.facebookAppID);
	}
	
}
