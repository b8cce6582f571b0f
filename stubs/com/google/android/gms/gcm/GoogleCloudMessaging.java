package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GCM client (Google's push service is not rebuilt here): it
 * reads the type of a delivered message and hands out registration ids made on this device.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String EXTRA_MESSAGE_TYPE = "message_type";

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging();
	}

	/**
	 * The type that the intent's message_type extra names; a message that names none is a plain
	 * message.
	 */
	public String getMessageType(Intent intent) {
		String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return messageType == null ? MESSAGE_TYPE_MESSAGE : messageType;
	}

	/**
	 * A new registration id for the sender, or an IOException when no sender id is given.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return senderIds[0] + ":" + UUID.randomUUID();
	}
}
