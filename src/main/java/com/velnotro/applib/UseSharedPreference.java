/*
 * Reads and writes string values in a named, app-private SharedPreferences file, where a missing
 * key reads as the empty string.
 */
package com.velnotro.applib;

import android.content.Context;

public class UseSharedPreference {

	//讀取字串, 未設定時為""
	public static String ReadSharedPreferenceString(Context context, String file, String key){
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void SaveSharedPreferenceString(Context context, String file, String key, String value){
		// commit blocks until the value is stored, rather than applying it in the background.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
