/*
 * Lays out and draws a vertical wheel. Item views come from the adapter once per index and are
 * cached until the adapter changes. The natural height of the first item sets the row height, and
 * onDraw places each visible row around the centre band, shifted by the inherited scrolling
 * offset. getItemDimension serves both measuring and the base class's scroll arithmetic, so
 * onAdapterChanged must drop its cached height together with the views.
 */
package ru.calbeto.maximaclient.ui.controls.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import app.resources.Styleable;

/**
 * A wheel that draws its items one above the other: the current item in the middle between two
 * selection dividers, the others dimmed. Attributes (Styleable.AbstractWheelView): visibleItems,
 * isCyclic, itemsDimmedAlpha (0-255), itemsPadding, selectionDivider.
 */
public abstract class AbstractWheelView extends AbstractWheel {

    /**
     * Kept at least 1, since the view height is divided by it when no item height is known yet.
     */
    protected int visibleItems;
    protected int itemsDimmedAlpha;
    protected int itemsPadding;
    protected Drawable selectionDivider;
    /**
     * Thickness in pixels of the line drawn just above and just below the centre row.
     */
    protected int selectionDividerHeight = 2;

    /**
     * Natural height of item 0 once measured; 0 means it has not been measured yet.
     */
    private int itemHeight;
    /**
     * Item views by adapter index, each made once without a recycled view and reused on every
     * draw.
     */
    private final SparseArray<View> itemViews = new SparseArray<View>();

    public AbstractWheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.AbstractWheelView, defStyle, 0);
        visibleItems = Math.max(1, a.getInt(Styleable.AbstractWheelView_visibleItems, 3));
        cyclic = a.getBoolean(Styleable.AbstractWheelView_isCyclic, false);
        itemsDimmedAlpha = a.getInt(Styleable.AbstractWheelView_itemsDimmedAlpha, 100);
        itemsPadding = a.getDimensionPixelSize(Styleable.AbstractWheelView_itemsPadding, 10);
        selectionDivider = a.getDrawable(Styleable.AbstractWheelView_selectionDivider);
        a.recycle();
        // A layout without a divider drawable still gets a grey line, so onDraw never meets a null
        // divider.
        if (selectionDivider == null) {
            selectionDivider = new ColorDrawable(0xFF808080);
        }
    }

    @Override
    protected void onAdapterChanged() {
        // Both caches belong to the old adapter; keeping them would draw its views and scroll by
        // its row height.
        itemViews.clear();
        itemHeight = 0;
    }

    private View getItemView(int index) {
        View item = itemViews.get(index);
        if (item == null) {
            item = viewAdapter.getItem(index, null);
            itemViews.put(index, item);
        }
        return item;
    }

    @Override
    protected int getItemDimension() {
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View item = getItemView(0);
            // Measured without limits so the height is the item's own; every row is taken to be as
            // tall as item 0.
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = item.getMeasuredHeight();
        }
        // Until an item can be measured the rows split the view height evenly, e.g. 150 px over 3
        // visible items gives 50.
        return itemHeight > 0 ? itemHeight : getHeight() / visibleItems;
    }

    /** As wide as the widest item, as high as the visible items, unless the layout says otherwise. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // Each item is measured to find the widest one, which also fills the view cache for every
        // index.
        for (int i = 0; i < count; i++) {
            View item = getItemView(i);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, item.getMeasuredWidth());
        }
        width = Math.max(width + 2 * itemsPadding, getSuggestedMinimumWidth());
        int height = Math.max(getItemDimension() * visibleItems, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int dimension = getItemDimension();
        int itemWidth = getWidth() - 2 * itemsPadding;
        if (viewAdapter == null || dimension <= 0 || itemWidth <= 0) {
            return;
        }
        // Top of the centre row: with a height of 150 and rows of 50 it is 50, between the two
        // dividers.
        int centerTop = (getHeight() - dimension) / 2;
        // Two rows beyond half the visible count are drawn, so rows sliding in at the edges during
        // a scroll are already there; 3 visible items give distances -3 to 3.
        int reach = visibleItems / 2 + 2;
        for (int distance = -reach; distance <= reach; distance++) {
            int index = itemIndex(distance);
            if (index < 0) {
                continue;
            }
            View item = getItemView(index);
            // A row is laid out again at the content width only when its width differs, as on
            // first use or after a resize.
            if (item.getWidth() != itemWidth) {
                item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                item.layout(0, 0, itemWidth, item.getMeasuredHeight());
            }
            // Rows sit one dimension apart, shift with the scroll offset, and a row shorter than
            // the others is centred in its slot.
            int top = centerTop + distance * dimension + scrollingOffset + (dimension - item.getHeight()) / 2;
            // Every row but the centre one is drawn through a layer at itemsDimmedAlpha, which
            // dims it.
            int saved = distance == 0 ? canvas.save()
                    : canvas.saveLayerAlpha(itemsPadding, top, itemsPadding + itemWidth, top + item.getHeight(), itemsDimmedAlpha);
            canvas.translate(itemsPadding, top);
            item.draw(canvas);
            canvas.restoreToCount(saved);
        }
        // The dividers are drawn last, over the items, along the top and bottom edges of the
        // centre row.
        selectionDivider.setBounds(0, centerTop - selectionDividerHeight, getWidth(), centerTop);
        selectionDivider.draw(canvas);
        selectionDivider.setBounds(0, centerTop + dimension, getWidth(), centerTop + dimension + selectionDividerHeight);
        selectionDivider.draw(canvas);
    }
}
