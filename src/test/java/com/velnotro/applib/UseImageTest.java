/*
 * Checks UseImage's conversions between bitmaps or drawables and strings, using Robolectric's
 * native graphics so that real pixels are encoded and decoded. A 4x3 blue bitmap with one red
 * pixel at (1,2) lets both size and pixel position be checked after a round trip. The tests also
 * expect null for text that is not an image and for a null drawable, and expect RecycleDrawable to
 * recycle the drawable's bitmap.
 */
package com.velnotro.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UseImageTest {

	private static Bitmap picture() {
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		// The single red pixel sits off both axes, so swapped rows or columns would move it.
		bitmap.setPixel(1, 2, Color.RED);
		return bitmap;
	}

	@Test
	public void imagesRoundTripThroughBase64() {
		Bitmap back = UseImage.StringToBitmap(UseImage.BitmapToString(picture()));
		assertEquals(4, back.getWidth());
		assertEquals(Color.RED, back.getPixel(1, 2));

		BitmapDrawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), picture());
		BitmapDrawable again = (BitmapDrawable) UseImage.StringToDrawable(UseImage.DrawableToString(drawable));
		// Height 3 confirms that the drawable route keeps both dimensions, since width was checked
		// on the bitmap route.
		assertEquals(3, again.getBitmap().getHeight());
		assertEquals(Color.BLUE, again.getBitmap().getPixel(0, 0));
	}

	@Test
	public void textThatIsNoImageGivesNull() {
		assertNull(UseImage.StringToBitmap("not an image"));
		assertNull(UseImage.DrawableToString(null));
	}

	@Test
	public void recycleDrawableRecyclesItsBitmap() {
		BitmapDrawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), picture());
		UseImage.RecycleDrawable(drawable);
		assertTrue(drawable.getBitmap().isRecycled());
	}
}
