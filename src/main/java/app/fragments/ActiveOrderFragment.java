/*
 * Shows the screen for an order that already has a car assigned. onCreateView wires the buttons
 * and map listeners, then refreshOrder reads the order from the ActiveOrderState screen found
 * through ScreenManager and fills in the crew, arrival time, title and map markers. Later updates
 * arrive in processMessage, which dispatches app events by numeric type to refreshOrder,
 * applyTaxiCar, marker visibility, the driver-arrived dialog, the cancel-reason list or
 * call-button visibility. The map is never drawn here: the fragment sends CenterOnEvent,
 * MapCenterEvent and ListEvent objects through MaximaServiceBridge, with marker id 1 for the car,
 * 1001 for the pickup point and 1002 for the destination.
 */
package app.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.connection.ServerInfo;
import app.events.AppEvent;
import app.events.CenterOnEvent;
import app.events.ListEvent;
import app.events.MapCenterEvent;
import app.events.OrderInfoEvent;
import app.events.WaitingEvent;
import app.location.GeoUtils;
import app.geo.GeoPoint2;
import app.order.ActiveOrderState;
import app.order2.DisplayNamedEntry;
import app.order2.NamedEntry;
import app.order2.Order;
import app.order2.Order2;
import app.order2.OrderNotifications;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.Place;
import app.taxi.TaxiCar;
import app.screeninfo.TitledScreen;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import app.logging.Logger;

import java.util.Vector;

/**
 * Фрагмент с экраном активного заказа.
 * Здесь показывается информация об авто.
 */
public class ActiveOrderFragment extends BaseFragment implements TitledScreen {

  /** Кнопка отмены заказа
   */
  View mainButton;
  /**
   * Call button, shown or hidden by updateCallVisibility from the app settings and the order's
   * server extras.
   */
  View callButton;


  /**
   * Rebuilt by showCancelReasons with one inflated row per cancel reason; each row's tag is its
   * index into the controller's reason vector.
   */
  LinearLayout cancelReasonList;
  View cancelOrderPanel;

  /**
   * Last car passed to applyTaxiCar; the first pre-draw pass centers the map on its location when
   * it has one.
   */
  TaxiCar currentOrder;
  /** Панель ожидания заказа с авто
   */
  View waitingPanel;

  TextView carNumber;
  TextView carInfo;
  TextView driverName;

  View arriveContainer;
  TextView arriveTime;

  /**
   * Overlay whose size changes trigger map recentering, and whose center is compared with the
   * fragment's center to compute mapOffset.
   */
  View mapCover;

  protected LayoutInflater inflater;

  /** Кнопка вызова авто на карте
   */
  View carLocationButton;

  /**@return новый экземпляр фрагмента
   */
  public static ActiveOrderFragment newInstance() {
    return new ActiveOrderFragment();
  }

  /**
   * Vertical pixel distance from the fragment's center to mapCover's center, set once in onPreDraw
   * and reused for centering in applyTaxiCar; getMapMode returns it.
   */
  int mapOffset = 0;
  /**
   * Set after the first pre-draw pass, so the initial centering runs only once per fragment
   * instance.
   */
  boolean mapCentered = false;
  long lastRequestTime = 0;
  long lastUpdateTime = 0;
  Bitmap crewPhoto = null;

  /**Создает экран с данными по заказу...
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept because the cancel-reason rows and the comment dialog are inflated later, outside
    // onCreateView.
    this.inflater = inflater;

    View view = inflater.inflate(Layout.fragment__active_order__with_auto_ex, container, false);
    bindNavigation(view);

    cancelOrderPanel = view.findViewById(ViewIds.cancel_order);
    // Closing the cancel panel also calls goBack, so the screen manager leaves cancel mode just as
    // the back key does.
    bindClick(cancelOrderPanel, ViewIds.btnCancel_CancelOrderDlg, new OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelOrderPanel.setVisibility(View.GONE);
        ScreenManager.getInstance().goBack(); // leaves cancel mode, as the back key does
      }
    });

    cancelReasonList = view.findViewById(ViewIds.cancel_order_list);

    arriveContainer = view.findViewById(ViewIds.arriveContainer);
    arriveTime = view.findViewById(ViewIds.arriveTime);
    // Arrival info stays hidden until refreshOrder finds a Leave status with an arrival time.
    setVisibilityOf(arriveContainer, View.GONE);

    mapCover = view.findViewById(ViewIds.map_cover);

    statusTitle = view.findViewById(ViewIds.title);

    callButton = view.findViewById(ViewIds.call);
    if (callButton != null)
      callButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          callDriver();
        }
    });

    setVisibilityOf(waitingPanel, View.GONE);
    carLocationButton = view.findViewById(ViewIds.car_location);
    if (carLocationButton != null) {
      carLocationButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          showCarLocation(v);
        }
      });
      carLocationButton.setVisibility(View.GONE);
    }
    // Returning true consumes every touch on this overlay, so the map underneath cannot be panned
    // or zoomed from this screen.
    view.findViewById(ViewIds.map_events_locker).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    }); // prevent map touching

    driverName = view.findViewById(ViewIds.fio);
    carInfo = view.findViewById(ViewIds.carInfo);
    carNumber = view.findViewById(ViewIds.carNum);

    // Starts the cancel flow; refreshOrder makes it INVISIBLE, keeping its space, once the order
    // status counts as started.
    mainButton = view.findViewById(ViewIds.btnMain);
    if (mainButton != null) {
      mainButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          cancelOrder();
        }
      });
    }
    mapCover.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        CenterOnEvent event = new CenterOnEvent(null);
        // Offset is half the height change, e.g. shrinking from 800 to 600 px gives (800 - 600) /
        // 2 = 100 and growing back gives -100; the event carries no point.
        event.offset = ((oldBottom - oldTop) - (bottom - top)) / 2;
        MaximaServiceBridge.getInstance().sendEvent(event);
      }
    });
    // Runs before every draw but works only until mapCentered is set; it always returns true so no
    // draw pass is cancelled, and any exception is only logged.
    mapCover.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {

        try {
          if (!mapCentered) {
            View v = getView();
            if (v == null) return true;

            // Example: fragment top 0, height 1000 gives mapCenter 500; mapCover top 0, height 600
            // gives viewCenter 300, so mapOffset is 200.
            int mapCenter = v.getTop() + v.getHeight() / 2;
            int viewCenter = mapCover.getTop() + mapCover.getHeight() / 2;
            mapOffset = mapCenter - viewCenter;

            // With a known car location the map centers on it now; otherwise the controller is
            // asked to recenter once the next location fix arrives.
            if (currentOrder != null && !GeoPoint2.isEmpty(currentOrder.location)) {
              CenterOnEvent event = new CenterOnEvent(ActiveOrderFragment.this.currentOrder.location);
              event.offset = mapOffset;
              MaximaServiceBridge.getInstance().sendEvent(event);
            }
            else {
              getOrderController().recenterMapOnNextLocationFix();
            }

            mapCentered = true;
          }
        } catch (Exception e) {
          Logger.logException(e);
        }
        return true;
      }
    });

    // If the first refresh throws, the error is logged and the screen dismissed instead of showing
    // a half-filled view.
    try {
      refreshOrder();
    }
    catch (Exception e) {
      Logger.logException(e);
      ScreenManager.getInstance().dismissScreen(null);
    }


    return view;
  }

  private void callDriver() {
    // The call action goes through the controller's checkOrderAllowed; this fragment does not dial
    // anything itself.
    getOrderController().checkOrderAllowed();
  }
  /** Выбор параметров видимости кнопки Позвонить на станцию
   */
  private void updateCallVisibility() {
    // When callByServerSettings is on, only the server matching the order's ident decides, through
    // its extras flag for calling the driver, and callAlwaysAvailable is ignored; otherwise
    // callAlwaysAvailable alone decides.
    boolean needVisible = false;
    if (AppSettings.callByServerSettings) {
      ServerInfo info = MaximaServiceBridge.getInstance().findServerByIdent(getOrderController().getOrder().getIdent());
      if (info != null && info.isExtraSet() && (info.getExtra()).isAllowCallToDriver()) {
        needVisible = true;
      }
    }
    else if (AppSettings.callAlwaysAvailable) {
      needVisible = true;
    }
    callButton.setVisibility(needVisible ? View.VISIBLE : View.GONE);
  }
  private void cancelOrderWithReason(final NamedEntry reason) {
    // Reasons of type DisplayNamedEntry need a free-text comment, so a dialog collects it before
    // cancelWithReason runs; any other reason cancels at once.
    if (reason instanceof DisplayNamedEntry) {
      AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
      View  dlgContent = inflater.inflate(Layout.dialog__custom_input, null, false);
      final TextView reasonInput = dlgContent.findViewById(ViewIds.reason);
      dlg.setView(dlgContent);

      dlg.setCancelable(true)
        .setPositiveButton(StringResources.common_text_ready, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // The typed text is stored on the reason object itself before that object is handed to
            // the controller.
            reason.setComment(reasonInput.getText().toString());
            getOrderController().cancelWithReason(reason);
            dialogInterface.dismiss();
          }
        })
        .setNegativeButton(StringResources.common_text_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        });
      AlertDialog prompt = dlg.create();
      prompt.show();
      // Focus is requested after show so the input is ready for typing as soon as the dialog
      // appears.
      reasonInput.requestFocus();
    }
    else {
      getOrderController().cancelWithReason(reason);
    }
  }

  private void showCarLocation(View v) {
    // Only the request is made here; the location button and waiting panel change when a marker-1
    // MapCenterEvent later reaches processMessage.
    getOrderController().requestCrewPosition();
  }

  /** Выполнение операций при получении Авто на маршрут..
   * @param car параметры Авто.
   */
  private void applyTaxiCar(TaxiCar car) {
    // Car info is shown first. A car with a usable location centers the map on it with mapOffset
    // and places marker 1 with the bigcar icon; a missing or zero location clears marker 1 and
    // hides the waiting panel.
    showOrderInfo(car);
    Vector<GeoPoint2> points = new Vector<>();
    if (!GeoUtils.isMissingOrZeroPoint(car.location)) {
      CenterOnEvent event = new CenterOnEvent(car.location);
      event.offset = mapOffset;
      MaximaServiceBridge.getInstance().sendEvent(event);
      setVisibilityOf(waitingPanel, View.VISIBLE);
      MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1, car.location, DrawableRes.bigcar, false));
      points.add(car.location);
    } else {
      setVisibilityOf(waitingPanel, View.GONE);
      MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1, null, DrawableRes.bigcar, true));
    }

    onOrderApplied(car);
    // Stored so a first pre-draw pass that has not yet run can center on this car.
    currentOrder = car;
    // Uses the field directly, so the first address is added only if getOrderController has
    // already cached the controller.
    if (orderController != null) {
      Order order = orderController.getOrder();
      if (order != null) {
        Place address = order.getFirstAddress();
        if (address != null && !GeoPoint2.isEmpty(address.getPoint())) {
          points.add(address.getPoint());
        }
      }
    }
    // The ListEvent carries the car location and the pickup point when present; with neither,
    // nothing is sent.
    if (points.size() > 0) {
      MaximaServiceBridge.getInstance().sendEvent(new ListEvent(points));
    }
  }

  private void onOrderApplied(TaxiCar car) {
  }

  private void showArrival(String arrivalMessage) {
    setVisibilityOf(arriveContainer, View.VISIBLE);
    // A null message still shows the container, keeping whatever text it held before.
    if(arrivalMessage != null) {
      arriveTime.setText(String.format(getString(StringResources.active_order__with_driver__arrive_info), arrivalMessage));
    }
  }

  private void showCancelReasons() {
    cancelOrderPanel.setVisibility(View.VISIBLE);
    final Vector reasons = getOrderController().getCancelReasons();
    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // The row's tag is its index into reasons, so the tapped entry is fetched directly; any
          // failure is shown to the user.
          NamedEntry reason = (NamedEntry) reasons.elementAt((Integer) v.getTag());
          cancelOrderWithReason(reason);
        } catch (Exception e) {
          Logger.showError(getActivity(), e);
        }
      }
    };

    // Clearing first keeps repeated reason-list events from stacking duplicate rows.
    cancelReasonList.removeAllViews();
    for (int i = 0; i < reasons.size(); i++) {
      NamedEntry reason = (NamedEntry) reasons.elementAt(i);
      View listItem = inflater.inflate(Layout.list_item__cancel_order_reason_ex, cancelReasonList, false);
      ((TextView) listItem.findViewWithTag("text")).setText(reason.getName());
      listItem.setTag(i);
      listItem.setOnClickListener(clickListener);
      cancelReasonList.addView(listItem);
    }
  }

  /** показ информации об авто
   * @param car данные по назначеному авто
   */
  private void showOrderInfo(TaxiCar car) {
    if (car != null) {
      setVisibilityOf(carInfo, View.VISIBLE);
      setVisibilityOf(carNumber, View.VISIBLE);
      driverName.setText(car.driverName);
      // Color and mark joined by a space, e.g. "red X"; a null car hides both fields and blanks
      // the driver name.
      carInfo.setText(String.format("%s %s", car.color, car.mark));
      carNumber.setText(car.number);
    } else {
      driverName.setText("");
      setVisibilityOf(carInfo, View.GONE);
      setVisibilityOf(carNumber, View.GONE);
    }
  }
  // диалог о прибытии водителя
  private void showDriverArrived(TaxiCar car) {
    try {
      AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
      View  dlgContent = getActivity().getLayoutInflater().inflate(Layout.dialog__active_order__driver_arrived, null);
      // The main card is refreshed first; the whole dialog build sits in a try that logs any
      // Throwable, so a null car, which fails on car.color, only logs and shows no dialog.
      showOrderInfo(car);

      ((TextView) dlgContent.findViewById(ViewIds.carInfo)).setText(String.format("%s %s", car.color, car.mark));
      ((TextView) dlgContent.findViewById(ViewIds.carNum)).setText(car.number);
      dlg.setView(dlgContent);
      final AlertDialog dialog = dlg.setCancelable(true).create();
      dlgContent.findViewById(ViewIds.btnLeft).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
          } catch (Exception e) {
            Logger.showError(getContext(), e);
          }
        }
      });
      dialog.show();
    } catch (Throwable e) {
      Logger.logException(e);
    }
  }

  private ActiveOrderState orderController;

  /** Определить контроллер заказа, которым и управляем.
   *
   * @return top контроллер заказа.
   */
  protected final ActiveOrderState getOrderController() {
    // Looked up once through ScreenManager and cached for the fragment's lifetime.
    if (orderController == null) {
      orderController = (ActiveOrderState) ScreenManager.getInstance().findScreen(ActiveOrderState.class);
    }
    return orderController;
  }


  /**
   * Запрос отмены заказа
   */
  void cancelOrder() {
    try {
      // Only starts cancellation; the reason list appears when the controller's event of type 72
      // comes back.
      getOrderController().requestCancel();
    } catch (Exception e) {
      Logger.showError(getActivity(), e);
    }
  }


  protected void refreshOrder() {
    Order2 order = getOrderController().getOrder();
    // Without an order, the controller's own screen is dismissed and nothing else is updated.
    if (order == null) {
      ScreenManager.getInstance().dismissScreen(getOrderController());
      return;
    }

    // The crew is applied only when the order has one; otherwise car fields keep their previous
    // state.
    if (order.hasCrew()) {
      applyTaxiCar(order.getCrew());
    }

    if (order.getStatus() == TripState.Leave && order.hasArrivalTime()) {
      showArrival(order.getArrivalTime());
    } else {
      setVisibilityOf(arriveContainer, View.GONE);
    }
    updateCallVisibility();

    // перерисуем точки на карте
    Place point = order.getFirstAddress();
    // Pickup marker 1001 with the A icon, or cleared when its coordinates are invalid; the
    // destination below uses marker 1002, the B icon, and is also cleared when absent.
    if (!GeoUtils.isInvalidLatLngValue(point.lat, point.lon))
      MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1001, new GeoPoint2(point.lat, point.lon), DrawableRes.mappointa, false));
    else
      MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1001, null, 0, true));

    point = order.getToPoint();
    if (point != null && !GeoUtils.isInvalidLatLngValue(point.lat, point.lon))
      MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1002, new GeoPoint2(point.lat, point.lon), DrawableRes.mappointb, false));
    else
      MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1002, null, 0, true));

    if (statusTitle != null) {
      statusTitle.setText(OrderNotifications.getStateText(getResources(), order.getStatus(), order.isPreliminary));
    }

    if (OrderNotifications.isStarted(order.getStatus())) {
      mainButton.setVisibility(View.INVISIBLE);
    } else {
      mainButton.setVisibility(View.VISIBLE);
    }

  }

  @Override
  protected void onDetachCleanup() {
    // Both address markers are cleared when the fragment detaches; the car marker 1 is not touched
    // here.
    MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1001, null, 0, true));
    MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1002, null, 0, true));
    super.onDetachCleanup();
  }

  @Override
  protected void processMessage(AppEvent message) {
    // Types handled: 35 full refresh, 33 new car, 34 marker update, 41 driver arrived, 72 cancel
    // reasons, 36 and 70 call visibility; every message, handled or not, then goes to the base
    // class.
    switch (message.type) {
      case 35:
        refreshOrder();
        break;
      case 33:
        applyTaxiCar(((OrderInfoEvent)message).car);
        break;
      // обновляем информацию по авто и прочим параметрам
      case 34:
        MapCenterEvent event = (MapCenterEvent) message;
        // Only car-marker updates matter here; an empty point hides both the location button and
        // the waiting panel.
        if (event.markerId == 1) {
          if (carLocationButton != null)
            carLocationButton.setVisibility(GeoPoint2.isEmpty(event.point) ? View.GONE : View.VISIBLE);
          setVisibilityOf(waitingPanel, GeoPoint2.isEmpty(event.point) ? View.GONE : View.VISIBLE);
        }
        break;
      case 41:
        showDriverArrived(((WaitingEvent) message).car);
        break;
      case 72:
        showCancelReasons();
        break;
      case 36:
      case 70:
        updateCallVisibility();
        break;
    }
    super.processMessage(message);
  }

  /** Заголовок со статусом заказа
   */
  TextView statusTitle;

  @Override
  public int getMapMode() {return mapOffset;}

  @Override
  public boolean hidesDrawer() {
    return true;
  }

  @Override
  public boolean isTitleVisible() {
    return false;
  }

  @Override
  public boolean hidesToolbar() {
    return false;
  }

  @Override
  public String getTitle() {
    // Fixed title text; isTitleVisible returns false for this screen.
    return "Текущий заказ: найден авто";
  }

}
