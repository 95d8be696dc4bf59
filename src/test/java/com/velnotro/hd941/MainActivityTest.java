/*
 * Robolectric tests for MainActivity's WebView portal. Each test builds a fresh activity and takes
 * its VideoEnabledWebView, the shadow that records loads, and the WebViewClient. It then calls the
 * client's callbacks directly, as a page load would. The tests cover the first portal load, the
 * timestamp parameter added when a page starts, the error dialog and retry, intent:, sms: and
 * plain links, the back key, the PIN lock after a stop, the JavaScript bridge dialogs and
 * fullscreen video.
 */
package com.velnotro.hd941;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.velnotro.applib.UseSharedPreference;
import com.velnotro.hd941.object.UseActivity;
import com.velnotro.hd941.object.VideoEnabledWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String PORTAL = "http://www.videoportal.example/mobile/?type=app";
	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private VideoEnabledWebView webView;
	private ShadowWebView page;
	private WebViewClient client;

	@Before
	public void open() {
		// setup runs create, start and resume, so the portal has already loaded once.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		webView = main.findViewById(R.id.videoEnabledWebView);
		page = shadowOf(webView);
		client = page.getWebViewClient();
	}

	private String lastUrl() {
		return page.getLastLoadedUrl();
	}

	private static void resolves(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.other";
		info.activityInfo.name = "Other";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void loadsPortalOnceWithTimestampAndKeepsFinishedUrl() {
		assertEquals(PORTAL, lastUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		// A page start shows the progress dialog and reloads the URL with asdghf=<digits>
		// appended, after "&" here because the URL already has a query.
		client.onPageStarted(webView, PORTAL, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(lastUrl().matches("\\Q" + PORTAL + "\\E&asdghf=\\d+"));
		// Without a query, the parameter is appended after "?".
		client.onPageStarted(webView, "http://www.videoportal.example/mobile/", null);
		assertTrue(lastUrl().matches("http://www\\.videoportal\\.example/mobile/\\?asdghf=\\d+"));
		String stamped = lastUrl();
		// A URL that already carries the stamp is not reloaded, which keeps page starts from
		// looping.
		client.onPageStarted(webView, stamped, null);
		assertEquals(stamped, lastUrl());
		client.onPageFinished(webView, stamped);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// -2 is WebViewClient's host-lookup error; the view is hidden and a dialog shows
		// R.string.dfdsfs.
		client.onReceivedError(webView, -2, "offline", stamped);
		assertEquals(View.GONE, webView.getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dfdsfs), shadowOf(dialog).getMessage());
		// Loading about:blank first shows that the retry really reloads the stamped URL.
		webView.loadUrl("about:blank");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals(stamped, lastUrl());
	}

	@Test
	public void intentLinksOpenTheAppOrItsStorePage() {
		client.onPageFinished(webView, PORTAL);
		String link = "intent://scan/#Intent;package=com.example.scan;scheme=zxing;end";
		resolves(new Intent().setPackage("com.example.scan"));
		// true keeps WebView from loading the link; the app is started through a browsable intent
		// for the named package and scheme, with no component set.
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("zxing://scan/", started.getDataString());
		assertEquals("com.example.scan", started.getPackage());
		assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertNull(started.getComponent());
		assertEquals(PORTAL, lastUrl());
		// Field order, and a missing scheme, must not stop the intent from reaching the package.
		for (String other : new String[] { "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end", "intent://scan/#Intent;package=com.example.scan;end" }) {
			client.shouldOverrideUrlLoading(webView, other);
			assertEquals("com.example.scan", shadowOf(main).getNextStartedActivity().getPackage());
		}

		// With no app for the package, the store's market: page for it is opened instead.
		link = link.replace("com.example.scan", "com.example.absent");
		client.shouldOverrideUrlLoading(webView, link);
		assertEquals("market://details?id=com.example.absent", shadowOf(main).getNextStartedActivity().getDataString());

		// checkActivities makes startActivity fail when nothing resolves, so the market: link
		// fails and the web store URL registered below must be opened.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.absent"));
		resolves(web);
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void smsAndOtherLinks() {
		client.onPageFinished(webView, PORTAL);
		// sms: links go to an outside app as browsable intents and leave the page as it is.
		assertTrue(client.shouldOverrideUrlLoading(webView, "sms:?body=hi"));
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("sms:?body=hi", sms.getDataString());
		assertTrue(sms.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(PORTAL, lastUrl());
		// Plain http links load in the same WebView and start nothing.
		client.shouldOverrideUrlLoading(webView, "http://www.videoportal.example/video/1");
		assertEquals("http://www.videoportal.example/video/1", lastUrl());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backGoesBackInHistory() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With no history the key is still reported as handled and goBack is not called; with
		// history, goBack runs and false is returned.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(0, page.getGoBackInvocations());
		page.setCanGoBack(true);
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, page.getGoBackInvocations());
	}

	// The host's order: the portal stops under the PIN screen, restarts, gets the result, then resumes unless finishing.
	private void returnWith(Intent lock, int resultCode) {
		controller.pause().stop().restart();
		shadowOf(main).receiveResult(lock, resultCode, null);
		// An activity that is finishing is not resumed, as on a device.
		if (!main.isFinishing())
			controller.resume();
	}

	@Test
	public void locksAgainAfterStop() {
		assertSame(main, UseActivity.GetMainActivity());
		// With the default PIN "0000" a restart shows no lock screen.
		controller.pause().stop().restart().resume();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("0000", UseSharedPreference.ReadSharedPreferenceString(app, "password", "password"));

		// Any other stored PIN makes a restart open PasswordActivity, passing the PIN and
		// fromSplashActivity false.
		UseSharedPreference.SaveSharedPreferenceString(app, "password", "password", "2468");
		controller.pause().stop().restart().resume();
		Intent lock = shadowOf(main).getNextStartedActivity();
		assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("2468", lock.getStringExtra("password"));
		assertFalse(lock.getBooleanExtra("fromSplashActivity", true));
		// RESULT_OK must neither start a second lock screen nor finish the portal.
		returnWith(lock, Activity.RESULT_OK);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());

		controller.pause().stop().restart().resume();
		lock = shadowOf(main).getNextStartedActivity();
		// RESULT_CANCELED finishes the portal and does not start another lock.
		returnWith(lock, Activity.RESULT_CANCELED);
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Destroying the activity clears the reference that UseActivity holds.
		controller.stop().destroy();
		assertNull(UseActivity.GetMainActivity());
	}

	@Test
	public void javaScriptBridgeShowsDialogsAndCallsBack() {
		// The bridge is registered on the page under the name "JSInterface".
		MainActivity.JSInterface bridge = (MainActivity.JSInterface) page.getJavascriptInterface("JSInterface");
		bridge.showMessage("hello");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("hello", shadowOf(dialog).getMessage());
		assertEquals(app.getString(R.string.dsafs), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The one-button dialog shows no negative button.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

		bridge.showMessageTwoButton("sure?");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dssdfafs), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		// The negative button of the two-button dialog calls clickDone() in the page.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:clickDone();", lastUrl());
	}

	@Test
	public void customViewPlaysFullscreen() {
		WebChromeClient chrome = page.getWebChromeClient();
		View video = new View(main);
		boolean[] hidden = { false };
		// The lambda records when the client reports the custom view hidden.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		ViewGroup videoLayout = main.findViewById(R.id.videoLayout);
		assertSame(videoLayout, video.getParent());
		assertEquals(View.VISIBLE, videoLayout.getVisibility());
		assertFalse(main.findViewById(R.id.nonVideoLayout).isShown());
		// Fullscreen allows sensor rotation and sets the fullscreen and keep-screen-on flags;
		// hiding returns to portrait and clears both flags.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		// Masking with flags checks only these two bits, whatever else the window sets.
		assertEquals(flags, main.getWindow().getAttributes().flags & flags);

		chrome.onHideCustomView();
		assertTrue(hidden[0]);
		assertNull(video.getParent());
		assertTrue(main.findViewById(R.id.nonVideoLayout).isShown());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertEquals(0, main.getWindow().getAttributes().flags & flags);
	}
}
