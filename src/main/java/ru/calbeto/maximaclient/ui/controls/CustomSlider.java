/*
 * Draws a horizontal track of evenly spaced dots with a draggable thumb image and, optionally, the
 * selected interval's name centered above it. onMeasure sizes the view and derives intervalSpacing
 * and centerX, which onDraw and onTouchEvent both rely on, so a measure pass must come before
 * drawing or dragging. A drag starts only on a touch inside the thumb's last drawn bounds. Moves
 * slide the thumb freely and track the nearest mark in pendingPosition, and lifting the finger
 * commits that mark to position and requests a new layout.
 */
package ru.calbeto.maximaclient.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resources.Styleable;

public class CustomSlider extends View {
    int measuredHeight;
    int measuredWidth;
    int position;
    /**
     * Vertical gap in pixels between the label and the top of the thumb, used both when measuring
     * and when drawing.
     */
    float intervalNameMargin = 5f;
    Drawable slidingImage;
    int sliderHeight;
    float sliderWidth;
    int middleLineColor;
    float middleLineWidth;
    float middleLinePositionRadius;
    int intervalNameTextColor;
    float intervalNameTextSize;
    boolean showIntervalName;
    Paint linePaint;
    Paint textPaint;
    float textHeight;
    private String[] intervals;
    private int intervalCount;
    private float startX;
    private float rightX, centerX;
    private float intervalSpacing;
    private boolean dragging;
    private float touchStartX, touchX;
    /**
     * Index of the mark nearest the finger during a drag; the label shows it, but it becomes
     * position only on ACTION_UP.
     */
    private int pendingPosition;

    public CustomSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any exception skips the rest of this block, so the later attributes keep Java defaults.
        // For instance, a missing slidingImage fails at getIntrinsicHeight before the colors and
        // sizes are read.
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CustomSlider);
            slidingImage = typedArray.getDrawable(Styleable.CustomSlider_slidingImage);
            sliderHeight = slidingImage.getIntrinsicHeight();
            sliderWidth = slidingImage.getIntrinsicWidth();
            middleLineColor = typedArray.getColor(Styleable.CustomSlider_middleLineColor, Color.TRANSPARENT);
            middleLineWidth = typedArray.getDimension(Styleable.CustomSlider_middleLineWidth, 0f);
            middleLinePositionRadius = typedArray.getDimension(Styleable.CustomSlider_middleLinePositionRadius, 0f);
            intervalNameTextColor = typedArray.getColor(Styleable.CustomSlider_intervalNameTextColor, Color.BLACK);
            intervalNameTextSize = typedArray.getDimension(Styleable.CustomSlider_intervalNameTextSize, 30f);
            showIntervalName = typedArray.getBoolean(Styleable.CustomSlider_isShowIntervalName, false);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        linePaint = new Paint();
        linePaint.setColor(middleLineColor);
        linePaint.setStrokeWidth(middleLineWidth);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(intervalNameTextColor);
        textPaint.setTextSize(intervalNameTextSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Label line height; onDraw uses it as the text baseline, and both measuring and drawing
        // reserve it above the track.
        textHeight = Math.abs(fm.ascent) + Math.abs(fm.descent);
        setIntervals(new String[]{"Первый", "Второй", "Третий",
                "Первый", "Второй", "Третий", "Первый", "Второй", "Третий", "Первый", "Второй", "Третий",
                "Первый", "Второй", "Третий", "Первый", "Второй", "Третий", "Первый", "Второй", "Третий",
                "Второй", "Третий", "Первый", "Второй", "Третий", "Первый", "Второй", "Третий",
                "Первый", "Второй", "Третий"});
        // Initial index into the array set just above; setPosition does no range check, so the
        // value must stay below intervalCount.
        setPosition(15);

    }

    public int getCurrentPosition() {
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // While dragging, the label names the nearest mark rather than the committed one.
        int currentPosition = dragging ? pendingPosition : position;
        if (showIntervalName) {
            String intervalName = intervals[currentPosition];
            Rect textBounds = new Rect();
            textPaint.getTextBounds(intervalName, 0, intervalName.length(), textBounds);
            float textWidth = Math.abs(textBounds.left + textBounds.width());
            canvas.drawText(intervalName, (measuredWidth - textWidth) / 2, textHeight, textPaint);
        }

        float dragDistance = dragging ? touchX - touchStartX : 0;

        float fullSliderWidth = (intervalCount - 1) * intervalSpacing;
        float firstAxisX = centerX - fullSliderWidth / 2;
        float lastAxisX = centerX + fullSliderWidth / 2;
        // The thumb is offset from the committed position by the raw finger travel, so it slides
        // smoothly instead of snapping. Example: width 300, sliderWidth 20 and five intervals give
        // spacing 70, centerX 150 and firstAxisX 10; at position 2 with no drag, pendingX is 10 +
        // 140 - 10 = 140, which centers the thumb on 150.
        float pendingX = firstAxisX + position * intervalSpacing + dragDistance - (sliderWidth / 2);

        // With a label shown, the thumb and track start below the text plus the margin.
        int top = showIntervalName ? (int) (textHeight + intervalNameMargin) : 0;
        int sliderCenterY = top + (sliderHeight / 2);

        // Clamps the thumb so its center stays between the first and last mark; in the example,
        // left stays within 0 to 280.
        float left = (pendingX < firstAxisX - sliderWidth / 2) ? firstAxisX - sliderWidth / 2 :
                ((pendingX > lastAxisX - sliderWidth / 2) ? lastAxisX - sliderWidth / 2 : pendingX);

        // Рисуем поперечные линейки засечек
        for (int i = 0; i < intervalCount; i++)
            canvas.drawCircle(firstAxisX + i * intervalSpacing, sliderCenterY,
                    middleLinePositionRadius, linePaint);

        // Рисуем основную линейку
        canvas.drawLine(centerX - fullSliderWidth / 2, sliderCenterY,
                Math.min(measuredWidth - sliderWidth / 2, centerX + fullSliderWidth / 2), sliderCenterY, linePaint);
        // Рисуем сам слайдер
        slidingImage.setBounds((int) left, top, (int) (left + sliderWidth), top + sliderHeight);
        slidingImage.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Minimum width is one thumb plus half a thumb per gap. For example, sliderWidth 20 and
        // five intervals give 20 + 4 × 10 = 60; with a label shown, it grows to the width of the
        // current name.
        int minW = (int) Math.max(sliderWidth, sliderWidth + ((intervalCount <= 1 ? 1 : (intervalCount - 1)) * 0.5 * sliderWidth));
        if (showIntervalName) {
            Rect textBounds = new Rect();
            // Only the committed name is measured, which is why ACTION_UP requests a layout when
            // position changes.
            String intervalName = intervals[position];
            textPaint.getTextBounds(intervalName, 0, intervalName.length(), textBounds);
            int textWidth = Math.abs(textBounds.left + textBounds.width());
            minW = Math.max(textWidth, minW);
        }
        int minH = (int) (sliderHeight + (showIntervalName ? textHeight + intervalNameMargin : 0));

        int w;
        int h;

        //Get the width measurement
        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);

        //Get the height measurement
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        //Width
        if (widthMeasureMode == MeasureSpec.EXACTLY) {
            //Must be this size
            w = widthMeasureSize;
        } else if (widthMeasureMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            w = Math.min(minW, widthMeasureSize);
        } else {
            //Be whatever you want
            w = minW;
        }

        float diff = w - sliderWidth;
        // Spreads the marks so the thumb fits at both ends: (300 - 20) / 4 = 70 in the example. A
        // single interval divides by 1, and a width below sliderWidth gives 0 rather than a
        // negative spacing.
        intervalSpacing = Math.max(0, diff / (intervalCount > 1 ? intervalCount - 1 : 1));

        //Height
        if (heightMeasureMode == MeasureSpec.EXACTLY) {
            //Must be this size
            h = heightMeasureSize;
        } else if (heightMeasureMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            h = Math.min(minH, heightMeasureSize);
        } else {
            //Be whatever you want
            h = minH;
        }

        measuredHeight = h;
        measuredWidth = w;
        // Integer division. With positive spacing from above, firstAxisX in onDraw works out to
        // about sliderWidth / 2, the same origin the move handling in onTouchEvent assumes.
        centerX = w / 2;
        startX = 0;
        rightX = w;
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit-tests against the bounds set in the last onDraw; a miss leaves handled
                // false, so the event falls through to View.onTouchEvent.
                handled = slidingImage.getBounds().contains((int) event.getX(), (int) event.getY());
                dragging = handled;
                pendingPosition = position;
                if (handled) {
                    touchStartX = event.getX();
                    touchX = touchStartX;
                    slidingImage.setState(View.PRESSED_STATE_SET);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    handled = true;
                    touchX = event.getX();
                    int nearestPosition = 0;
                    // Thumb center in the same coordinates as the marks, where mark i sits at
                    // sliderWidth / 2 + i × spacing and owns a window of half a spacing on either
                    // side. In the example, position 2 dragged 40 px right gives 190, inside mark
                    // 3's window of 185 to 255.
                    float pendingX = position * intervalSpacing + (sliderWidth / 2) + (touchX - touchStartX);
                    // Example: dragging 200 px left from position 2 gives -50, so no window
                    // matches and the index stays 0; dragging 200 px right gives 350, which is
                    // past 325, so the index becomes 4.
                    for (int i = 0; i < intervalCount; i++)
                        if ((sliderWidth / 2) + (i + .5f) * intervalSpacing > pendingX &&
                                (sliderWidth / 2) + (i - .5f) * intervalSpacing <= pendingX) {
                            nearestPosition = i;
                            break;
                        }
                    // No match leaves 0, so points left of the first window give the first mark.
                    // Points past the last mark's window give the last.
                    if (nearestPosition == 0 && ((sliderWidth / 2) + (intervalCount - .5f) * intervalSpacing <= pendingX))
                        nearestPosition = intervalCount - 1;

                    if (nearestPosition != pendingPosition) pendingPosition = nearestPosition;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handled = dragging;
                dragging = false;
                // Cancel drops the pending index without committing it and clears the pressed
                // look.
                slidingImage.setState(EMPTY_STATE_SET);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                handled = dragging;
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    handled = true;
                    slidingImage.setState(EMPTY_STATE_SET);
                    // Only a changed index triggers requestLayout, because the label width used in
                    // onMeasure depends on the selected name.
                    if (position != pendingPosition) {
                        position = pendingPosition;
                        requestLayout();
                    }
                }
                break;
        }
        // A handled event is redrawn and consumed; any other event goes to the default View
        // handling.
        if (handled) {
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setIntervals(String[] intervals) {
        this.intervals = intervals;
        // A null array gives zero intervals. No layout or redraw is requested here, so new
        // intervals take effect at the next measure.
        this.intervalCount = intervals == null ? 0 : intervals.length;
    }

    public void setPosition(int position) {
        // Stores the index without a range check or redraw; onMeasure and onDraw index intervals
        // with it when the label is shown.
        this.position = position;
    }

    public final void setSliderListener(SliderListener sliderListener) {
    }

    public interface SliderListener {
    }


}
