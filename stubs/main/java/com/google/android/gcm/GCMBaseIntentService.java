/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which no registry serves:
 * an IntentService that hands registration and message intents to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * The sender ids are dropped here, whereas the GCM library keeps them for the service to use.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra("error");
			String unregistered = intent.getStringExtra("unregistered");
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else {
				onRegistered(context, intent.getStringExtra("registration_id"));
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
