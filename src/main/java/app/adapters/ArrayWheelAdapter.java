/*
 * Backs a wheel with a fixed list of objects; the item count is the list size, and each row's text
 * is taken from the item.
 */
package app.adapters;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Wheel items from an array or a list; each item shows its toString().
 */
public class ArrayWheelAdapter extends WheelAdapter {

    private final List<?> items;

    public ArrayWheelAdapter(Context context, Object[] items) {
        // Arrays.asList wraps the array without copying, so later changes to its elements show on
        // the wheel.
        this(context, Arrays.asList(items));
    }

    public ArrayWheelAdapter(Context context, List<?> items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    protected CharSequence getItemText(int index) {
        Object item = items.get(index);
        // A null item shows as an empty row rather than throwing.
        return item == null ? "" : item.toString();
    }
}
