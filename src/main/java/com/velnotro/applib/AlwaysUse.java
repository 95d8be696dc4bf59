/*
 * Static helpers that ask the device three things: whether a connected network is active, this
 * app's own PackageInfo, and whether the Google Play services package is installed, optionally
 * showing a toast when it is not. The methods share no state and can be called in any order.
 */
package com.velnotro.applib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AlwaysUse {

	//是否有可用的網路連線
	public static boolean HasNetwork(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, so the null test
		// must come before isConnected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	//取得本程式的PackageInfo
	public static PackageInfo GetPackageInfo(Context context){
		try {
			// Flag 0 asks for no optional fields, which is enough for version name and code.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Callers must be ready for null, although looking up the app's own package normally
			// succeeds.
			return null;
		}
	}

	//是否已安裝Google Play服務, showMessage為true時未安裝會提示使用者
	public static boolean CheckGooglePlayServices(Activity activity, boolean showMessage){
		try {
			// Presence is tested by looking the package up by name; NameNotFoundException is the
			// only "not installed" signal.
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			if(showMessage){
				Toast.makeText(activity, "請先安裝Google Play服務", Toast.LENGTH_LONG).show();
			}
			return false;
		}
	}
}
