package com.velnotro.hd941;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnotro.hd941.object.UseActivity;

/**
 * Opened by the push notification with extra "url": an open MainActivity loads it, otherwise a new
 * MainActivity starts with it.
 */
public class ChooseOpenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		Intent intent = new Intent(this, MainActivity.class);
		MainActivity mainActivity = UseActivity.GetMainActivity();
		if (mainActivity != null) {
			mainActivity.LoadUrlByGCM(url);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();
	}
}
