/*
 * Shows an active taxi order while a car is being searched for, and keeps the screen in step with
 * order events. bindViews looks up the views and wires their listeners. processMessage receives
 * app events by type and sends them to updateCaption, applyOffers, showCancelReasons or the
 * auction list adapter. updateCaption calls updateOrderStatus, which either counts down to a
 * preliminary order, reposting refreshRunnable every 15 seconds, or switches between the
 * crew-assigned view and the radar search view. The custom price picker uses three parallel
 * vectors filled by applyOffers, indexed by selectedIndex, displayIndex and defaultIndex.
 * onDetachCleanup stops the refresh and removes the map points that requestMapPoints adds.
 */
package app.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import app.auction.AuctionItem;
import app.connections.OrderStorage;
import app.events.AppEvent;
import app.events.CenterOnEvent;
import app.events.ConfirmEvent;
import app.events.MapCenterEvent;
import app.events.MapRefreshEvent;
import app.events.OrderStateEvent;
import app.events.WaitingEvent2;
import app.geo.GeoPoint2;
import app.location.GeoUtils;
import app.order.ActiveOrderState;
import app.screens.ScreenManager;
import app.order2.DisplayNamedEntry;
import app.order2.NamedEntry;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.order2.OrderNotifications;
import app.resources.AnimRes;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.Place;
import app.taxi.TaxiCar;
import app.ui.list.DriverAuctionAdapter;
import pricing.Price;
import pricing.PriceList;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import ru.calbeto.utils.ui.controls.RoundedCornerFrame;
import util.StringUtils;
import app.logging.Logger;

/**
 * Uses the handler, inflater, getActiveOrder, bindClick, setVisibilityOf and showToast inherited
 * from BaseOrderFragment; event handling and view binding in this class build on those helpers.
 */
public class OrderSearchFragment extends BaseOrderFragment {

    TextView nextSignText;
    TextView fromAddressText;
    TextView toAddressText;
    View toAddressContainer;
    View expandCollapseIcon;

    LinearLayout midAddressesList;
    View preliminaryOrderInfo;
    View arriveTimeLeftPrefix;
    TextView arriveDateText;
    TextView arriveTimeText;
    TextView arriveTimeLeftText;
    View moreButton;
    View moreHideButton;
    View extraCommandsContainer;
    LinearLayout commandsList;
    View customPriceView;
    PriceList offers;
    OrderIdent orderIdent;
    View auctionWaitingView;
    TextView driverNameText;
    TextView carText;
    View circle1;
    View circle2;
    View circle3;
    ListView auctionInfosList;
    View auctionInfosContainer;
    View cancelOrderView;
    LinearLayout cancelReasonList;
    TextView descriptionText;
    TextView customPriceSelectedText;
    RoundedCornerFrame customPriceBackground;
    View radarView;
    FrameLayout radar1;
    FrameLayout radar2;
    View mapCover;
    View mapEventsLocker;
    /**
     * Obtained on first use in showAuctionNotification and kept for later notifications.
     */
    private NotificationManager notificationManager;
    View discountContainer;
    View captionContainer;
    TextView discountSignText;
    TextView discountValueText;
    View costContainer;
    TextView costText;

    /**
     * Empty hook, called as the last binding step in bindViews.
     */
    private void onViewInflated(){
    }

    /**
     * Returned by getMapMode as the map mode for this screen; it starts at 0.
     */
    int pageIndex = 0;
    boolean isBusy = false;
    /**
     * Parallel lists with one entry per price in offers, all filled by applyOffers. offerNames
     * holds the formatted price. discountValues holds the bonus text or "". discountSigns holds
     * the discounted-from text or "". An index that is valid for one list is valid for all three.
     */
    Vector offerNames = new Vector();
    Vector discountValues = new Vector();
    Vector discountSigns = new Vector();
    /**
     * Stays -1 until applyOffers sets it from offers.indexByName(null); the minus and plus buttons
     * then move it within 0..offerNames.size()-1.
     */
    int selectedIndex = -1;

    /**
     * Reruns updateOrderStatus from the handler. updateOrderStatus removes any pending copy before
     * it may post a new one, so at most one refresh waits at a time; onDetachCleanup removes it
     * for good.
     */
    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshOrderStatus();
        }
    };

    /**
     * displayIndex follows the offer the user picks with minus and plus. defaultIndex keeps the
     * offer chosen when the offers arrived, so the confirm button can tell whether anything
     * changed.
     */
    int displayIndex = 0;
    int defaultIndex = 0;

    public static OrderSearchFragment newInstance() {
        return new OrderSearchFragment();
    }


    @Override
    protected int getLayoutRes() {
        return Layout.fragment__active_order__search_auto_ex;
    }

    /**
     * Reads the active order state before calling super and keeps it for the adapter and the
     * initial map centering below. A null state gives the adapter a null crew list and skips the
     * centering.
     */
    @Override
    protected void bindViews(View view){
        final ActiveOrderState state = getActiveOrder();

        super.bindViews(view);

        // The empty listener makes the title layout clickable, so taps on it are consumed by it
        // instead of reaching views behind it.
        view.findViewById(ViewIds.title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        discountContainer = view.findViewById(ViewIds.pricingInfo_DiscountContainer);
        discountSignText = view.findViewById(ViewIds.pricingInfo_DiscountValueSign);
        discountValueText = view.findViewById(ViewIds.pricingInfo_DiscountValue);
        captionContainer = view.findViewById(ViewIds.pricingInfo_CaptionContainer);
        costContainer = view.findViewById(ViewIds.btnNext_CostContainer);
        costText = view.findViewById(ViewIds.btnNext_Cost);
        nextSignText = view.findViewById(ViewIds.btnNext_Sign);
        // Hidden until showCurrentOffer finds discounts enabled and a positive accrued bonus.
        costContainer.setVisibility(View.GONE);

        auctionWaitingView = view.findViewById(ViewIds.driverAuctionWaiting);
        // As with the title, the empty listener keeps taps on the waiting panel from falling
        // through to the views beneath.
        auctionWaitingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        driverNameText = view.findViewById(ViewIds.driverAuctionWaitingFIO);
        carText = view.findViewById(ViewIds.driverAuctionWaitingCar);

        auctionWaitingView.setVisibility(View.GONE);

        circle1 = view.findViewById(ViewIds.circle_1);
        circle2 = view.findViewById(ViewIds.circle_2);
        circle3 = view.findViewById(ViewIds.circle_3);

        // The custom price controls are bound only when the setting is on; otherwise
        // customPriceSelectedText and customPriceBackground stay null, and showCurrentOffer checks
        // both for null.
        if (AppSettings.isCustomPriceEnabled()) {
            customPriceView = view.findViewById(ViewIds.customPrice);
            view.findViewById(ViewIds.btnChangeCustomPrice);

            bindClick(view, ViewIds.btnChangeCustomPrice, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // If the user left the offer where it started, the picker is simply closed
                        // and no cost update is sent; otherwise updateOrderCost receives the
                        // chosen index and the loaded price list, and the picker is closed
                        // whatever it returns.
                        if (defaultIndex == displayIndex) {
                            setVisibilityOf(customPriceView, View.INVISIBLE);
                            return;
                        }
                        if (getActiveOrder().updateOrderCost(orderIdent, displayIndex, offers)) {
                            setVisibilityOf(customPriceView, View.INVISIBLE);
                        }
                        setVisibilityOf(customPriceView, View.INVISIBLE);

                    } catch (Exception e) {
                        Logger.logException(e);
                        Logger.showError(getActivity(), e);
                    }

                }
            });

            bindClick(view, ViewIds.cmdClose, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Closing the picker reports the route change for the stored order ident
                        // before hiding the picker; errors are only logged.
                        getActiveOrder().onRouteChanged(orderIdent);
                        setVisibilityOf(customPriceView, View.INVISIBLE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // Minus and plus step the selected offer down or up, stopping at the ends of the list.
            bindClick(view, ViewIds.customPriceEx_MinusBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decreaseCustomPrice();
                }
            });

            bindClick(view, ViewIds.customPriceEx_PlusBtn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    increaseCustomPrice();
                }
            });

            customPriceSelectedText = view.findViewById(ViewIds.customPriceEx_Selected);
            customPriceBackground = view.findViewById(ViewIds.customPriceEx_Background);
        }

        auctionInfosContainer = view.findViewById(ViewIds.auction_infos);
        auctionInfosList = view.findViewById(ViewIds.auction_infos_list);
        updateAuctionInfoVisibility();
        if (auctionInfosList != null) {
            // Accepting a driver in the list goes through handleAuctionItem, which ignores repeat
            // taps while a payment is in progress.
            final DriverAuctionAdapter adapter = new DriverAuctionAdapter(getActivity(), (state == null)? null: state.getCrewList());
            auctionInfosList.setAdapter(adapter);
            adapter.setAcceptListener(new DriverAuctionAdapter.AcceptListener() {
                @Override
                public void onAccept(AuctionItem item) {
                    try {
                        handleAuctionItem(item);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        cancelOrderView = view.findViewById(ViewIds.cancel_order);
        // The cancel button inside the cancel-reasons view hides that view and steps back through
        // the screen manager.
        bindClick(cancelOrderView, ViewIds.btnCancel_CancelOrderDlg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrderView.setVisibility(View.GONE);
                ScreenManager.getInstance().goBack(); // leaves cancel mode, as the back key does
            }
        });

        cancelReasonList = view.findViewById(ViewIds.cancel_order_list);

        radarView = view.findViewById(ViewIds.radar);
        radar1 = view.findViewById(ViewIds.radar1);
        radar2 = view.findViewById(ViewIds.radar2);

        moreButton = view.findViewById(ViewIds.cmdMore);
        moreHideButton = view.findViewById(ViewIds.cmdMoreHide);

        extraCommandsContainer = view.findViewById(ViewIds.extraCommandsContainer);
        // The extra commands panel starts hidden. "More" shows it, "hide" or a tap on its own
        // background closes it, and canGoBack closes it on back.
        setVisibilityOf(extraCommandsContainer, View.GONE);

        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setVisibilityOf(extraCommandsContainer, View.VISIBLE);
                }
            });
        }
        if (moreHideButton != null) {
            moreHideButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setVisibilityOf(extraCommandsContainer, View.GONE);
                }
            });
        }

        if (extraCommandsContainer != null) {
            extraCommandsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extraCommandsContainer.setVisibility(View.GONE);
                }
            });

            commandsList = extraCommandsContainer.findViewById(ViewIds.llCommands);

            // Fills the panel with two commands split by a delimiter: edit order, which opens the
            // edit dialog, and cancel order, which goes through onMainButtonClick to
            // requestCancel. Each command closes the panel first.
            View item = inflater.inflate(Layout.title_extra_command_item, commandsList, false);
            TextView text = item.findViewById(ViewIds.text);
            text.setText(StringResources.active_order__edit_order);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibilityOf(extraCommandsContainer, View.GONE);
                    showEditOrderDialog();
                }
            });
            commandsList.addView(item);

            View delimeter = inflater.inflate(Layout.title_extra_command_item_delimeter, commandsList, false);
            commandsList.addView(delimeter);

            item = inflater.inflate(Layout.title_extra_command_item, commandsList, false);
            text = item.findViewById(ViewIds.text);
            text.setText(StringResources.active_order__command_main__cancel_order);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisibilityOf(extraCommandsContainer, View.GONE);
                    onMainButtonClick(v);
                }
            });
            commandsList.addView(item);

        }

        preliminaryOrderInfo = view.findViewById(ViewIds.preliminaryOrderInfo);
        arriveTimeLeftPrefix = view.findViewById(ViewIds.tvArriveTime_LeftPrefix);
        arriveDateText = view.findViewById(ViewIds.tvArriveDate);
        arriveTimeText = view.findViewById(ViewIds.tvArriveTime);
        arriveTimeLeftText = view.findViewById(ViewIds.tvArriveTime_Left);

        fromAddressText = view.findViewById(ViewIds.idAddressFromName);
        if (fromAddressText != null){
            // toggles between the collapsed (2 lines) and the expanded address
            view.findViewById(ViewIds.llAddressFrom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A max of 2 lines expands to 100; any other value collapses back to 2.
                    fromAddressText.setMaxLines(
                            TextViewCompat.getMaxLines(fromAddressText) == 2? 100: 2);
                }
            });
        }
        toAddressText = view.findViewById(ViewIds.idAddressToName);
        if (toAddressText != null){
            toAddressContainer = view.findViewById(ViewIds.llAddressTo);
        }

        View eventsLocker = view.findViewById(ViewIds.map_events_locker);
        // Returning true consumes every touch, so while this locker is visible the map beneath
        // gets no gestures; updateOrderStatus shows or hides it.
        eventsLocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        View editButton = view.findViewById(ViewIds.edit_order_button);
        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditOrderDialog();
                }
            });
        }

        expandCollapseIcon = view.findViewById(ViewIds.icon_expand_collapse);

        midAddressesList = view.findViewById(ViewIds.midAdresses);

        mapEventsLocker = view.findViewById(ViewIds.map_events_locker);
        mapCover = view.findViewById(ViewIds.map_cover);
        mapCover.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero old height, as on the first layout, sends nothing. Example: the cover
                // shrinking from 400 to 300 pixels gives an offset of (400-300)/2 = 50; growing
                // from 300 to 400 gives -50.
                if (oldBottom != oldTop){
                    try {
                        // shift the map center by half of the cover's height change
                        CenterOnEvent event = new CenterOnEvent(null);
                        event.offset = ((oldBottom - oldTop)-(bottom - top))/2;
                        MaximaServiceBridge.getInstance().sendEvent(event);
                    } catch (Resources.NotFoundException e) {
                        Logger.logException(e);
                    }

                }
            }
        });

        descriptionText = view.findViewById(ViewIds.description);

        // On first bind the map is centered on the order's pickup point, but only when the order
        // has a first address with a geo point.
        if (state != null) {
            Order2 currOrder = state.getOrder();
            if (currOrder != null) {
                Place from = currOrder.getFirstAddress();
                if (from != null){
                    GeoPoint2 fromPoint = from.getGeoPoint();
                    if (fromPoint != null) {
                        CenterOnEvent event = new CenterOnEvent(fromPoint);
                        MaximaServiceBridge.getInstance().sendEvent(event);
                    }
                }
            }
        }

        onViewInflated();
        MaximaServiceBridge.getInstance().sendEvent(new MapRefreshEvent(14));

    }

    /**
     * Asks the active order to request cancellation and shows any error to the user. The extra
     * commands panel reaches this through its cancel item.
     */
    @Override
    void onMainButtonClick(View v) {
        try {
            getActiveOrder().requestCancel();
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    @Override
    protected void updateCaption(){
        super.updateCaption();

        if (getActiveOrder() == null) return;
        Order2 activeOrder = getActiveOrder().getOrder();

        updateOrderStatus(activeOrder);

        if (toAddressText == null || fromAddressText == null || expandCollapseIcon == null){
            return;
        }

        Vector addresses = activeOrder.getAddresses();
        // The last address is shown as the destination only when there are at least two; with one
        // or none the destination row is hidden.
        if (addresses != null && addresses.size() > 1) {
            Place to = (Place) addresses.lastElement();
            toAddressText.setText(to.getDisplayName(getContext()));
        } else {
            toAddressContainer.setVisibility(View.GONE);
        }

        // Even with no addresses, the expand icon is updated so it is hidden.
        if (addresses == null || addresses.isEmpty()) {
            updateExtraCommandsVisibility();
            return;
        }

        Place first = (Place) addresses.elementAt(0);

        // The pickup text is built as the name, then " (entrance label N)" if an entrance is set,
        // then " building" if a building is set. The appended parts get the secondary color.
        // Example: a 9-character name and a 12-character entrance suffix color chars 9..21; a
        // 2-character building suffix then colors 21..23.
        String textView = first.name;

        boolean b = false;
        int s = 0;
        int e = 0;
        ForegroundColorSpan fcs = null;
        boolean b2 = false;
        int s2 = 0;
        int e2 = 0;
        ForegroundColorSpan fcs2 = null;

        if (!StringUtils.isBlank(first.entrance)) {
            String s3 = " (" + getString(StringResources.entrance_full) + " " + first.entrance + ")";

            b = true;
            s = textView.length();
            e = s + s3.length();
            fcs = new ForegroundColorSpan(getResources().getColor(ColorRes.new_app__guideline__text_and_background_colors__Dark_text_on_light_backgrounds__Secondary_text));

            textView = textView + s3;
        }

        if (!StringUtils.isBlank(first.building)) {

            String  b3 = " " + first.building;

            b2 = true;
            s2 = textView.length();
            e2 = textView.length() + b3.length();
            fcs2 = new ForegroundColorSpan(getResources().getColor(ColorRes.new_app__guideline__text_and_background_colors__Dark_text_on_light_backgrounds__Secondary_text));

            textView = textView + b3;
        }

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a colored part out of the
        // span.
        SpannableString str = new SpannableString(textView);

        if (b) {
            str.setSpan(fcs, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (b2){
            str.setSpan(fcs2, s2, e2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        fromAddressText.setText(str);

        updateExtraCommandsVisibility();

    }

    @Override
    public boolean hidesDrawer() {
        return true;
    }

    /**
     * Returns the order's isPreliminary flag; updateOrderStatus uses it to choose the
     * scheduled-time branch.
     */
    boolean isAuctionActive(Order2 order){
        return order.isPreliminary;
    }

    @Override
    public int getMapMode() {
        return pageIndex;
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public boolean hidesToolbar() {
        return false;
    }

    private void hideCustomPrice() {
        setVisibilityOf(customPriceView, View.INVISIBLE);
    }

    /**
     * Clears the animations on the three pulsing circles before hiding the driver waiting panel.
     */
    private void hideAuctionWaiting() {
        circle1.clearAnimation();
        circle2.clearAnimation();
        circle3.clearAnimation();
        auctionWaitingView.setVisibility(View.GONE);
    }

    private void updateOrderStatus(Order2 order){
        // Cancelling the pending refresh first means each call leaves at most one refresh queued.
        handler.removeCallbacks(refreshRunnable);

        if (isAuctionActive(order)) {
            setVisibilityOf(preliminaryOrderInfo, View.VISIBLE);
            // Preliminary orders show their scheduled date and time. The date is hidden for today
            // and shown as lowercase "tomorrow" for the next day in the same month and year. Any
            // other day gets a dd.MM.yyyy date.
            Calendar nowCalendar = Calendar.getInstance();

            int nowYear = nowCalendar.get(Calendar.YEAR);
            int nowMonth = nowCalendar.get(Calendar.MONTH) + 1;
            int nowDayOfMonth = nowCalendar.get(Calendar.DAY_OF_MONTH);

            // GregorianCalendar starts at the current moment and only year, month, day, hour and
            // minute are replaced, so seconds and milliseconds keep the current values.
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, order.year);
            // Calendar months are 0-based while order.month is 1-based, matching the +1 applied to
            // nowMonth above.
            cal.set(Calendar.MONTH, order.month - 1);
            cal.set(Calendar.DAY_OF_MONTH, order.day);
            cal.set(Calendar.HOUR_OF_DAY, order.hour);
            cal.set(Calendar.MINUTE, order.minute);

            if (order.year == nowYear && order.month == nowMonth && order.day == nowDayOfMonth) {

                setVisibilityOf(arriveDateText, View.GONE);
            } else {

                if (order.year == nowYear && order.month == nowMonth && order.day == nowDayOfMonth + 1) {

                    arriveDateText.setText(getText(StringResources.tomorrow).toString().toLowerCase());
                } else {

                    setVisibilityOf(arriveDateText, View.VISIBLE);
                    SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy");
                    arriveDateText.setText(f.format(cal.getTime()));
                }
            }

            // The hour is printed as is and the minute padded to two digits, so 9 and 5 show as
            // "9:05".
            arriveTimeText.setText(String.format("%s:%s", order.hour, StringUtils.padTwoDigits(order.minute)));
            long diff = cal.getTimeInMillis() - nowCalendar.getTimeInMillis();

            long h;
            // the time left is shown only for orders starting within the next 5 hours
            if (diff >= 0 && (h = diff / (60 * 60 * 1000)) < 5) {
                setVisibilityOf(arriveTimeLeftPrefix, View.VISIBLE);
                setVisibilityOf(arriveTimeLeftText, View.VISIBLE);
                // Example: diff = 9,300,000 ms gives h = 2, m = 9,300,000 - 7,200,000 = 2,100,000
                // ms, that is 35 minutes, shown as "2:" followed by padLong(35). A start already
                // past (negative diff) or 5 or more hours away hides the countdown.
                long m = diff - h * (60 * 60 * 1000);
                arriveTimeLeftText.setText(String.format("%s:%s", h, StringUtils.padLong(m / (60 * 1000))));
            } else {
                setVisibilityOf(arriveTimeLeftPrefix, View.GONE);
                setVisibilityOf(arriveTimeLeftText, View.GONE);
            }

            // Only the preliminary branch reschedules itself, every 15 seconds, so the countdown
            // stays current.
            handler.postDelayed(refreshRunnable, 15000);

        } else {
            setVisibilityOf(preliminaryOrderInfo, View.GONE);
            ActiveOrderState activeOrderState = getActiveOrder();
            if (activeOrderState != null) {
                Order2 activeOrder = activeOrderState.getOrder();
                // Once a crew is assigned, the crew plan message replaces the search visuals. The
                // radar, map cover and touch locker are hidden so the map is usable again, and the
                // pickup and destination points are put on the map.
                if (activeOrder != null && activeOrder.isCrewAssigned()) {
                    showCrewWaitingMessage(activeOrder.getCrewPlan());
                    radarView.setVisibility(View.GONE);
                    mapCover.setVisibility(View.GONE);
                    mapEventsLocker.setVisibility(View.GONE);
                    requestMapPoints();
                    return;
                }
            }

            // While searching, the cover and locker are shown, which blocks map gestures.
            mapCover.setVisibility(View.VISIBLE);
            mapEventsLocker.setVisibility(View.VISIBLE);

            if (AppSettings.isAuctionEnabled() && order.isAuction()) {
                descriptionText.setText(StringResources.service__auction_in_progress);
            }

            // Posted to the handler, so the radar visibility is set after the current message
            // finishes; the radar shows only when the order has a first address.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Place from = order.getFirstAddress();
                        if (from != null) {
                            radarView.setVisibility(View.VISIBLE);
                        } else {
                            radarView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Reasons of type DisplayNamedEntry need text from the user. A dialog asks for it, stores it
     * on the reason with setCustomText and cancels with it on "ready". Other reasons cancel at
     * once.
     */
    private void showCancelDialog(NamedEntry reason){
        if (reason instanceof DisplayNamedEntry) {
            AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(getActivity());
            View v = inflater.inflate(Layout.dialog__custom_input, null, false);
            TextView customReason = v.findViewById(ViewIds.reason);


            dialogBuilder.setView(v);
            dialogBuilder.setCancelable(true)
                    .setPositiveButton(StringResources.common_text_ready, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            reason.setCustomText(customReason.getText().toString());
                            getActiveOrder().cancelWithReason(reason);
                            di.dismiss();
                        }
                    })
                    .setNegativeButton(StringResources.common_text_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            di.dismiss();
                        }
                    });

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            // Focus moves to the input only after show(), when the dialog's views are attached.
            customReason.requestFocus();

        } else {
            getActiveOrder().cancelWithReason(reason);
        }
    }

    /**
     * The edit dialog shows a fixed layout; its edit button only sends a fixed comment through
     * sendComment, and a failure there is logged while the dialog still closes. Any Throwable
     * while building the dialog is shown to the user.
     */
    private void showEditOrderDialog(){
        try {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                dialogBuilder.setView(Layout.dialog__edit_active_order);
                dialogBuilder.setCancelable(true)
                        .setPositiveButton(StringResources.active_order__edit_order__button__edit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    getActiveOrder().sendComment(getString(StringResources.active_order__edit_order__message_for_waiting_server_confirmation_edit_order));
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(StringResources.active_order__edit_order__button__close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();

        } catch (Throwable e) {
            Logger.showError(getActivity(), e);
        }
    }

    private void decreaseCustomPrice(){
        try {
            // Stays at 0 at the lower end, but the current offer is redrawn either way.
            if (selectedIndex > 0){
                selectedIndex--;
                displayIndex = selectedIndex;
            }
            showCurrentOffer();
        } catch (Exception e) {
            Logger.showError(getContext(), e);
        }
    }

    private void increaseCustomPrice(){
        try {
            // Stays at the last offer at the upper end; displayIndex always follows selectedIndex.
            if (selectedIndex < offerNames.size() - 1){
                selectedIndex++;
                displayIndex = selectedIndex;
            }
            showCurrentOffer();
        } catch (Exception e) {
            Logger.showError(getContext(), e);
        }
    }

    /**
     * Ignores the accept when there is no active order, a payment is already under way, or the
     * order state is "waiting" in any case. The paying flag is set before assigning, so further
     * accept taps return early until it is cleared elsewhere.
     */
    private void handleAuctionItem(AuctionItem item){
        ActiveOrderState state = getActiveOrder();
        if (state == null || state.isPaying() || state.getState().equalsIgnoreCase("waiting")) return;
        state.setPaying(true);

        showAuctionDriver(item);
        state.assignCrewMember(item);
    }

    /**
     * Adds the pickup point under id 1001 with the A marker and the destination under 1002 with
     * the B marker, only for orders with a crew. Points with invalid coordinates are skipped;
     * onDetachCleanup removes the same two ids.
     */
    private void requestMapPoints(){
        ActiveOrderState state = getActiveOrder();
        if (state != null) {
            Order2 order = state.getOrder();
            if (order != null && order.isCrewAssigned()){
                Place from = order.getFirstAddress();
                if (!GeoUtils.isInvalidLatLngValue(from.lat, from.lon)) {
                    MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1001, new GeoPoint2(from.lat, from.lon), DrawableRes.mappointa, false));
                }
                Place to = order.getToPoint();
                if (to != null && !GeoUtils.isInvalidLatLngValue(to.lat, to.lon)) {
                    MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1002, new GeoPoint2(to.lat, to.lon), DrawableRes.mappointb, false));
                }
            }
        }
    }

    /**
     * Shows the cancel view and rebuilds the reason rows from scratch, so repeated events do not
     * duplicate them. Each row's tag is its index in the captured reasons vector, which the shared
     * click listener uses to find the reason.
     */
    private void showCancelReasons(){
        cancelOrderView.setVisibility(View.VISIBLE);
        final Vector reasons = getActiveOrder().getCancelReasons();

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showCancelDialog((NamedEntry) reasons.elementAt((Integer) v.getTag()));
                } catch (Exception e) {
                    Logger.showError(getActivity(), e);
                }
            }
        };

        cancelReasonList.removeAllViews();
        for (int i = 0; i < reasons.size(); i++) {
            NamedEntry reason = (NamedEntry) reasons.elementAt(i);
            View v = inflater.inflate(Layout.list_item__cancel_order_reason_ex, cancelReasonList, false);
            TextView text = (TextView) v.findViewWithTag("text");
            text.setText(reason.getLabel());
            v.setTag(i);
            v.setOnClickListener(onClickListener);
            cancelReasonList.addView(v);
        }
    }

    private void showCrewWaitingMessage(TaxiCar plan){
        if (descriptionText != null) {
            // The message is filled from the crew plan's color, mark and number, in that order.
            descriptionText.setText(getString(StringResources.crew_waiting_message_with_crew_plan, plan.color, plan.mark, plan.number));
        }
    }

    /**
     * New vectors replace the old ones, so offers from an earlier call never mix in. With
     * discounts enabled and bonuses present, each price stores maxBonusFor its value and the value
     * discounted by bonusFor that bonus; otherwise both entries are "".
     */
    private void applyOffers(OrderIdent ident){
        try {
            offerNames = new Vector();
            discountValues = new Vector();
            discountSigns = new Vector();

            this.orderIdent = ident;
            offers = OrderStorage.getInstance().getOrderContent(orderIdent);
            offers.getPrices().size();

            for (Iterator i = offers.getPrices().iterator(); i.hasNext(); ){
                Price offer = (Price) i.next();

                String text = offer.formatValue();
                offerNames.add(text);
                if(AppSettings.isDiscountEnabled() && offers.hasBonuses()) {
                    int discountedCostValue = offer.getValue();
                    int bonus = offers.maxBonusFor(discountedCostValue);
                    discountValues.add("" + bonus);
                    discountSigns.add(offer.formatDiscountedFrom(offers.bonusFor(bonus)));
                }
                else {
                    discountValues.add("");
                    discountSigns.add("");
                }
            }
            // All three indices start at the default offer, so confirming without moving sends
            // nothing.
            displayIndex = selectedIndex = defaultIndex = offers.indexByName(null);
            showCurrentOffer();

            // The discount container is hidden unless discounts are enabled, the offers carry
            // bonuses and the session has a positive accrued bonus.
            if(AppSettings.isDiscountEnabled() && offers.hasBonuses() ) {
                if(ClientSession.getSession().bonusAccrued <= 0)
                    discountContainer.setVisibility(View.GONE);
            }
            else
                discountContainer.setVisibility(View.GONE);

            // The picker is shown, a notification is raised if enabled, and the confirmation is
            // sent last. Any Throwable in this method is only logged, so the picker may then stay
            // hidden.
            setVisibilityOf(customPriceView, View.VISIBLE);
            if (AppSettings.isNotificationsEnabled()) {
                showAuctionNotification();
            }
            getActiveOrder().sendConfirmation();
        }catch (Throwable e){
            Logger.logError(e);
        }

    }

    private void showAuctionDriver(AuctionItem crew){

        // Shows the chosen driver and car and starts the three-circle pulse that
        // hideAuctionWaiting clears.
        auctionWaitingView.setVisibility(View.VISIBLE);

        driverNameText.setText(crew.getDriverName());
        carText.setText(crew.getCarName());

        animateCircle1();
    }

    /**
     * Radar settings: 50 wave views, each animation lasting 4000 ms, with starts staggered by 1000
     * ms.
     */
    int waveCount = 50;
    int waveDuration = 4000;
    int waveDelay = 1000;
    /**
     * Wave views currently attached to radar1, kept so their animations can be cleared on the next
     * rebuild.
     */
    private ArrayList radarWaves = new ArrayList();

    private ArrayList pendingViews = new ArrayList();
    private ArrayList waveViews = new ArrayList();

    /**
     * Returns at once when the layout has no radar1. Otherwise it clears the old waves'
     * animations, removes them and builds waveCount invisible frames. Wave i starts after
     * i*waveDelay ms, so with the defaults the 50th wave starts after 49,000 ms. Each wave is
     * visible only while its animation runs.
     */
    private void startRadarWaves(){
        waveViews = new ArrayList();
        if (radar1 == null) return;

        // Iterates over a copy so the list can be cleared afterwards, even if clearing an
        // animation re-enters this method.
        ArrayList views = new ArrayList(radarWaves);
        for (Iterator i = views.iterator(); i.hasNext(); ){
            View v = (View)i.next();
            v.clearAnimation();
        }
        radarWaves.clear();

        radar1.removeAllViews();
        // All waves share one layout params object that fills radar1.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;


        for (int i = 0; i < waveCount; i++) {
            final FrameLayout wave = new FrameLayout(getActivity());
            wave.setLayoutParams(layoutParams);
            wave.setBackgroundResource(DrawableRes.wave_circles);
            wave.setVisibility(View.INVISIBLE);
            radar1.addView(wave);

            Animation animation = AnimationUtils.loadAnimation(getActivity(), AnimRes.radar2);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setStartOffset(waveDelay*i);
            animation.setDuration(waveDuration);
            // the last wave restarts the whole sequence when it ends
            animation.setAnimationListener(i == waveCount-1? new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    wave.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    wave.setVisibility(View.INVISIBLE);
                    startRadarWaves();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            }:new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                    wave.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    wave.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            wave.setAnimation(animation);
            radarWaves.add(wave);
        }
        // Animations start only after every wave has been added, so the start offsets count from
        // the same moment.
        views = new ArrayList(radarWaves);
        for (Iterator i = views.iterator(); i.hasNext(); ){
            View v = (View) i.next();
            v.startAnimation(v.getAnimation());
        }
    }

    private void showCurrentOffer(){
        // selectedIndex is used directly in the three parallel vectors, so applyOffers must have
        // filled them first.
        if (customPriceSelectedText != null) {
            customPriceSelectedText.setText((CharSequence) offerNames.elementAt(selectedIndex));
        }
        // The discount value, currency signs and discounted cost appear only when discounts are
        // enabled and the session has a positive accrued bonus.
        if (AppSettings.isDiscountEnabled() && ClientSession.getSession().bonusAccrued > 0) {
            discountValueText.setText((CharSequence) discountValues.elementAt(selectedIndex));
            discountSignText.setText(AppSettings.getCurrencySign(getContext()));
            costContainer.setVisibility(View.VISIBLE);
            costText.setText((CharSequence) discountSigns.elementAt(selectedIndex));
            nextSignText.setText(AppSettings.getCurrencySign(getContext()));
        }

        if (customPriceBackground != null){
            // Redraws the rounded-corner mask after the text changes.
            customPriceBackground.invalidateMask();
        }
    }

    private void updateExtraCommandsVisibility(){
        ActiveOrderState activeOrderState = getActiveOrder();
        Order2 activeOrder = activeOrderState.getOrder();
        Vector addresses = activeOrder.getAddresses();
        int count = 0;
        if (addresses != null){
            // Counts intermediate stops: 4 addresses give 2 and show the expand icon, 2 give 0 and
            // hide it, and null counts as 0.
            count = addresses.size() - 2;
        }


        expandCollapseIcon.setVisibility(count > 0? View.VISIBLE: View.GONE);
    }

    private void updateAuctionInfoVisibility(){
        setVisibilityOf(auctionInfosContainer, AppSettings.isAuctionEnabled()? View.VISIBLE: View.GONE);
    }

    /**
     * Back first closes an open extra commands panel and consumes the key; only then does the base
     * class decide.
     */
    @Override public boolean canGoBack() {
        if (extraCommandsContainer != null && extraCommandsContainer.getVisibility() == View.VISIBLE){
            extraCommandsContainer.setVisibility(View.INVISIBLE);
            return true;
        }
        return super.canGoBack();
    }

    /**
     * Runs from refreshRunnable. An exception, for example when there is no active order, is
     * logged so the handler thread keeps going.
     */
    private void refreshOrderStatus(){
        try {
            updateOrderStatus(getActiveOrder().getOrder());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The radar waves start before the base class's onViewCreated runs.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState){
        startRadarWaves();

        super.onViewCreated(view, savedInstanceState);
    }

    @Override public String getTitle() {
        // Returns a fixed title string.
        return "Текущий заказ: поиск авто";
    }

    /**
     * Stops the periodic refresh and removes the two map points added by requestMapPoints, using
     * their ids 1001 and 1002 with no point, before the base cleanup.
     */
    @Override protected void onDetachCleanup(){
        handler.removeCallbacks(refreshRunnable);

        MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1001, null, 0, true));
        MaximaServiceBridge.getInstance().sendEvent(new MapCenterEvent(1002, null, 0, true));

        super.onDetachCleanup();
    }

    @Override protected void processMessage(AppEvent event) {

        // Routes events by numeric type; all but one case fall through to super.processMessage
        // after the switch.
        switch (event.type) {

            case 16: {
                    updateCaption();
                    OrderStateEvent stateEvent = (OrderStateEvent)event;
                }
                break;

            case 17: {
                // The cancel-in-progress toast is shown only for events that are not ConfirmEvent.
                if (!(event instanceof ConfirmEvent)) {
                    showToast(getString(StringResources.active_order__cancel__in_process));
                }
            }break;

            case 21: {
                requestMapPoints();
            }break;

            case 40: {
                // The picker is hidden when this waiting event reports not visible.
                if (!((WaitingEvent2)event).visible){
                    hideCustomPrice();
                }
            }break;

            case 42: {
                updateAuctionInfoVisibility();
            }break;

            case 50: {
                // Offers are applied only when the event's ident matches the current order. In
                // that case the method returns without passing the event to super; a mismatch
                // falls through to super.
                if (getActiveOrder().getOrder().getIdent().matches((OrderIdent)event.data)) {
                    applyOffers((OrderIdent) event.data);
                    return;
                }
            }break;

            case 63: {
                hideCustomPrice();
            }break;

            case 68:{
                // Auction state update. Without an active order nothing changes. The driver panel
                // is hidden unless a payment is under way.
                ActiveOrderState state = getActiveOrder();
                if (state == null) break;
                if (!state.isPaying()){
                    hideAuctionWaiting();
                }
                String orderState = state.getState();
                // A blank or "none" state clears the auction list. In "active" the crew list is
                // shown, with the description visible only when the list is empty and no payment
                // runs. In "waiting" the list is cleared and the waiting text is set.
                if (StringUtils.isBlank(orderState) || orderState.equalsIgnoreCase("none")){
                    ((DriverAuctionAdapter)auctionInfosList.getAdapter()).setAuctions(null);
                } else {
                    if (orderState.equalsIgnoreCase("active")){

                        Vector auctions = state.getCrewList();
                        if (auctions == null || auctions.size() <= 0) {
                            if (!state.isPaying()){
                                setVisibilityOf(descriptionText, View.VISIBLE);
                            }
                        } else {
                            setVisibilityOf(descriptionText, View.GONE);
                        }

                        ((DriverAuctionAdapter)auctionInfosList.getAdapter()).setAuctions(auctions);
                    } else if (orderState.equalsIgnoreCase("waiting")){
                        ((DriverAuctionAdapter)auctionInfosList.getAdapter()).setAuctions(null);
                        descriptionText.setText(StringResources.service__auction_in_waiting);
                    }
                }
            }break;

            case 69: {
               ((DriverAuctionAdapter)auctionInfosList.getAdapter()).refresh();
            }break;

            case 72:{
                // Shows the cancel view with the reasons from the active order.
                showCancelReasons();
            }break;
        }

        super.processMessage(event);
    }

    void showAuctionNotification(){
        // The notification uses the current order's ident and the custom-price text, with an empty
        // second text. Errors are shown to the user.
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            OrderNotifications.showNotification(getActivity(), notificationManager, getActiveOrder().getOrder().getIdent(),
                    getString(StringResources.s__active_order__edit_custom_price__push), "");
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    /**
     * Circles 1, 2 and 3 each animate for 1000 ms and start the next when they end, with circle 3
     * starting circle 1 again, so the pulse loops until hideAuctionWaiting clears it.
     */
    void animateCircle1(){

        Animation anim = AnimationUtils.loadAnimation(getContext(), AnimRes.circle_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateCircle2();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.setDuration(1000);
        circle1.setAnimation(anim);
        circle1.startAnimation(anim);
    }

    /**
     * Second step of the pulse loop; its end starts circle 3.
     */
    void animateCircle2(){
        Animation anim = AnimationUtils.loadAnimation(getContext(), AnimRes.circle_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateCircle3();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.setDuration(1000);
        circle2.setAnimation(anim);
        circle2.startAnimation(anim);
    }

    /**
     * Last step of the pulse loop; its end starts circle 1 again.
     */
    void animateCircle3(){
        Animation anim = AnimationUtils.loadAnimation(getContext(), AnimRes.circle_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateCircle1();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim.setDuration(1000);
        circle3.setAnimation(anim);
        circle3.startAnimation(anim);
    }
}
