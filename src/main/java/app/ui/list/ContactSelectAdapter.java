/*
 * Shows contacts with a check mark on the selected ones and keeps that selection in a Vector.
 * toggleSelection adds or removes a contact, redraws the list and passes the selection to the
 * SelectionListener. clearSelection empties it and redraws without calling the listener.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import app.contacts.Contact;
import app.resources.Layout;
import app.resources.ViewIds;

/**
 * Адаптер для списка телефонных книг с возможностью выбора контакта.
 */
public class ContactSelectAdapter extends BaseAdapter {
    public interface SelectionListener {
        void onSelectionChanged(Vector selected);
    }
    /** список */
    private List items;
    /** контекст */
    Context context;

    /**
     * Membership is tested with Vector.contains, so Contact's equals decides whether two entries
     * are the same contact.
     */
    private Vector selected;

    private SelectionListener listener;

    public ContactSelectAdapter(Context context) {
        this.context = context;
        this.selected = new Vector();
        this.items = new Vector();
    }

    public void toggleSelection(Contact contact) {
        if (selected.contains(contact)) {
            selected.remove(contact);
        } else {
            selected.add(contact);
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
        // The listener receives the live Vector, the same instance getSelected returns, so
        // changing it changes the adapter's selection.
        if (listener != null) listener.onSelectionChanged(selected);
    }

    public void clearSelection() {
        selected.removeAllElements();
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public Vector getSelected() {
        return selected;
    }

    /**
     * Установить список
     */
    public void setItems(List items) {
        // The list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Установить слушателя выбора.
     */
    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact dto = (Contact) getItem(position);

        // Recycled rows are reused as they are; the check state and both texts are set on every
        // call, so nothing from a previous contact remains.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(Layout.list_item__contact__with_selection, parent, false);

        if (selected.contains(dto)) {
            convertView.findViewById(ViewIds.check).setVisibility(View.VISIBLE);
        } else {
            // GONE removes the check's space for unselected rows.
            convertView.findViewById(ViewIds.check).setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(ViewIds.name)).setText(dto.getName());
        ((TextView) convertView.findViewById(ViewIds.phone)).setText(dto.getPhone());

        return convertView;
    }
}
