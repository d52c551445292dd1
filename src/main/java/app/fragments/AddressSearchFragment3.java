/*
 * Pickup-address search screen for order creation, built on AddressSearchFragment2. It sends each
 * search query to the CreateOrderFlow screen and drops results outside the configured search
 * circle. The chosen or typed address is written back into that flow as the pickup place. The flow
 * is looked up from ScreenManager on first use and cached in orderNavigator, so search, selection,
 * the next button and refresh all use the same instance. After a pickup change the current screen
 * is redrawn.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Vector;

import app.endpoints.GeoSource;
import app.location.GeoUtils;
import app.order.CreateOrderFlow;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.NameFormat;
import app.taxi.Place;
import app.ui.list.Address;
import util.StringUtils;

/**
 * Поиск адреса для создания нового заказа (На основе существующего фрагмента)
 */
public class AddressSearchFragment3 extends AddressSearchFragment2 {

	/**
	 * Cached CreateOrderFlow, filled on the first getOrderNavigator call and reused after that.
	 */
	CreateOrderFlow orderNavigator;

	public static AddressSearchFragment3 newInstance() {
		return new AddressSearchFragment3();
	}

	private void updateButtonText(String value) {
		// The label matches what performNextAction will do: blank text shows cancel, because it
		// resets the pickup, and any other text shows ready, because it sets the pickup.
		int resId = StringUtils.isBlank(value) ? StringResources.common_text_cancel : StringResources.common_text_ready;
		nextButton.setText(getString(resId));
	}

	@Override
	protected void onViewInflated(View rootView) {
		super.onViewInflated(rootView);
	}

	//Оставляем только набор с учетом ограничения
	@SuppressWarnings("unchecked")
	@Override
	protected List adaptResults(Vector data) {
		Vector resultList = new Vector();

		if (data != null) {
		//with filter
			if(GeoUtils.isMissingOrZeroPoint(AppSettings.searchCenter) || AppSettings.searchRadius == 0){
				resultList.addAll(data);
			}
			else{
		
				for (Address addr : (Vector<Address>)data) {
					// An address is kept when its haversine distance to the search center is at
					// most searchRadius. The two values are compared directly, so the radius must
					// use the unit GeoUtils.haversineDistance returns. With a radius of 5000, an
					// address at 4999 stays and one at 5001 is dropped.
					double canbe_distance = GeoUtils.haversineDistance(
							addr.getLatitude(), addr.getLongitude(),	AppSettings.searchCenter.latitude, AppSettings.searchCenter.longitude);
	
					if (canbe_distance <= AppSettings.searchRadius) {
							resultList.add(addr);
					}
				}
			}
		}

		 return resultList;
	}

	@Override
	protected int getLayoutResId() {
		return Layout.fragment__create_order__address_from_search;
	}

	@Override
	protected int getHintResId() {
		return StringResources.address_search_hint;
	}

	@Override
	protected int getTitleResId() {
		return StringResources.create_order__addr_from__title;
	}

	@Override
	protected void openPlace(Place place) {
		CreateOrderFlow orderNavigator = getOrderNavigator();
		orderNavigator.setPickupPlace(place);
		ScreenManager.getInstance().redrawCurrent();
	}

	@Override
	protected void updateNextVisibility(View rootView) {
		super.updateNextVisibility(rootView);
		// Runs after the parent so it overrides whatever visibility the parent set. The button
		// shows only when both manual address entry and manual pickup entry are enabled.
		rootView.findViewById(ViewIds.btnNext).setVisibility((AppSettings.manualAddressEnabled && AppSettings.manualPickupAddressEnabled) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void performNextAction() {
		if (StringUtils.isBlankSequence(searchField.getText())) {
			getOrderNavigator().resetPickupAddress();
		} else {
			// Concatenation turns the field's CharSequence into a String. The free text then
			// becomes a Place with id 0, zero coordinates and type "place".
			String addressSearch = "" + searchField.getText();

			Place userAddr = new Place(0, addressSearch, "", 0, 0, "place", NameFormat.Name);

			getOrderNavigator().setPickupPlace(userAddr);

		}
		ScreenManager.getInstance().redrawCurrent();
	}

	@Override
	protected void loadItems() {
		ScreenManager.getInstance().goBack();
	}

	@Override
	protected void onQueryChanged(String oldQuery) {
		super.onQueryChanged(oldQuery);
		updateButtonText(oldQuery);
	}

	@Override
	protected void refreshResults() {
		super.refreshResults();
		searchField.requestFocus();		
		// Prefills the field with the flow's mapAddrText and sets the button label from that same
		// text.
		searchField.setText(getOrderNavigator().mapAddrText);
		updateButtonText(getOrderNavigator().mapAddrText);
	}

	CreateOrderFlow getOrderNavigator() {
		if (orderNavigator == null) {
			orderNavigator = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
		}
		return orderNavigator;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The callback is assigned before the parent's onCreateView runs. It forwards each
		// request, with its query code and result callback, to the order flow.
		searchService = new GeoSource.RequestCallback() {

			@Override
			public void onResponse(long queryCode, final String query, GeoSource.ResultCallback callback) {
				getOrderNavigator().searchAddress(queryCode, query, callback);

			}
		};
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public String getTitle() {
		return "Новый заказ: Изменение адреса подачи по строке (переход с карты)";
	}

}
