/*
 * Thin static wrappers that read a string, drawable or dimension from the given context's
 * resources by resource id.
 */
package com.velnotro.applib;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class GetData {

	//取得資源檔中的字串
	public static String GetString(Context context, int id){
		return context.getResources().getString(id);
	}

	//取得資源檔中的圖片
	public static Drawable GetDrawable(Context context, int id){
		return context.getResources().getDrawable(id);
	}

	//取得資源檔中的距離
	public static int GetDimension(Context context, int id){
		// The cast truncates the pixel value, so 10.7 becomes 10.
		return (int)context.getResources().getDimension(id);
	}
}
