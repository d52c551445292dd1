package app.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Item source of a wheel (ru.calbeto.maximaclient.ui.controls.wheel.AbstractWheel): one text row
 * per item. The row comes from the layout set by setItemResource, its text goes to the view named
 * by setItemTextResource (or to the row itself when that is not set); without a layout the row is
 * a plain centred TextView.
 */
public abstract class WheelAdapter {

    protected final Context context;
    private int itemResource;
    private int itemTextResource;

    protected WheelAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    public View getItem(int index, ViewGroup parent) {
        View view;
        TextView text;
        if (itemResource == 0) {
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(20);
            view = text;
        } else {
            view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
        }
        text.setText(getItemText(index));
        return view;
    }
}
