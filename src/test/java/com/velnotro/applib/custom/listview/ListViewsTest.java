/*
 * Drives three custom list views with synthetic touches and scrolling in a Robolectric activity.
 * RefreshLoadListView must grow its header while pulled down, fire onRefresh on release and
 * collapse after StopRefresh; it must fire onLoad when the last row is reached, and again only
 * after StopLoadMore. QuickReturnListView must slide its shown view up while the list scrolls down
 * and bring it back on scrolling up. TouchListView must report the side a row was slid to. The
 * listener records its calls in events, so the tests can check their order.
 */
package com.velnotro.applib.custom.listview;

import static com.velnotro.applib.custom.ViewsTest.host;
import static com.velnotro.applib.custom.ViewsTest.layout;
import static com.velnotro.applib.custom.ViewsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnotro.applib.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();
	private final RefreshLoadListView.OnRefreshLoadListViewListener listener = new RefreshLoadListView.OnRefreshLoadListViewListener() {
		public void onRefresh() { events.add("refresh"); }
		public void onLoad() { events.add("load"); }
	};

	private ArrayAdapter<String> rows(int count) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			rows.add("row " + i);
		}
		return new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
	}

	private static void scrollTo(ListView list, int position) {
		// setSelection jumps straight to the row; layout then lets the scroll listener see the new
		// position.
		list.setSelection(position);
		layout();
	}

	@Test
	public void refreshLoadListViewRefreshesOnPullAndLoadsNearTheEnd() {
		RefreshLoadListView list = host(activity, new RefreshLoadListView(activity), 300, 400);
		list.setAdapter(rows(30));
		list.SetPullLoadEnable(true);
		list.SetOnRefreshLoadListViewListener(listener);
		layout();
		assertEquals(0, list.GetHeaderVisiableHeight());

		touch(list, MotionEvent.ACTION_DOWN, 100, 10);
		// Moves at y = 50, 90 and on to 250, six steps in all, drag 240 px down from the touch at
		// y = 10.
		for (int y = 50; y <= 250; y += 40) {
			touch(list, MotionEvent.ACTION_MOVE, 100, y);
			layout();
		}
		// Enough pull that release is expected to trigger a refresh.
		assertTrue(list.GetHeaderVisiableHeight() > 60);
		touch(list, MotionEvent.ACTION_UP, 100, 250);
		assertEquals(List.of("refresh"), events);
		list.StopRefresh();
		// 500 ms lets the header's scroller finish; computeScroll is called by hand because no
		// frame is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		list.computeScroll(); // as drawing the next frame does
		layout();
		assertEquals(0, list.GetHeaderVisiableHeight());

		// Reaching row 29 fires one load; leaving and returning while it is pending must not fire
		// a second.
		scrollTo(list, 29);
		scrollTo(list, 27);
		scrollTo(list, 29);
		assertEquals(List.of("refresh", "load"), events);
		list.StopLoadMore();
		// After StopLoadMore, reaching the end again fires a new load.
		scrollTo(list, 27);
		scrollTo(list, 29);
		assertEquals(List.of("refresh", "load", "load"), events);

		list.SetPullRefreshEnable(false);
		// Setting the height twice must still leave a single header view.
		list.SetShowViewHeight(50);
		list.SetShowViewHeight(50);
		assertEquals(1, list.getHeaderViewsCount());
	}

	@Test
	public void quickReturnListViewHidesItsViewScrollingDownAndBringsItBack() {
		QuickReturnListView quick = new QuickReturnListView(activity);
		TextView bar = new TextView(activity);
		bar.setHeight(50);
		quick.SetShowView(bar);
		quick.SetAdapter(rows(40));
		quick.SetPullLoadEnable(true);
		quick.SetOnRefreshLoadListViewListener(listener);
		// Hosted only after the bar, adapter and listener are set, so layout sees them all.
		host(activity, quick, 300, 400);
		View shown = quick.findViewById(R.id.rltShowView);
		ListView list = quick.findViewById(R.id.refreshLoadListView);
		assertEquals(0, shown.getTranslationY(), 0);

		// Scrolling 200 px down moves the 50 px bar fully off the top.
		list.scrollListBy(200);
		layout();
		assertTrue(shown.getTranslationY() < -50);
		// Two scrolls of 40 px back up bring the bar all the way back to 0.
		list.scrollListBy(-40);
		layout();
		list.scrollListBy(-40);
		layout();
		assertEquals(0, shown.getTranslationY(), 0);

		// Position 41, beyond the 40 rows, reaches the list's end and is expected to fire one
		// load.
		scrollTo(list, 41);
		assertEquals(List.of("load"), events);
	}

	@Test
	public void touchListViewReportsSideOfSlideRelease() {
		TouchListView list = host(activity, new TouchListView(activity), 300, 400);
		list.setAdapter(rows(5));
		layout();
		List<String> triggers = new ArrayList<>();
		list.setTriggerListener((feedback, position, id) -> triggers.add(feedback + " " + position + " " + id));
		// 10 px below row 2's top keeps every touch inside row 2.
		int y = list.getChildAt(2).getTop() + 10;
		// Four slides of row 2, each starting at x = 150: far right, far left, out and nearly
		// back, and a small wiggle. A cancelled slide and a plain tap follow. Only three triggers
		// are expected, RIGHT, LEFT and NONE, each with position and id 2.
		float[][] drags = { { 175, 280 }, { 120, 20 }, { 175, 150 }, { 165, 160 } };
		for (float[] drag : drags) {
			touch(list, MotionEvent.ACTION_DOWN, 150, y);
			touch(list, MotionEvent.ACTION_MOVE, drag[0], y + 5);
			touch(list, MotionEvent.ACTION_MOVE, drag[1], y + 5);
			touch(list, MotionEvent.ACTION_UP, drag[1], y + 5);
		}
		touch(list, MotionEvent.ACTION_DOWN, 150, y);
		touch(list, MotionEvent.ACTION_MOVE, 175, y + 5);
		touch(list, MotionEvent.ACTION_CANCEL, 175, y + 5);
		touch(list, MotionEvent.ACTION_DOWN, 150, y);
		touch(list, MotionEvent.ACTION_UP, 150, y);
		assertEquals(List.of(TouchListView.TriggerListener.RIGHT + " 2 2", TouchListView.TriggerListener.LEFT + " 2 2",
				TouchListView.TriggerListener.NONE + " 2 2"), triggers);
	}
}
