/*
 * Robolectric tests of SplashActivity's startup. It checks the network, asks the server shadow for
 * version.json, and then shows an update or retry dialog or goes on to MainActivity or
 * PasswordActivity. start builds the activity and waits until it either finishes or shows a
 * dialog; dialog and opened then check which one. reset clears the server bodies, recorded
 * requests and the no-answer switch before each test.
 */
package com.velnotro.hd941;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velnotro.applib.UseSharedPreference;
import com.velnotro.hd941.api.AppServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		AppServer.reset();
	}

	private SplashActivity start() throws InterruptedException {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper clock one second so that delayed work posted at creation can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Idle.until(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
		return splash;
	}

	private static AlertDialog dialog(String title, String message) {
		// Null when no dialog was shown, in which case shadowOf fails the test.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(message, shadowOf(dialog).getMessage());
		return dialog;
	}

	private static Intent opened(SplashActivity splash, Class<?> screen) {
		// Each call takes the next started intent, so a second call does not see the same one.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void currentVersionWithoutPinStoresDefaultAndOpensMain() throws Exception {
		// No body is set, so the server shadow answers version.json from its file.
		SplashActivity splash = start();
		assertTrue(splash.isFinishing());
		opened(splash, MainActivity.class);
		// With no PIN saved, splash stores "0000" and skips the password screen.
		assertEquals("0000", UseSharedPreference.ReadSharedPreferenceString(app, "password", "password"));
		assertEquals("https://app.example/version.json", AppServer.requests.get(0));
	}

	@Test
	public void storedPinOpensPasswordScreen() throws Exception {
		UseSharedPreference.SaveSharedPreferenceString(app, "password", "password", "1234");
		SplashActivity splash = start();
		Intent next = opened(splash, PasswordActivity.class);
		assertEquals("1234", next.getStringExtra("password"));
		assertTrue(next.getBooleanExtra("fromSplashActivity", false));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void newerVersionOffersDownloadOrGoesOn() throws Exception {
		// Version 2 counts as newer here and makes splash offer the download.
		AppServer.bodies.put("/version.json", "{\"android\":{\"version\":2,\"url\":\"https://app.example/new.apk\"}}");
		SplashActivity splash = start();
		dialog(app.getString(R.string.sggey), app.getString(R.string.hjfgdgf))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click's work that was posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://app.example/new.apk", view.getDataString());
		assertTrue(splash.isFinishing());

		// The body set above stays until the next test's reset, so a second start offers the
		// download again; declining goes on to MainActivity.
		splash = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		opened(splash, MainActivity.class);
	}

	@Test
	public void noNetworkShowsRetryWithoutAsking() throws Exception {
		// A null active network means offline, so splash shows the retry dialog without sending
		// any request.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		dialog(app.getString(R.string.asd), app.getString(R.string.dfdsfs));
		assertTrue(AppServer.requests.isEmpty());
	}

	@Test
	public void failingServerShowsRetryThatChecksAgain() throws Exception {
		SplashActivity splash = null;
		AlertDialog retry = null;
		// Three failures give the same retry dialog: "no answer" turns answering off so the server
		// throws, null makes it answer 404, and "not json" answers 200 with an unparsable body.
		for (String body : new String[] { "no answer", null, "not json" }) {
			// Drops earlier dialogs so the check below sees only this run's dialog.
			ShadowAlertDialog.reset();
			AppServer.answering = !"no answer".equals(body);
			AppServer.bodies.put("/version.json", body);
			splash = start();
			retry = dialog(app.getString(R.string.asd), app.getString(R.string.dfdsfs));
		}
		// With the bodies cleared, the retry gets the file answer and succeeds.
		AppServer.bodies.clear();
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The retry belongs to the last run's splash, so that activity is the one that goes on to
		// MainActivity.
		Idle.until(splash::isFinishing);
		opened(splash, MainActivity.class);
	}

	@Test
	public void tracksStartAndStop() throws Exception {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Only the stop makes the second log entry, so both entries, in order, show the start and
		// stop hooks called.
		controller.pause().stop();
		assertEquals("activityStart SplashActivity", ShadowLog.getLogsForTag("EasyTracker").get(0).msg);
		assertEquals("activityStop SplashActivity", ShadowLog.getLogsForTag("EasyTracker").get(1).msg);
	}
}
