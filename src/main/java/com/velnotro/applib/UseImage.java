/*
 * Converts images between Bitmap, Drawable and Base64 text for storage or transfer, and frees a
 * drawable's bitmap. On failure the encoders return a message string instead of Base64, and
 * StringToBitmap returns null.
 */
package com.velnotro.applib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class UseImage {
	
	public static void RecycleDrawable(Drawable drawable){
		if(drawable != null){
			if(drawable instanceof BitmapDrawable){
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				
				if(bitmap != null)
					bitmap.recycle();
			}
			
			drawable.setCallback(null);
		}
	}
	
	public static String BitmapToString(Bitmap bitmap){
		String s="記憶體溢出";

		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			s=Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		}catch(OutOfMemoryError oe){
			s="記憶體溢出";
		}catch(Exception ex){
			s="錯誤"+ex.getMessage();
		}
		
		return s;
	}
	
	public static String DrawableToString(Drawable drawable){
		String s="";
		
		if(drawable!=null){
			s="記憶體溢出";
			try{
				// RGB_565 has no alpha, so transparent areas are lost. A drawable without an
				// intrinsic size reports -1, which makes createBitmap throw and ends in the error
				// text.
				Bitmap bitmap=Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	            drawable.draw(canvas);
	            
	            s=BitmapToString(bitmap);
			}catch(OutOfMemoryError oe){
				s="記憶體溢出";
			}catch(Exception ex){
				s="錯誤"+ex.getMessage();
			}
		}else{
			s=null;
		}
		
		return s;
	}

	public static Bitmap StringToBitmap(String string){
		Bitmap bitmap=null;
		
		try{
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);  
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		}catch(OutOfMemoryError oe){
			
		}catch(Exception ex){
			
		}
		
		return bitmap;
	}
	
	public static Drawable StringToDrawable(String string){
		Drawable drawable=null;
		
		try {
			drawable = new BitmapDrawable(StringToBitmap(string));
		} catch (OutOfMemoryError oe) {

		} catch(Exception ex){
			
		}
		
		return drawable;
	}
}
