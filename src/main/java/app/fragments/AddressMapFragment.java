/*
 * Lets the user pick the pickup address for a new order from the device location, turning a
 * located point into a readable address by reverse geocoding and handing it to the RootPage
 * screen. Location and geocode results arrive as AppEvents in processMessage. A LocationRequest
 * code of 1 clears the current address and shows the spinner; code 2 carries a GeoPoint2 that is
 * stored in the session and sent for geocoding. The matching request-result event then applies the
 * first address returned. Request ids kept in fields tie each result to the request that asked for
 * it, so unrelated results are ignored. Pressing next checks the region flag and the chosen
 * address before passing the address on.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import api.response.GeoSearchResponse;
import api.response.PlaceSearchResponse;
import api.response.PredictionInfo;
import app.events.AppEvent;
import app.events.EventBus;
import app.events.LocationRequest;
import app.events.RequestResultEvent;
import app.events.WaitingEvent2;
import app.geo.GeoPoint2;
import app.location.GeoUtils;
import app.logging.Logger;
import app.network.HttpRequest;
import app.order.CreateOrderFlow;
import app.order.RootPage;
import app.order2.Session;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screeninfo.TitledScreen;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.Place;
import app.ui.list.Address;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import ru.calbeto.utils.ui.controls.RoundedCornerFrame;
import util.StringUtils;

public class AddressMapFragment extends BaseFragment implements TitledScreen {

  View addressLayout;
  View setAnyAddressButton;
  View findAddressButton;
  View nextButton;
  View spinner;
  TextView shortAddressText;
  View autolocateButton;
  RoundedCornerFrame bonusesInfo;
  TextView bonusesValue;
  /**
   * Id of the prediction request whose successful result is turned into an event of type 31
   * carrying the prediction label.
   */
  long lastRequestId;
  boolean searching = false;
  /**
   * Current pickup choice: null until a geocode result is applied, reset to null when a new
   * location search starts, and submitOrder refuses to continue while it is null.
   */
  protected Place address;
  private GeoPoint2 pendingGeocodeRequest;
  /**
   * Starts at 0 and is replaced by each new geocode request, so only the latest request's result
   * is applied.
   */
  private long geocodeRequestId = 0;
  RootPage orderService;
  /**
   * Set from event 24 when quick area is enabled; while true it blocks submitting and freezes the
   * address label.
   */
  boolean regionNotSupported = false;
  AlertDialog locationDialog;
  /**
   * Posted when a location search starts: hides the address row and shows only the spinner.
   */
  Runnable showSpinnerRunnable = new Runnable() {
    @Override
    public void run() {
      addressLayout.setVisibility(View.INVISIBLE);
      setAnyAddressButton.setVisibility(View.GONE);
      spinner.setVisibility(View.VISIBLE);
    }
  };
  /**
   * Unlike showSpinnerRunnable, this keeps the address row visible under the spinner while a
   * geocode is in flight.
   */
  Runnable showLoadingRunnable = new Runnable() {
    @Override
    public void run() {
      addressLayout.setVisibility(View.VISIBLE);
      setAnyAddressButton.setVisibility(View.GONE);
      showAnyAddressButton();
      spinner.setVisibility(View.VISIBLE);
    }
  };
  /**
   * Clears the label and the chosen address, so a new search never leaves an old address ready to
   * submit.
   */
  Runnable clearAddressRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        showAddressLabel("");
        if (autolocateButton != null) {
          autolocateButton.setVisibility(View.GONE);
        }
        address = null;
        setLoadingState(View.GONE);
      } catch (Exception e) {
        Logger.showError(getActivity(), e);

      }

    }
  };

  public static final AddressMapFragment newInstance() {
    return new AddressMapFragment();
  }

  @Override
  public boolean hidesDrawer() {
    return true;
  }

  @Override
  public int getMapMode() {
    return 0;
  }

  @Override
  public boolean isTitleVisible() {
    return true;
  }

  @Override
  public boolean hidesToolbar() {
    return true;
  }

  /**
   * Sends event type 15 through the service bridge; nothing is awaited here, any reply comes back
   * as an event.
   */
  private void requestLocation() {
    MaximaServiceBridge.getInstance().sendEvent(new AppEvent(15));
  }

  /**
   * The id returned by requestAddressByCoords is what the geocode branch of processMessage compares against.
   * A failure is reported in a dialog, with the exception message filled into the resource text.
   */
  private void sendGeocodeRequest(GeoPoint2 point2) {
    try {
      // The loading state is posted before the request, so it is queued ahead of any result
      // handling.
      handler.post(showLoadingRunnable);
      pendingGeocodeRequest = point2;
      geocodeRequestId = MaximaServiceBridge.getInstance().requestAddressByCoords(pendingGeocodeRequest);
    } catch (Exception e) {
      Logger.showErrorWithMessage(getActivity(), String.format(getString(StringResources.error_message__on_geocoding), e.getMessage()), e);
    }

  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(Layout.fragment__create_order__address_from_map_new, container, false);
    bindNavigation(view);
    addressLayout = view.findViewById(ViewIds.address_layout);
    setAnyAddressButton = view.findViewById(ViewIds.set_any_addr_from);


    bindClick(view, ViewIds.set_any_addr_from, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        applyShortText();
      }
    });
    // The any-address button is visible from the start, not only after a result.
    showAnyAddressButton();
    nextButton = view.findViewById(ViewIds.btnNext);
    if (nextButton != null) nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitOrder();
      }
    });
    findAddressButton = view.findViewById(ViewIds.findAddress);
    if (findAddressButton != null) findAddressButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openAddressSearch();
      }
    });

    shortAddressText = view.findViewById(ViewIds.short_text);
    spinner = view.findViewById(ViewIds.spinner);
    View autolocate = view.findViewById(ViewIds.autolocate);
    if (autolocate != null) {
      autolocate.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          requestLocation();
        }

      });
    }

    bonusesInfo = view.findViewById(ViewIds.bonusesInfo);
    bonusesValue = view.findViewById(ViewIds.bonusesValue);
    // The bonus views are optional; when present, a tap reloads references and updateBonuses sets
    // the starting display.
    if (bonusesInfo != null) {
      bonusesInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          refreshBonuses();
        }
      });
      updateBonuses();
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // The dialog is dismissed and dropped so it does not stay attached to a screen that is no
      // longer in front.
      if (locationDialog != null) {
        locationDialog.dismiss();
        locationDialog = null;
      }

      // A waiting state started by this screen is ended on pause so it does not outlive the
      // screen.
      if (getOrderService() != null && getOrderService().isWaiting()) {
        MaximaServiceBridge.getInstance().sendEvent(new WaitingEvent2(false));
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    try {

      // With location off the user is prompted first; waiting starts only when location is already
      // on. Code 32 is posted in both cases.
      if (!GeoUtils.isLocationModeOn(getActivity())) {
        showLocationSettingsDialog();
      } else {
        requestLocationIfNeeded();
      }
      EventBus.postCode(32);
    } catch (Exception e) {
      Logger.logException(e);
    }
  }


  private void requestLocationIfNeeded() {
    // Checking isWaiting keeps repeated resumes from sending a second waiting event on top of an
    // active one.
    if (getOrderService() != null && !getOrderService().isWaiting() && AppSettings.isQuickAreaEnabled) {
      WaitingEvent2 waitingEvent = new WaitingEvent2(true, getString(StringResources.location_in_process));
      MaximaServiceBridge.getInstance().sendEvent(waitingEvent);
    }
  }

  private void showAnyAddressButton() {
    setVisibilityOf(setAnyAddressButton, View.VISIBLE);
  }

  @Override
  public String getTitle() {
    return "Новый заказ: Выбор адреса подачи на карте";
  }

  private String getShortText() {
    // Returns an empty string when the layout has no short-text view.
    if (shortAddressText != null) {
      return (String) shortAddressText.getText();
    } else {
      return "";
    }
  }


  private void refreshBonuses() {
    try {
      if (AppSettings.isBonusesEnabled()) {
        ScreenManager.getInstance().loadReferences();
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  private void openAddressSearch() {
    try {
      ScreenManager.getInstance().updateScreen(1, 6);
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  private void submitOrder() {
    try {
      // The region check comes first: with an unsupported region the region message is shown even
      // if an address is set.
      if (regionNotSupported) {
        showDialog(getString(StringResources.create_order__error__region_not_supported));
      } else if (address == null) {
        showDialog(getString(StringResources.create_order__error__no_addr_from));
      } else {
        ((RootPage) ScreenManager.getInstance().findScreen(RootPage.class)).setPickupAddress(address);
        ScreenManager.getInstance().redrawCurrent();
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  private void applyShortText() {
    // Copies the label as currently shown into the order note; nothing is written if RootPage is
    // not found.
    CreateOrderFlow orderService = getOrderService();
    if (orderService != null) {
      orderService.setOrderNote(getShortText());
    }
  }


  private void setLoadingState(int state) {
  }

  @Override
  protected void processMessage(AppEvent event) {
    switch (event.type) {
      // Events 42 and 26 both only refresh the bonus display.
      case 42:
        updateBonuses();
        break;
      case 26:
        updateBonuses();
        break;
      case 70:
        showAnyAddressButton();
        EventBus.postCode(32);
        break;
      case 27:
        // Ends a waiting state only if one is active, and allows closing before the waiting event
        // is cleared.
        if (getOrderService() != null && getOrderService().isWaiting()) {
          getOrderService().setCloseAllowed(true);
          MaximaServiceBridge.getInstance().sendEvent(new WaitingEvent2(false));
        }
        break;

      case 24:
        if (AppSettings.isQuickAreaEnabled) {
          // The event data must be a Boolean here; it becomes the region flag used by submit, the
          // label and autolocate visibility.
          boolean notSupported = (boolean) event.data;
          regionNotSupported = notSupported;
          if (autolocateButton != null) {
            // Visibility is recalculated only when no spinner is showing, so an in-flight search
            // keeps its own state.
            if (spinner.getVisibility() == View.GONE) {
              updateAnyAddressVisibility();
            }

          }
          if (notSupported) {
            // The unsupported message is set directly because showAddressLabel refuses to change
            // the label while the flag is true.
            shortAddressText.setText(getString(StringResources.quick_area_not_supported));
          }
        }

        break;
      case 29:
        LocationRequest locationEvent = (LocationRequest) event;
        // Code 1 starts a new search; any other code ends it, and only code 2 carries a point to
        // geocode.
        if (locationEvent.getCode() == 1) {
          handler.post(showSpinnerRunnable);
          handler.post(clearAddressRunnable);
        } else {
          spinner.setVisibility(View.GONE);
          setLoadingState(View.VISIBLE);

          if (locationEvent.getCode() == 2) {
            GeoPoint2 point2 = (GeoPoint2) locationEvent.data;

            // The session gets the point only in quick-area mode; searching stays true until
            // applyAddress clears it, keeping the autolocate button hidden.
            if (AppSettings.isQuickAreaEnabled) {
              Session currentState = MaximaServiceBridge.getInstance().getSession();
              if (currentState != null) {
                currentState.setLocation(point2);
                searching = true;
              }
            }

            handler.post(showLoadingRunnable);
            sendGeocodeRequest(point2);
          }

        }

        break;
      case 30:
        break;

      case 10:
        RequestResultEvent reqEvent = (RequestResultEvent) event;
        // Prediction results are matched by lastRequestId and geocode results by geocodeRequestId;
        // failed or unmatched results change nothing.
        if (reqEvent.requestId == lastRequestId && !reqEvent.failed) {
          PredictionInfo predictionInfo = PredictionInfo.fromObject(reqEvent.data);
          if (!predictionInfo.hasError()) {
            String label = predictionInfo.getPrediction();
            MaximaServiceBridge.getInstance().sendEvent(new AppEvent(31, label));
          }
        } else if (reqEvent.requestId == geocodeRequestId && !reqEvent.failed) {
          List<Address> addresses = null;

                    // The two geocoders return different response types, but both take the first
                    // address; an error or an empty list leaves the current address unchanged.
                    if (AppSettings.useLocalGeocoder) {
                        PlaceSearchResponse geoSearchResponse = new PlaceSearchResponse(((HttpRequest) reqEvent.data).getBody());
                        if (!geoSearchResponse.hasError()) {
                            if (geoSearchResponse.getPlaces() != null && geoSearchResponse.getPlaces().size() != 0) {
                                addresses = geoSearchResponse.getPlaces();
                                applyAddress(Place.fromAddress(addresses.get(0)));
                            }
                        }
                    } else {
                        GeoSearchResponse geoSearchResponse = new GeoSearchResponse(((HttpRequest) reqEvent.data).getBody());
                        if (!geoSearchResponse.hasError()) {
                            if (geoSearchResponse.getAddresses() != null && geoSearchResponse.getAddresses().size() != 0) {
                                addresses = geoSearchResponse.getAddresses();
                                applyAddress(Place.fromAddress(addresses.get(0)));
                            }
                        }
                    }

        }
        break;
    }

    // The base handler runs for every event after the cases above.
    super.processMessage(event);
  }

  private void applyAddress(Place address) {
    // searching is cleared before updateAnyAddressVisibility so the recalculation sees the
    // finished search.
    searching = false;
    addressLayout.setVisibility(View.VISIBLE);
    showAnyAddressButton();
    spinner.setVisibility(View.GONE);
    updateAnyAddressVisibility();

    // A null Place still restores the layout but keeps the previously chosen address and label.
    if (address != null) {
      setLoadingState(View.VISIBLE);
      showAddressLabel(address.getText());
      this.address = address;
    }
  }


  private void showAddressLabel(String text) {
    if (shortAddressText != null && !regionNotSupported) {
      if (!StringUtils.isBlank(text)) {
        // Only the last 36 characters are kept: a 50-character address becomes an ellipsis plus
        // characters 14 to 49, 37 characters in all. Blank text is set unchanged.
        if (text.length() > 36) {
          text = "…" + text.substring((text.length() - 36));
        }
      }

      shortAddressText.setText(text);
    }
  }

  private void showLocationSettingsDialog() {
    // An open dialog is dismissed first so only one is ever showing.
    if (locationDialog != null) {
      locationDialog.dismiss();
      locationDialog = null;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setTitle(StringResources.location_need_turn_on__title);
    builder.setMessage(StringResources.location_need_turn_on);


    builder.setPositiveButton(getResources().getString(StringResources.location_need_turn_on__turn_on), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        try {
          // The field is cleared before the settings screen opens so onPause finds no dialog to
          // dismiss.
          locationDialog = null;
          dialog.dismiss();
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivity(intent);
        } catch (Exception e) {
          Logger.logException(e);
        }
      }
    });


    locationDialog = builder.create();
    locationDialog.show();

  }

  private void updateAnyAddressVisibility() {
    if (autolocateButton != null) {
      // Autolocate shows only when no search is running, quick area is on and the region is not
      // supported; any other combination hides it.
      if (searching || !regionNotSupported || !AppSettings.isQuickAreaEnabled) {
        autolocateButton.setVisibility(View.GONE);
      } else {
        autolocateButton.setVisibility(View.VISIBLE);
      }

    }
  }

  void updateBonuses() {
    if (AppSettings.isBonusesEnabled()) {
      if (bonusesInfo != null) {
        bonusesInfo.setVisibility(View.VISIBLE);
      }
      if (bonusesValue != null) {
        // Shows the active bonus count from ClientSession, then refreshes the rounded frame's mask
        // so the new content is drawn inside it.
        bonusesValue.setText(String.valueOf(ClientSession.getInstance().getBonusActive()));
        bonusesInfo.invalidateMask();
      }
    } else {
      if (bonusesInfo != null) {
        bonusesInfo.setVisibility(View.GONE);
      }
    }
  }


  /**
   * Looks up RootPage once and caches it; a null result is retried on the next call.
   */
  RootPage getOrderService() {
    if (orderService == null) {
      orderService = (RootPage) ScreenManager.getInstance().findScreen(RootPage.class);
    }
    return orderService;
  }


}
