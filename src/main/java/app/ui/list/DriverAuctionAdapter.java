/*
 * Lists auction offers under one fixed header row, so each offer row sits one position after its
 * index in the Vector. Each offer row shows driver, car, price, time, photo and rating. It also
 * shows the distance from the last known device location when both points are known. The accept
 * button reports its row's offer through the AcceptListener, read from the button's tag, which
 * getView refreshes on every bind.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import app.auction.AuctionItem;
import app.coords.CoordUtils;
import app.geo.GeoPoint2;
import app.location.GeoUtils;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import util.StringUtils;

/**
 * Адаптер для списка заказов аукциона.
 */
public final class DriverAuctionAdapter extends BaseAdapter {

	final int TYPE_HEADER = 0;
	final int TYPE_ITEM = 1;
	/**
	 * Слушатель нажатия на кнопку "Принять" в списке
	 */
	public interface AcceptListener {

		void onAccept(AuctionItem item);
	}

	/** Заявки. */
	Vector auctions;
	/** Контекст. */
	Context context;

	/**
	 * Read at click time, so setting it after rows exist still takes effect.
	 */
	public AcceptListener acceptListener;

	/**
	 * Конструктор.
	 *
	 * @param context
	 *            контекст
	 * @param auctions
	 *            данные в виде вектора AuctionItem
	 */
	public DriverAuctionAdapter(Context context, Vector auctions) {
		this.context = context;
		this.auctions = auctions;
	}

	public void setAuctions(Vector auctions){
		this.auctions = auctions;
		notifyDataSetChanged();
	}

	/**
	 * Установить слушатель нажатия на кнопку "Принять" в списке
	 * 
	 * @param acceptListener
	 *            слушатель
	 */
	public void setAcceptListener(AcceptListener acceptListener) {
		this.acceptListener = acceptListener;
	}

	public void refresh() {
		notifyDataSetChanged();
	}
	/**
	 * Получить количество позиций.
	 */
	public int getCount() {
		// An empty or null Vector gives no rows at all, not even the header; three offers give
		// four rows.
		return auctions == null || auctions.size() == 0 ? 0 : auctions
				.size() + 1;
	}

	/**
	 * Получить позицию.
	 */
	public Object getItem(int location) {
		// Offset by one for the header: position 1 returns element 0. Position 0 is the header and
		// has no offer.
		return auctions.elementAt(location - 1);
	}

	/**
	 * Получить id позиции.
	 */
	public long getItemId(int position) {
		if (position == 0)
			return 0;
		return ((AuctionItem) auctions.elementAt(position - 1)).getId();
	}

	@Override
	public int getViewTypeCount(){
		// Two types keep header and offer rows in separate recycle pools, so the convertView given
		// for position 0 is a header view.
		return 2;
	}
	@Override
	public int getItemViewType (int position){
		if (position == 0){
			return TYPE_HEADER;
		}else return TYPE_ITEM;
	}

	/**
	 * Получить представление.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0){
			return (convertView == null) ? LayoutInflater.from(context).inflate(Layout.list_item__driver_auction_info__heder, parent,false) : convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					Layout.list_item__driver_auction_info, parent,false);
			// Set up once per inflated row. The offer comes from the tag, which each bind
			// replaces, so a recycled row reports its current offer.
			convertView.findViewById(ViewIds.accept).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							if (v != null && acceptListener != null) {
								acceptListener.onAccept((AuctionItem) v.getTag());
							}
						}
					});
		}
		AuctionItem item = (AuctionItem) getItem(position);
		convertView.findViewById(ViewIds.accept).setTag(item);
		// Distance is hidden when the offer has no point or the stored last latitude and longitude
		// are not valid.
		if (GeoPoint2.isMissing(item.getPoint()) || GeoUtils.isInvalidLatLngValue(AppSettings.lastLatitude, AppSettings.lastLongitude)) {
			convertView.findViewById(ViewIds.distance).setVisibility(View.GONE);
		} else {
			// Haversine distance passed through truncateDecimal with one place, followed by the
			// localized km label.
			convertView.findViewById(ViewIds.distance).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(ViewIds.distance)).setText(
				StringUtils.truncateDecimal(
					GeoUtils.haversineDistance(
						AppSettings.lastLatitude,
						AppSettings.lastLongitude,
						item.getPoint().latitude,
						item.getPoint().longitude),
					1) +
				context.getString(StringResources.service__auction_km));
		}


		((TextView) convertView.findViewById(ViewIds.fio)).setText(item
				.getDriverName());
		((TextView) convertView.findViewById(ViewIds.car_info)).setText(item
				.getCarInfo());

		((TextView) convertView.findViewById(ViewIds.price)).setText(item
				.getPrice().getText());

		((TextView) convertView.findViewById(ViewIds.time)).setText(item
				.getTime().getText());
		// Without a photo the row falls back to a bundled drawable.
		if (item.getPhoto() == null)
			((ImageView) convertView.findViewById(ViewIds.photo))
					.setImageResource(DrawableRes.drivertorg);
		else
			((ImageView) convertView.findViewById(ViewIds.photo))
					.setImageBitmap(item.getPhoto());
		// A zero or negative score hides the rating block with INVISIBLE, so the row keeps its
		// height and layout.
		if (CoordUtils.isZero(item.getScore()) || item.getScore() < 0) {
			convertView.findViewById(ViewIds.scoresContainer).setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(ViewIds.scoresContainer).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(ViewIds.scores)).setText(String
					.format("%s", StringUtils.truncateDecimal(item.getScore(),
							1)));
			// A count of zero gives empty text instead of "(0)"; five ratings show "(5)".
			if (item.getScoreCount() != 0) {
				((TextView) convertView.findViewById(ViewIds.scoresCount))
						.setText(String.format("(%d)", item.getScoreCount()));
			} else {
				((TextView) convertView.findViewById(ViewIds.scoresCount))
						.setText("");
			}
		}
		return convertView;
	}
}
