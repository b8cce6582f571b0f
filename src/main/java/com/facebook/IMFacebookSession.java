package com.facebook;

import android.content.Context;

public class IMFacebookSession extends Session {

	private static final long serialVersionUID = 4256660736198192342L;
	
	/**
	 * applicationId is passed to Session unchanged, and tokens go through a
	 * NonCachingTokenCachingStrategy.
	 */
	public IMFacebookSession(final Context current, String applicationId) {
		super(current, applicationId, new NonCachingTokenCachingStrategy(), false);
	}
}
