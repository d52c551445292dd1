/*
 * Lets the user confirm the pickup address and enter the entrance and comment for a new order.
 * fillFields chooses one of two data sources: when the order already has a title, it reads the
 * order's saved-address fields (editAddrFrom, originalFromExtra, originalFromText); otherwise it
 * reads the place from the last pricing step. saveAndContinue writes the inputs back to the same
 * source, chosen by the same fromSaved flag, then saves the order. The order object is looked up
 * once from ScreenManager and cached.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.events.CenterOnEvent;
import app.geo.GeoPoint2;
import app.location.GeoUtils;
import app.order.CreateOrderFlow;
import app.order.EditMode;
import app.resources.Layout;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.Place;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import app.logging.Logger;

import java.util.Vector;

public class AddressConfirmationFragment extends BaseFragment {

    /**
     * Holds the comment text; in saved-address mode it maps to originalFromText instead of
     * Place.comment.
     */
    EditText commentInput;
    EditText entranceInput;

    CreateOrderFlow order;
    /**
     * Set only in fillFields, so fillFields must run before saveAndContinue or the address click
     * handler reads it.
     */
    boolean fromSaved;

    private TextView addressNameView;

    public static AddressConfirmationFragment newInstance() {

        return new AddressConfirmationFragment();

    }

    @Override
    public String getTitle() {
        return "Новый заказ: Подтверждение информации по адресу подачи";
    }

    private void saveAndContinue() {

        CreateOrderFlow order = getOrder();

        if (fromSaved) {

            // Entrance goes to originalFromExtra and comment to originalFromText, the same pairing
            // fillFields reads back.
            order.originalFromExtra = entranceInput.getText().toString();
            order.originalFromText = commentInput.getText().toString();

        } else {

            Vector<Place> items = order.pricingReady();

            // Vector.firstElement throws NoSuchElementException when pricingReady returns an empty
            // vector.
            Place place = items.firstElement();

            place.comment = commentInput.getText().toString();
            place.entrance = entranceInput.getText().toString();

            // The entrance text entered for the pickup place is passed on as the order title.
            order.setOrderTitle(place.entrance);

        }

        order.save();

    }

    /**
     * Lazily resolves the CreateOrderFlow screen from ScreenManager and keeps it in the order
     * field for later calls.
     */
    CreateOrderFlow getOrder() {

        if (order == null)
            order = (CreateOrderFlow)ScreenManager.getInstance().findScreen(CreateOrderFlow.class);

        return order;

    }

    void fillFields(View view) {

        CreateOrderFlow order = getOrder();

        Place place;

        // The result also controls which branch saveAndContinue and the address click take.
        fromSaved = getOrder().hasOrderTitle();

        if (fromSaved) {

            place = order.editAddrFrom;

            entranceInput.setText(order.originalFromExtra);
            commentInput.setText(order.originalFromText);

        } else {

            // Uses the place from the most recent pricing step. This is the same lookup the
            // address click uses to center the map.
            place = order.lastPricingStamp();

            entranceInput.setText(place.entrance);
            commentInput.setText(place.comment);

        }

        // Both branches show the chosen place's display name in the clickable address header.
        addressNameView.setText(place.getDisplayName());

    }

    @Override
    protected void onNavigationClick() {
        try {
            ScreenManager.getInstance().goBack();
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(Layout.fragment__create_order__address_from_confirmation, container, false);

        bindNavigation(view);

        addressNameView = view.findViewById(ViewIds.idAddressName);

        addressNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                try {

                    CreateOrderFlow order;

                    if (fromSaved) {

                        // Pushes the edit mode onto the order's edit stack before the address list
                        // opens, so the list edits the saved pickup address.
                        getOrder().editStack.add(EditMode.editAddrFrom);

                        order = getOrder();

                    } else {

                        getOrder().closeAllowed();

                        Place place = getOrder().lastPricingStamp();

                        // Centers the map only on a priced place whose coordinates pass the
                        // validity check, and skips a null place.
                        if (place != null && !GeoUtils.isInvalidLatLngValue(place.lat, place.lon))
                            MaximaServiceBridge.getInstance().sendEvent(new CenterOnEvent(new GeoPoint2(place.lat, place.lon)));

                        order = getOrder();

                    }

                    // Both branches end by opening the address list on the same order object.
                    order.addrList();

                } catch (Exception e) {
                    // Failures in this handler are only logged, so the screen stays as it is.
                    Logger.logException(e);
                }

            }

        });

        commentInput = view.findViewById(ViewIds.comment);
        entranceInput = view.findViewById(ViewIds.entrance);

        View nextButton = view.findViewById(ViewIds.btnNext);

        // The layout may lack a next button, and then no listener is attached.
        if (nextButton != null)
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onNextButton(AddressConfirmationFragment.this);
                }

            });

        // Runs after both inputs are bound, because it writes their initial text.
        fillFields(view);

        return view;

    }

    static void onNextButton(AddressConfirmationFragment instance) {
        instance.saveAndContinue();
    }

}
