package com.dratetia.libraries.clui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 论坛TAB类
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private ScrollViewListener scrollListener = null;
    private boolean flinging;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        scrollListener = scrollViewListener;
    }


    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        // Set after super.fling so only fling-driven scrolling is reported. Plain drags never
        // notify.
        flinging = true;
    }

    /**
     * fling 后滚动停止时通知监听
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Reports at most once per fling: the first horizontal scroll change that passes the stop
        // test notifies, then the flag is cleared. With no listener the flag stays set.
        if (null != scrollListener && flinging) {
            if (Math.abs(l - oldl) < 2 || l >= getChildAt(0).getMeasuredWidth() - getMeasuredWidth() || l == 0) {
                scrollListener.onScrolled(this, l, t, oldl, oldt);
                flinging = false;
            }
        }
    }

    public interface ScrollViewListener {
        void onScrolled(ColumnHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
