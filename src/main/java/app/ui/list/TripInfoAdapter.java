/*
 * Shows trip records with date, pickup address and value, plus destination, customer and passenger
 * lines that appear only when filled. setTrips replaces the contents of the adapter's own Vector
 * with a copy of the given entries.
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
import app.trip.TripInfo;
import util.StringUtils;

/**
 * Адаптер для списка корпоративных заявок.
 */
public final class TripInfoAdapter extends BaseAdapter {
	/**
	 * Заявки.
	 */
	Vector trips = new Vector();

	Context context;

	/**
	 * Конструктор.
	 *
	 * @param context контекст
	 */
	public TripInfoAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Установить заявки.
	 * 
	 * @param trips
	 *            заявки
	 */
	@SuppressWarnings("unchecked")
	public void setTrips(Vector trips) {
		new Vector();
		// Clearing and then copying keeps this adapter's Vector separate from the caller's, so
		// later changes to the argument do not show until setTrips is called again.
		this.trips.clear();
		this.trips.addAll(trips);
		notifyDataSetChanged();
	}

	/**
	 * Получить количество позиций.
	 */
	public int getCount() {
		return trips.size();
	}

	/**
	 * Получить позицию.
	 */
	public Object getItem(int location) {
		return trips.elementAt(location);
	}

	/**
	 * Получить id позиции.
	 */
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across setTrips.
		return position;
	}

	/**
	 * Получить представление.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(Layout.list_item__corporate__trip_info, parent, false);
		// Date and pickup address are always shown; the value below is passed through
		// truncateDecimal with two places.
		TripInfo trip = (TripInfo) getItem(position);
		((TextView) view.findViewById(ViewIds.date)).setText(trip.date);
		((TextView) view.findViewById(ViewIds.addrFrom)).setText(trip.addrFrom);
		// Each optional field shows or hides its whole container, and both branches set
		// visibility, so a recycled row keeps nothing of a previous trip.
		if (!StringUtils.isBlank(trip.addrTo)){
			view.findViewById(ViewIds.addrToContainer).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.addrTo)).setText(trip.addrTo);
		} else {
			view.findViewById(ViewIds.addrToContainer).setVisibility(View.GONE);
		}
		if (!StringUtils.isBlank(trip.customer)){
			view.findViewById(ViewIds.customer_container).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.customer)).setText(trip.customer);
		} else {
			view.findViewById(ViewIds.customer_container).setVisibility(View.GONE);
		}
		if (!StringUtils.isBlank(trip.passenger)){
			view.findViewById(ViewIds.passenger_container).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(ViewIds.passenger)).setText(trip.passenger);
		} else {
			view.findViewById(ViewIds.passenger_container).setVisibility(View.GONE);
		}
		((TextView) view.findViewById(ViewIds.value)).setText(StringUtils.truncateDecimal(trip.value, 2));
		return view;
	}
}
