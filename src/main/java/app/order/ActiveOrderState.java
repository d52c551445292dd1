/*
 * Drives the screen for one active order: it keeps the current order, reacts to event-bus events,
 * and turns order updates into screen dismissals, UI state events, crew lists and notifications.
 * Order data arrives through event 13 (a list of orders) and event 16 (a single update with crew,
 * car and auction data); both replace the order field and may call applyFinishedOrder or
 * onOrderChanged. Server calls go out through MaximaServiceBridge or PaymentApi, and each stores a
 * request id in a field or map so that event 10 can route its result back to cancel-reason, edit
 * or photo handling. Card payment runs in order: startPayment, requestPayment, payByCard,
 * reportPaymentResult, confirmPayment, completeOrder. Failed payment reports are retried on a
 * 5-second timer for as long as this screen type is still present. Trip rating keeps its score,
 * selected comment ids and lazily loaded comment list in fields until completeOrder sends them.
 */
package app.order;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import api.response.JsonAnswer;
import api.response.PayResultResponse;
import api.response.ReasonsResponse;

import app.events.ActionEvent;
import app.events.AppEvent;
import app.events.CenterOnEvent;
import app.events.ConfirmEvent;
import app.events.CrewUpdateEvent;
import app.events.EventBus;
import app.events.OrderInfoEvent;
import app.events.OrderRefreshEvent;
import app.events.OrderStateEvent;
import app.events.PaymentOutcome;
import app.events.PhotoLoadedEvent;
import app.events.PickEvent;
import app.events.RequestResultEvent;
import app.events.TestPaymentEvent;
import app.events.WaitingEvent;

import app.auction.AuctionItem;
import app.background.BackgroundExecutor;
import app.background.BackgroundTask;
import app.connection.AddressCache;
import app.connection.PaymentApi;
import app.connection.RequestCallback;
import app.connection.ServerInfo;
import app.connections.OrderStorage;
import app.feedback.OrderComment;
import app.feedback.OtherOrderComment;
import app.fragments.TripState;
import app.geo.GeoPoint2;
import app.network.IdGenerator;
import app.network.ServerResponse;
import app.notifications.NotificationHelper;
import app.order2.DisplayNamedEntry;
import app.order2.NamedEntry;
import app.order2.Order;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.order2.OrderNotifications;
import app.order2.OrderUpdate;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.screens.ScreenWeight;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.MessageFilter;
import app.taxi.TaxiCar;
import app.logging.Logger;
import app.coords.CoordUtils;
import pricing.PriceList;

import util.CryptoException;
import app.connection.NetworkManager;
import util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ru.calbeto.maximaclient.activities.MainActivityOsmNew;
import ru.calbeto.maximaclient.app.AppApplication;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import ru.tinkoff.acquiring.sdk.exceptions.AcquiringApiException;
import ru.tinkoff.acquiring.sdk.models.Card;
import ru.tinkoff.acquiring.sdk.responses.AcquiringResponse;
import ru.tinkoff.acquiring.sdk.utils.Money;
import ru.tinkoff.utils.TinkoffSdkExtensionNew;

/**
 * Many of its methods signal the UI only through EventBus posts and ScreenManager calls, and
 * return nothing.
 */
public class ActiveOrderState
        extends BasePage {
    /**
     * Set by startPayment. reportPaymentResult falls back to this address when the address cache
     * finds no server, and clears it after a failed connect.
     */
    String paymentServer;
    /**
     * Only setPaying writes this flag, and clearing it also drops selectedCrew; auction responses
     * and driver-assigned states clear it to end the waiting progress.
     */
    boolean paying;
    /**
     * Holds the auction offers from the latest state event; assignCrewMember nulls it, and photo
     * handling in event 22 skips the loop while it is null.
     */
    private Vector auctionItems;
    private AuctionItem selectedCrew;
    /**
     * This flag and the two fields after it are set together by setPendingAction and reset
     * together by onBackPressed; sendConfirmation sends pendingActionCode.
     */
    public boolean hasPendingAction;
    public String pendingActionText;
    public int pendingActionCode;
    /**
     * Holds the server's reasons plus one appended "other reason" entry; getCancelReasons hands
     * out this same vector.
     */
    Vector cancelReasons;
    /**
     * True once reasons for cancelOrderIdent are loaded, so requestCancel can reuse them without
     * another request.
     */
    private boolean reasonsLoaded;
    OrderIdent cancelOrderIdent;
    NamedEntry editCancelReason = new NamedEntry("Отмена заказа из-за редактирования");
    /**
     * While set, computeStatus reports CancelInProgress ahead of every order state; onBackPressed
     * clears it.
     */
    boolean cancelInProgress = false;
    boolean cancelConfirmed = false;
    /**
     * Caches decoded driver photos by driver id as Integer, so a later auction list reuses a
     * bitmap instead of decoding its file again.
     */
    private HashMap driverPhotos = new HashMap();
    /**
     * Keeps the last status that refreshState found to be other than Unknown.
     */
    OrderUiState uiState = OrderUiState.Unknown;
    long lastUpdateTime = 0L;
    GeoPoint2 crewPosition = null;
    /**
     * Event 10 compares its request id with this to route the cancel-reasons reply to
     * onCancelReasonsResult.
     */
    long cancelRequestId = 0L;
    /**
     * Together with photoRequestVersions, maps each photo request id to the driver id and photo
     * version it asked for; registerRequest writes both maps under the same key and nothing in the
     * shown code removes entries.
     */
    HashMap photoRequestDriverIds = new HashMap();
    HashMap photoRequestVersions = new HashMap();
    /**
     * Set by sendComment; event 10 with this id opens EditOrderPage on success.
     */
    long editRequestId = 0L;
    /**
     * Null until loadCrew fills it; getSelectedComments iterates it and needs it loaded first.
     */
    Vector comments = null;
    /**
     * Holds comment ids as Integer; addSelectedId keeps each id at most once, so
     * removeSelectedId's single removeElement takes it out fully.
     */
    Vector selectedIds = new Vector();
    /**
     * Reset to zero by startPayment, then shared by all three retry checks in requestPayment, so
     * one payment attempt gets at most three extra requests in total.
     */
    int retryCount = 0;
    /**
     * Starts as "none", which is also what getState returns for null.
     */
    private String auctionStatus = "none";
    /**
     * Set by markFinished; afterwards refreshIfCompleted no longer calls refreshState.
     */
    boolean refreshSuppressed = false;
    /**
     * Replaced by events 13 and 16 and by replaceOrder, so code that runs after an event should
     * read this field again rather than keep an older reference.
     */
    Order2 order;

    public ActiveOrderState(ScreenManager paramScreenManager, BasePage paramBasePage, Order2 paramOrder)
    {
        super(paramScreenManager, paramBasePage);
        weight = ScreenWeight.Main;
        order = paramOrder;
    }

    /**
     * Logs only when the debug setting is on for the screen manager's context.
     */
    private void debugLog(String paramString)
    {
        if (AppSettings.isDebugMode(screenManager.getContext())) {
            Logger.log(paramString);
        }
    }

    /**
     * Dismisses the screen when the driver-assigned grouping changes, when the finished flag
     * changes, or when the new state is Complited; for example Created to Wait turns isWithDriver
     * from false to true and dismisses, while Wait to Running keeps the screen and only posts
     * OrderRefreshEvent.
     */
    private void onOrderChanged(Order2 paramOrder1, Order2 paramOrder2) {
        if ((isWithDriver(paramOrder1.getState()) != isWithDriver(paramOrder2.getState())) || (paramOrder1.isFinished() != paramOrder2.isFinished()) || (paramOrder2.getState() == TripState.Complited))
        {
            screenManager.dismissScreen(this);
            return;
        }
        EventBus.post(new OrderRefreshEvent(this));
    }

    /**
     * Refreshes only for the Complited status, which needs cancelInProgress off and the order not
     * finished, and only until markFinished has been called.
     */
    private void refreshIfCompleted() {
        if ((computeStatus() == OrderUiState.Complited) && (!refreshSuppressed)) {
            refreshState();
        }
    }

    /**
     * Tries three routes in order: a server address from the address cache goes straight to
     * confirmPayment; failing that, the address saved by startPayment is pinged first and
     * confirmed on reply; with neither, the report waits five seconds and starts again.
     */
    private void reportPaymentResult(final PaymentOutcome paramPaymentOutcome)
    {
        screenManager.hideProgress();
        ServerInfo localServerInfo = AddressCache.getInstance().findServer(order.getIdent(), null);
        if ((localServerInfo != null) && (!StringUtils.isBlank(localServerInfo.address))) {
            confirmPayment(localServerInfo.address, paramPaymentOutcome);
        } else if (!StringUtils.isBlank(paymentServer)) {
            // The ping is only a reachability check; its reply content is ignored and
            // confirmPayment reuses the same saved address.
            PaymentApi.getInstance().ping(IdGenerator.nextLongId(), paymentServer, new RequestCallback()
            {
                @Override
                public void onRequestResult(long paramAnonymousLong, Object paramAnonymousObject)
                {
                    ActiveOrderState.this.confirmPayment(paymentServer, paramPaymentOutcome);
                }

                @Override
                public void onRequestFailed(long paramAnonymousLong, String paramAnonymousString, Object paramAnonymousObject)
                {
                    // With the address cleared, later retries skip the connect and only wait again
                    // until the address cache finds a server.
                    ActiveOrderState.this.paymentServer = "";
                    ActiveOrderState.this.retryPaymentReportLater(paramPaymentOutcome);
                }
            });
        } else {
            retryPaymentReportLater(paramPaymentOutcome);
        }
    }

    /**
     * A zero amount skips the whole card flow and reports Success at once; otherwise the client's
     * cards are fetched, the default card is located, a payment is initialised and charged by the
     * card's rebill id, and each failure shows a toast, resets progress and returns without
     * reporting.
     */
    private void payByCard(String cardId, double amount, String orderIdentText, String description) {
        if (!CoordUtils.isZero(amount)) {
            Card[] arrayOfCard;
            try {
                arrayOfCard = TinkoffSdkExtensionNew.Companion.getCards(ClientSession.getInstance().getClientUid());
            } catch (Exception localException1) {
                screenManager.resetProgress();
                ScreenManager.getInstance().showToast(screenManager.getContext().getString(StringResources.bank_cards__get_card_list_error__prefix) + localException1.getMessage());
                Logger.logException(localException1);
                return;
            }

            // An empty card list stops here with a toast, because the default card id cannot match
            // anything.
            if (arrayOfCard.length == 0) {
                screenManager.resetProgress();
                ScreenManager.getInstance().showToast("Ошибка при выполнении платежа: \nНет првязанных карт.\nДля совершения платежа привяжите хотя бы одну карту.");
                return;
            }
            String defaultCardId = ClientSession.getInstance().getDefaultCardId();
            Card card = null;
            // Card ids are compared without regard to case; when several cards match, the first
            // one wins.
            for (Card localCard : arrayOfCard) {
                if (localCard.getCardId().equalsIgnoreCase(defaultCardId)) {
                    card = localCard;
                    break;
                }
            }
            if (card == null) {
                screenManager.resetProgress();
                ScreenManager.getInstance().showToast("Ошибка при выполнении платежа: \nВ списке привязанных карт нет карты, выбранной для оплаты заказа");
                return;
            }

            debugLog(String.format("Оплата заказа %s (%s, %.2fруб): cardId: %s", new Object[] { orderIdentText, description, Double.valueOf(amount), card.getCardId() }));
            // A card whose PAN starts with "4300" and ends with "0777" is not charged: a
            // TestPaymentEvent with the order's cost and ident is posted and no result is
            // reported.
            if ((card.getPan().startsWith("4300")) && (card.getPan().endsWith("0777"))) {
                EventBus.post(new TestPaymentEvent(order.getCost(), order.getIdent().toString(), description, card.getCardId()));
                return;
            }
            long l;
            try {
                // The amount goes to the SDK in coins via Money.ofRubles, so 150.5 rubles becomes
                // 15050.
                l = TinkoffSdkExtensionNew.Companion.initPayment(false, Money.ofRubles(amount).getCoins(), ClientSession.getInstance().getClientUid(), orderIdentText, description);
            }
            catch (Exception localException2)
            {
                // Only an AcquiringApiException wrapped as the cause is examined: error code "8"
                // is reported as Success_IsPaymentYet, code "1051" shows the no-money message, and
                // any other failure shows the exception message.
                if (localException2.getCause() instanceof AcquiringApiException)
                {
                    AcquiringApiException localAcquiringApiException = (AcquiringApiException)localException2.getCause();
                    if ((localAcquiringApiException.getResponse() != null) && (localAcquiringApiException.getResponse().getErrorCode() != null)) {
                        if (localAcquiringApiException.getResponse().getErrorCode().equalsIgnoreCase("8")) {
                            reportPaymentResult(PaymentOutcome.Success_IsPaymentYet);
                            return;
                        }
                        if (localAcquiringApiException.getResponse().getErrorCode().equalsIgnoreCase("1051")) {
                            ScreenManager.getInstance().showToast("Ошибка при обработке платежа: \n" + screenManager.getContext().getString(StringResources.bank_cards__card_error__no_money));
                            screenManager.resetProgress();
                            return;
                        }
                    }
                }

                ScreenManager.getInstance().showToast("Ошибка при обработке платежа: \n" + localException2.getMessage());
                screenManager.resetProgress();
                Logger.logException(localException2);
                return;
            }
            debugLog(String.format("Оплата заказа %s (%s, %.2fруб): paymentId: %d", new Object[] { orderIdentText, description, Double.valueOf(amount), Long.valueOf(l) }));
            try {
                // A blank rebill id is thrown as an exception so it reaches the same toast,
                // progress reset and logging as a failed charge.
                if (StringUtils.isBlank(card.getRebillId())) {
                    throw new CryptoException("Повторите привязку карты через клиентское приложение.");
                }

                TinkoffSdkExtensionNew.Companion.charge(card.getRebillId(), l);
            } catch (Exception localException3) {
                // The shown message falls back step by step: the exception's own message, then the
                // wrapped AcquiringApiException's message, then that exception's response message;
                // if all are blank the toast text ends in "null".
                String errorMessage = localException3.getMessage();
                if (StringUtils.isBlank(errorMessage)) {
                    Throwable localThrowable = localException3.getCause();
                    if ((localThrowable != null) && (localThrowable instanceof AcquiringApiException)) {
                        AcquiringApiException localAcquiringApiException = (AcquiringApiException)localThrowable;
                        errorMessage = localAcquiringApiException.getMessage();
                        if (StringUtils.isBlank(errorMessage)) {
                            AcquiringResponse localAcquiringResponse = localAcquiringApiException.getResponse();
                            if (localAcquiringResponse != null) {
                                errorMessage = localAcquiringResponse.getMessage();
                            }
                        }
                    }
                }
                ScreenManager.getInstance().showToast("Ошибка при выполнении платежа: \n" + errorMessage);
                screenManager.resetProgress();
                Logger.logException(localException3);
                return;
            }
        }
        // Reached both after a successful charge and when the amount is zero.
        reportPaymentResult(PaymentOutcome.Success);
    }

    /**
     * Asks the order's server to start payment. Every retry resends the same arguments, including
     * the timestamp in cacheId.
     */
    private void requestPayment(final boolean useGooglePay, final ServerInfo server, final long cacheId, final OrderIdent orderIdent, final double amount, final String extraInfo, final String description)
    {
        // Each attempt, retries included, gets a fresh request id from IdGenerator while the
        // payload stays the same.
        PaymentApi.getInstance().startCardPayment(IdGenerator.nextLongId(), server.address, cacheId, orderIdent, amount, extraInfo, new RequestCallback()
        {
            @Override
            public void onRequestResult(long paramAnonymousLong, Object paramAnonymousObject)
            {
                try {
                    // Parsing runs inside the try, so a reply that cannot be parsed goes through
                    // the same retry check as a failed request.
                    PayResultResponse localPayResultResponse = PayResultResponse.from(paramAnonymousObject);
                    if (localPayResultResponse.isError()) {
                        // Retryable errors are repeated up to three times
                        if ((PaymentApi.isRetryable(localPayResultResponse.getMessage())) && (ActiveOrderState.this.retryCount++ < 3)) {
                            ActiveOrderState.this.requestPayment(useGooglePay, server, cacheId, orderIdent, amount, extraInfo, description);
                            return;
                        }
                        screenManager.resetProgress();
                        screenManager.showToast(screenManager.getContext().getString(StringResources.error_message__on_payment_by_card__from_server, new Object[] { localPayResultResponse.getMessage() }));
                        return;
                    }
                    // In mode 1 the server charges and returns the result. In any other mode the
                    // client charges through payByCard, using the order's own card id and cost
                    // rather than amount; description is the route description.
                    if (AppSettings.paymentConfirmMode == 1) {
                        if (localPayResultResponse.isSuccess()) {
                            screenManager.resetProgress();
                            ActiveOrderState.this.completeOrder();
                            screenManager.dismissScreen(ActiveOrderState.this);
                            if (!StringUtils.isBlank(localPayResultResponse.getCheckUrl())) {
                                ScreenManager localScreenManager = screenManager;
                                // The check screen replaces whatever is current after this screen
                                // has been dismissed, passing the localised title and the check
                                // URL.
                                localScreenManager.replaceScreen(new CheckMessage(localScreenManager, localScreenManager.getCurrentScreen(), screenManager.getContext().getString(StringResources.bank_cards__check), localPayResultResponse.getCheckUrl()), true);
                            }
                        } else {
                            screenManager.resetProgress();
                            screenManager.showToast(screenManager.getContext().getString(StringResources.error_message__on_payment_by_card__from_server, new Object[] { localPayResultResponse.getPayResult() }));
                        }
                    } else {
                        ActiveOrderState.this.payByCard(order.getPaymentCardId(), order.getCost(), order.getIdent().toString(), description);
                    }
                }
                catch (Exception localException) {
                    Logger.logException(localException);
                    if ((PaymentApi.isRetryable(localException.getMessage())) && (ActiveOrderState.this.retryCount++ < 3)) {
                        ActiveOrderState.this.requestPayment(useGooglePay, server, cacheId, orderIdent, amount, extraInfo, description);
                        return;
                    }
                    screenManager.resetProgress();
                    screenManager.showToast(screenManager.getContext().getString(StringResources.error_message__on_payment_by_card__from_server, new Object[] { localException.getMessage() }));
                }
            }

            @Override
            public void onRequestFailed(long paramAnonymousLong, String paramAnonymousString, Object paramAnonymousObject)
            {
                if ((PaymentApi.isRetryable(paramAnonymousString)) && (ActiveOrderState.this.retryCount++ < 3)) {
                    ActiveOrderState.this.requestPayment(useGooglePay, server, cacheId, orderIdent, amount, extraInfo, description);
                    return;
                }
                screenManager.resetProgress();
                screenManager.showToast(screenManager.getContext().getString(StringResources.error_message__on_payment_by_card__from_server, new Object[] { paramAnonymousString }));
            }
        });
    }

    /**
     * Keeps the order of the loaded comments list, not the order of selection, and leaves out
     * selected ids that match no loaded comment.
     */
    private List getSelectedComments()
    {
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator = comments.iterator();
        while (localIterator.hasNext()) {
            OrderComment localOrderComment = (OrderComment)localIterator.next();
            if (selectedIds.contains(localOrderComment.getCommentId())) {
                localArrayList.add(localOrderComment);
            }
        }
        return localArrayList;
    }

    /**
     * A failed request gets one of three toasts: a server-not-set message, a timeout message, or
     * the raw failure text. Success stores the reasons with an "other reason" entry appended,
     * marks them loaded for cancelOrderIdent, switches to cancel mode and dismisses the screen.
     * Anything thrown while parsing is shown and logged.
     */
    private void onCancelReasonsResult(RequestResultEvent paramRequestResultEvent)
    {
        try {
            screenManager.resetProgress();
            if (paramRequestResultEvent.failed) {
                if (PaymentApi.isServerNotSet(paramRequestResultEvent.message)) {
                    screenManager.showToastRes(StringResources.active_order__cancel__error__server_not_set);
                } else {
                    if (!PaymentApi.isTimeout(paramRequestResultEvent.message)) {
                        screenManager.showToast(paramRequestResultEvent.message);
                        return;
                    }
                    screenManager.showToastRes(StringResources.active_order__cancel__server_not_return_result_for_query__by_timeout);
                }
                return;
            }

            ReasonsResponse localReasonsResponse = ReasonsResponse.from(paramRequestResultEvent.data);

            if (localReasonsResponse.isError()) {
                screenManager.showToast(localReasonsResponse.getMessage());
            } else {
                cancelReasons = localReasonsResponse.reasons;
                cancelReasons.add(new DisplayNamedEntry(screenManager.getContext().getString(StringResources.active_order__cancel__other_reason)));
                reasonsLoaded = true;
                cancelInProgress = true;
                screenManager.dismissScreen(this);
            }
        } catch (Throwable localThrowable) {
            screenManager.resetProgress();
            screenManager.showToast(localThrowable.getMessage());
            Logger.logThrowable(localThrowable);
        }
    }

    /**
     * Only a failed result re-sends the photo request. A successful one needs nothing more, since
     * the photo arrives with event 22.
     */
    private void handleRequestResult(RequestResultEvent paramRequestResultEvent) {
        if (!paramRequestResultEvent.failed) {
            return;
        }
        resendRequest(paramRequestResultEvent.requestId);
    }

    /**
     * Looks up the driver id and version stored for the old request id and sends them again under
     * a new id; the old entries stay, so a late reply to the old id is still recognised.
     */
    private void resendRequest(long paramLong) {
        Long localLong = Long.valueOf(paramLong);
        long l = ((Long)photoRequestVersions.get(localLong)).longValue();
        registerRequest(((Integer)photoRequestDriverIds.get(localLong)).intValue(), l);
    }

    /**
     * Posts event 80 with the rating URL only when all of these hold: the score is 5, the user has
     * not rated yet, there is no postpone time or it has passed, asking is enabled, and a URL is
     * set. For example, a postpone time one hour ahead blocks the prompt until it passes.
     */
    private void checkRatingPrompt() {
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppApplication.getAppContext());
        boolean bool = localSharedPreferences.getBoolean(AppSettings.prefKeyRated, false);
        long l = localSharedPreferences.getLong(AppSettings.prefKeyRatingPostpone, 0L);

        if ((order.score == 5) && (!bool) && ((l == 0L) || (l < System.currentTimeMillis())) && (AppSettings.askRating) && (!StringUtils.isBlank(AppSettings.ratingUrl))) {
            EventBus.post(new AppEvent(80, AppSettings.ratingUrl));
        }
    }

    /**
     * Records the driver id and version under a fresh request id before the async load starts, so
     * events 10 and 22 can map the reply back to a driver.
     */
    private void registerRequest(int driverId, long photoVersion) {
        long l = IdGenerator.nextLongId();
        photoRequestDriverIds.put(Long.valueOf(l), Integer.valueOf(driverId));
        photoRequestVersions.put(Long.valueOf(l), Long.valueOf(photoVersion));
        MaximaServiceBridge.getInstance().loadDriverPhotoAsync(l, order.getIdent(), driverId, photoVersion);
    }

    /**
     * Turns the outcome into three flags: Success and Success_IsPaymentYet both set the success
     * flag, Cancelled sets only the second and Failed only the third. A reply completes the order
     * and closes the screen; a failure falls back to the delayed retry.
     */
    private void confirmPayment(String paramString, final PaymentOutcome paramPaymentOutcome) {
        PaymentApi.getInstance().finishCardPayment(IdGenerator.nextLongId(), paramString, "tinkoff", order.getIdent(), (paramPaymentOutcome == PaymentOutcome.Success) || (paramPaymentOutcome == PaymentOutcome.Success_IsPaymentYet), paramPaymentOutcome == PaymentOutcome.Cancelled, paramPaymentOutcome == PaymentOutcome.Failed, "", new RequestCallback()
        {
            @Override
            public void onRequestResult(long paramAnonymousLong, Object paramAnonymousObject)
            {
                screenManager.resetProgress();
                ActiveOrderState.this.completeOrder();
                screenManager.dismissScreen(ActiveOrderState.this);
            }

            @Override
            public void onRequestFailed(long paramAnonymousLong, String paramAnonymousString, Object paramAnonymousObject) {
                ActiveOrderState.this.retryPaymentReportLater(paramPaymentOutcome);
            }
        });
    }

    /**
     * Waits 5000 ms, then reports again only if an ActiveOrderState screen can still be found;
     * this keeps retrying until a report succeeds or the screen is gone.
     */
    private void retryPaymentReportLater(final PaymentOutcome paramPaymentOutcome) {
        BackgroundExecutor.getInstance().schedule(new BackgroundTask()
        {
            @Override
            public int getDelayMs()
            {
                return 5000;
            }

            @Override
            protected void execute() {
                if (ActiveOrderState.this.screenManager.findScreen(ActiveOrderState.class) != null) {
                    ActiveOrderState.this.reportPaymentResult(paramPaymentOutcome);
                }
            }
        });
    }

    /**
     * Applies the final cost and bonus data only the first time the order turns finished, then
     * saves and refreshes. If the order is already finished, only refreshIfCompleted runs, so
     * repeated finish updates change nothing.
     */
    private void applyFinishedOrder(Order paramOrder) {
        if (!order.isFinished()) {
            order.setFinished(true);
            order.setHasBonusDiscount(paramOrder.hasBonusDiscount());
            order.setCostWithoutBonuses(paramOrder.getCostWithoutBonuses());
            order.setCost(paramOrder.getCost());
            // When bonuses were applied, the cost without bonuses is also stored as the full cost
            // of the bonus discount.
            if (paramOrder.hasBonusDiscount()) {
                order.setDiscountByBonusesFullCost(paramOrder.getCostWithoutBonuses());
                order.setDiscountByBonuses(true);
            }
            OrderStorage.getInstance().updateOrder(order);
            refreshState();
        } else {
            refreshIfCompleted();
        }
    }

    private void postCarInfo(TaxiCar paramTaxiCar) {
        EventBus.post(new OrderInfoEvent(paramTaxiCar));
    }

    private void postPickList(Vector paramVector) {
        EventBus.post(new PickEvent(paramVector));
    }

    public void addSelectedId(int paramInt)
    {
        if (!selectedIds.contains(Integer.valueOf(paramInt))) {
            selectedIds.add(Integer.valueOf(paramInt));
        }
    }

    public void onRouteChanged(OrderIdent paramOrderIdent) {}

    /**
     * The ident built with 0 as its third part is what gets compared, so a later call for the same
     * origin and destination reuses the loaded reasons and goes straight into cancel mode without
     * a request.
     */
    public void requestCancel()
    {
        OrderIdent localOrderIdent = new OrderIdent(order.getIdent().originId, order.getIdent().destinationId, 0);
        OrderIdent localLastIdent = cancelOrderIdent;
        if ((localLastIdent != null) && (localLastIdent.isSame(localOrderIdent)) && (reasonsLoaded)) {
            cancelInProgress = true;
            screenManager.dismissScreen(this);
            return;
        }

        try {
            screenManager.showProgressRes(StringResources.active_order__cancel__loading);
            // The ident is stored and reasonsLoaded cleared before sending, so an earlier load
            // cannot be reused if this request fails.
            cancelOrderIdent = localOrderIdent;
            reasonsLoaded = false;
            cancelRequestId = IdGenerator.nextLongId();
            MaximaServiceBridge.getInstance().requestCancelReasons(cancelRequestId, order.getIdent());
        }
        catch (Exception localException)
        {
            Logger.logException(localException);
            screenManager.resetProgress();
        }
    }

    /**
     * Refuses with a toast when OrderNotifications reports the order's state as started; otherwise
     * sends the cancel with the chosen reason and posts event 17.
     */
    public void cancelWithReason(NamedEntry paramNamedEntry)
    {
        if (OrderNotifications.isStarted(order.getState())) {
            screenManager.showToastRes(StringResources.active_order__error__cancel_active_order);
            return;
        }
        MaximaServiceBridge.getInstance().cancelOrder(order, paramNamedEntry);
        EventBus.post(new AppEvent(17));
    }

    /**
     * The return value only says whether a server address was found and the request was sent; the
     * server's answer arrives later in the callback, and only a non-error answer saves the price
     * list for the order.
     */
    public boolean updateOrderCost(final OrderIdent paramOrderIdent, int paramInt, final PriceList paramPriceList) {
        ServerInfo localServerInfo = MaximaServiceBridge.getInstance().findServerByIdent(paramOrderIdent);
        if ((localServerInfo != null) && (!StringUtils.isBlank(localServerInfo.address))) {
            // Selecting the index first means every later getSelectedPrice call reads the chosen
            // tariff.
            paramPriceList.selectIndex(paramInt);

            boolean bool = false;
            int i = 0;
            double d = 0.0D;
            // With bonuses off, the request carries false, 0 bonuses and a 0.0 discount, and the
            // cost is formatted with no discount.
            if (AppSettings.isBonusesEnabled()) {
                bool = paramPriceList.hasBonuses();
                i = paramPriceList.maxBonusFor(paramPriceList.getSelectedPrice().getValue());
                d = paramPriceList.bonusFor(i);
            }
            String newManualCost = paramPriceList.getSelectedPrice().formatCost(d);
            String newManualCostBase = paramPriceList.getSelectedPrice().getTariffCode();
            PaymentApi.getInstance().changeOrderPrice(0L, paramOrderIdent, newManualCost, newManualCostBase, bool, i, d, localServerInfo.address, new RequestCallback()
            {
                @Override
                public void onRequestResult(long paramAnonymousLong, Object paramAnonymousObject)
                {
                    try {
                        ServerResponse localServerResponse = JsonAnswer.of(paramAnonymousObject);
                        if (localServerResponse.isError()) {
                            screenManager.showToast("Ошибка при изменении стоимости:\n" + localServerResponse.getMessage());
                        } else {
                            OrderStorage.getInstance().saveOrderContent(paramOrderIdent, paramPriceList);
                        }
                    }
                    catch (IllegalArgumentException localIllegalArgumentException) {
                        Logger.logException(localIllegalArgumentException);
                        screenManager.showToast("Ошибка при изменении стоимости:\n" + localIllegalArgumentException.getMessage());
                    }
                }

                @Override
                public void onRequestFailed(long paramAnonymousLong, String paramAnonymousString, Object paramAnonymousObject)
                {
                    screenManager.showToast("Ошибка при изменении стоимости:\n" + paramAnonymousString);
                }
            });
            return true;
        }

        screenManager.showToastRes(StringResources.error__no_server_connection);
        return false;
    }

    public void onRatingSubmitted() {
        completeOrder();
    }

    /**
     * Ratings are sent only when scoring is not deferred; a score of 5 sends no comments, any
     * other score sends the selected ones. The screen then closes, a thank-you message matching
     * the deferred flag is posted, and the rating prompt is checked.
     */
    public void completeOrder()
    {
        if (!order.isAllowScore())
        {
            MaximaServiceBridge localBridge = MaximaServiceBridge.getInstance();
            OrderIdent localOrderIdent = order.getIdent();
            int i = order.score;
            // Reads score into a local so the check for 5 and the sent value come from the same
            // read.
            localBridge.sendTripRatings(localOrderIdent, i, i == 5 ? null : getSelectedComments());
        }
        closeAndReload();
        EventBus.post(new AppEvent(9, screenManager.getContext().getString(order.isAllowScore() ? StringResources.trip_rating_thanks_later : StringResources.trip_rating_thanks)));
        checkRatingPrompt();
    }

    /**
     * Sets refreshSuppressed, after which refreshIfCompleted does nothing.
     */
    public void markFinished()
    {
        refreshSuppressed = true;
    }

    /**
     * Sends pendingActionCode to the order's server; nothing is sent when no address is known, a
     * reply is ignored, and a failure is only logged.
     */
    public void sendConfirmation()
    {
        ServerInfo localServerInfo = MaximaServiceBridge.getInstance().findServerByIdent(order.getIdent());
        order.getIdent();
        if ((localServerInfo != null) && (!StringUtils.isBlank(localServerInfo.address))) {
            PaymentApi.getInstance().confirmCustomPrice(pendingActionCode, localServerInfo.address, new RequestCallback()
            {
                @Override
                public void onRequestResult(long paramAnonymousLong, Object paramAnonymousObject)
                {
                }

                @Override
                public void onRequestFailed(long paramAnonymousLong, String paramAnonymousString, Object paramAnonymousObject)
                {
                    Logger.error("Ошибка при отправке подтверждения по операции с кодом: " + ActiveOrderState.this.pendingActionCode + " - " + paramAnonymousString);
                }
            });
        }
    }

    /**
     * Shows the text as a progress message; the edit-start reply arrives as event 10 matching
     * editRequestId and opens EditOrderPage on success.
     */
    public void sendComment(String paramString)
    {
        screenManager.showProgressMessage(paramString);
        editRequestId = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().startOrderEdit(editRequestId, order.getIdent());
    }

    public AuctionItem getSelectedCrew()
    {
        return selectedCrew;
    }

    public Vector getCrewList()
    {
        return auctionItems;
    }

    /**
     * Maps a null auction status back to "none", so callers always get a string.
     */
    public String getState()
    {
        if (auctionStatus == null) {
            return "none";
        }
        return auctionStatus;
    }

    public String getAuctionState() {
        return getState();
    }

    public Vector getCancelReasons()
    {
        return cancelReasons;
    }

    public Order2 getOrder()
    {
        return order;
    }

    /**
     * Loads the comments once and appends an empty OtherOrderComment; later calls return the
     * cached vector whatever the argument.
     */
    public Vector loadCrew(int paramInt)
    {
        if (comments == null) {
            comments = MaximaServiceBridge.getInstance().getScoreComments(paramInt);
            comments.add(new OtherOrderComment(""));
        }
        return comments;
    }

    /**
     * Checks in priority order: cancel mode, then the finished flag, then the trip state. Unknown
     * and Created map to Created; Leave, Wait, Running and Stop map to WithDriver; Complited maps
     * to Complited. Any other state, or a null order, gives Unknown.
     */
    final OrderUiState computeStatus() {
        if (cancelInProgress) {
            return OrderUiState.CancelInProgress;
        }
        if (order != null) {
            if (order.isFinished()) {
                return OrderUiState.Finished;
            }
            switch (order.getState()) {
                case Unknown:
                case Created:
                    return OrderUiState.Created;
                case Leave:
                case Wait:
                case Running:
                case Stop:
                    return OrderUiState.WithDriver;
                case Complited:
                    return OrderUiState.Complited;
                default:
                    break;
            }
        }
        return OrderUiState.Unknown;
    }

    public boolean isPaying() {
        return paying;
    }

    public boolean isSelected(int paramInt) {
        return (selectedIds != null) && (selectedIds.contains(Integer.valueOf(paramInt)));
    }

    boolean isWithDriver(TripState paramTripState)
    {
        return (paramTripState == TripState.Leave) || (paramTripState == TripState.Wait) || (paramTripState == TripState.Running) || (paramTripState == TripState.Stop);
    }

    /**
     * Maps each status to a notification code; Unknown defers to the base class.
     */
    @Override
    public int getNotificationCode() {
        switch (computeStatus())
        {
            case CancelInProgress:
                return 26;
            case Created:
                return 15;
            case WithDriver:
                return 16;
            case Finished:
            case Complited:
                return 17;
            default:
                return super.getNotificationCode();
        }
    }

    /**
     * The Integer is removed as an object, not treated as a position in the vector.
     */
    public void removeSelectedId(int paramInt)
    {
        if (selectedIds.contains(Integer.valueOf(paramInt))) {
            selectedIds.removeElement(Integer.valueOf(paramInt));
        }
    }

    public void recenterMapOnNextLocationFix() {
        EventBus.post(new AppEvent(15));
    }

    @Override
    public int getScreenId()
    {
        return 5;
    }

    /**
     * When a driver phone exists and call mode 1 is allowed, a call event is posted. With
     * multiServer the server extras decide; otherwise the global settings do. In every other case
     * a requestDriverCall request is sent, including a multi-server order with no server or extras.
     */
    public void checkOrderAllowed()
    {
        if (!StringUtils.isBlank(order.getDriverPhone())) {
            ServerInfo localServerInfo = AddressCache.getInstance().findServer(order.getIdent(), null);
            if ((AppSettings.multiServer) && (localServerInfo != null) && (localServerInfo.isExtraSet())) {
                ServerInfo.ExtraParams localExtraParams = localServerInfo.getExtra();
                if ((localExtraParams != null) && (localExtraParams.isAllowCallToDriver()) && (localExtraParams.getCallToDriverMode() == 1)) {
                    EventBus.post(new AppEvent(61, order.getDriverPhone()));
                    return;
                }
            }
            else if ((!AppSettings.multiServer) && (AppSettings.allowCallToDriver) && (AppSettings.callToDriverMode == 1)) {
                EventBus.post(new AppEvent(61, order.getDriverPhone()));
                return;
            }
        }

        long l = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().requestDriverCall(l, order.getIdent());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        resetCrewSession();
    }

    /**
     * Clears the offer list and posts event 68 before the request. It needs auction mode and a
     * known server; otherwise a no-connection toast is shown. On an error reply, a timeout leaves
     * paying and the progress in place while other errors clear them; a success sets the status to
     * "waiting" and remembers the chosen crew.
     */
    public void assignCrewMember(final AuctionItem paramAuctionItem)
    {
        auctionItems = null;
        EventBus.post(new AppEvent(68, null));
        OrderIdent localOrderIdent = order.getIdent();
        ServerInfo localServerInfo = AddressCache.getInstance().findServer(localOrderIdent, null);
        if ((AppSettings.isAuctionEnabled()) && (localServerInfo != null)) {
            try {
                PaymentApi.getInstance().confirmAuctionOffer(IdGenerator.nextLongId(), localServerInfo.address, localOrderIdent, paramAuctionItem, new RequestCallback()
                {
                    @Override
                    public void onRequestResult(long paramAnonymousLong, Object paramAnonymousObject)
                    {
                        ServerResponse localServerResponse = JsonAnswer.of(paramAnonymousObject);
                        if (localServerResponse.isError()) {
                            if (!PaymentApi.isTimeout(localServerResponse.getMessage())) {
                                setPaying(false);
                                ScreenManager.getInstance().resetProgress();
                            }
                            ScreenManager.getInstance().showToast(localServerResponse.getMessage());
                        } else {
                            auctionStatus = "waiting";
                            selectedCrew = paramAuctionItem;
                            if (AppSettings.isDebugMode(AppApplication.getAppContext())) {
                                ScreenManager.getInstance().showToast("SUCCESS");
                            }
                        }
                        // stopOrderPollAfterAuction runs on both outcomes.
                        MaximaServiceBridge.getInstance().stopOrderPollAfterAuction();
                    }

                    @Override
                    public void onRequestFailed(long paramAnonymousLong, String paramAnonymousString, Object paramAnonymousObject)
                    {
                        setPaying(false);
                        ScreenManager.getInstance().resetProgress();
                        if (PaymentApi.isTimeout(paramAnonymousString)) {
                            ScreenManager.getInstance().showToastRes(StringResources.error_net_server_not_answer);
                        } else {
                            ScreenManager.getInstance().showToast(paramAnonymousString);
                        }
                        MaximaServiceBridge.getInstance().stopOrderPollAfterAuction();
                    }
                });
            }
            catch (Exception localException) {
                ScreenManager.getInstance().resetProgress();
                Logger.logException(localException);
            }
        } else {
            ScreenManager.getInstance().showToastRes(StringResources.error__no_server_connection);
        }
    }

    @Override
    protected void onEvent(AppEvent paramAppEvent)
    {
        switch (paramAppEvent.type) {
            // Checks in a fixed order: the edit request first, then the cancel request, and only
            // then the photo maps, so an id matching an earlier check never reaches the later
            // ones.
            case 10: {
                RequestResultEvent localRequestResultEvent = (RequestResultEvent)paramAppEvent;
                long l = localRequestResultEvent.requestId;
                if (l == editRequestId) {
                    screenManager.resetProgress();
                    if (!localRequestResultEvent.failed) {
                        ScreenManager localScreenManager = screenManager;
                        localScreenManager.replaceScreen(new EditOrderPage(localScreenManager, this, order), true);
                        return;
                    }
                    // A failed edit start is reported as event 9 with the failure message; both
                    // edit outcomes return before super.onEvent.
                    EventBus.post(new AppEvent(9, localRequestResultEvent.message));
                    return;
                }
                if (l == cancelRequestId) {
                    onCancelReasonsResult(localRequestResultEvent);
                } else if (photoRequestDriverIds.containsKey(Long.valueOf(l))) {
                    handleRequestResult(localRequestResultEvent);
                }
                break;
            }
            case 22: {
                PhotoLoadedEvent localPhotoLoadedEvent = (PhotoLoadedEvent)paramAppEvent;
                long l = localPhotoLoadedEvent.requestId;
                String str = localPhotoLoadedEvent.path;
                // Photos this screen did not ask for are someone else's.
                if (!photoRequestDriverIds.containsKey(Long.valueOf(l))) {
                    break;
                }
                // A blank path counts as a failed download and re-sends the request for the same
                // driver and version.
                if (StringUtils.isBlank(str)) {
                    resendRequest(l);
                } else {
                    Bitmap localBitmap = BitmapFactory.decodeFile(str);
                    int j = ((Integer)photoRequestDriverIds.get(Long.valueOf(l))).intValue();
                    driverPhotos.put(Integer.valueOf(j), localBitmap);
                    // Only the first item with this driver id gets the photo; one arriving after
                    // the list is gone (a crew was chosen) is only kept in driverPhotos.
                    for (int m = 0; auctionItems != null && m < auctionItems.size(); m++) {
                        AuctionItem localAuctionItem = (AuctionItem)auctionItems.get(m);
                        if (localAuctionItem.getDriverId() == j) {
                            localAuctionItem.setPhoto(localBitmap);
                            break;
                        }
                    }
                    // Event 69 is posted for every decoded photo, even when no listed item matched
                    // the driver.
                    EventBus.post(new AppEvent(69));
                }
                break;
            }
            case 65:
                screenManager.resetProgress();
                break;
            case 73:
                refreshIfCompleted();
                break;
            // Closes and reloads when the vector in the event contains this order's ident.
            case 12: {
                Vector localVector = (Vector)paramAppEvent.data;
                if ((localVector != null) && (localVector.size() > 0) && (localVector.contains(order.getIdent()))) {
                    closeAndReload();
                    return;
                }
                break;
            }
            // Finds the first entry whose ident is the same as the current order's; when none
            // matches, the event is ignored.
            case 13: {
                List localList = (List)paramAppEvent.data;
                Order localMatchedOrder = null;
                Iterator localIterator = localList.iterator();
                while (localIterator.hasNext()) {
                    Order localOrder = (Order)localIterator.next();
                    if (localOrder.getIdent().isSame(order.getIdent())) {
                        localMatchedOrder = localOrder;
                        break;
                    }
                }
                if (localMatchedOrder == null) {
                    break;
                }
                Order2 localOldOrder = order;
                // A finished matching entry goes to applyFinishedOrder, and the stored order is not
                // replaced here.
                if (localMatchedOrder.isFinished()) {
                    applyFinishedOrder(localMatchedOrder);
                    return;
                }
                // A matching entry that is not finished has to be an Order2, since it is cast
                // before it replaces the current order.
                order = (Order2)localMatchedOrder;
                onOrderChanged(localOldOrder, order);
                // In auction mode a driver-assigned state ends the payment wait and drops the
                // chosen crew.
                if ((AppSettings.isAuctionEnabled()) && (isWithDriver(order.getState())) && (isPaying())) {
                    ScreenManager.getInstance().resetProgress();
                    setPaying(false);
                }
                // Posts WaitingEvent only on a change into Wait, not on every update that is
                // already in Wait.
                if ((localOldOrder.getState() != localMatchedOrder.getState()) && (localMatchedOrder.getState() == TripState.Wait)) {
                    EventBus.post(new WaitingEvent(order.getCrew()));
                }
                break;
            }
            // Removes an open EditOrderPage when it edits the same order named in the update. A
            // removed order is deleted from storage and this screen removed before anything else
            // is looked at.
            case 16: {
                OrderStateEvent localStateEvent = (OrderStateEvent)paramAppEvent;
                OrderUpdate localUpdate = localStateEvent.update;
                BasePage localEditPage = screenManager.findScreen(EditOrderPage.class);
                if ((localEditPage != null) && (localUpdate != null)) {
                    Order localEditedOrder = ((EditOrderPage)localEditPage).order;
                    if ((localEditedOrder.getIdent().isSame(localUpdate.notice)) && (OrderNotifications.isSameOrder(localEditedOrder, order))) {
                        screenManager.removeScreen(localEditPage);
                    }
                }
                if ((localUpdate != null) && (localUpdate.isRemoved())) {
                    OrderStorage.getInstance().deleteOrder(localUpdate.notice);
                    screenManager.removeScreen(this);
                    return;
                }
                if (localUpdate != null) {
                    TripState localNewState = OrderNotifications.stateFromCode(localUpdate.newState);
                    Order2 localNewOrder = localUpdate.order;
                    TripState localOldState = order.getState();
                    Order2 localOldOrder = order;
                    // applyFinishedOrder updates the current order object first; only afterwards
                    // is the field replaced with the update's order.
                    if (localNewOrder.isFinished()) {
                        applyFinishedOrder(localNewOrder);
                        order = localNewOrder;
                        return;
                    }
                    order = localNewOrder;
                    if (localNewOrder.getState() == TripState.Canceled) {
                        if (localEditPage != null) {
                            screenManager.removeScreen(localEditPage);
                        }
                        closeAndReload();
                        screenManager.showToastRes(StringResources.order_canceled);
                        return;
                    }
                    // The old state is compared with the state decoded from the update's code, not
                    // with the new order's own state.
                    if (localOldState != localNewState) {
                        if (localEditPage != null) {
                            screenManager.removeScreen(localEditPage);
                        }
                        onOrderChanged(localOldOrder, localNewOrder);
                        if (localNewState == TripState.Wait) {
                            EventBus.post(new WaitingEvent(order.getCrew()));
                        }
                    } else if (localEditPage != null) {
                        return;
                    }
                }

                Vector localPickList = localStateEvent.pickList;
                // The pick list is forwarded only outside multi-server mode and once the order has
                // left Created.
                if ((localPickList != null) && (!AppSettings.multiServer) && (order.state != TripState.Created)) {
                    postPickList(localPickList);
                }
                TaxiCar localCar = localStateEvent.car;
                if (localCar != null) {
                    postCarInfo(localCar);
                }
                // A custom price asks for confirmation only when confirmation is enabled and the
                // event concerns this order.
                if ((AppSettings.isOperationConfirmEnabled()) && (localStateEvent.hasCustomPrice) && (order.getIdent().isSame(localStateEvent.notice))) {
                    setPendingAction(localStateEvent.customPriceOperationId, localStateEvent.customPriceMessage);
                }
                if (AppSettings.isAuctionEnabled()) {
                    // With a driver assigned, the auction part only ends the payment wait; crew
                    // lists are handled only before that.
                    if (isWithDriver(order.getState())) {
                        if (isPaying()) {
                            ScreenManager.getInstance().resetProgress();
                            setPaying(false);
                        }
                    } else {
                        if (!StringUtils.isBlank(localStateEvent.message)) {
                            ScreenManager.getInstance().showToast(localStateEvent.message);
                        }
                        // The wait ends when the auction moves out of idle, or when the order is
                        // in any state other than Created or Unknown.
                        if (((MessageFilter.isIdle(auctionStatus)) && (!MessageFilter.isIdle(localStateEvent.auctionStatus))) || ((order.getState() != TripState.Created) && (order.getState() != TripState.Unknown))) {
                            ScreenManager.getInstance().resetProgress();
                            setPaying(false);
                        }
                        auctionStatus = localStateEvent.auctionStatus;
                        // While paying, a new offer list is ignored, so the list stays the one the
                        // user picked from.
                        if ((localStateEvent.auctionItems != null) && (!isPaying())) {
                            // A crew counts as new when it was not in the previous list
                            boolean hasNewCrew = true;
                            if (auctionItems != null) {
                                hasNewCrew = false;
                                for (AuctionItem localNewItem : (Vector<AuctionItem>)localStateEvent.auctionItems) {
                                    boolean found = false;
                                    Iterator localOldIterator = auctionItems.iterator();
                                    while (localOldIterator.hasNext()) {
                                        AuctionItem localOldItem = (AuctionItem)localOldIterator.next();
                                        if (localNewItem.getDriverId() == localOldItem.getDriverId()) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        hasNewCrew = true;
                                        break;
                                    }
                                }
                            }
                            auctionItems = localStateEvent.auctionItems;
                            if (auctionItems != null) {
                                for (AuctionItem localItem : (Vector<AuctionItem>)auctionItems) {
                                    // Items with photo version 0 get no photo. A bitmap already
                                    // cached for the driver is reused with no request; a file on
                                    // disk is decoded and cached, and a download is still
                                    // requested for that version.
                                    if (localItem.getPhotoVersion() != 0L) {
                                        if (driverPhotos.containsKey(Integer.valueOf(localItem.getDriverId()))) {
                                            localItem.setPhoto((Bitmap)driverPhotos.get(Integer.valueOf(localItem.getDriverId())));
                                            continue;
                                        }
                                        String str3 = NetworkManager.photoFileName("small_foto_" + localItem.getDriverId());
                                        File localFile = new File(AppApplication.getAppContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "drivers", str3);
                                        if (localFile.exists()) {
                                            Bitmap localBitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                                            driverPhotos.put(Integer.valueOf(localItem.getDriverId()), localBitmap);
                                            localItem.setPhoto(localBitmap);
                                        }
                                        registerRequest(localItem.getDriverId(), localItem.getPhotoVersion());
                                    }
                                }
                            }

                            // The list update is posted before the notification check, whether or
                            // not any new crew was found.
                            EventBus.post(new CrewUpdateEvent(auctionStatus, auctionItems));
                            if ((hasNewCrew) && (auctionItems != null) && (auctionItems.size() > 0)) {
                                Context localContext = AppApplication.getAppContext();
                                NotificationManager localNotificationManager = (NotificationManager)localContext.getSystemService("notification");
                                // If the app is hidden and the auction is active, a notification
                                // with id 500 is shown whose intent opens this order (536870912 is
                                // FLAG_ACTIVITY_SINGLE_TOP). Otherwise notification 500 is
                                // cancelled and the default notification sound (RingtoneManager
                                // type 2) is played.
                                if ((!AppSettings.isAppVisible()) && (MessageFilter.isActive(auctionStatus))) {
                                    Intent localIntent = new Intent(localContext, MainActivityOsmNew.class);
                                    localIntent.addCategory("android.intent.category.LAUNCHER");
                                    localIntent.addFlags(536870912);
                                    localIntent.setAction("android.intent.action.MAIN");
                                    localIntent.putExtra("EXTRA_PARAM__OPEN_ORDER_INFO", order.getIdent().toString());
                                    NotificationHelper.show(localContext, localNotificationManager, localIntent, 500, Layout.notification_for_order, ViewIds.tvTitle, ViewIds.tvComment, localContext.getString(StringResources.service__auction_attention_title), localContext.getString(StringResources.service__auction_attention_content), true, true);
                                }
                                else {
                                    localNotificationManager.cancel(500);
                                    try {
                                        Uri localUri = RingtoneManager.getDefaultUri(2);
                                        RingtoneManager.getRingtone(AppApplication.getAppContext(), localUri).play();
                                    }
                                    catch (Exception localException) {
                                        Logger.logException(localException);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            // Only a ConfirmEvent is handled here: a confirmation removes the screen and cancels
            // pending tasks, and a refusal posts its message as event 9.
            case 17:
                if (paramAppEvent instanceof ConfirmEvent)
                {
                    ConfirmEvent localConfirmEvent = (ConfirmEvent)paramAppEvent;
                    if (localConfirmEvent.confirmed) {
                        screenManager.removeScreen(this);
                        MaximaServiceBridge.getInstance().cancelPendingTasks();
                    } else {
                        EventBus.post(new AppEvent(9, localConfirmEvent.message));
                    }
                }
                break;
            case 36:
                screenManager.dismissScreen(this);
                break;
            case 37: {
                // The map is keyed by car id; if the crew's car is missing, the stored position is
                // cleared, otherwise the car's location is written to both the crew and
                // crewPosition and the car is posted.
                Map localMap = (HashMap)paramAppEvent.data;
                if (order.getCrew() != null) {
                    if (!localMap.containsKey(order.getCrew().carId))
                    {
                        crewPosition = null;
                    }
                    else {
                        TaxiCar localTaxiCar = (TaxiCar)localMap.get(order.getCrew().carId);
                        crewPosition = order.getCrew().location = localTaxiCar.location;
                        EventBus.post(new OrderInfoEvent(localTaxiCar));
                    }
                }
                break;
            }
            default:
                break;
        }
        // Reached only by cases that break; each early return skips the base handling.
        super.onEvent(paramAppEvent);
    }

    @Override
    public void onAttach()
    {
        screenManager.dismissScreen(this);
        MaximaServiceBridge.getInstance().startOrderTracking(order);
        screenManager.removeScreensOfType(RootPage.class);
        stopOrderTracking();
    }

    /**
     * Back press unwinds one layer at a time: first a pending confirmation, then cancel mode, then
     * the base screen's behaviour.
     */
    @Override
    public boolean onBackPressed()
    {
        if (hasPendingAction) {
            hasPendingAction = false;
            pendingActionCode = 0;
            pendingActionText = "";
            return true;
        }
        if (cancelInProgress) {
            cancelInProgress = false;
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Clearing the flag also forgets the chosen crew, so each way out of a payment wait resets
     * both.
     */
    public void setPaying(boolean paramBoolean) {
        paying = paramBoolean;
        if (!paramBoolean) {
            selectedCrew = null;
        }
    }

    /**
     * The float is truncated, so 4.7 becomes 4; a score of 0 marks the order as still allowed to
     * be rated, which makes completeOrder skip sending ratings. The order is saved at once.
     */
    public void setRating(float paramFloat)
    {
        int i = Double.valueOf(paramFloat).intValue();
        Order2 localOrder = order;
        localOrder.score = i;
        localOrder.setAllowScore(i == 0);
        OrderStorage.getInstance().updateOrder(order);
    }

    @Override
    public void onStop() {
        MaximaServiceBridge.getInstance().stopOrderTracking(order);
        super.onStop();
    }

    /**
     * Without a known server address nothing is stored and event 50 is not posted, so the
     * confirmation prompt never appears.
     */
    public void setPendingAction(int paramInt, String paramString)
    {
        ServerInfo localServerInfo = MaximaServiceBridge.getInstance().findServerByIdent(order.getIdent());
        OrderIdent localOrderIdent = order.getIdent();
        if ((localServerInfo != null) && (!StringUtils.isBlank(localServerInfo.address))) {
            hasPendingAction = true;
            pendingActionCode = paramInt;
            pendingActionText = paramString;
            EventBus.post(new AppEvent(50, localOrderIdent));
        }
    }

    /**
     * Centres on the crew only when there is a crew with a non-empty location, and remembers that
     * location as crewPosition.
     */
    public void requestCrewPosition() {
        if ((order.hasCrew()) && (!GeoPoint2.isEmpty(order.getCrew().location))) {
            GeoPoint2 localGeoPoint = crewPosition = order.getCrew().location;
            EventBus.post(new CenterOnEvent(localGeoPoint));
        } else {
            screenManager.showToastRes(StringResources.error_on_active_order__no_crew_position);
        }
    }

    /**
     * A driver-assigned order calls resetCrewSession; any other calls stopOrderTracking. A known
     * status is stored and announced through one event; Unknown instead schedules this screen's
     * dismissal two seconds later.
     */
    @Override
    public void refreshState() {
        if (isWithDriver(order.getState())) {
            resetCrewSession();
        } else {
            stopOrderTracking();
        }
        OrderUiState localOrderUiState = computeStatus();
        if (localOrderUiState != OrderUiState.Unknown) {
            uiState = localOrderUiState;
            AppEvent localEvent;
            switch (localOrderUiState) {
                case CancelInProgress:
                    localEvent = new AppEvent(72);
                    break;
                case Created:
                    localEvent = new ActionEvent(15);
                    break;
                case WithDriver:
                    localEvent = new ActionEvent(16);
                    break;
                case Finished:
                case Complited:
                    localEvent = new ActionEvent(17);
                    break;
                default:
                    return;
            }
            EventBus.post(localEvent);
        } else {
            BackgroundExecutor.getInstance().schedule(new BackgroundTask()
            {
                @Override
                public int getDelayMs() {
                    return 2000;
                }

                @Override
                protected void execute() {
                    try {
                        screenManager.dismissScreen(ActiveOrderState.this);
                    } catch (Exception localException) {
                        Logger.logException(localException);
                    }
                }
            });
        }
    }

    void stopOrderTracking() {
        MaximaServiceBridge.getInstance().startOrderPoll();
    }

    /**
     * Saves the server address for reportPaymentResult and builds a description from the first
     * address and, when present, the destination. The extra text carries the phone plus either a
     * Google Pay marker or the default card id, and retryCount is reset before the first request.
     */
    public void startPayment(boolean getGPay) {
        screenManager.hideProgress();
        ServerInfo localServerInfo = AddressCache.getInstance().findServer(order.getIdent(), null);
        if ((localServerInfo != null) && (!StringUtils.isBlank(localServerInfo.address))) {
            paymentServer = localServerInfo.address;
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("от ");
            localStringBuilder.append(order.getFirstAddress().getDisplayName(screenManager.getContext()));
            if (order.getToPoint() != null) {
                localStringBuilder.append(" до ");
                localStringBuilder.append(order.getToPoint().getDisplayName(screenManager.getContext()));
            }
            String str = localStringBuilder.toString();
            retryCount = 0;
            String str2;

            if (getGPay) {
                str2 = "\nphone=" + ClientSession.getInstance().getPhone() + "\nuse_gpay=1";
            } else {
                str2 = "\nphone=" + ClientSession.getInstance().getPhone() + "\ncard_id=" + ClientSession.getInstance().getDefaultCardId();
            }

            // The current time goes along as cacheId and stays the same on every retry.
            requestPayment(getGPay, localServerInfo, System.currentTimeMillis(), order.getIdent(), order.getCost(), str2, str);
        } else {
            screenManager.showToastRes(StringResources.error__no_server_connection);
        }
    }

    /**
     * Stops the poll and posts event 63 and an empty PickEvent, which clears any shown pick list.
     */
    void resetCrewSession() {
        MaximaServiceBridge.getInstance().stopOrderPoll();
        EventBus.post(new AppEvent(63));
        EventBus.post(new PickEvent(null));
    }

    /**
     * Replaces the order and dismisses the screen without any of the checks that event 13 or 16
     * apply.
     */
    public void replaceOrder(Order2 paramOrder) {
        order = paramOrder;
        screenManager.dismissScreen(this);
    }

    /**
     * Removes this screen and cancels the bridge's pending tasks; events 12 and 16 and
     * completeOrder use it to close the order.
     */
    void closeAndReload() {
        screenManager.removeScreen(this);
        MaximaServiceBridge.getInstance().cancelPendingTasks();
    }
}
