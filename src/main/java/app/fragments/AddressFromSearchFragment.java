/*
 * Searches for a pickup address by text and applies the choice to the CreateOrderFlow screen, on
 * top of the generic search screen AddressSearchFragment2. refreshResults sets editingSaved from
 * whether the order has a title. That flag then routes picks and the next button either to
 * setEditedPlace, which replaces a saved address, or to setPickupAddress followed by save. Queries
 * go through the order model's addrTo. Results are cut to a radius around a configured center.
 * When search is enabled and text is typed, pressing next turns the raw text into a Place without
 * coordinates.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.endpoints.GeoSource;
import app.geo.GeoPoint2;
import app.location.GeoUtils;
import app.order.CreateOrderFlow;
import app.resources.Layout;
import app.resources.StringResources;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.NameFormat;
import app.taxi.Place;
import app.ui.list.Address;
import util.StringUtils;

import java.util.List;
import java.util.Vector;

public class AddressFromSearchFragment extends AddressSearchFragment2 {

    CreateOrderFlow orderModel;

    public static AddressFromSearchFragment newInstance() {

        return new AddressFromSearchFragment();

    }

    @Override
    public String getTitle() {
        return "Новый заказ: Поиск адреса подачи по строке";
    }

    /**
     * Only in saved-address editing with search enabled: blank text labels the button Cancel and
     * other text labels it Ready, matching what performNextAction then does.
     */
    private void updateButtonText(String value) {

        if (!editingSaved || !isSearchEnabled())
            return;

        if (StringUtils.isBlank(value))
            nextButton.setText(getString(StringResources.common_text_cancel));
        else
            nextButton.setText(getString(StringResources.common_text_ready));

    }

    @Override
    protected int getLayoutResId() {
        return Layout.fragment__create_order__address_from_search;
    }

    /**
     * Refreshed on each refreshResults call, which also prefills the search field with the saved
     * address name.
     */
    boolean editingSaved;

    @Override
    protected int getHintResId() {
        return StringResources.new_order__addr_from__search_hint;
    }

    @Override
    protected int getTitleResId() {
        return StringResources.create_order__addr_from__title;
    }

    @Override
    protected void openPlace(Place place) {

        // When editing a saved order, the picked place replaces the edited address without calling
        // save here.
        if (editingSaved) {
            getOrderModel().setEditedPlace(place);

            return;
        }

        getOrderModel().setPickupAddress(place);

        getOrderModel().save();

    }

    @Override
    protected void performNextAction() {

        if (editingSaved) {

            if (isSearchEnabled()) {

                String addressText = "" + searchField.getText();

                if (!StringUtils.isBlank(addressText)) {

                    // Free text becomes a Place with id 0 and coordinates 0,0, so it carries the
                    // name only.
                    Place mockAddress = new Place(0, addressText, "", 0D, 0D, "place", NameFormat.Name);

                    getOrderModel().setEditedPlace(mockAddress);

                } else
                    ScreenManager.getInstance().goBack();

            } else
                ScreenManager.getInstance().goBack();

        } else {

            // In the normal flow the order is saved whether or not text was typed or search is
            // enabled; blank text just leaves the pickup address unchanged.
            if (isSearchEnabled()) {

                String addressText = "" + searchField.getText();

                if (!StringUtils.isBlank(addressText)) {

                    Place address = new Place(0, addressText, "", 0D, 0D, "place", NameFormat.Name);

                    getOrderModel().setPickupAddress(address);

                }

            }

            getOrderModel().save();

        }

    }

    @Override
    protected void loadItems() {
        // Instead of loading items, this screen simply navigates back.
        ScreenManager.getInstance().goBack();
    }

    @Override
    protected void onQueryChanged(String value) {
        super.onQueryChanged(value);

        updateButtonText(value);

    }

    @Override
    protected void refreshResults() {

        // The base refresh runs first, and the saved-address prefill then overwrites the search
        // field and button label.
        super.refreshResults();

        editingSaved = getOrderModel().hasOrderTitle();

        if (editingSaved) {

            searchField.requestFocus();

            searchField.setText(getOrderModel().editAddrFrom.name);

            nextButton.setText(getString(StringResources.common_text_cancel));

        }

    }

    CreateOrderFlow getOrderModel() {

        if (orderModel == null)
            orderModel = (CreateOrderFlow)ScreenManager.getInstance().findScreen(CreateOrderFlow.class);

        return orderModel;

    }

    /**
     * Search counts as enabled only when both the global flag and the user preference are on.
     */
    boolean isSearchEnabled() {
        return AppSettings.searchEnabled && AppSettings.searchPrefEnabled;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Assigned before the base onCreateView runs. Each request is forwarded with its id and
        // query to the order model, which reports back through the given result callback.
        searchService = new GeoSource.RequestCallback() {

            @Override
            public void onResponse(long requestId, String query, GeoSource.ResultCallback fragment) {
                getOrderModel().addrTo(requestId, query, fragment);
            }

        };

        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    protected List adaptResults(Vector results) {

        Vector filtered = new Vector();

        // A null result list yields an empty list. A missing or zero center, or a radius of 0,
        // keeps every result.
        if (results != null)
            if (GeoUtils.isMissingOrZeroPoint(AppSettings.searchCenter) || AppSettings.searchRadius == 0)
                filtered.addAll(results);
            else {

                GeoPoint2 center = AppSettings.searchCenter;

                for (Address address: (Vector<Address>)results) {

                    // Haversine distance from the result to the search center is compared directly
                    // with searchRadius. For example, with radius 5, a result at distance 5 is
                    // kept and one at 5.1 is dropped.
                    double distance = GeoUtils.haversineDistance(address.getLatitude(), address.getLongitude(), center.latitude, center.longitude);

                    if (distance <= AppSettings.searchRadius)
                        filtered.add(address);

                }

            }

        return filtered;
    }

}
