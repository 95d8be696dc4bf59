/*
 * Wraps an inflated header layout whose visible height the list drives through layout params. An
 * extra area (vShowView) of showViewHeight stays visible while the header is collapsed.
 * GetHeaderHeight adds that area to the inner height measured after the first layout.
 * SetVisiableHeight shows or hides the progress bar depending on whether pull refresh is on and
 * how far the header has closed.
 */
package com.velnotro.applib.custom.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velnotro.applib.R;

@SuppressLint("InflateParams")
public class RefreshLoadListViewHeader extends RelativeLayout {
    private RelativeLayout header;
    private int height;
    private int showViewHeight = 0; // 超出刷新可见区域的高度

    public RefreshLoadListViewHeader(Context context) {
        super(context);
        init(context);
    }

    public RefreshLoadListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        header = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.refreshload_listview_header, null);
        addView(header, lp);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                height = getRltHeader().getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private RelativeLayout getRltHeader() {
        return (RelativeLayout) header.findViewById(R.id.rltHeader);
    }

    private ProgressBar getProgressBar() {
        return (ProgressBar) header.findViewById(R.id.progressBar);
    }

    private View getVShowView() {
        return header.findViewById(R.id.vShowView);
    }

    /**
     * Refresh threshold used by the list: the inner height plus the extra area, for example 100 +
     * 40 = 140.
     */
    public int GetHeaderHeight() {
        return height + showViewHeight;
    }

    public void SetVisiableHeight(int height, boolean enablePullRefresh) {
        ProgressBar progressBar = getProgressBar();
        if (enablePullRefresh) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // Shrinking below the extra area hides the progress bar, and negative values clamp to 0.
        // Example: going from 150 to 30 with showViewHeight 40 hides the bar.
        if (height < lp.height) { // 目标高度减小时
            if (height < showViewHeight) {
                progressBar.setVisibility(View.GONE);
            }
            if (height < 0) {
                height = 0;
            }
        } else if (height == lp.height && height == 0) {
            height = showViewHeight;
            progressBar.setVisibility(View.GONE);
        }
        lp.height = height;
        header.setLayoutParams(lp);
    }

    public int GetVisiableHeight() {
        return header.getHeight();
    }

    public void SetVShowViewHeight(int height) {
        showViewHeight = height;
        // Edits the params in place without requesting a layout, so the change shows on the next
        // layout pass.
        getVShowView().getLayoutParams().height = showViewHeight;
    }

}
