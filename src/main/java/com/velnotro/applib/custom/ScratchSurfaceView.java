/*
 * Implements a scratch card: a grey cover is erased along the finger's path, and the erased share
 * is reported to a listener. The bitmaps, paint and path are built on the first onDraw, once the
 * view has a size. Touches draw only after StartScratch sets isStart, and each move recomputes the
 * percentage.
 */
package com.velnotro.applib.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class ScratchSurfaceView extends View {

	private Bitmap bitmap = null;
	private Bitmap frontBitmap = null;
	private Path path;
	private Canvas mCanvas;
	private Paint paint;
	private boolean isStart = false;
	private OnGetPercentageListener onGetPercentageListener;

	public ScratchSurfaceView(Context context) {
		super(context);
	}

	public ScratchSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Built here rather than in a constructor because getWidth and getHeight are zero until
		// the view is laid out.
		if (mCanvas == null) {
			createBitmaps();
		}
		// The whole accumulated path is redrawn on every frame. Clearing pixels that are already
		// clear changes nothing, so the repeats are harmless.
		mCanvas.drawPath(path, paint);
		canvas.drawBitmap(bitmap, 0, 0, null);
		super.onDraw(canvas);
	}

	private void createBitmaps() {
		bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_4444);
		frontBitmap = createBitmap(0xFF959595, getWidth(), getHeight());
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		// CLEAR mode turns every pixel a stroke touches fully transparent, so whatever lies behind
		// the view shows through.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(50);
		
		path = new Path();
		mCanvas = new Canvas(bitmap);
		// Copies the opaque cover into the ARGB bitmap, which carries the alpha that erasing
		// needs.
		mCanvas.drawBitmap(frontBitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		if (isStart) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(x, y);
				invalidate();
				return true;
			} 
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				path.lineTo(x, y);
				invalidate();
				updateScratchedPercentage();
				return true;
			}
		}
		// Before StartScratch, and for actions other than down and move, the event goes to the
		// default handling.
		return super.onTouchEvent(event);
	}
	
	private Bitmap createBitmap(int color, int width, int height){  
	    int[] rgb = new int[width * height];  
	    for (int i = 0; i < rgb.length; i++) {  
	        rgb[i] = color;  
	    }  
	    // RGB_565 stores no alpha, so the cover starts fully opaque.
	    return Bitmap.createBitmap(rgb, width, height, Bitmap.Config.RGB_565);  
	}
	
	private void updateScratchedPercentage() {
		if (onGetPercentageListener != null) {
			onGetPercentageListener.getPercentage(getScratchedPercentage());
		}
	}
	
	private float getScratchedPercentage() {
		float scratchedPercentage = 0F;
		
		if (bitmap != null) {
			int step = 4;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int transparentPixelCount = 0;
			for (int x = 0; x < width; x+=step) {
				for (int y = 0; y < height; y+=step) {
					if (Color.alpha(bitmap.getPixel(x, y)) == 0) {
						transparentPixelCount++;
					}
				}
			}
			// Samples every fourth pixel each way and divides the transparent samples by the
			// sample count, using ceiling division. For a 10x6 bitmap, x takes 0, 4 and 8 and y
			// takes 0 and 4, giving 6 samples, so 3 transparent samples yield 50.
			scratchedPercentage = ((float)transparentPixelCount / (((width+step-1)/step) * ((height+step-1)/step))) * 100;
		}
		
		return scratchedPercentage;
	}
	
	public void StartScratch(){
		isStart = true;
	}
	
	public void SetOnGetPercentageListener(OnGetPercentageListener listener){
		onGetPercentageListener = listener;
	}

	public interface OnGetPercentageListener {
		void getPercentage(float percentage);
	}
}
