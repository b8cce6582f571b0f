package org.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Replacement for the OpenUDID library, which no registry here serves: one id for the device that
 * lasts across starts, kept in the app's SharedPreferences. The first sync takes ANDROID_ID where
 * that is usable, else a random 64-bit hex id.
 */
public final class OpenUDID_manager {
	private static final String PREFERENCES = "openudid_prefs";
	private static final String KEY_OPENUDID = "openudid";
	/** The ANDROID_ID that many devices share, and so is no id at all. */
	private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

	private static String openUDID = null;
	private static boolean initialized = false;

	private OpenUDID_manager() {
	}

	public static synchronized void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String id = preferences.getString(KEY_OPENUDID, null);
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id == null || id.length() < 15 || id.equals(SHARED_ANDROID_ID)) {
				id = new BigInteger(64, new SecureRandom()).toString(16);
			}
			preferences.edit().putString(KEY_OPENUDID, id).commit();
		}
		openUDID = id;
		initialized = true;
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized String getOpenUDID() {
		return openUDID;
	}
}
