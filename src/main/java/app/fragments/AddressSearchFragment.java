/*
 * Lets the user choose a destination address, either by text search or by switching to map
 * picking, and writes the choice into the order-creation flow found through the screen manager.
 * The flow's cached address list (cacheState) is the shared state. A picked or typed place
 * replaces the entry at selectedAddressIndex when the flow reports address editing; otherwise it
 * is appended to the list. Every change ends with commit(). The edit flag is only read from the
 * flow in refreshResults, so the button label and the choice between replacing and appending
 * depend on that having run first.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import app.endpoints.GeoSource;
import app.order.AddressMode;
import app.order.CreateOrderFlow;
import app.resources.ColorRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.NameFormat;
import app.taxi.Place;
import app.logging.Logger;
import util.StringUtils;

/**
 * Offers direct textual search of a destination address.
 * Runs the service to provide address suggestions.
 * Works in 2 modes: adding a new destination address and editing the selected one.
 */
public class AddressSearchFragment extends AddressSearchFragment2 {

	View addrOnMapButton;


	@Override
	protected void onViewInflated(View view) {
		super.onViewInflated(view);
		addrOnMapButton = view.findViewById(ViewIds.addrOnMap);

		// Clicks go through the static onMapButtonClick to openAddressMap. Any exception is logged
		// and does not escape the click handler.
		bindClick(view, ViewIds.addrOnMap, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					onMapButtonClick(AddressSearchFragment.this);
				} catch(Exception ex) {
					Logger.logException(ex);
				}
			}
		});
	}

	@Override
	protected int getLayoutResId() {
		return Layout.fragment__create_order__address_to_search;
	}

	@Override
	protected int getHintResId() {
		return StringResources.new_order__addr_to__search_hint;
	}

	@Override
	protected int getTitleResId() {
		return StringResources.create_order__addr_to__title;
	}

	/**
	 * Restyles the main button for the current query and does nothing when search is disabled. A
	 * blank query gets the inactive background and a label chosen by mode, with cancel shown while
	 * editing. Any non-blank text gets the active background and the next label.
	 */
	private void updateSubmitButton(String enteredText) {
		if (!isSearchEnabled())
			return;

		if (StringUtils.isBlank(enteredText)) {
			nextButton.setBackground(getResources().getDrawable(ColorRes.app5_main_button_inactiv_background_color));
			nextButton.setTextColor(getResources().getColor(ColorRes.app5_main_button_foreground_color));
			if (editMode) {
				nextButton.setText(getString(StringResources.common_text_cancel));
			} else  if (!isSkipAllowed()){
				nextButton.setText(getString(StringResources.create_order__addr_to__skip));
			} else {
				nextButton.setText(getString(StringResources.create_order__addr_to_map__next));
			}
		} else {
			nextButton.setBackgroundColor(getResources().getColor(ColorRes.app5_main_button_background_color));
			nextButton.setTextColor(getResources().getColor(ColorRes.app5_main_button_foreground_color));
			nextButton.setText(getString(StringResources.create_order__addr_to_map__next));
		}
	}

	/**
	 * In edit mode the place replaces the entry at selectedAddressIndex in both the flow and the
	 * cached list, and pricing is reset. For example, cached [A, B, C] with index 1 becomes [A,
	 * place, C]. Otherwise the place is appended, a missing list starting out empty, and the list
	 * is handed back through setPickupAddr.
	 */
	@Override
	protected void openPlace(Place place) {
		CreateOrderFlow model = getOrderModel();

		Vector destAddr = model.cacheState();
		if (editMode) {
			model.setAddressAt(model.selectedAddressIndex, place);
			destAddr.set(model.selectedAddressIndex, place);
			model.resetPricing();
		} else {
			if (destAddr == null) {
				destAddr = new Vector();
			}
			destAddr.add(place);
			model.setPickupAddr(destAddr);
		}
		model.commit();
	}

	/**
	 * Non-blank typed text becomes a free-text Place with zero coordinates and is stored the same
	 * way openPlace stores a picked place, then the method returns. Without such text, edit mode
	 * navigates back and add mode goes on toward the next step.
	 */
	@Override
	protected void performNextAction() {
		CreateOrderFlow model = getOrderModel();
		if (model == null)
			return;

		if (editMode) {
			if (isSearchEnabled()) {
				String addr = "" + searchField.getText();
				if (!StringUtils.isBlank(addr)) {
					Vector destAddr = model.cacheState();
					Place place = new Place(0, addr, "", 0.0, 0.0, "place", NameFormat.Name);
					model.setAddressAt(model.selectedAddressIndex, place);
					destAddr.set(model.selectedAddressIndex, place);
					model.resetPricing();
					model.commit();
					return;
				}
			}
			ScreenManager.getInstance().goBack();
		} else {
			if (isSearchEnabled()) {
				String addr = "" + searchField.getText();
				if (!StringUtils.isBlank(addr)) {
					Vector destAddr = model.cacheState();
					if (destAddr == null) {
						destAddr = new Vector();
					}
					destAddr.add(new Place(0, addr, "", 0.0, 0.0, "place", NameFormat.Name));
					model.setPickupAddr(destAddr);
					model.commit();
					return;
				}
			}

			if (isSkipAllowed()) {
				Vector destAddr = model.cacheState();
				if (destAddr == null || destAddr.size() == 0) {
					ScreenManager.getInstance().showMessage(getString(StringResources.address_to_is_empty));
					return;
				}
			}
			model.proceed();
		}
	}

	static void onMapButtonClick(AddressSearchFragment page){
		page.openAddressMap();
	}

	// Switches the order flow to picking the destination on the map.
	private void openAddressMap() {
		CreateOrderFlow model = getOrderModel();
		if (model != null) {
			model.setAddressMode(AddressMode.AddrToFromMap);
			model.refreshScreen();
		}
	}


	/**
	 * Set from the flow on every refreshResults call and false until the first one.
	 */
	boolean editMode;

	public static BaseFragment newInstance() {
		return new AddressSearchFragment();
	}

	@Override
	protected void loadItems() {
		ScreenManager.getInstance().goBack();
	}

	@Override
	protected boolean shouldAddCurrentLocation() {
		return false;
	}

	@Override
	protected void onQueryChanged(String text) {
		super.onQueryChanged(text);
		updateSubmitButton(text);
	}

	@Override
	protected void refreshResults() {
		super.refreshResults();

		// In edit mode the field is prefilled with the name of the place at the selected index,
		// and the button is restyled to match that text.
		editMode = getOrderModel().isAddressEditing();
		if (editMode) {
			searchField.requestFocus();
			searchField.setText(((Place) getOrderModel().cacheState().elementAt(getOrderModel().selectedAddressIndex)).name);
			updateSubmitButton(((Place) getOrderModel().cacheState().elementAt(getOrderModel().selectedAddressIndex)).name);
		}

		if (isSkipAllowed() && !isSearchEnabled()) {
			setVisibilityOf(bottomView, View.GONE);
		}
	}

	/**
	 * The flow screen is looked up through the screen manager and cached. A null result is not
	 * cached, so the next call looks it up again.
	 */
	CreateOrderFlow orderModel;
	CreateOrderFlow getOrderModel() {
		if (orderModel == null) {
			orderModel = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
		}
		return orderModel;
	}

	/**
	 * Both this and isSkipAllowed also require AppSettings.addressEnabled.
	 */
	boolean isSearchEnabled() {
		return AppSettings.addressEnabled && AppSettings.searchEnabled;
	}

	boolean isSkipAllowed() {
		return AppSettings.addressEnabled && AppSettings.skipEnabled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The search callback forwards each request string, with its account id and result
		// handler, to the flow's searchAddress. It is assigned before the base onCreateView runs.
		searchService = new GeoSource.RequestCallback() {
			@Override
			public void onResponse(long accountId, String requestString, GeoSource.ResultCallback handler) {
				getOrderModel().searchAddress(accountId, requestString, handler);
			}
		};
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public String getTitle() {
		return "Новый заказ: Поиск адреса доставки";
	}
}
