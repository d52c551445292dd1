/*
 * Sets up the vertical wheel: the constructor reads the divider height from XML on top of the base
 * class value, and createScroller gives the base wheel a scroller that follows vertical drags.
 */
package ru.calbeto.maximaclient.ui.controls.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.resources.Styleable;

/**
 * The vertical wheel the layouts place (wvDate, wvHour, wvMinute, wvEntrance): turned by
 * vertical drags. Attribute selectionDividerHeight (Styleable.WheelVerticalView).
 */
public class WheelVerticalView extends AbstractWheelView {

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.WheelVerticalView);
        // The current field value is passed as the fallback, so a layout without the attribute
        // keeps the default the superclass constructor set.
        selectionDividerHeight = a.getDimensionPixelSize(Styleable.WheelVerticalView_selectionDividerHeight, selectionDividerHeight);
        a.recycle();
    }

    /**
     * Supplies the scroller the base wheel works with; the listener is handed through unchanged.
     */
    @Override
    protected WheelScroller createScroller(WheelScroller.ScrollListener listener) {
        return new VerticalWheelScroller(getContext(), listener);
    }
}
