/*
 * Robolectric tests that drive PasswordActivity by clicking its digit buttons, then check the
 * message views, the four box images and how the activity ends. Each test first calls open, which
 * builds the activity from an intent carrying the PIN to expect and the fromSplashActivity flag.
 * The helpers type, text and lit all act on the screen that open set. The tests cover a right PIN
 * from the splash screen and from elsewhere, a wrong PIN, the default-PIN hint, changing the PIN,
 * the back key and keypad sizing.
 */
package com.velnotro.hd941;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnotro.applib.UseSharedPreference;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
	/**
	 * Indexed by digit value, so the order must stay zero to nine: DIGITS[3] is btnThree.
	 */
	private static final int[] DIGITS = { R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
			R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine };
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Null until open runs, so every helper needs open to have been called first.
	 */
	private PasswordActivity screen;

	private void open(String pin, boolean fromSplashActivity) {
		Intent intent = new Intent(app, PasswordActivity.class).putExtra("password", pin)
				.putExtra("fromSplashActivity", fromSplashActivity);
		// setup() runs create, start and resume, so the keypad takes clicks as soon as open
		// returns.
		screen = Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
	}

	private void type(String digits) {
		for (char digit : digits.toCharArray()) {
			// Subtracting '0' turns a digit into its index, e.g. '7' (55) minus '0' (48) gives 7.
			// Any other character falls outside 0 to 9 and throws ArrayIndexOutOfBoundsException.
			screen.findViewById(DIGITS[digit - '0']).performClick();
		}
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean lit(int id) {
		// The shadow reports which drawable resource the box image was made from.
		int box = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
		// A drawable other than the two box images fails the test instead of counting as unlit.
		assertTrue(box == R.drawable.btn_box_2 || box == R.drawable.btn_box_4);
		return box == R.drawable.btn_box_2;
	}

	@Test
	public void rightPinFromSplashOpensMain() {
		open("1234", true);
		type("1234");
		assertTrue(screen.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rightPinFromMainReportsOk() {
		open("1234", false);
		type("1234");
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// A screen not opened from splash only returns a result and starts nothing.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void digitsLightBoxesDeleteTakesBackAndWrongPinClears() {
		open("1234", false);
		assertEquals(app.getString(R.string.sdtgry), text(R.id.tvMessage));
		assertEquals("", text(R.id.tvPasswordMessage));
		// Trace: "12" lights boxes 1 and 2, and delete unlights box 2. "999" then completes 1999,
		// which is wrong, so the error shows, every box clears and the screen stays open.
		type("12");
		assertTrue(lit(R.id.ivPassword1) && lit(R.id.ivPassword2) && !lit(R.id.ivPassword3));
		screen.findViewById(R.id.tvDelete).performClick();
		assertTrue(lit(R.id.ivPassword1) && !lit(R.id.ivPassword2));
		type("999");
		assertEquals(app.getString(R.string.utiuyk), text(R.id.tvPasswordMessage));
		assertFalse(lit(R.id.ivPassword1) || lit(R.id.ivPassword4));
		assertFalse(screen.isFinishing());
		type("1234");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void defaultPinShowsHint() {
		// "0000" is the PIN that SplashActivity stores when none is saved.
		open("0000", true);
		assertEquals(app.getString(R.string.sdtgdfhrtry), text(R.id.tvPasswordMessage));
	}

	@Test
	public void changePinSavesNewPinAndGoesOn() {
		open("1234", false);
		screen.findViewById(R.id.tvChangePassword).performClick();
		// Each step of the change flow shows its own tvMessage: old PIN, then new PIN, then the
		// repeat.
		assertEquals(app.getString(R.string.sdfgret), text(R.id.tvMessage));
		type("1234");
		assertEquals(app.getString(R.string.sgreydfgret), text(R.id.tvMessage));
		type("5678");
		assertEquals(app.getString(R.string.ytryuytu), text(R.id.tvMessage));
		type("5678");
		assertEquals("5678", UseSharedPreference.ReadSharedPreferenceString(app, "password", "password"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rltPasswordEditSuccess).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.llInputPassword).getVisibility());
		assertFalse(screen.isFinishing());
		// Advancing the main looper clock three seconds lets the delayed finish run. The screen
		// does not finish at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void changePinRejectsWrongOldPinAndDifferentRepeatAndCancels() {
		open("1234", false);
		screen.findViewById(R.id.tvChangePassword).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvCancel).getVisibility());
		// A wrong old PIN leaves the flow at the old-PIN step.
		type("4321");
		assertEquals(app.getString(R.string.utiuyk), text(R.id.tvPasswordMessage));
		assertEquals(app.getString(R.string.sdfgret), text(R.id.tvMessage));
		// Eight digits in one call: 1234 passes the old-PIN step and 5678 is taken as the new PIN.
		// The repeat 5679 then differs, which sends the flow back to the new-PIN step.
		type("12345678");
		type("5679");
		assertEquals(app.getString(R.string.utiuyk), text(R.id.tvPasswordMessage));
		assertEquals(app.getString(R.string.sgreydfgret), text(R.id.tvMessage));
		// Cancel returns to plain unlocking, stores no new PIN and keeps 1234 valid.
		screen.findViewById(R.id.tvCancel).performClick();
		assertEquals(app.getString(R.string.sdtgry), text(R.id.tvMessage));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tvChangePassword).getVisibility());
		assertEquals("", UseSharedPreference.ReadSharedPreferenceString(app, "password", "password"));
		type("1234");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backCancels() {
		open("1234", true);
		// The key is sent to onKeyDown directly. Even from splash, back gives RESULT_CANCELED and
		// starts nothing.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp-mdpi")
	public void keypadIsSizedToTheScreenWidth() {
		open("1234", true);
		assertEquals(198, screen.findViewById(R.id.btnOne).getLayoutParams().width);
		assertEquals(42, screen.findViewById(R.id.ivPassword1).getLayoutParams().height);
	}
}
