/*
 * A TextView that sets its typeface by name through FontManager. The name comes from the
 * customFont attribute when the view is inflated with attributes, or from a constructor argument;
 * the plain-context constructor sets no font. A blank name, or a name that yields no typeface,
 * leaves the default typeface in place.
 */
package ru.calbeto.utils.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.resources.Styleable;

import app.fonts.FontManager;

import util.StringUtils;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyCustomFont(context, attrs);
    }

    /**
     * Конструктор, получающий кастомный шрифт в виде String
     *
     * @param context  Контекст
     * @param fontName Имя шрифта
     */
    public CustomTextView(Context context, String fontName) {
        super(context);
        if (!StringUtils.isBlank(fontName)) {
            Typeface typeface = FontManager.getInstance().getTypeface(context, fontName);
            if (typeface != null)
                setTypeface(typeface);
        }
    }

    /**
     * Применяет шрифт, заданный атрибутом customFont
     */
    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Skipped when the view is rendered in a layout editor preview.
        if (isInEditMode()) {
            return;
        }

        TypedArray styledAttrs = context.obtainStyledAttributes(
                attrs, Styleable.CustomTextView, 0, 0);
        String fontName = styledAttrs.getString(
                Styleable.CustomTextView_customFont);
        // Recycled right after the string is read, as TypedArray requires.
        styledAttrs.recycle();
        if (!StringUtils.isBlank(fontName)) {
            Typeface typeface = FontManager.getInstance().getTypeface(context, fontName);
            if (typeface != null)
                setTypeface(typeface);
        }
    }

    /**
     * После установки текста запрашивает перекомпоновку
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // A layout is requested even when the new text measures the same, so the view's size is
        // recomputed on every text change.
        requestLayout();
    }
}
