/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves, and
 * for the push service behind it, which can't be had here: register makes a registration id
 * itself, keeps it for getRegistrationId and hands it to the app's GCMIntentService as a
 * com.google.android.c2dm.intent.REGISTRATION intent.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stand-in push service serves every device, so there is nothing to refuse. */
	public static void checkDevice(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		String registrationId = "stub-" + UUID.randomUUID();
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, registrationId).commit();
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", registrationId);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}
}
