/*
 * Maps the wheel scroller onto the vertical axis: drags follow the finger's Y coordinate, and
 * flings and timed scrolls animate only the Scroller's Y value.
 */
package ru.calbeto.maximaclient.ui.controls.wheel;

import android.content.Context;
import android.view.MotionEvent;

public class VerticalWheelScroller extends WheelScroller {


    public VerticalWheelScroller(Context context, ScrollListener listener) {
        super(context, listener);
    }

    @Override
    protected float getTouchPosition(MotionEvent event) {
        return event.getY();
    }

    /**
     * Velocity is negated, and the base class reports last minus current, so fling deltas keep the
     * finger's sign; the Y limits are nearly unbounded.
     */
    @Override
    protected void fling(int startOffset, int velocityX, int velocityY) {
        // Запустить прокрутку
        scroller.fling(0, startOffset, 0, -velocityY,
                0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    protected void startScroll(int offset, int duration) {
        scroller.startScroll(0, 0, 0, offset, duration);
    }

    @Override
    protected int getCurrentOffset() {
        return scroller.getCurrY();
    }

    @Override
    protected int getFinalOffset() {
        return scroller.getFinalY();
    }
}
