/*
 * Wraps an inflated footer layout whose height the list sets through its layout params. The
 * natural height of the inner rltFooter view is captured once after the first layout;
 * GetFooterHeight returns that value, which is 0 before then.
 */
package com.velnotro.applib.custom.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.velnotro.applib.R;

@SuppressLint("InflateParams")
public class RefreshLoadListViewFooter extends RelativeLayout {
    private RelativeLayout footer;
    private int height;

    public RefreshLoadListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public RefreshLoadListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        footer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.refreshload_listview_footer, null);
        addView(footer, lp);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                height = getRltFooter().getHeight();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private RelativeLayout getRltFooter() {
        return (RelativeLayout) footer.findViewById(R.id.rltFooter);
    }

    public int GetFooterHeight(){
        return height;
    }

    /**
     * Negative heights become 0. The new height applies on the next layout, so GetVisiableHeight
     * reports the old laid-out height until then.
     */
    public void SetVisiableHeight(int height) {
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) footer.getLayoutParams();
        lp.height = height;
        footer.setLayoutParams(lp);
    }

    public int GetVisiableHeight() {
        return footer.getHeight();
    }
}
