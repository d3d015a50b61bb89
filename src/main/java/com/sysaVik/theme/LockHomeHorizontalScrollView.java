package com.sysaVik.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Root of a notification row. It reports its scrolling to the adapter, which snaps the row open or
 * shut: the end of a drag as onEndScroll and a fling as onFling, whose scroll is left to the
 * adapter. Neither is reported while the adapter moves the row itself (auto scroll returning).
 */
public class LockHomeHorizontalScrollView extends HorizontalScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(LockHomeHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);

        void onEndScroll();

        void onFling();
    }

    private ScrollViewListener mScrollViewListener;
    private boolean mAutoScrollReturning = false;

    public LockHomeHorizontalScrollView(Context context) {
        super(context);
    }

    public LockHomeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    public void setAutoScrollReturning(boolean autoScrollReturning) {
        mAutoScrollReturning = autoScrollReturning;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public void fling(int velocityX) {
        if (mScrollViewListener != null && !mAutoScrollReturning) {
            mScrollViewListener.onFling();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super comes first, so a fling on release is reported before the end of the drag.
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScrollViewListener != null && !mAutoScrollReturning) {
            mScrollViewListener.onEndScroll();
        }
        return handled;
    }
}
