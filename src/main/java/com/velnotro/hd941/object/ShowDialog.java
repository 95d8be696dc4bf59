/*
 * Static helpers that show dialogs: a loading progress dialog, returned so that the caller can
 * dismiss it, and an alert with one or two buttons whose click listeners are passed in.
 */
package com.velnotro.hd941.object;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ShowDialog {

	public static ProgressDialog ShowProgressDialog(Activity activity){
		return ProgressDialog.show(activity, "", "載入中...");
	}

	//單一按鈕
	public static void ShowMessageDialog(Context context, String title, String message, String buttonText,
			DialogInterface.OnClickListener listener){
		// A null listener still shows the button, and clicking it simply closes the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
			.setPositiveButton(buttonText, listener).show();
	}

	//兩個按鈕, 各自對應自己的listener
	public static void ShowMessageDialog(Context context, String title, String message, String text1, String text2,
			DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2){
		// text1 and listener1 form the positive button; text2 and listener2 form the negative one.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
			.setPositiveButton(text1, listener1).setNegativeButton(text2, listener2).show();
	}
}
