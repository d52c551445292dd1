/*
 * Shows service categories by name from a Vector that the adapter copies in the constructor, using
 * each category's id as the row id.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import app.resources.Layout;
import app.resources.ViewIds;
import app.service.ServiceCategory;

/**
 * Адаптер для списка категорий.
 */
public class ServiceCategoryAdapter extends BaseAdapter {
	/**
	 * Список.
	 */
	Vector categories = new Vector();
	/**
	 * Контекст.
	 */
	Context context;

	/**
	 * Конструктор.
	 *
	 * @param context    контекст
	 * @param categories категории
	 */
	public ServiceCategoryAdapter(Context context, Vector categories) {
		// A null Vector leaves the list empty.
		if (categories != null) {
			this.categories.addAll(categories);
		}
		this.context = context;
	}

	/**
	 * Получить количество позиций.
	 */
	public int getCount() {
		return categories.size();
	}

	/**
	 * Получить позицию.
	 */
	public Object getItem(int location) {
		return categories.elementAt(location);
	}

	/**
	 * Получить id позиции.
	 */
	public long getItemId(int position) {
		// The row id is the category id, not the position.
		return ((ServiceCategory) categories.elementAt(position)).id;
	}


	/**
	 * Получить представление.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context)
					.inflate(Layout.list_item__service_desk_category_ex, parent, false);

		ServiceCategory category = (ServiceCategory) getItem(position);
		((TextView) view.findViewById(ViewIds.text)).setText(category.name);

		// The category id is also stored as an Integer tag on the text view, so code holding that
		// view can read the id without the adapter.
		view.findViewById(ViewIds.text).setTag(Integer.valueOf(category.id));
		return view;
	}
}
