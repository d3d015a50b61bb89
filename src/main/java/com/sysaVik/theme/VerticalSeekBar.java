/*
 * Swaps width and height at measure and size time and rotates the canvas in onDraw, so the
 * inherited SeekBar lays out and draws as if horizontal. Touch is handled entirely here and never
 * passed to the parent: progress comes from the y position. mTracking makes those setProgress
 * calls reach the wrapped listener as user changes.
 */
package com.sysaVik.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically: the bottom is 0 and the top is the max. A drag reports
 * start and stop tracking and its progress changes with fromUser true.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Kept so onTouchEvent can report start and stop tracking itself, since the parent's touch
     * handling is not used.
     */
    private OnSeekBarChangeListener mListener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, every progress change is
     * passed on as from the user.
     */
    private boolean mTracking = false;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent is given the swapped sizes, so its track runs along this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured with swapped specs, then swapped back: specs of 40 wide and 300 tall make the
        // parent measure 300 by 40, and the view reports 40 by 300.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With this rotation and translation a drawing point at x along the track lands at height
        // minus x, so progress 0 is drawn at the bottom and the maximum at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // the thumb is placed along the width: place it again with the sides swapped
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        mListener = listener;
        // A null listener clears the parent's listener as well; otherwise the parent calls this
        // wrapper, which forwards to the given listener.
        super.setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a drag the parent sees plain setProgress calls and reports fromUser
                // false; mTracking turns that into true.
                listener.onProgressChanged(seekBar, progress, fromUser || mTracking);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar or one not yet laid out ignores the touch; without a height there is
        // nothing to divide by.
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = true;
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // the press also sets the progress, as a move does
            case MotionEvent.ACTION_MOVE:
                // For a height of 200, a touch at y 50 gives 0.75, and with a max of 100 the
                // progress becomes 75; touches above or below the view clamp to 1 or 0.
                float fromBottom = 1f - event.getY() / getHeight();
                setProgress(Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom))));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before the callback, so progress set afterwards by code is reported as
                // not from the user.
                mTracking = false;
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true claims the whole gesture, so the moves and the release keep arriving
        // here.
        return true;
    }
}
