/*
 * Holds the splash screen until two independent events have both happened: a one-second timer and
 * a successful server version check. Whichever finishes second decides the next step. If the
 * server reports a newer version than the installed one, a download dialog appears; otherwise the
 * user continues. Continuing goes straight to MainActivity when no PIN is stored, saving "0000"
 * first, or to PasswordActivity with the stored PIN. With no network, or no version data, an error
 * dialog offers a retry that reruns the check.
 */
package com.velnotro.hd941;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.google.analytics.tracking.android.EasyTracker;
import com.velnotro.applib.AlwaysUse;
import com.velnotro.applib.UseSharedPreference;
import com.velnotro.hd941.api.CheckVersion;
import com.velnotro.hd941.api.VersionData;
import com.velnotro.hd941.object.ShowDialog;

public class SplashActivity extends Activity {
	private String url;
	/**
	 * Set only once version data has arrived, so the timer alone never leaves the splash screen.
	 */
	private boolean canGoMainActivity = false;
	private boolean timeOut = false;
	/**
	 * True when the installed version is current, meaning the server version is not higher than
	 * the installed versionCode.
	 */
	private boolean checkVersionStatus = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				timeOut = true;
				
				// Proceeds only if the version check has already finished. Otherwise the check's
				// callback acts later, seeing timeOut already true.
				if(canGoMainActivity && checkVersionStatus){
					goNextActivity();
				} else if(canGoMainActivity && !checkVersionStatus){
					showDownloadDialog();
				}
			}
		}, 1*1000);
		
		checkVersion();
	}

	private void checkVersion() {
		if(AlwaysUse.HasNetwork(this)){
			CheckVersion checkVersion=new CheckVersion();
			checkVersion.SetOnCallBackListener(new CheckVersion.OnCallBackListener() {
				@Override
				public void onSuccess(VersionData versionData) {
					if(versionData==null){
						showNetworkError();
					} else {
						canGoMainActivity = true;
						// Example: server version 12 against installed versionCode 11 sets false,
						// which leads to the download dialog. Equal or lower values set true.
						if(versionData.version>AlwaysUse.GetPackageInfo(SplashActivity.this).versionCode){
							checkVersionStatus = false;
						} else {
							checkVersionStatus = true;
						}
						
						url = versionData.url;
						if(timeOut && checkVersionStatus){
							goNextActivity();
						} else if(timeOut && !checkVersionStatus){
							showDownloadDialog();
						}
					}
				}
			});
		} else {
			showNetworkError();
		}
	}
	
	private void goNextActivity(){
		String password = UseSharedPreference.ReadSharedPreferenceString(this, "password", "password");
		// An empty stored PIN means none exists yet. The default "0000" is saved so
		// PasswordActivity has a value to compare against on later launches.
		if(password.equals("")){
			UseSharedPreference.SaveSharedPreferenceString(this, "password", "password", "0000");
			goMainActivity();
		} else {
			goPasswordActivity(password);
		}
	}
	
	private void goMainActivity() {
		Intent intent=new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	private void goPasswordActivity(String password) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.setClass(this, PasswordActivity.class);
		bundle.putString("password", password);
		bundle.putBoolean("fromSplashActivity", true);
		intent.putExtras(bundle);
		startActivity(intent);
		this.finish();
	}
	
	private void showDownloadDialog(){
		ShowDialog.ShowMessageDialog(
			this, 
			getResources().getString(R.string.sggey), 
			getResources().getString(R.string.hjfgdgf), 
			getResources().getString(R.string.dsafs), 
			getResources().getString(R.string.dssdfafs), 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the update URL from the version data in a viewer app and closes the
					// splash screen. The decline button continues into the app instead.
					Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					startActivity(intent);
					finish();
				}
			}, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goNextActivity();
				}
			}
		);
	}
	
	private void showNetworkError(){
		ShowDialog.ShowMessageDialog(
			this, 
			getResources().getString(R.string.asd), 
			getResources().getString(R.string.dfdsfs), 
			getResources().getString(R.string.dfs),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retrying reruns the full check. Because the timer has usually fired by then,
					// a successful answer moves on immediately.
					checkVersion();
				}
			}
		);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with activityStop in onStop so analytics records when this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		EasyTracker.getInstance(this).activityStop(this);
	}
}
