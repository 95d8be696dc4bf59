/*
 * Keeps a header view above a RefreshLoadListView that slides away as the list scrolls down and
 * slides back as soon as it scrolls up. A layout listener on the list caches the list's height and
 * scroll range. SetShowView measures the header after layout and passes its height to the list.
 * The scroll listener combines these values into a raw offset and runs a three-state machine to
 * choose the header's translation. Until layout has run, the cached heights are still zero.
 */
package com.velnotro.applib.custom.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.velnotro.applib.R;

@SuppressLint("InflateParams")
public class QuickReturnListView extends RelativeLayout {

	private RelativeLayout quickReturnListView;
	private TranslateAnimation anim;
	private int showViewHeight;
	private int listHeight;
	private int mCachedVerticalScrollRange;
	/**
	 * The three states are: the header tracking the list, the header hidden above it, and the
	 * header sliding back in. mMinRawY holds the lowest raw offset seen while hidden.
	 */
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private int mMinRawY = 0;
	private int mState = STATE_ONSCREEN;

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);	
	}
	
	public QuickReturnListView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		quickReturnListView = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.quick_return_listview, null);
		addView(quickReturnListView);
		
		RefreshLoadListView refreshLoadListView = getRefreshLoadListView();
		refreshLoadListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass, so the cached height and scroll range follow size and
				// content changes.
				RefreshLoadListView refreshLoadListView = getRefreshLoadListView();
				refreshLoadListView.ComputeScrollY();
				listHeight = refreshLoadListView.getHeight();
				mCachedVerticalScrollRange = refreshLoadListView.GetListHeight();
			}
		});
		
		refreshLoadListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				RefreshLoadListView refreshLoadListView = getRefreshLoadListView();
				RelativeLayout rltShowView = getRltShowView();
				int translationY;
				int scrollY = 0;
                if (refreshLoadListView.ScrollYIsComputed()) {
                    scrollY = refreshLoadListView.GetComputedScrollY();
                } 
                // This is where the header would sit if it scrolled with the content. scrollY is
                // capped at the scroll range minus the visible height. With a 100-pixel header,
                // GetHeaderVisiableHeight at 0 and scrollY 250 under that cap, rawY is -350.
                int rawY = refreshLoadListView.GetHeaderVisiableHeight() - showViewHeight
                       - Math.min(
                    	   mCachedVerticalScrollRange - listHeight, 
                    	   scrollY);
                switch (mState) {
                case STATE_OFFSCREEN:
                    if (rawY <= mMinRawY) {
                        mMinRawY = rawY;
                    } else {
                        mState = STATE_RETURNING;
                    }
                    translationY = rawY;
                    break;

                case STATE_ONSCREEN:
                    // Once the header is wholly above the top, as at -350 with a 100-pixel header,
                    // it counts as hidden and -350 becomes the minimum.
                    if (rawY < -showViewHeight) {
                        mState = STATE_OFFSCREEN;
                        mMinRawY = rawY;
                    }
                    translationY = rawY;
                    break;

                case STATE_RETURNING:
                    // Slides the header in by the distance scrolled back since the minimum, so a
                    // minimum of -350 and a rawY of -300 place it at -50. It is clamped at 0, and
                    // the minimum moves so that further upward scrolling keeps the header fully
                    // shown.
                    translationY = (rawY - mMinRawY) - showViewHeight;
                    if (translationY > 0) {
                        translationY = 0;
                        mMinRawY = rawY - showViewHeight;
                    }

                    // A positive raw offset means the header's natural place is in view again, so
                    // it tracks the list.
                    if (rawY > 0) {
                        mState = STATE_ONSCREEN;
                        translationY = rawY;
                    }

                    // Scrolling down past the header's height hides it again and resets the
                    // minimum.
                    if (translationY < -showViewHeight) {
                        mState = STATE_OFFSCREEN;
                        mMinRawY = rawY;
                    }
                    break;
                default:
                	translationY = 0;
                }
                // Up to Honeycomb, a zero-length TranslateAnimation with fill-after holds the
                // header at the offset. Later versions set the translation directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                	anim = new TranslateAnimation(0, 0, translationY, translationY);
        			anim.setFillAfter(true);
        			anim.setDuration(0);
        			rltShowView.startAnimation(anim);
                } 
                else{
                	rltShowView.setTranslationY(translationY);
                }
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
		});
	}
	
	private RefreshLoadListView getRefreshLoadListView(){
		return (RefreshLoadListView)quickReturnListView.findViewById(R.id.refreshLoadListView);
	}
	
	private RelativeLayout getRltShowView(){
		return (RelativeLayout)quickReturnListView.findViewById(R.id.rltShowView);
	}
	
	public void SetShowView(View view){
		RelativeLayout rltShowView = getRltShowView();
		rltShowView.addView(view);
		rltShowView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Measured after the header is laid out, and then the listener unregisters so
				// later layouts do not measure it again.
				showViewHeight = getRltShowView().getHeight();
				getRefreshLoadListView().SetShowViewHeight(showViewHeight);
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	public void SetAdapter(ListAdapter adapter){
		RefreshLoadListView refreshLoadListView = getRefreshLoadListView();
		refreshLoadListView.setAdapter(adapter);
	}
	
	public void SetPullRefreshEnable(boolean enable){
		getRefreshLoadListView().SetPullRefreshEnable(enable);
	}
	
	public void SetPullLoadEnable(boolean enable){
		getRefreshLoadListView().SetPullLoadEnable(enable);
	}
	
	public void StopRefresh(){
		getRefreshLoadListView().StopRefresh();
	}
	
	public void StopLoadMore(){
		getRefreshLoadListView().StopLoadMore();
	}

	public void SetOnRefreshLoadListViewListener(RefreshLoadListView.OnRefreshLoadListViewListener listener) {
		getRefreshLoadListView().SetOnRefreshLoadListViewListener(listener);
	}
}
