package com.velnotro.hd941;

import android.app.Application;

public class MyApplication extends Application {
	/**
	 * Screen width over the 720-unit design width that PasswordActivity.getScale sizes are given in.
	 */
	public static float scale;

	@Override
	public void onCreate() {
		super.onCreate();
		scale = getResources().getDisplayMetrics().widthPixels / 720f;
	}
}
