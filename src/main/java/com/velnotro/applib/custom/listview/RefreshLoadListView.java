/*
 * Extends ListView with pull-down refresh and automatic load-more. A header grows with downward
 * drags at the top of the list, and a footer is shown when scrolling nears the end. Touch moves
 * feed updateHeaderHeight, and the release decides whether onRefresh fires, then starts a Scroller
 * animation that computeScroll replays into the header height. The class registers itself as the
 * real scroll listener and forwards events to the caller's listener; onScroll also triggers onLoad
 * and keeps the header at viewHeight. Callers end each cycle with StopRefresh or StopLoadMore,
 * which clear the busy flags that block repeated callbacks.
 */
package com.velnotro.applib.custom.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

@SuppressLint("ClickableViewAccessibility")
public class RefreshLoadListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * -1 means no gesture is active; the next event seeds it from the raw screen Y, so the first
	 * delta of a gesture is zero.
	 */
	private float lastY = -1; // save event y
	private Scroller scroller; // used for scroll back
	private OnScrollListener onScrollListener; // user's scroll listener

	/**
	 * Drag distance is divided by this, so a 90px finger move grows the header by 50px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // support iOS like pull
													// feature.
	private static final int SCROLL_DURATION = 400; // scroll back duration
	/**
	 * Tells computeScroll which view the running animation belongs to; only header animations are
	 * applied to a view height there.
	 */
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private RefreshLoadListViewFooter refreshLoadListViewFooter;
	private RefreshLoadListViewHeader refreshLoadListViewHeader;
	/**
	 * Both are read from the child views after their first layout and stay 0 until then; a
	 * footerHeight of 0 keeps startLoadMore from sizing the footer.
	 */
	private int headerHeight, footerHeight;
	private int mScrollBack; // for scroller, scroll back from header or footer.
	private int totalItemCount;

	private boolean enablePullLoad;
	/**
	 * Set when onLoad fires and cleared by StopLoadMore or by re-enabling pull load; while true,
	 * startLoadMore returns at once.
	 */
	private boolean pullLoading;
	private boolean enablePullRefresh = true;
	/**
	 * Set when a release past headerHeight fires onRefresh; while true, the header settles at
	 * headerHeight instead of collapsing.
	 */
	private boolean pullRefreshing = false;

	private int listHeight; // 列表高度(完整)
	/**
	 * itemOffsetY[i] holds the summed measured heights of items 0 to i-1, filled by
	 * ComputeScrollY.
	 */
	private int[] itemOffsetY; //  各个列表项的offsetY
	private int itemCount; // 列表项数
	/**
	 * Resting height of the header's extra area; collapse animations end here rather than at 0.
	 */
	private int viewHeight = 0;
	/**
	 * Previous measured height of adapter position 0, compared in onScroll to detect two
	 * zero-height measurements in a row.
	 */
	private int firstItemHeight;
	private boolean isFooterReady = false;
	/**
	 * Becomes true after the first ComputeScrollY and is never cleared.
	 */
	private boolean scrollIsComputed = false;

	private OnRefreshLoadListViewListener onRefreshLoadListViewListener; // 加载回调事件

	public RefreshLoadListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());

		// Goes to the superclass directly because the overridden setOnScrollListener only stores
		// the caller's listener and would not register this class.
		super.setOnScrollListener(this);

		// init refreshLoadListViewHeader
		refreshLoadListViewHeader = new RefreshLoadListViewHeader(context);
		addHeaderView(refreshLoadListViewHeader);

		// init refreshLoadListViewFooter
		refreshLoadListViewFooter = new RefreshLoadListViewFooter(context);
		addFooterView(refreshLoadListViewFooter);

		// Heights are unknown until layout, so each one-shot listener reads its height once, then
		// unregisters; the header is also collapsed to 0 at that point.
		refreshLoadListViewHeader.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						headerHeight = refreshLoadListViewHeader.GetHeaderHeight();
						refreshLoadListViewHeader.SetVisiableHeight(0, enablePullRefresh);
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		refreshLoadListViewFooter.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						footerHeight = refreshLoadListViewFooter.GetFooterHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter != null && !isFooterReady) {
			isFooterReady = true;
		}
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				final float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The drag resizes the header only at the top and only while the header is open or
				// the finger moves down; other moves are left to normal list scrolling.
				if (getFirstVisiblePosition() == 0
						&& (refreshLoadListViewHeader.GetVisiableHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RATIO);
					invokeOnScrolling();
				}
				break;
			// UP, CANCEL and any other action end the gesture.
			default:
				lastY = -1; // reset

				if (getFirstVisiblePosition() == 0) {
					// The flag is set before resetHeaderHeight runs, so the header settles at
					// headerHeight instead of collapsing to viewHeight.
					if (enablePullRefresh && refreshLoadListViewHeader.GetVisiableHeight() > headerHeight) {
						pullRefreshing = true;

						if (onRefreshLoadListViewListener != null) {
							onRefreshLoadListViewListener.onRefresh();
						}
					}
					resetHeaderHeight();
				} else if (getLastVisiblePosition() == totalItemCount - 1) {
					resetFooterHeight();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// On each frame while the Scroller runs, the header takes the current Y and another frame
		// is requested; footer scroll-backs only redraw and notify.
		if (scroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				refreshLoadListViewHeader.SetVisiableHeight(scroller.getCurrY(), enablePullRefresh);
			}
			postInvalidate();
			invokeOnScrolling();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
		// send to user's listener
		this.totalItemCount = totalItemCount;
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

		// Load more fires when fewer than two positions remain below the visible ones. Example: 20
		// total, first 15, 4 visible leaves 1, so startLoadMore runs.
		if (enablePullLoad
				&& totalItemCount - firstVisibleItem - visibleItemCount < 2
				&& totalItemCount != 0 && visibleItemCount != 0) {
			startLoadMore();
		}

		// While the top is visible, adapter position 0 is inflated and measured; when this and the
		// previous measurement are both 0, the header is restored to viewHeight.
		if (getFirstVisiblePosition() == 0 && refreshLoadListViewHeader != null && getAdapter() != null) {
			View v = getAdapter().getView(0, null, this);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			Log.d("RefreshLoadListView", firstItemHeight + " " + v.getMeasuredHeight());
			if (firstItemHeight == v.getMeasuredHeight() && v.getMeasuredHeight() == 0) {
				refreshLoadListViewHeader.SetVisiableHeight(viewHeight, enablePullRefresh);
			}
			firstItemHeight = v.getMeasuredHeight();
		}
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	private void invokeOnScrolling() {
		if (onScrollListener instanceof OnXScrollListener) {
			OnXScrollListener l = (OnXScrollListener) onScrollListener;
			l.onXScrolling(this);
		}
	}

	/**
	 * Adds the scaled delta to the current visible height; the header clamps a negative total to
	 * 0, and setSelection keeps the list pinned to the top.
	 */
	private void updateHeaderHeight(float delta) {
		refreshLoadListViewHeader.SetVisiableHeight((int) delta + refreshLoadListViewHeader.GetVisiableHeight(), enablePullRefresh);
		setSelection(0); // scroll to top each time
	}

	/**
	 * Animates from the current height toward viewHeight, or toward headerHeight during a refresh.
	 * Example: height 300 with headerHeight 120 while refreshing scrolls by -180 over 400 ms.
	 */
	private void resetHeaderHeight() {
		int height = refreshLoadListViewHeader.GetVisiableHeight();
		if (height == 0) // not visible.
			return;

		// refreshing and header isn't shown fully. do nothing.
		if (pullRefreshing && height <= headerHeight)
			return;

		int finalHeight = viewHeight; // default: scroll back to dummy
		// header.
		// is refreshing, just scroll back to show all the header.
		if (pullRefreshing && height > headerHeight) {
			finalHeight = headerHeight;
		}

		mScrollBack = SCROLLBACK_HEADER;
		// startScroll takes a delta, so the end Y is finalHeight; invalidate leads to
		// computeScroll applying each step.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// trigger computeScroll
		invalidate();
	}

	private void startLoadMore() {
		// Prevents onScroll from firing onLoad on every scroll event near the end.
		if (pullLoading) {
			return;
		}

		pullLoading = true;

		if (footerHeight > 0) {
			refreshLoadListViewFooter.SetVisiableHeight(footerHeight);
		}

		if (onRefreshLoadListViewListener != null) {
			onRefreshLoadListViewListener.onLoad();
		}
	}

	private void resetFooterHeight() {
		int height = refreshLoadListViewFooter.GetVisiableHeight();
		if (height > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			scroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * enable or disable pull down refresh feature.
	 *
	 * @param enable
	 */
	public void SetPullRefreshEnable(boolean enable) {
		// Disabling removes the header from the list; enabling again does not add it back here.
		enablePullRefresh = enable;
		if (!enablePullRefresh) {
			removeHeaderView(refreshLoadListViewHeader);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 *
	 * @param enable
	 */
	public void SetPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enablePullLoad) {
			removeFooterView(refreshLoadListViewFooter);
		} else {
			// Clearing pullLoading lets the next approach to the end fire onLoad again.
			pullLoading = false;
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void StopRefresh() {
		// The flag is cleared before resetHeaderHeight, so the header collapses to viewHeight
		// instead of stopping at headerHeight.
		if (pullRefreshing) {
			pullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void StopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			refreshLoadListViewFooter.SetVisiableHeight(0);
		}
	}

	/**
	 * @return 列表高度
	 */
	public int GetListHeight() {
		return listHeight;
	}

	/**
	 * 计算各个列表项的偏移和总列表高度
	 */
	public void ComputeScrollY() {
		// An adapter must be set. A fresh view is inflated for every position, and the array is
		// reallocated only when the count changes. Example: heights 50, 80, 60 give offsets 0, 50,
		// 130 and a listHeight of 190.
		listHeight = 0;
		itemCount = getAdapter().getCount();
		if (itemOffsetY == null || itemOffsetY.length != itemCount) {
			itemOffsetY = new int[itemCount];
		}

		for (int i = 0; i < itemCount; i++) {
			View view = getAdapter().getView(i, null, this);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemOffsetY[i] = listHeight;
			listHeight += view.getMeasuredHeight();
		}
		scrollIsComputed = true;
	}

	public boolean ScrollYIsComputed() {
		return scrollIsComputed;
	}

	/**
	 * Returns the first visible item's precomputed offset minus its top, for example 130 - (-20) =
	 * 150. It needs ComputeScrollY to have run and at least one child.
	 */
	public int GetComputedScrollY() {
		int pos = getFirstVisiblePosition();
		View view = getChildAt(0);
		int nItemY = view.getTop(); // 第一个View的顶(Top)
		int nScrollY = itemOffsetY[pos] - nItemY;
		return nScrollY;
	}

	/**
	 * 设置 refreshLoadListViewHeader 中 vShowView 的高度, 并将其可见高度重置.
	 *
	 * @param height 可视的高度
	 */
	public void SetShowViewHeight(int height) {
		// Changing the extra area also changes GetHeaderHeight. When pull refresh is off, the
		// header is removed and re-added so it shows again.
		viewHeight = height;
		refreshLoadListViewHeader.SetVShowViewHeight(viewHeight);
		refreshLoadListViewHeader.SetVisiableHeight(0, enablePullRefresh);
		if (!enablePullRefresh) {
			removeHeaderView(refreshLoadListViewHeader);
			addHeaderView(refreshLoadListViewHeader);
		}
	}

	public int GetHeaderVisiableHeight() {
		return refreshLoadListViewHeader.GetVisiableHeight();
	}

	/**
	 * set the listener when list stop or loading data when remote data loaded
	 * completed
	 *
	 * @param l
	 */
	public void SetOnRefreshLoadListViewListener(OnRefreshLoadListViewListener l) {
		onRefreshLoadListViewListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onXScrolling when header/footer scroll back.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface OnRefreshLoadListViewListener {
		void onRefresh();

		void onLoad();
	}
}
