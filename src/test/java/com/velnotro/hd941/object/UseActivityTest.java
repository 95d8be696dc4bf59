/*
 * Tests that UseActivity's static holder empties on RemoveMainActivity, returns the instance given
 * to SetMainActivity, and on Clear both finishes that activity and empties itself.
 */
package com.velnotro.hd941.object;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velnotro.hd941.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UseActivityTest {

	@Test
	public void keepsTheOpenMainActivityUntilRemovedOrCleared() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Removing first keeps anything done during setup from affecting the null check.
		UseActivity.RemoveMainActivity();
		assertNull(UseActivity.GetMainActivity());
		UseActivity.SetMainActivity(main);
		assertSame(main, UseActivity.GetMainActivity());
		UseActivity.Clear();
		assertTrue(main.isFinishing());
		assertNull(UseActivity.GetMainActivity());
	}
}
