/*
 * Rounds the corners of a frame's whole drawing, children included. Each draw renders the view
 * into a full-size offscreen ARGB bitmap and erases its corners with a cached ALPHA_8 mask whose
 * only opaque area lies outside a rounded rectangle. It then copies the result to the real canvas.
 * The corner radius is read once at construction, and the mask is rebuilt lazily when the size
 * changes or after invalidateMask.
 */
package ru.calbeto.utils.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import app.resources.Styleable;

/**
 * Реализация Layout с закруглёнными углами
 */

public class RoundedCornerFrame extends FrameLayout {

    private Bitmap maskBitmap;
    private Paint bitmapPaint;
    private float cornerRadius;
    private Paint clearPaint;

    public RoundedCornerFrame(Context context) {
        super(context);

        initialize(context, null, 0);
    }

    public RoundedCornerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs, 0);
    }

    public RoundedCornerFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs, defStyle);
    }

    private Bitmap createMask(int width, int height) {
        // A zero side yields no mask, since Bitmap.createBitmap rejects zero dimensions; draw
        // avoids this case by checking the canvas size first.
        if (width != 0 && height != 0) {
            Bitmap mask = Bitmap.createBitmap(width, height, Config.ALPHA_8);
            Canvas canvas = new Canvas(mask);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);

            canvas.drawRect(0, 0, width, height, paint);

            // Clearing the rounded rectangle out of the white fill leaves opacity only in the four
            // corners outside the curve.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            RectF rectF = new RectF(0, 0, width, height);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

            return mask;
        }
        return null;
    }

    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, Styleable.RoundedCornerFrame, 0, 0);
        float dimension = styledAttrs.getDimension(Styleable.RoundedCornerFrame_radius, 0);
        styledAttrs.recycle();
        // Zero, negative or NaN radii fall back to 2.
        if (!(dimension > 0)) dimension = 2;

        // The value is then scaled as dip by display density, e.g. 2 at density 3 gives a 6-pixel
        // radius.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, displayMetrics);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        clearPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Drawing is enabled so the framework calls this view's draw instead of only drawing its
        // children.
        setWillNotDraw(false);
    }

    public void invalidateMask() {
        // Dropping the mask makes the next draw rebuild it.
        maskBitmap = null;
        requestLayout();
    }

    /**
     * Нарисовать себя
     *
     * @param canvas В него рисуем
     */
    @Override
    public void draw(Canvas canvas) {
        if (isInEditMode()) {
            super.draw(canvas);
            return;
        }

        if (canvas.getWidth() != 0 && canvas.getHeight() != 0) {
            // A new full-canvas bitmap is allocated on every draw.
            Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Config.ARGB_8888);
            Canvas offscreenCanvas = new Canvas(offscreenBitmap);
            super.draw(offscreenCanvas);
            // The mask is kept until the canvas size changes or invalidateMask is called.
            if (maskBitmap == null || maskBitmap.getWidth() != canvas.getWidth()
                    || maskBitmap.getHeight() != canvas.getHeight()) {
                maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
            }
            // The mask's opaque corners clear the children's pixels there.
            offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, clearPaint);
            // bitmapPaint copies the composited result with no transfer mode set, so the cleared
            // corners show whatever lies beneath.
            canvas.drawBitmap(offscreenBitmap, 0f, 0f, bitmapPaint);
        } else
            super.draw(canvas);
    }
}
