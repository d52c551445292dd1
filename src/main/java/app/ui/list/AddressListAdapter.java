package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

import app.geo.GeoPoint2;
import app.resources.Layout;
import app.resources.ViewIds;
import app.taxi.NameFormat;
import app.taxi.Place;

/**
 * Address list of two kinds.
 * <ul>
 * <li>Made with a Vector of Places (the order's destinations): one row per place with delete and
 * edit (onDeleteItem, onEditItem), then the "add address" row of view type 3. In drag mode the
 * rows show their drag handle (icon) instead of the delete button.</li>
 * <li>Made with null (address search): the saved addresses (setItems), then the search results
 * (setSearchResults), then the current location (addCurrentLocation); every item is an Address.</li>
 * </ul>
 * Rows: address_to_item_with_swipe (text, description, delete, llContent, icon),
 * address_to_item__add, address_info_item (title, subtitle).
 */
public class AddressListAdapter extends BaseAdapter {

    static final int TYPE_ADDRESS = 0;
    static final int TYPE_PLACE = 1;
    static final int TYPE_ADD = 3;

    protected final Context context;
    protected final LayoutInflater inflater;
    private final boolean placeList;
    private Vector items;
    private List results;
    private Address currentLocation;
    private boolean dragMode;

    public AddressListAdapter(Context context, LayoutInflater inflater, Vector items) {
        this.context = context;
        this.inflater = inflater;
        this.placeList = items != null;
        this.items = items == null ? new Vector() : items;
    }

    /** The destination at index is to be deleted (the delete button of its row). */
    protected void onDeleteItem(int index, Place address) {
    }

    /** The destination at index is to be edited (a tap on its row). */
    protected void onEditItem(int index, Place address) {
    }

    /** The saved addresses shown first (null: none). */
    public void setItems(Vector items) {
        this.items = items == null ? new Vector() : items;
        notifyDataSetChanged();
    }

    /** Drops the search results and the current location, and shows the given ones instead. */
    public void resetItems(Vector results) {
        currentLocation = null;
        setSearchResults(results);
    }

    public void setSearchResults(List results) {
        this.results = results;
        notifyDataSetChanged();
    }

    /** Adds the point as the last entry, named by its coordinates; an empty point is not added. */
    public void addCurrentLocation(GeoPoint2 point) {
        if (point == null || GeoPoint2.isEmpty(point)) {
            return;
        }
        String name = String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
        currentLocation = new Address(0, name, name, "place", point.latitude, point.longitude, NameFormat.Default);
        notifyDataSetChanged();
    }

    public void setDragMode(boolean dragMode) {
        this.dragMode = dragMode;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    private int resultCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public int getCount() {
        if (placeList) {
            return items.size() + 1;
        }
        return items.size() + resultCount() + (currentLocation == null ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        position -= items.size();
        if (placeList) {
            return null;
        }
        return position < resultCount() ? results.get(position) : currentLocation;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (!placeList) {
            return TYPE_ADDRESS;
        }
        return position < items.size() ? TYPE_PLACE : TYPE_ADD;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_ADD) {
            return convertView != null ? convertView : inflater.inflate(Layout.address_to_item__add, parent, false);
        }
        if (type == TYPE_ADDRESS) {
            View view = convertView != null ? convertView : inflater.inflate(Layout.address_info_item, parent, false);
            Address address = (Address) getItem(position);
            ((TextView) view.findViewById(ViewIds.title)).setText(address.getFullAddress());
            TextView subtitle = view.findViewById(ViewIds.subtitle);
            if (subtitle != null) {
                subtitle.setText(address.subtitle != null ? address.subtitle : address.getFullName());
            }
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(Layout.address_to_item_with_swipe, parent, false);
        final Place place = (Place) getItem(position);
        ((TextView) view.findViewById(ViewIds.text)).setText(place.getDisplayName());
        TextView description = view.findViewById(ViewIds.description);
        if (description != null) {
            description.setText(place.description);
        }
        View delete = view.findViewById(ViewIds.delete);
        delete.setVisibility(dragMode ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteItem(position, place);
            }
        });
        view.findViewById(ViewIds.llContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditItem(position, place);
            }
        });
        View handle = view.findViewById(ViewIds.icon);
        if (handle != null) {
            handle.setVisibility(dragMode ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
