/*
 * Robolectric tests of the push path. MainActivity registers for push only when the Google Play
 * services package is installed, and GCMIntentService reports the registration id to the server
 * shadow. The same service turns a receive intent into a notification, and ChooseOpenActivity
 * forwards the notification's url to MainActivity's web view. Before each test, reset clears the
 * recorded server requests and the static main-activity holder, so no test sees another's state.
 */
package com.velnotro.hd941;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;
import com.velnotro.hd941.api.AppServer;
import com.velnotro.hd941.object.UseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The portal loads the pushed url appended unencoded to this prefix.
	 */
	private static final String AD = "http://www.videoportal.example/mobile/app_ad.php?url=";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Records the services the app starts, for peekNextStartedService and getNextStartedService.
	 */
	private final ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void reset() {
		AppServer.reset();
		UseActivity.RemoveMainActivity();
	}

	@Test
	public void registersWithPlayServicesAndReportsTheId() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Without the Play services package installed, MainActivity starts no registration
		// service.
		assertNull(host.getNextStartedService());

		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Started services don't run on their own under Robolectric. The test takes the intent and
		// runs it itself.
		Idle.until(() -> host.peekNextStartedService() != null);
		Intent registration = host.getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		// startCommand delivers the intent with flags 0 and start id 1. IntentService handles it
		// on its own thread, so the next checks wait on a condition.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		String id = GCMRegistrar.getRegistrationId(app);
		// The id reaches the server only as the token parameter of update_token.json.
		Idle.until(() -> AppServer.requests.contains("https://app.example/update_token.json?token=" + id));
	}

	@Test
	public void pushPostsNotificationThatOpensThePage() throws Exception {
		// msg becomes the ticker text and url is carried on to the page opener.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "新片上架").putExtra("url", "http://a.example/v");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Idle.until(() -> shadowOf(manager).size() == 1);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("新片上架", notification.tickerText);
		assertEquals("941HD", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Auto-cancel removes the notification once it is tapped.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The shadow gives back the intent wrapped in the notification's PendingIntent.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ChooseOpenActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://a.example/v", open.getStringExtra("url"));
	}

	@Test
	public void openingThePushLoadsItInTheOpenOrANewPortal() {
		Intent open = new Intent(app, ChooseOpenActivity.class).putExtra("url", "http://a.example/v");
		ChooseOpenActivity chooser = Robolectric.buildActivity(ChooseOpenActivity.class, open).setup().get();
		Intent main = shadowOf(chooser).getNextStartedActivity();
		assertTrue(chooser.isFinishing());
		// With no portal open, the chooser finishes after starting MainActivity, and the test
		// builds that activity from the started intent.
		MainActivity portal = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		assertEquals(AD + "http://a.example/v", shadowOf((WebView) portal.findViewById(R.id.videoEnabledWebView)).getLastLoadedUrl());

		// putExtra changes the same intent, so this second run carries the new url.
		chooser = Robolectric.buildActivity(ChooseOpenActivity.class, open.putExtra("url", "http://a.example/w")).setup().get();
		main = shadowOf(chooser).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// This time no MainActivity is built. The already open portal's web view must load the new
		// url, reached through a reorder-to-front start.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals(AD + "http://a.example/w", shadowOf((WebView) portal.findViewById(R.id.videoEnabledWebView)).getLastLoadedUrl());
	}
}
