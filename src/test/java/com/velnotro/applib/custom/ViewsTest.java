/*
 * Robolectric tests for two custom views, plus static helpers that ListViewsTest reuses. host puts
 * a view into the activity at a fixed size and lays it out, layout advances the main looper 50 ms
 * so that posted layout and drawing work runs, and touch dispatches one synthetic motion event.
 * LineView is checked for a 2-pixel line that follows its orientation and colour attributes.
 * ScratchView is checked for a grey cover that drags clear only after StartScratch, with rising
 * percentages, and that Clear restores.
 */
package com.velnotro.applib.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnotro.applib.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Lays the view out in the activity at w x h px. */
	public static <T extends View> T host(Activity activity, T view, int w, int h) {
		// LayoutParams of w by h give the view exactly that size.
		activity.setContentView(view, new ViewGroup.LayoutParams(w, h));
		layout();
		return view;
	}

	public static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	public static void touch(View view, int action, float x, float y) {
		// Down time 0 and meta state 0; each event is built on its own, not as part of a recorded
		// gesture.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool once dispatched.
		event.recycle();
	}

	private static int pixel(View view, int x, int y) {
		// Drawing into an offscreen bitmap samples what the view paints without needing a screen.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	@Test
	public void lineViewDrawsTwoPixelLineFromItsAttributes() {
		LineView vertical = host(activity, new LineView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.orientation, "0").addAttribute(R.attr.lineColor, "#ff0000").build()), 100, 50);
		View line = vertical.getChildAt(0);
		assertEquals(2, line.getWidth());
		assertEquals(50, line.getHeight());
		assertEquals(Color.RED, ((ColorDrawable) line.getBackground()).getColor());

		line = host(activity, new LineView(activity), 100, 50).getChildAt(0);
		assertEquals(100, line.getWidth());
		assertEquals(2, line.getHeight());
		assertEquals(Color.BLACK, ((ColorDrawable) line.getBackground()).getColor());
	}

	private void drag(ScratchView view) {
		touch(view, MotionEvent.ACTION_DOWN, 10, 50);
		// Moves at x = 60, 110 and 160 make three move events in one drag.
		for (int x = 60; x < 200; x += 50) {
			// The view is drawn before each move, as a screen would draw between touch events.
			pixel(view, 0, 0);
			touch(view, MotionEvent.ACTION_MOVE, x, 50);
		}
		touch(view, MotionEvent.ACTION_UP, 190, 50);
	}

	@Test
	public void scratchViewClearsItsCoverOnlyAfterStart() {
		ScratchView view = host(activity, new ScratchView(activity), 200, 100);
		view.SetScratchMessage("中獎");
		assertEquals("中獎", view.GetScratchMessage());
		List<Float> percentages = new ArrayList<>();
		view.SetOnGetPercentageListener(percentages::add);
		int cover = pixel(view, 100, 50);
		// A red channel equal to blue and between 0x80 and 0xA0 pins the cover as grey-ish without
		// fixing its exact shade.
		assertEquals(Color.red(cover), Color.blue(cover));
		assertTrue(Color.red(cover) > 0x80 && Color.red(cover) < 0xA0);

		drag(view);
		// Before StartScratch a drag must neither report percentages nor change the cover.
		assertTrue(percentages.isEmpty());
		assertEquals(cover, pixel(view, 100, 50));

		view.StartScratch();
		drag(view);
		// Three moves give three reports, each larger than the one before.
		assertEquals(3, percentages.size());
		assertTrue(percentages.get(0) < percentages.get(1) && percentages.get(1) < percentages.get(2));
		assertNotEquals(cover, pixel(view, 100, 50));

		view.Clear();
		// Layout lets any posted redraw run before the pixel is sampled again.
		layout();
		assertEquals(cover, pixel(view, 100, 50));
	}
}
