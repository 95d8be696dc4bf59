/*
 * Draws a plain line two pixels thick, horizontal or vertical, as one child View whose background
 * is its colour. Both constructors go through init, which creates that child, so init must run
 * before SetLineColor or SetLineHeight can be used.
 */
package com.velnotro.applib.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnotro.applib.R;

public class LineView extends RelativeLayout {
	
	private View line;
	
	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Missing attributes fall back to orientation 1 and black. The TypedArray is recycled once
		// both values are read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineView);
		// 1 = horizontal
		int orientation = typedArray.getInt(
				R.styleable.LineView_orientation, 
				1);
		int lineColor = typedArray.getColor(
				R.styleable.LineView_lineColor, 
				Color.BLACK);
		
		typedArray.recycle();
		
		init(context, orientation, lineColor);
	}
	
	public LineView(Context context) {
		super(context);
		
		init(context, 1, Color.BLACK);
	}
	
	private void init(Context context, int orientation, int lineColor){
		line = new View(context);
		// Orientation 1 gives a full-width line two pixels tall. Any other value gives a
		// full-height line two pixels wide.
		if (orientation == 1) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			line.setLayoutParams(layoutParams);
			line.getLayoutParams().height = 2;
		}
		else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, 
					RelativeLayout.LayoutParams.MATCH_PARENT);
			line.setLayoutParams(layoutParams);
			line.getLayoutParams().width = 2;
		}
		SetLineColor(lineColor);
		addView(line);
	}
	
	public void SetLineColor(int color){
		line.setBackgroundColor(color);
	}
	
	/**
	 * Overwrites the child's layout height and requests a new layout so the change shows. On a
	 * vertical line this replaces its match-parent height.
	 */
	public void SetLineHeight(int height ){
		line.getLayoutParams().height = height;
		line.requestLayout();
	}
}
