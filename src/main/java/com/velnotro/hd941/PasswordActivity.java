/*
 * Runs a four-digit PIN keypad that either unlocks the app or walks the user through changing the
 * stored PIN. Each digit button appends to inputPassword and lights one of four dot images, and
 * checkPassword acts once four digits are in, based on the current TYPE stage. The change flow
 * moves through InputOldPassword, InputNewPassword, InputNewPasswordAgain and PasswordEditSuccess,
 * and Cancel returns it to InputPassword. A correct PIN either opens MainActivity when launched
 * from the splash screen or returns RESULT_OK to the caller. init() resets all of this state and
 * runs from both onCreate and onStart.
 */
package com.velnotro.hd941;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velnotro.applib.UseSharedPreference;

@SuppressLint("InflateParams")
public class PasswordActivity extends Activity {
	private LinearLayout llInputPassword;
	private TextView tvMessage;
	private ImageView ivPassword1, ivPassword2, ivPassword3, ivPassword4;
	private TextView tvPasswordMessage;
	private TextView tvChangePassword;
	private TextView tvCancel;
	private RelativeLayout rltPasswordEditSuccess;
	/**
	 * Digits typed in the current stage. Its length is 0 to 4, because checkPassword clears it as
	 * soon as it reaches four.
	 */
	private String inputPassword;
	/**
	 * PIN that entries are compared against, taken from the launching intent's extras.
	 */
	private String password;
	/**
	 * First entry of the new PIN, kept so the repeat entry can be compared with it. It is empty
	 * outside the change flow.
	 */
	private String newPassword;
	private boolean fromSplashActivity;

	/**
	 * Stage of the keypad. It decides what checkPassword does with a completed four-digit entry.
	 */
	private enum TYPE {
		InputPassword, InputOldPassword, InputNewPassword, InputNewPasswordAgain, PasswordEditSuccess
	}

	private TYPE type = TYPE.InputPassword;
	/**
	 * Single shared listener for the ten digit buttons and the change, cancel and delete actions,
	 * dispatched by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOne:
				inputPassword(1);
				break;
			case R.id.btnTwo:
				inputPassword(2);
				break;
			case R.id.btnThree:
				inputPassword(3);
				break;
			case R.id.btnFour:
				inputPassword(4);
				break;
			case R.id.btnFive:
				inputPassword(5);
				break;
			case R.id.btnSix:
				inputPassword(6);
				break;
			case R.id.btnSeven:
				inputPassword(7);
				break;
			case R.id.btnEight:
				inputPassword(8);
				break;
			case R.id.btnNine:
				inputPassword(9);
				break;
			case R.id.btnZero:
				inputPassword(0);
				break;
			case R.id.tvChangePassword:
				changePassword();
				break;
			case R.id.tvCancel:
				cancel();
				break;
			case R.id.tvDelete:
				delete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);

		final RelativeLayout rltLogo=(RelativeLayout) findViewById(R.id.rltLogo);
		// Each getScale call multiplies a design size by the app-wide scale factor, so the layout
		// keeps its proportions across screen sizes.
		rltLogo.setPadding(0, getScale(96)-38, 0, 0);	
		ImageView ivLogo=(ImageView) findViewById(R.id.ivLogo);
		llInputPassword=(LinearLayout) findViewById(R.id.llInputPassword);
		tvMessage=(TextView) findViewById(R.id.tvMessage);
		tvMessage.setPadding(0, getScale(36), 0, getScale(42));
		ivPassword1=(ImageView) findViewById(R.id.ivPassword1);
		RelativeLayout rltPassword2=(RelativeLayout) findViewById(R.id.rltPassword2);
		rltPassword2.setPadding(getScale(24), 0, getScale(24), 0);
		ivPassword2=(ImageView) findViewById(R.id.ivPassword2);
		ivPassword3=(ImageView) findViewById(R.id.ivPassword3);
		RelativeLayout rltPassword4=(RelativeLayout) findViewById(R.id.rltPassword4);
		rltPassword4.setPadding(getScale(24), 0, 0, 0);
		ivPassword4=(ImageView) findViewById(R.id.ivPassword4);
		tvPasswordMessage=(TextView) findViewById(R.id.tvPasswordMessage);
		tvPasswordMessage.setPadding(0, getScale(60), 0, getScale(40));
		RelativeLayout rltOneTwoThree=(RelativeLayout) findViewById(R.id.rltOneTwoThree);
		rltOneTwoThree.setPadding(0, 0, 0, getScale(54));
		Button btnOne = (Button) findViewById(R.id.btnOne);
		btnOne.setOnClickListener(onClickListener);
		Button btnTwo = (Button) findViewById(R.id.btnTwo);
		btnTwo.setOnClickListener(onClickListener);
		Button btnThree = (Button) findViewById(R.id.btnThree);
		btnThree.setOnClickListener(onClickListener);
		RelativeLayout rltFourFiveSix=(RelativeLayout) findViewById(R.id.rltFourFiveSix);
		rltFourFiveSix.setPadding(0, 0, 0, getScale(54));
		Button btnFour = (Button) findViewById(R.id.btnFour);
		btnFour.setOnClickListener(onClickListener);
		Button btnFive = (Button) findViewById(R.id.btnFive);
		btnFive.setOnClickListener(onClickListener);
		Button btnSix = (Button) findViewById(R.id.btnSix);
		btnSix.setOnClickListener(onClickListener);
		RelativeLayout rltSevenEightNine=(RelativeLayout) findViewById(R.id.rltSevenEightNine);
		rltSevenEightNine.setPadding(0, 0, 0, getScale(54));
		Button btnSeven = (Button) findViewById(R.id.btnSeven);
		btnSeven.setOnClickListener(onClickListener);
		Button btnEight = (Button) findViewById(R.id.btnEight);
		btnEight.setOnClickListener(onClickListener);
		Button btnNine = (Button) findViewById(R.id.btnNine);
		btnNine.setOnClickListener(onClickListener);
		Button btnZero = (Button) findViewById(R.id.btnZero);
		btnZero.setOnClickListener(onClickListener);
		RelativeLayout rltFunction=(RelativeLayout) findViewById(R.id.rltFunction);
		rltFunction.setPadding(0, getScale(44), 0, 0);
		tvChangePassword = (TextView) findViewById(R.id.tvChangePassword);
		tvChangePassword.setOnClickListener(onClickListener);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(onClickListener);
		TextView tvDelete = (TextView) findViewById(R.id.tvDelete);
		tvDelete.setOnClickListener(onClickListener);
		TextView tvPasswordEditSuccess=(TextView) findViewById(R.id.tvPasswordEditSuccess);
		tvPasswordEditSuccess.setPadding(0, getScale(132), 0, 0);
		TextView tvPasswordEditSuccessMessage=(TextView) findViewById(R.id.tvPasswordEditSuccessMessage);
		tvPasswordEditSuccessMessage.setPadding(getScale(146), getScale(54), getScale(146), 0);
		rltPasswordEditSuccess = (RelativeLayout) findViewById(R.id.rltPasswordEditSuccess);
		
		ivLogo.getLayoutParams().width=getScale(350);
		ivLogo.getLayoutParams().height=getScale(90);
		ivPassword1.getLayoutParams().width=getScale(28);
		ivPassword1.getLayoutParams().height=getScale(28);
		ivPassword2.getLayoutParams().width=getScale(28);
		ivPassword2.getLayoutParams().height=getScale(28);
		ivPassword3.getLayoutParams().width=getScale(28);
		ivPassword3.getLayoutParams().height=getScale(28);
		ivPassword4.getLayoutParams().width=getScale(28);
		ivPassword4.getLayoutParams().height=getScale(28);
		rltOneTwoThree.getLayoutParams().width=getScale(504);
		btnOne.getLayoutParams().width=getScale(132);
		btnOne.getLayoutParams().height=getScale(132);
		btnTwo.getLayoutParams().width=getScale(132);
		btnTwo.getLayoutParams().height=getScale(132);
		btnThree.getLayoutParams().width=getScale(132);
		btnThree.getLayoutParams().height=getScale(132);
		rltFourFiveSix.getLayoutParams().width=getScale(504);
		btnFour.getLayoutParams().width=getScale(132);
		btnFour.getLayoutParams().height=getScale(132);
		btnFive.getLayoutParams().width=getScale(132);
		btnFive.getLayoutParams().height=getScale(132);
		btnSix.getLayoutParams().width=getScale(132);
		btnSix.getLayoutParams().height=getScale(132);
		rltSevenEightNine.getLayoutParams().width=getScale(504);
		btnSeven.getLayoutParams().width=getScale(132);
		btnSeven.getLayoutParams().height=getScale(132);
		btnEight.getLayoutParams().width=getScale(132);
		btnEight.getLayoutParams().height=getScale(132);
		btnNine.getLayoutParams().width=getScale(132);
		btnNine.getLayoutParams().height=getScale(132);
		btnZero.getLayoutParams().width=getScale(132);
		btnZero.getLayoutParams().height=getScale(132);
		rltFunction.getLayoutParams().width=getScale(496);

		// Requires extras carrying "password" and "fromSplashActivity", as
		// SplashActivity.goPasswordActivity supplies. A missing boolean reads as false, and a null
		// password never matches an entry.
		Bundle bundle = getIntent().getExtras();
		setPassword(bundle.getString("password"));// 接收bundle物件裡的訊息
		fromSplashActivity = bundle.getBoolean("fromSplashActivity");
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Runs only after the first layout pass, when real heights exist. It records the scroll
		// view's height, then waits for the keypad container's own layout to compare the two.
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				final int allHeight = scrollView.getHeight();
				// Detaching right away makes this a one-time measurement, so later layout passes
				// do not repeat it.
				scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				final LinearLayout llPasswordView = (LinearLayout) findViewById(R.id.llPasswordView);

				llPasswordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int height = llPasswordView.getHeight();

						// hide the logo when the keypad does not fit on screen
						if (height > allHeight) {
							rltLogo.setVisibility(View.GONE);
						}

						// Removed after the first check, so the logo is hidden at most once and
						// never shown again by this code.
						llPasswordView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
			}
		});
	}

	/**
	 * Truncates toward zero. For example, with a scale of 1.5, getScale(132) gives 198, and
	 * getScale(28) with a scale of 0.75 gives 21.
	 */
	private int getScale(int number) {
		return (int)(number*MyApplication.scale);
	}

	/**
	 * init() runs first so the keypad and stage are reset, and the message is refreshed only after
	 * the new PIN is stored, because initPasswordMessage checks it.
	 */
	private void setPassword(String password) {
		init();
		this.password = password;
		initPasswordMessage();
	}

	/**
	 * Appends the digit as text, so 0 becomes "0" and leading zeros are kept. It then fills the
	 * dot matching the new length before checkPassword looks for a complete entry.
	 */
	private void inputPassword(int password) {
		inputPassword += password;
		if (inputPassword.length() == 1) {
			setPassword1(true);
		} else if (inputPassword.length() == 2) {
			setPassword2(true);
		} else if (inputPassword.length() == 3) {
			setPassword3(true);
		} else if (inputPassword.length() == 4) {
			setPassword4(true);
		}

		checkPassword();
	}

	/**
	 * Shows an extra message only while the PIN equals "0000", which SplashActivity stores when no
	 * PIN exists yet. Otherwise the text is cleared, and a null PIN leaves it untouched.
	 */
	private void initPasswordMessage() {
		if (password != null) {
			if (password.equals("0000")) {
				tvPasswordMessage.setText(getString(R.string.sdtgdfhrtry));
			} else {
				tvPasswordMessage.setText("");
			}
		}
	}

	/**
	 * Starts the change flow. The old PIN must be entered again before a new one is accepted, and
	 * Cancel replaces the change link while the flow runs.
	 */
	private void changePassword() {
		type = TYPE.InputOldPassword;
		tvChangePassword.setVisibility(View.GONE);
		tvCancel.setVisibility(View.VISIBLE);
		tvMessage.setText(getString(R.string.sdfgret));
		clearPassword();
		initPasswordMessage();
	}

	private void inputNewPassword() {
		type = TYPE.InputNewPassword;
		tvMessage.setText(getString(R.string.sgreydfgret));
		tvPasswordMessage.setText("");
	}

	private void inputNewPasswordAgain() {
		type = TYPE.InputNewPasswordAgain;
		tvMessage.setText(getString(R.string.ytryuytu));
		tvPasswordMessage.setText("");
	}

	private void passwordEditSuccess() {
		type = TYPE.PasswordEditSuccess;
		llInputPassword.setVisibility(View.GONE);
		rltPasswordEditSuccess.setVisibility(View.VISIBLE);
		// Only the stored preference is updated. The in-memory password field keeps the old value,
		// and the screen closes through passwordCorrect shortly afterward.
		UseSharedPreference.SaveSharedPreferenceString(this, "password", "password", newPassword);
		// Shows the success panel for 3 seconds, then leaves as if the PIN had been entered
		// correctly, unless Back has closed the screen meanwhile.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!isFinishing())
					passwordCorrect();
			}
		}, 3 * 1000);
	}

	/**
	 * Abandons the change flow and restores the unlock prompt. Any newPassword already captured is
	 * left as is, but the next InputNewPassword stage overwrites it.
	 */
	private void cancel() {
		type = TYPE.InputPassword;
		tvChangePassword.setVisibility(View.VISIBLE);
		tvCancel.setVisibility(View.GONE);
		tvMessage.setText(getString(R.string.sdtgry));
		clearPassword();
		initPasswordMessage();
	}

	/**
	 * Un-fills the dot at the current last position, then drops the last digit. For example, "385"
	 * turns dot 3 off and becomes "38". An empty entry does nothing.
	 */
	private void delete() {
		if (inputPassword.length() == 0) {
			return;
		} else if (inputPassword.length() == 1) {
			setPassword1(false);
		} else if (inputPassword.length() == 2) {
			setPassword2(false);
		} else if (inputPassword.length() == 3) {
			setPassword3(false);
		} else if (inputPassword.length() == 4) {
			setPassword4(false);
		}

		inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
	}

	private void setPassword1(boolean hasPassword) {
		if (hasPassword) {
			ivPassword1.setImageDrawable(getResources().getDrawable(R.drawable.btn_box_2));
		} else {
			ivPassword1.setImageDrawable(getResources().getDrawable(R.drawable.btn_box_4));
		}
	}

	private void setPassword2(boolean hasPassword) {
		if (hasPassword) {
			ivPassword2.setImageDrawable(getResources().getDrawable(R.drawable.btn_box_2));
		} else {
			ivPassword2.setImageDrawable(getResources().getDrawable(R.drawable.btn_box_4));
		}
	}

	private void setPassword3(boolean hasPassword) {
		if (hasPassword) {
			ivPassword3.setImageDrawable(getResources().getDrawable(R.drawable.btn_box_2));
		} else {
			ivPassword3.setImageDrawable(getResources().getDrawable(R.drawable.btn_box_4));
		}
	}

	private void setPassword4(boolean hasPassword) {
		if (hasPassword) {
			ivPassword4.setImageDrawable(getResources().getDrawable(R.drawable.btn_box_2));
		} else {
			ivPassword4.setImageDrawable(getResources().getDrawable(R.drawable.btn_box_4));
		}
	}

	/**
	 * Does nothing until four digits are in. Unlock and old-PIN stages compare against password,
	 * the first new-PIN entry is stored, and the repeat entry must match it. For example, 1234
	 * then 1235 takes the error path back to InputNewPassword.
	 */
	private void checkPassword() {
		if (inputPassword.length() == 4) {
			if (type == TYPE.InputPassword) {
				if (inputPassword.equals(password)) {
					passwordCorrect();
				} else {
					passwordError();
				}
			} else if (type == TYPE.InputOldPassword) {
				if (inputPassword.equals(password)) {
					inputNewPassword();
				} else {
					passwordError();
				}
			} else if (type == TYPE.InputNewPassword) {
				newPassword = inputPassword;
				inputNewPasswordAgain();
			} else if (type == TYPE.InputNewPasswordAgain) {
				if (inputPassword.equals(newPassword)) {
					passwordEditSuccess();
				} else {
					passwordError();
				}
			}

			// Runs after every outcome, including errors and stage changes, so each stage starts
			// with an empty entry and four empty dots. After success, the activity may already be
			// finishing.
			clearPassword();
		}
	}

	private void clearPassword() {
		inputPassword = "";

		setPassword1(false);
		setPassword2(false);
		setPassword3(false);
		setPassword4(false);
	}

	/**
	 * A mismatch on the repeat entry discards the first new PIN and goes back one stage. The error
	 * text is set after inputNewPassword, because that call blanks the message view and would
	 * otherwise erase it.
	 */
	private void passwordError() {
		if (type == TYPE.InputNewPasswordAgain) {
			newPassword = "";
			inputNewPassword();
		}

		inputPassword = "";
		tvPasswordMessage.setText(getString(R.string.utiuyk));
		tvPasswordMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * When launched from the splash screen, there is no caller waiting for a result, so it opens
	 * MainActivity instead. Otherwise RESULT_OK tells the caller the PIN matched.
	 */
	private void passwordCorrect() {
		if (fromSplashActivity) {
			goMainActivity();
		} else {
			setResult(RESULT_OK);
		}

		finish();
	}

	/**
	 * Full reset to the unlock stage: empty entry, no pending new PIN, keypad visible and success
	 * panel hidden. It keeps the current password value.
	 */
	private void init() {
		type = TYPE.InputPassword;
		clearPassword();
		newPassword = "";
		tvMessage.setText(getString(R.string.sdtgry));
		tvChangePassword.setVisibility(View.VISIBLE);
		tvCancel.setVisibility(View.GONE);
		llInputPassword.setVisibility(View.VISIBLE);
		rltPasswordEditSuccess.setVisibility(View.GONE);
		initPasswordMessage();
	}

	private void goMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Resetting here means that returning to this screen always restarts at the unlock prompt,
	 * dropping any half-finished change flow.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		init();
	}

	/**
	 * Back closes the screen with RESULT_CANCELED. Every key returns false, so none is reported as
	 * handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}

		return false;
	}
}
