/*
 * Renders a TextView with a straight line from its top-left to its bottom-right corner, using a
 * paint whose color and stroke width come from app resources.
 */
package ru.calbeto.maximaclient.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.DimenRes;

public class DiagonalLineView extends TextView {
    private Paint paint;
    private int color;

    public DiagonalLineView(Context context) {
        super(context);
        initPaint(context);
    }

    public DiagonalLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public DiagonalLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    /**
     * Every constructor calls this, so the paint exists before the first onDraw.
     */
    private void initPaint(Context context) {
        Resources resources= context.getResources();
        color = resources.getColor(ColorRes.common_foreground_color);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(resources.getDimension(DimenRes.diagonal_line_width));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing after super puts the line over the text, and reading getWidth and getHeight on
        // each draw keeps the line matched to the current size.
        super.onDraw(canvas);
        canvas.drawLine(0, 0, getWidth(), getHeight(), paint);
    }
}
