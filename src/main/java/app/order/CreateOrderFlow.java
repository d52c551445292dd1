/*
 * Runs the multi-step screen flow that builds and sends an order: pickup, destinations, tariff,
 * extra options, user price, pickup time and summary. The current step is held in stepCurrent. An
 * editStack of temporary edit modes sits above it and takes precedence for page ids, next and
 * back. onNext, onBack and onMenuAction move between steps through nextStep, previousStep,
 * resolveStep and resolvePreviousStep, and most moves end in notifyStepChanged, which publishes
 * the page id. Tariffs, options, pricing and order creation go out through the service bridge
 * under fresh request ids; onAppEvent matches each reply's id and uses the pendingTasks markers to
 * choose which step to open. Changes to addresses, time, tariff, comment or payment call
 * resetPricing, so the next pricing request sees them.
 */
package app.order;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import api.response.CardsResponse;
import api.response.OptionsResponse;
import api.response.OrderResponse;
import api.response.ServerInfoResponse;
import api.response.TariffsResponse;
import api.response.TripSettingsResponse;

import app.background.BackgroundCallback;
import app.background.BackgroundExecutor;
import app.background.BackgroundTask;
import app.connection.AddressCache;
import app.connection.PaymentApi;
import app.connection.RequestCallback;
import app.connection.ServerInfo;
import app.endpoints.ApiUrls;
import app.endpoints.GeoSource;
import app.events.ActionEvent;
import app.events.AppEvent;
import app.events.DialogEvent;
import app.events.EventBus;
import app.events.PermissionEvent;
import app.events.PermissionResultEvent;
import app.events.RequestResultEvent;
import app.location.GeoUtils;
import app.logging.Logger;
import app.coords.CoordUtils;
import app.geo.GeoPoint2;
import app.model.TariffOption;
import app.network.HttpRequest;
import app.network.IdGenerator;
import app.network.NetworkClient;
import app.options.OrderOption;
import app.options.TariffList;
import app.order2.Order;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.order2.Session;
import app.payment.data.CardDetails;
import app.payment.card.ApiCard;
import app.payment.card.BankCard;
import app.payment.card.GooglePayCard;
import app.payment.card.SdkCard;
import app.connections.OrderStorage;
import app.resources.DrawableRes;
import app.resources.StringResources;
import app.screens.ScreenManager;
import app.screens.ScreenWeight;
import app.tariffs.Tariff;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.Place;
import pricing.Price;
import pricing.PriceList;
import util.AesCipher;
import util.Comparison;
import util.StringUtils;
import util.VersionComparator;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Vector;

import ru.calbeto.maximaclient.app.AppApplication;
import ru.calbeto.maximaclient.service.MaximaClientService;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import ru.tinkoff.acquiring.sdk.exceptions.AcquiringSdkException;
import ru.tinkoff.acquiring.sdk.models.Card;
import ru.tinkoff.acquiring.sdk.models.enums.CardStatus;
import ru.tinkoff.utils.TinkoffSdkExtensionNew;

public abstract class CreateOrderFlow extends BasePage {
    /**
     * Bonus points applied to the order: the client's bonus balance when the bonus toggle is on,
     * otherwise 0. handlePreOrderPricing and buildOrder write it, and handlePreOrderResult stores
     * it with the created order when no price list is kept.
     */
    int bonusAmount;
    TariffList selectedTariff;
    /**
     * Money value of one bonus point, copied from the current server's bonus factor in
     * handlePreOrderPricing. buildOrder multiplies it by the balance, so 200 points at a factor of
     * 0.5 give a bonus sum of 100.0.
     */
    double unitPrice;
    String comment;
    /**
     * Tariff that was selected when editing began, captured by setEditingFlag. Back from Options
     * compares the current choice against it, and back from UserPrice restores it.
     */
    Tariff savedOption;
    /**
     * Region server that openRegion keeps in single-server mode, where no ping is made.
     */
    ServerInfo pendingServer;
    /**
     * Tariffs used when the payment source is not a corporate ApiCard; handleTariffList fills it.
     * A corporate card carries its own tariff list in its CardDetails.
     */
    Vector tariffList;
    /**
     * The selected tariff is kept in two slots, this one and corporateTariff. getSelectedOption
     * and setSelectedOption choose the slot by whether paymentSource is an ApiCard, so switching
     * the payment kind back and forth keeps each choice.
     */
    Tariff regularTariff;
    Tariff corporateTariff;
    /**
     * The public fields from here down to tariffInfo are filled from the pricing reply in
     * handlePreOrderPricing, and the summary reads them through the getters further down.
     */
    public boolean priceFixed;
    public String serviceName;
    public boolean tariffOn;
    private boolean fixPrice;
    private boolean preorderDone;
    public String addrFromText;
    public String addrToText;
    public String addrExtra;
    private boolean allowedPricesEnabled;
    /**
     * Allowed prices from the last pricing reply, or the list saved with a repeated order.
     * resetPricing clears and nulls it, so any reader must allow null.
     */
    PriceList tariffInfo;
    public String orderNote;
    private String pricingId;
    /**
     * Org and dispatcher ident used for the last options request. canUsePreferences reuses the
     * loaded options only while this still matches the current server.
     */
    OrderIdent lastOptionsQuery;
    /**
     * Gate for the code 24 event on the pickup list step. resetPricing clears it together with
     * regionCheckRequestId.
     */
    private boolean awaitingRegionCheck;
    /**
     * Extra order options from the last options reply. Its entry of type "tariff" mirrors the
     * selected tariff id through syncTariffPrice and syncSelectedTariff. setPaymentSource nulls it
     * when the payment kind changes.
     */
    private Vector tariffOptions;
    private boolean payByCard;
    /**
     * Chosen payment method. An ApiCard here switches tariffs, tariff plan and legal entity to the
     * corporate card's data.
     */
    BankCard paymentSource;
    private boolean optionsLoaded;
    /**
     * Pickup place. addrList holds only the destinations, and getAddressesWithCurrent puts this
     * place in front of them.
     */
    Place addrCurrent;
    Order2 otherOrder;
    /**
     * Set to InitOrderByOther while a repeated order waits for its tariffs, so that the tariffs
     * reply copies the order again.
     */
    InitMode initMode;
    /**
     * Pickup date and time parts. pickMonth is zero-based as Calendar expects, so buildOrder,
     * formatOrderDate and getPickupParts add 1 and initOrderFromOther subtracts 1.
     */
    private int pickYear;
    private int pickMonth;
    private int pickDay;
    public Place editAddrMap;
    private int pickHour;
    private int pickMinute;
    /**
     * True once a pickup time is chosen. setPickupTime derives it from a nonzero year and day, and
     * getRequestTimeMillis returns 0 while it is false.
     */
    private boolean timeSet;
    public Place editAddrFrom;
    /**
     * Compared with reply ids in onAppEvent for region-check errors; resetPricing sets it back to
     * 0.
     */
    private long regionCheckRequestId = 0L;
    boolean listOpenFlag = true;
    boolean locationKnown = false;
    /**
     * Stack of EditMode values for edits opened over the current step. While it is not empty, its
     * top decides getPageId, and onNext and onBack act on it before they look at stepCurrent.
     */
    public Vector editStack = new Vector();
    /**
     * Time this flow was created; submitOrder sends it with the order.
     */
    long startTime = 0L;
    /**
     * Id of the latest request of each kind. onAppEvent routes a code 10 reply by comparing its id
     * with these fields and ignores a reply that matches none of them; 0 means nothing was sent.
     */
    long createOrderRequestId = 0L;
    long pricingRequestId = 0L;
    long tariffsRequestId = 0L;
    long corporateTariffsRequestId = 0L;
    /**
     * Time and outcome of the last pricing reply. refreshPricing uses them to delay a retry by 5
     * seconds after a recent failure.
     */
    long lastPricingTime = 0L;
    boolean pricingSucceeded = false;
    /**
     * Pickup-time snapshots from the last tariffs request. tariffsLoadedTime starts at -1, which
     * differs from the 0 returned while no time is set, so the first needsTariffsReload call asks
     * for a load.
     */
    long tariffsRequestTime = 0L;
    long tariffsLoadedTime = -1L;
    int pageIndex = 0;
    int pageCount = 1;
    /**
     * True while the current pricing is valid. resetPricing clears it, and submitOrder in
     * multi-server mode will not send an order with destinations until it is set again.
     */
    boolean pricingLoaded = false;
    long optionsRequestId = 0L;
    /**
     * Address search source. -2 means not chosen yet, and searchAddresses then resolves it once
     * and keeps it; -1 makes every search answer at once with an empty final batch.
     */
    int geoSourceType = -2;
    /**
     * Number of search sources still to answer for geoRequestId. A newer search overwrites both
     * fields, and background tasks of the older search see the changed id and stop.
     */
    int pendingGeoRequests = 0;
    long geoRequestId = 0L;
    /**
     * OrderTask markers that say which step to open when a tariffs or options reply arrives;
     * addTask keeps each marker at most once.
     */
    Vector pendingTasks = new Vector();
    /**
     * Index of the destination opened by startEditTo; -1 until one is chosen.
     */
    public int selectedAddressIndex = -1;
    public String mapAddrText = "";
    /**
     * Pickup name and entrance saved when a pickup edit starts. startEditFromConfirm and the
     * confirm branch of onNext write them back onto the edited place.
     */
    public String originalFromText = "";
    public String originalFromExtra = "";
    /**
     * Request codes of the last permission prompts. onAppEvent matches permission results against
     * them to chain the storage prompt into the location prompt.
     */
    int storageRequestCode = 0;
    int locationRequestCode = 0;
    /**
     * Index picked in the price picker and the id of the tariff selected at that moment.
     * buildOrder uses the index only while that id still matches the order's tariff; -1 means
     * nothing is picked.
     */
    int tariffIndex = -1;
    int selectedTariffId = -1;
    boolean editingMode = false;
    /**
     * Bonus toggle, on by default. When it is off, pricing and buildOrder apply a balance of 0.
     */
    boolean bonusEnabled = true;
    /**
     * Google Pay token and a flag that it is not blank. setPaymentToken keeps the two fields in
     * step, and every resetPricing clears both.
     */
    boolean paymentTokenSet = false;
    String paymentToken = "";
    AddressMode stepCurrent;
    /**
     * Step before the last forward move from the pickup map or list. previousStep returns it for
     * one ordinal, so back can return to the screen the user actually came from.
     */
    AddressMode stepPrevious;
    /**
     * Destination places without the pickup, or null when there are none. Several back paths set
     * it to null to drop all destinations.
     */
    Vector addrList;
    /**
     * Entrance text of the pickup. Blank and "-" (the initial value) both mean none, and
     * buildOrder writes it into the first address it sends.
     */
    private String orderTitle;

    /**
     * Starts on the map pickup step with no destinations and records the creation time for
     * submitOrder.
     */
    public CreateOrderFlow(ScreenManager screenManager, BasePage parent) {
        super(screenManager, parent);
        weight = ScreenWeight.Main;
        stepCurrent = AddressMode.AddrFromMap;
        stepPrevious = stepCurrent;
        addrList = null;
        orderTitle = "-";
        startTime = System.currentTimeMillis();
    }

    /**
     * With regular set, reloads the non-corporate tariffs if needsTariffsReload says they are
     * stale. Otherwise, for a corporate card only, requests the card's tariffs when it has none
     * yet, or posts the refresh event when they are already there.
     */
    private void refreshTariffs(boolean regular) {
        if (regular) {
            if (needsTariffsReload()) {
                requestTariffs();
            }
        } else {
            BankCard source = this.paymentSource;
            if (source instanceof ApiCard) {
                if (((ApiCard) source).getCard().getTariffs() == null) {
                    requestCorporateTariffs(((ApiCard) this.paymentSource).getCard());
                } else {
                    postRefresh(((ApiCard) this.paymentSource).getCard());
                }
            }
        }
    }

    /**
     * Finds the server for the pickup and moves on from the pickup step. In multi-server mode it
     * uses the session server or looks one up by the pickup point. In single-server mode it asks
     * the instance-info endpoint, which can block the flow with a dialog.
     */
    private void checkServer() {
        if (AppSettings.multiServer) {
            ServerInfo server = Session.getInstance().getServer();
            if (server == null) {
                Place src = getCurrentPlace();
                // Without a pickup or with an empty point nothing is sent, no progress is shown,
                // and the flow stays on its step.
                if (src != null && !GeoPoint2.isEmpty(src.getPoint())) {
                    screenManager.showProgressMessage(StringResources.connecting_to_server_check);
                    // Lookup by pickup coordinates over the backup route; the reply carries the
                    // region's ids, address, location, radius and settings.
                    PaymentApi.getInstance().requestServerByGeoViaBackup(IdGenerator.nextLongId(), AppSettings.serverKey,
                            ClientSession.getInstance().getClientUid(), src.getPoint(), new RequestCallback() {
                        @Override
                        public void onRequestResult(long taskId, Object response) {
                            screenManager.resetProgress();
                            TripSettingsResponse resp = TripSettingsResponse.from(response);
                            try {
                                if (!resp.hasError()) {
                                    // Both region ids must be nonzero. A zero id or an error reply
                                    // falls through to showRegionError.
                                    int originId = resp.originId;
                                    if (originId != 0) {
                                        int destinationId = resp.destinationId;
                                        if (destinationId != 0) {
                                            ServerInfo found = new ServerInfo(originId, destinationId,
                                                    resp.address, resp.location, resp.radius,
                                                    System.currentTimeMillis(), resp.bonusFactor);
                                            found.setAddressSearchMode(resp.addressSearchMode);
                                            found.setAboutUrl(resp.aboutUrl);
                                            found.setBecomeDriverUrl(resp.becomeDriverUrl);
                                            // Cached before it is opened, so later resolveServer
                                            // calls can find it by location while the session has
                                            // no server.
                                            AddressCache.getInstance().addServer(found);
                                            openRegion(found);
                                            return;
                                        }
                                    }
                                }
                                showRegionError();
                            } catch (IllegalArgumentException e) {
                                Logger.logException(e);
                            }
                        }

                        @Override
                        public void onRequestFailed(long taskId, String cause, Object response) {
                            screenManager.resetProgress();
                            showRegionError();
                        }
                    });
                }
            } else {
                openRegion(server);
            }
        } else {
            // Default host for the instance-info request, kept as a byte array; a non-blank
            // configured host replaces it.
            String host = new String(new byte[]{49, 57, 51, 46, 49, 48, 54, 46, 57, 50, 46, 50, 50, 51, 58, 51, 52, 56, 56});
            if (!StringUtils.isBlank(AppSettings.instanceInfoHost)) host = AppSettings.instanceInfoHost;
            screenManager.showProgress("");
            PaymentApi.getInstance().requestInstanceInfo(IdGenerator.nextLongId(), host, AppSettings.serverKey, new RequestCallback() {
                @Override
                public void onRequestResult(long taskId, Object response) {
                    screenManager.resetProgress();
                    try {
                        ServerInfoResponse sm = new ServerInfoResponse(((HttpRequest) response).getBody());
                        // Blocks with a dialog when the reported version is not blank and
                        // comparing "4.0" with it over two parts does not give Less. A blank
                        // version, a Less result, a parse exception or a failed request all let
                        // the flow go on to the next step.
                        if (!StringUtils.isBlank(sm.version)
                                && VersionComparator.compare("4.0", sm.version, 2) != Comparison.Less) {
                            MaximaServiceBridge.getInstance().sendEvent(
                                    new DialogEvent(screenManager.getContext().getString(StringResources.error_privacy_policy),
                                            DrawableRes.attention, "", StringResources.common_text_close));
                        } else {
                            advanceFromAddressFrom();
                        }
                    } catch (Exception e) {
                        advanceFromAddressFrom();
                        Logger.logException(e);
                    }
                }

                @Override
                public void onRequestFailed(long taskId, String cause, Object response) {
                    screenManager.resetProgress();
                    advanceFromAddressFrom();
                }
            });
        }
    }

    /**
     * Called from onShow when neither permission has to be asked; it does nothing.
     */
    private void onPermissionsChecked() {}

    /**
     * Opens the summary for a forward move whose target is Summary and returns true so the caller
     * stops. It returns false when the target is something else, or when a custom configuration
     * shows the tariff selector. Callers that get true also call resetPricing.
     */
    private boolean handleSummaryStep(AddressMode next) {
        if (next != AddressMode.Summary) {
            return false;
        }
        if (AppSettings.customConfig && AppSettings.showTariffSelector) {
            return false;
        }
        screenManager.showWaitProgress();
        if (needsTariffsReload()) {
            // The marker makes the tariffs reply open the summary through openSummaryStep. When
            // the tariffs are still fresh, the summary opens right away.
            addTask(OrderTask.GetTarrifsForSummaryStep);
            requestTariffs();
        } else {
            openSummaryStep();
        }
        return true;
    }

    /**
     * Posts app event 77 on the event bus. setPaymentSource posts the same event when it switches
     * to non-corporate payment.
     */
    private void postRefresh(CardDetails details) {
        EventBus.post(new AppEvent(77));
    }

    /**
     * Returns whether the marker was pending, so each reply handler opens at most one step per
     * marker.
     */
    private boolean removeTask(OrderTask orderTask) {
        if (pendingTasks.contains(orderTask)) {
            pendingTasks.remove(orderTask);
            return true;
        }
        return false;
    }

    /**
     * Keeps the allowed price list under the created order's ident; initOrderFromOther reads it
     * back when the order is repeated.
     */
    private void storePriceList(OrderIdent ident, PriceList prices) {
        OrderStorage.getInstance().saveOrderContent(ident, prices);
    }

    /**
     * Keeps the bonus points and the per-point value used for the created order under its ident.
     */
    private void storePricing(OrderIdent ident, int bonus, double rate) {
        OrderStorage.getInstance().saveOrderBonuses(ident, bonus, rate);
    }

    /**
     * Writes the selected tariff's id into the first option whose type is "tariff"
     * (case-insensitive), so options sent with the order carry the tariff. It does nothing when
     * there are no options or no selection.
     */
    private void syncTariffPrice() {
        TariffOption selected = getSelectedOption();
        if (tariffOptions != null && selected != null) {
            for (int i = 0; i < tariffOptions.size(); i++) {
                if (((OrderOption) tariffOptions.elementAt(i)).getType().equalsIgnoreCase("tariff")) {
                    ((TariffList) tariffOptions.elementAt(i)).tariffId = selected.getId();
                    return;
                }
            }
        }
    }

    /**
     * Reverse of syncTariffPrice: reads the tariff id from the first "tariff" option and selects
     * that tariff if it differs from the current selection. Example: with tariff 3 selected and
     * option id 7, tariff 7 is taken from getAvailableTariffs; option id 0 selects
     * findActiveTariff. With no selection, nothing changes.
     */
    private void syncSelectedTariff() {
        TariffOption selected = getSelectedOption();
        if (tariffOptions == null) {
            return;
        }
        for (Iterator iter = tariffOptions.iterator(); iter.hasNext();) {
            OrderOption opt = (OrderOption) iter.next();
            if (opt.getType().equalsIgnoreCase("tariff")) {
                if (selected != null) {
                    TariffList tl = (TariffList) opt;
                    if (tl.tariffId != selected.getId()) {
                        int tariffId = tl.tariffId;
                        if (tariffId == 0) {
                            setSelectedOption(findActiveTariff());
                            return;
                        }
                        // The loop does not stop at the first match, so when several tariffs share
                        // the id the last one ends up selected.
                        for (Tariff t : (Vector<Tariff>) getAvailableTariffs()) {
                            if (t.getId() == tariffId) {
                                setSelectedOption(t);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * The reply comes back to handleCorporateTariffs under corporateTariffsRequestId. The pickup
     * time is sent along, or 0 when none is set.
     */
    private void requestCorporateTariffs(CardDetails details) {
        if (details.getTariffs() == null) {
            corporateTariffsRequestId = IdGenerator.nextLongId();
            MaximaServiceBridge.getInstance().requestCorporateTariffs(corporateTariffsRequestId, details, getRequestTimeMillis());
        } else {
            postRefresh(details);
        }
    }

    /**
     * Both time fields get the same snapshot, so needsTariffsReload stays false for this pickup
     * time once the list has arrived. The reply is routed by tariffsRequestId.
     */
    private void requestTariffs() {
        tariffsRequestId = IdGenerator.nextLongId();
        tariffsLoadedTime = tariffsRequestTime = getRequestTimeMillis();
        MaximaServiceBridge.getInstance().requestTariffs(tariffsRequestId, tariffsRequestTime);
    }

    private void showRegionError() {
        screenManager.showMessage(StringResources.create_order__error__region_not_supported);
    }

    /**
     * Handles the create-order reply. A failed packet or an error reply returns the flow to
     * Summary with an error message. Success stores the pricing data under the new order's ident
     * and publishes the order.
     */
    private void handlePreOrderResult(RequestResultEvent packet) {
        if (packet.failed) {
            stepCurrent = AddressMode.Summary;
            notifyStepChanged();
            screenManager.resetProgress();
            screenManager.showError(formatCreateError(packet.message));
        } else {
            OrderResponse response = OrderResponse.from(packet.data);
            if (!response.hasError()) {
                // With price selection on, extra pricing allowed and a choice of prices, the whole
                // price list is saved; otherwise only the bonus amount and the per-point value.
                if (AppSettings.priceSelectionEnabled() && isTariffOn() && hasAllowedPrices()) {
                    storePriceList(response.order.getIdent(), tariffInfo);
                } else {
                    storePricing(response.order.getIdent(), bonusAmount, unitPrice);
                }
                publishOrderStep(response.order);
                screenManager.resetProgress();
                return;
            }
            stepCurrent = AddressMode.Summary;
            notifyStepChanged();
            screenManager.resetProgress();
            // Error code 1001 sends app event 47 instead of showing the error text.
            if (response.getCode() == 1001) {
                MaximaServiceBridge.getInstance().sendEvent(new AppEvent(47));
                return;
            }
            screenManager.showError(formatCreateError(response.getError()));
        }
    }

    /**
     * Stores the corporate tariffs from the reply. It returns false on a failed packet, an error
     * reply or a parse exception, and true on success.
     */
    private boolean handleCorporateTariffs(RequestResultEvent packet) {
        try {
            if (packet.failed) {
                screenManager.showError(packet.message);
                screenManager.resetProgress();
                return false;
            }
            TariffsResponse tariffsResponse = TariffsResponse.from(packet.data);
            if (tariffsResponse.hasError()) {
                screenManager.showError(tariffsResponse.getError());
                return false;
            }
            BankCard source = this.paymentSource;
            // Tariffs are stored only if the current payment source is a corporate card, and go
            // onto that card's details.
            if (source != null && source instanceof ApiCard) {
                ((ApiCard) source).getCard().setTariffs(tariffsResponse.tariffs);
                postRefresh(((ApiCard) this.paymentSource).getCard());
            }
            return true;
        } catch (IllegalArgumentException iae) {
            Logger.logException(iae);
            return false;
        }
    }

    /**
     * Applies the pricing reply to the summary fields and records whether it succeeded, so
     * refreshPricing knows whether to delay a retry. Error text from the packet or the reply goes
     * into the pricing error string.
     */
    private void handlePreOrderPricing(RequestResultEvent packet) {
        lastPricingTime = System.currentTimeMillis();
        if (packet.failed) {
            pricingSucceeded = false;
            screenManager.showError(
                    String.format(screenManager.getContext().getString(StringResources.create_order__error__on_get_pre_order_pricing), packet.message));
        } else {
            api.response.Tariff pe = api.response.Tariff.fromObject(packet.data);
            if (!pe.hasError()) {
                pricingSucceeded = true;
                pricingLoaded = true;
                pricingId = pe.plan;
                priceFixed = pe.autochangeExists;
                serviceName = pe.autochangeInfo;
                tariffOn = pe.hasExtraPricing;
                fixPrice = pe.fixPrice;
                preorderDone = pe.hasTaxometer;
                // pricingId and addrFromText both take the plan text; getPricingId and
                // getPriceText return them.
                addrFromText = pe.plan;
                // Meter description and feed are kept only when the reply reports a meter;
                // otherwise both are empty.
                addrToText = preorderDone ? pe.taxometerDescription : "";
                addrExtra = preorderDone ? pe.taxometerFeed : "";
                allowedPricesEnabled = pe.hasAllowedPrices;
                // A new price list replaces the old one each time, built from the allowed prices
                // in this reply.
                tariffInfo = new PriceList(pe.allowedPrices);

                // Bonuses apply only when the session has a server. unitPrice then takes that
                // server's factor, and the price list is discounted by the full bonus balance or
                // by 0, depending on the bonus toggle.
                if (AppSettings.bonusesEnabled()) {
                    Session session = MaximaServiceBridge.getInstance().getSession();
                    ServerInfo currentServer = session.getServer();

                    if (session.getServer() != null && currentServer != null) {
                        unitPrice = currentServer.getBonusesFactor();
                        if (isBonusEnabled()) {
                            tariffInfo.applyBonus(ClientSession.getInstance().getBonusBalance(), pe.bonusCoefficient);
                            bonusAmount = ClientSession.getInstance().getBonusBalance();
                        } else {
                            tariffInfo.applyBonus(0, pe.bonusCoefficient);
                            bonusAmount = 0;
                        }
                    }
                }

                orderNote = pe.defaultPrice;
            } else {
                pricingSucceeded = false;
                screenManager.showError(
                        String.format(screenManager.getContext().getString(StringResources.create_order__error__on_get_pre_order_pricing), pe.getError()));
            }
        }
        // Only the summary is redrawn here; other steps read the new fields when they are next
        // shown.
        if (stepCurrent == AddressMode.Summary) {
            notifyStepChanged();
        }
    }

    /**
     * Builds a local time from the pick fields with seconds set to 0. pickMonth is already
     * zero-based, as Calendar.set expects.
     */
    private final long pickupTimeMillis() {
        Calendar calendar = new GregorianCalendar();
        calendar.set(pickYear, pickMonth, pickDay, pickHour, pickMinute, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Replaces tariffList with the reply's tariffs. It returns false on a failed packet, an error
     * reply or a parse exception; the progress is closed only for a failed packet.
     */
    private boolean handleTariffList(RequestResultEvent packet) {
        try {
            if (packet.failed) {
                screenManager.showError(packet.message);
                screenManager.resetProgress();
                return false;
            }
            TariffsResponse tariffsResponse = TariffsResponse.from(packet.data);
            if (tariffsResponse.hasError()) {
                screenManager.showError(tariffsResponse.getError());
                return false;
            }
            tariffList = tariffsResponse.tariffs;
            return true;
        } catch (IllegalArgumentException iae) {
            Logger.logException(iae);
            return false;
        }
    }

    /**
     * Replaces tariffOptions with the reply's options and marks them loaded, so canUsePreferences
     * can reuse them for the same server.
     */
    private boolean handlePreferencesResponse(RequestResultEvent packet) {
        try {
            if (packet.failed) {
                screenManager.showError(packet.message);
                return false;
            }
            OptionsResponse so = OptionsResponse.from(packet.data);
            screenManager.resetProgress();

            if (so.hasError()) {
                screenManager.showError(so.getError());
                return false;
            }

            tariffOptions = so.options;
            // The new options take the current tariff id before they are marked loaded.
            syncTariffPrice();
            optionsLoaded = true;
            return true;
        } catch (Throwable t1) {
            screenManager.resetProgress();
            Logger.logThrowable(t1);
            return false;
        }
    }

    /**
     * For a corporate card: returns null when the card has no tariff plan (plan id 0) or its
     * tariffs are not loaded yet, and otherwise the first active tariff. For other payment:
     * returns the first active entry of tariffList.
     */
    private Tariff findActiveTariff() {
        BankCard source = this.paymentSource;
        if (source instanceof ApiCard) {
            CardDetails cardDetails = ((ApiCard) source).getCard();
            if (cardDetails.getTariffPlanId() != 0) {
                if (cardDetails.getTariffs() == null) {
                    return null;
                }
                for (Tariff tf : (Vector<Tariff>) cardDetails.getTariffs()) {
                    if (tf.isActive()) {
                        return tf;
                    }
                }
            }
            return null;
        }
        for (Tariff tf : (Vector<Tariff>) tariffList) {
            if (tf.isActive()) {
                return tf;
            }
        }
        return null;
    }

    /**
     * Opens a region found for the pickup. A blank server address means the region is supported
     * but unreachable.
     */
    private void openRegion(ServerInfo regionInfo) {
        if (StringUtils.isBlank(regionInfo.address)) {
            screenManager.showMessage(StringResources.create_order__error__region_supported_but_server_unavailible);
            return;
        }

        if (AppSettings.multiServer) {
            screenManager.showProgressMessage(StringResources.connecting_to_server_check);

            // A successful ping moves on from the pickup step; a failed ping shows the
            // unavailable-server message and keeps the step.
            PaymentApi.getInstance().ping(IdGenerator.nextLongId(), regionInfo.address, new RequestCallback() {
                @Override
                public void onRequestResult(long taskId, Object result) {
                    screenManager.resetProgress();
                    advanceFromAddressFrom();
                }

                @Override
                public void onRequestFailed(long taskId, String errorMessage, Object result) {
                    screenManager.resetProgress();
                    screenManager.showMessage(StringResources.create_order__error__region_supported_but_server_unavailible);
                }
            });
            return;
        }
        // In single-server mode the server is only stored, and the flow does not move on from
        // here.
        pendingServer = regionInfo;
    }

    /**
     * Returns false when coarse and fine location are both granted. Otherwise it sends a
     * permission prompt under a new request code and returns true, and onAppEvent handles the
     * result.
     */
    private boolean requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(screenManager.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(screenManager.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        locationRequestCode = IdGenerator.nextIntId();

        // Wi-Fi permissions are asked together with location; the last array holds only the two
        // location permissions.
        MaximaServiceBridge.getInstance().sendEvent(new PermissionEvent(locationRequestCode,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE},
                screenManager.getContext().getString(StringResources.request_permission_for__location),
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}));

        return true;
    }

    /**
     * Asks for external storage only below API level 33 and only when it is not granted. It
     * returns true when a prompt was sent, and its result then leads to the location prompt.
     */
    private boolean requestStoragePermission() {
        if (Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(screenManager.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            storageRequestCode = IdGenerator.nextIntId();

            MaximaServiceBridge.getInstance().sendEvent(new PermissionEvent(storageRequestCode,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    screenManager.getContext().getString(StringResources.request_permission_for__map),
                    new String[0]));
            return true;
        }
        return false;
    }

    /**
     * Each open* helper below closes the progress, drops its own task marker and switches the
     * step. Both the reply handlers and direct callers end in one of them.
     */
    private void openPreferences() {
        screenManager.resetProgress();
        if (pendingTasks.contains(OrderTask.GetPreferencesForCreateOrderStep)) {
            pendingTasks.remove(OrderTask.GetPreferencesForCreateOrderStep);
        }
        stepCurrent = AddressMode.Preferences;
        notifyStepChanged();
    }

    private void openOptions() {
        screenManager.resetProgress();
        if (pendingTasks.contains(OrderTask.GetPreferencesForEditCreateOrderStep)) {
            pendingTasks.remove(OrderTask.GetPreferencesForEditCreateOrderStep);
        }
        stepCurrent = AddressMode.Options;
        notifyStepChanged();
    }

    private void openTariffSelector() {
        screenManager.resetProgress();
        if (pendingTasks.contains(OrderTask.GetTarrifsForCreateOrderStep)) {
            pendingTasks.remove(OrderTask.GetTarrifsForCreateOrderStep);
        }
        stepCurrent = AddressMode.TariffSelector;
        notifyStepChanged();
    }

    /**
     * Opens the summary after tariffs for an edit are ready or were still fresh.
     */
    private void openSummaryAfterEdit() {
        screenManager.resetProgress();
        if (pendingTasks.contains(OrderTask.GetTarrifsForEditingOrder)) {
            pendingTasks.remove(OrderTask.GetTarrifsForEditingOrder);
        }
        findActiveTariff();
        stepCurrent = AddressMode.Summary;
        notifyStepChanged();
    }

    /**
     * Opens the summary with the active tariff applied. If that tariff needs preferences, it goes
     * to the preferences step instead, loading options first when needed. With no active tariff,
     * the summary opens without one.
     */
    private void openSummaryStep() {
        screenManager.resetProgress();
        if (pendingTasks.contains(OrderTask.GetTarrifsForSummaryStep)) {
            pendingTasks.remove(OrderTask.GetTarrifsForSummaryStep);
        }

        Tariff activeTariff = findActiveTariff();
        if (null != activeTariff) {
            applySelectedTariff(activeTariff);
            stepCurrent = resolveStep(AddressMode.Preferences);
            if (stepCurrent == AddressMode.Preferences) {
                openPreferencesStep();
                return;
            }
        } else {
            stepCurrent = AddressMode.Summary;
        }
        notifyStepChanged();
    }

    /**
     * Pickup time in milliseconds, or 0 when no time is set. Tariff requests and the reload check
     * both use this value, so their snapshots agree.
     */
    private final long getRequestTimeMillis() {
        if (!timeSet) {
            return 0L;
        }
        return pickupTimeMillis();
    }

    // ветви выбираются по порядковому номеру AddressMode
    private AddressMode nextStep(AddressMode step) {
        // Forward target by ordinal. Ordinals 1 and 2 go through resolveStep so that configuration
        // can skip the confirm screen; 3 leads to AddrToSelector and 6 to AddrToList; 4, 5, 7 and
        // 8 lead to Summary; any other ordinal yields Unknown.
        switch (step.ordinal()) {
            case 7:
                return AddressMode.Summary;
            case 8:
                return AddressMode.Summary;
            case 1:
            case 2:
                return resolveStep(AddressMode.AddrFromConfirm);
            case 3:
                return AddressMode.AddrToSelector;
            case 5:
                return AddressMode.Summary;
            case 4:
                return AddressMode.Summary;
            case 6:
                return AddressMode.AddrToList;
            default:
                return AddressMode.Unknown;
        }
    }

    /**
     * Prices the order as buildOrder(true) would send it, with the current options;
     * handlePreOrderPricing takes the reply.
     */
    private void requestPreOrderPricing() {
        pricingRequestId = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().requestPreOrderPricing(pricingRequestId, buildOrder(true), getTariffOptions());
    }

    /**
     * Opens preferences at once when the options for the current server are loaded; otherwise it
     * loads them with a task marker, and the reply opens the step.
     */
    private void openPreferencesStep() {
        if (canUsePreferences(null)) {
            openPreferences();
        } else {
            screenManager.showProgress("");
            addTask(OrderTask.GetPreferencesForCreateOrderStep);
            requestPreferences();
        }
    }

    /**
     * The marker is added before the check, so if checkTariffStep has to request tariffs, the
     * reply opens the selector. With fresh tariffs the selector opens at once and
     * openTariffSelector drops the marker.
     */
    private void openTariffStep() {
        screenManager.showProgress("");
        addTask(OrderTask.GetTarrifsForCreateOrderStep);
        if (checkTariffStep()) {
            openTariffSelector();
        }
    }

    private void initFromOtherOrder() {
        initOrderFromOther(otherOrder);
    }

    /**
     * Tariff plan id of a corporate card, or 0 for any other payment. It is sent with the options
     * request.
     */
    private int getTariffPlanId() {
        BankCard source = this.paymentSource;
        if (source instanceof ApiCard) {
            return ((ApiCard) source).getCard().getTariffPlanId();
        }
        return 0;
    }

    /**
     * Leaves the pickup step after the server check. With order steps turned off it only shows a
     * message, and in single-server mode it also asks for the app config.
     */
    private void advanceFromAddressFrom() {
        if (!AppSettings.orderStepsEnabled) {
            ScreenManager.getInstance().showMessage(StringResources.new_order__step__addr_from__to__addr_to);
            if (!AppSettings.multiServer) {
                MaximaServiceBridge.getInstance().requestAppConfig();
            }
        } else {
            // The step being left is kept, so back from the next step can return to the map or the
            // list, whichever was used.
            stepPrevious = stepCurrent;
            AddressMode next = nextStep(stepCurrent);
            if (next == AddressMode.TariffSelector) {
                stepCurrent = next;
                openTariffStep();
            } else {
                if (handleSummaryStep(next)) {
                    // Pricing is cleared when the summary is about to open, so the summary asks
                    // for it anew.
                    resetPricing();
                    return;
                }
                stepCurrent = next;
                notifyStepChanged();
            }
        }
    }

    /**
     * Tariffs for the current payment kind. A corporate card without loaded tariffs gives an empty
     * Vector; for other payment, tariffList is returned even if it is still null.
     */
    private Vector getAvailableTariffs() {
        BankCard source = this.paymentSource;
        if (source instanceof ApiCard) {
            Vector tariffs = ((ApiCard) source).getCard().getTariffs();
            return tariffs == null ? new Vector() : tariffs;
        }
        return tariffList;
    }

    private void addTask(OrderTask task) {
        if (!pendingTasks.contains(task)) {
            pendingTasks.add(task);
        }
    }

    protected boolean hasSelectedTariff() {
        return getSelectedOption() != null;
    }

    /**
     * Stores the option group for the list step and dismisses this screen; the list screen then
     * reads it through getSelectedTariffList.
     */
    public void setTariffList(TariffList tl) {
        selectedTariff = tl;
        stepCurrent = AddressMode.List;
        screenManager.dismissScreen(this);
    }

    /**
     * Copies a previous order into the flow. Example: addresses [A, B, C] give pickup A,
     * destinations [B, C] and the title from A's entrance, and order month 3 becomes pickMonth 2.
     * The flow lands on Summary.
     */
    public void initOrderFromOther(Order2 order) {
        stepCurrent = AddressMode.Summary;
        initMode = InitMode.InitOrderByOther;
        comment = order.comment;
        orderTitle = (this.addrCurrent = order.getFirstAddress()).entrance;
        addrList = new Vector() {
            {
                addAll(order.getAddresses());
            }
        };
        // The first address is the pickup and is held in addrCurrent, so it is removed from the
        // destinations.
        addrList.remove(0);
        pickYear = order.year;
        pickMonth = order.month - 1;
        pickDay = order.day;
        pickHour = order.hour;
        pickMinute = order.minute;
        this.timeSet = order.isSpecifiedTime;
        setPayByCard(order.isPayByCard());
        // A saved price list counts as loaded pricing with a fixed price, and the price choice is
        // enabled when it holds more than one price.
        tariffInfo = OrderStorage.getInstance().getOrderContent(order.getIdent());
        if (tariffInfo != null) {
            allowedPricesEnabled = tariffInfo.getPrices().size() > 1;
            pricingLoaded = true;
            tariffOn = true;
            fixPrice = true;
        }
        // initMode goes back to None here; initOrderFromTariff sets it again after this call
        // returns.
        initMode = InitMode.None;
        screenManager.resetProgress();
        // Asks for the server of the pickup coordinates, because the repeated order may belong to
        // another region.
        MaximaServiceBridge.getInstance().requestServerFor(new GeoPoint2(addrCurrent.lat, addrCurrent.lon));
        screenManager.dismissScreen(this);
    }

    public void setOrderTitle(String title) {
        this.orderTitle = title;
        resetPricing();
    }

    /**
     * True when exactly one place is null, or when they are different objects whose coordinate
     * validity or latitude or longitude differ. Two nulls, or the same object passed twice, give
     * false.
     */
    protected boolean isAddressChanged(Place placeA, Place placeB) {
        return placeA == null && placeB != null
                || placeA != null && placeB == null
                || placeA != placeB &&
                (GeoUtils.isInvalidLatLngValue(placeA.lat, placeA.lon) && !GeoUtils.isInvalidLatLngValue(placeB.lat, placeB.lon)
                        || !GeoUtils.isInvalidLatLngValue(placeA.lat, placeA.lon) && GeoUtils.isInvalidLatLngValue(placeB.lat, placeB.lon)
                        || placeA.lat != placeB.lat
                        || placeA.lon != placeB.lon);
    }

    public void setListOpen(boolean isListOpen) {
        this.listOpenFlag = isListOpen;
    }

    public void setAddrTo(int index, Place place) {}

    /**
     * A blank token clears the flag; resetPricing calls this with "", so every repricing needs a
     * new token.
     */
    public void setPaymentToken(String token) {
        paymentTokenSet = !StringUtils.isBlank(token);
        paymentToken = token;
    }

    /**
     * Opens the summary for an edit, first reloading tariffs under a task marker when they are
     * stale for the current pickup time.
     */
    protected void requestTariffsForEditing() {
        screenManager.showWaitProgress();
        if (needsTariffsReload()) {
            addTask(OrderTask.GetTarrifsForEditingOrder);
            requestTariffs();
        } else {
            openSummaryAfterEdit();
        }
    }

    public boolean hasAllowedPrices() {
        return allowedPricesEnabled;
    }

    public void setLocationKnown(boolean known) {
        this.locationKnown = known;
    }

    /**
     * Sends the built order. The reply arrives as a code 10 event under createOrderRequestId and
     * goes to handlePreOrderResult.
     */
    public void submitOrder() {
        // In multi-server mode an order with destinations waits until pricing has loaded; an order
        // without destinations is sent anyway.
        if (AppSettings.multiServer && !pricingLoaded) {
            Vector addrs = this.addrList;
            if (addrs != null && addrs.size() > 0) {
                screenManager.showMessage(StringResources.sys_create_order__pricing_in_process);
                return;
            }
        }
        screenManager.showProgressMessage(StringResources.create_order__create_in_progress_title);
        try {
            Vector addrsToSend = getAddressesWithCurrent();
            if (addrsToSend != null && addrsToSend.size() > 0) {
                // Every address, pickup included, is saved as a favourite before sending. A
                // failure here is logged and the order still goes out; the send stops only if the
                // logging itself throws.
                for (Place place : (Vector<Place>) addrsToSend) {
                    MaximaServiceBridge.getInstance().addFavorite(place.id, place.name, place.description, place.type,
                            place.lat, place.lon, place.nameFormat);
                }
            }
        } catch (Exception ex) {
            try {
                Logger.logError("Ошибка при сохранении адресов в историю", ex);
            } catch (Exception ex1) {
                Logger.logException(ex1);
                screenManager.resetProgress();
                screenManager.showError(ex1.getMessage());
                return;
            }
        }

        try {
            // The address cache is written to the default shared preferences together with the
            // current server before the order is sent.
            AddressCache.getInstance().persist(PreferenceManager.getDefaultSharedPreferences(screenManager.getContext()),
                    MaximaServiceBridge.getInstance().getSession().getServer());
            Order2 order = buildDefaultOrder();
            createOrderRequestId = IdGenerator.nextLongId();
            MaximaServiceBridge.getInstance().createOrder(createOrderRequestId, order, startTime);
        } catch (Exception ex) {
            Logger.logException(ex);
            screenManager.resetProgress();
            screenManager.showError(ex.getMessage());
        }
    }

    public boolean isFixPrice() {
        return fixPrice;
    }

    /**
     * Needs a price list; tariffInfo is null until pricing arrives and again after each
     * resetPricing.
     */
    public void setPriceIndex(int index) {
        tariffInfo.select(index);
    }

    public boolean isListOpen() {
        return listOpenFlag;
    }

    public void setPayByCard(boolean payByCard) {
        this.payByCard = payByCard;
    }

    /**
     * Opens the map pickup edit over the current step and dismisses this screen so the map can
     * show.
     */
    public void startEditFromMap(String str) {
        mapAddrText = str;
        editStack.add(EditMode.editAddrFromMap);
        screenManager.dismissScreen(this);
    }

    public boolean isTariffOn() {
        return tariffOn;
    }

    /**
     * Replaces all destinations and invalidates pricing.
     */
    public void setAddrList(Vector addrsTo) {
        addrList = addrsTo;
        resetPricing();
    }

    /**
     * Opens the options step at once when options are loaded; otherwise it loads them with the
     * edit marker, and the reply opens it.
     */
    public void startEditOptions() {
        if (canUsePreferences(null)) {
            openOptions();
        } else {
            screenManager.showProgress("");
            addTask(OrderTask.GetPreferencesForEditCreateOrderStep);
            requestPreferences();
        }
    }

    /**
     * True while the top edit mode is one of the three pickup edits; only the top of the stack
     * counts.
     */
    public boolean isEditingAddrFrom() {
        return editStack != null && editStack.size() > 0 && (
                editStack.lastElement() == EditMode.editAddrFrom ||
                        editStack.lastElement() == EditMode.editAddrFromConfirm ||
                        editStack.lastElement() == EditMode.editAddrFromMap);
    }

    /**
     * Stores the tariff in the slot for the current payment kind; pricing and options are not
     * touched.
     */
    void setSelectedOption(Tariff tariff) {
        if (paymentSource instanceof ApiCard) {
            corporateTariff = tariff;
        } else {
            regularTariff = tariff;
        }
    }

    /**
     * Goes to the destination list when destinations exist, otherwise to the destination selector.
     */
    public void startToList() {
        stepCurrent = addrList != null && addrList.size() != 0 ? AddressMode.AddrToList : AddressMode.AddrToSelector;
        screenManager.dismissScreen(this);
    }

    public boolean isEditingAddrTo() {
        return editStack != null && editStack.size() > 0 && editStack.lastElement() == EditMode.editAddrTo;
    }

    /**
     * Sets the step without notifying; callers redraw on their own.
     */
    public void setStepState(AddressMode cmd) {
        stepCurrent = cmd;
    }

    /**
     * Starts a pickup edit and saves the pickup's name and entrance so they can be restored on
     * confirm. Requires a pickup to be set.
     */
    public void startEditFrom() {
        Place current = addrCurrent;
        originalFromText = current.name;
        originalFromExtra = current.entrance;
        editAddrFrom = current;
        editStack.add(EditMode.editAddrFrom);
        screenManager.dismissScreen(this);
    }

    public void setBonusEnabled(boolean enabled) {
        bonusEnabled = enabled;
    }

    /**
     * Opens the edit of destination pos over the current step.
     */
    public void startEditTo(int pos) {
        this.selectedAddressIndex = pos;
        editStack.add(EditMode.editAddrTo);
        screenManager.dismissScreen(this);
    }

    public boolean hasPaymentToken() {
        return paymentTokenSet;
    }

    /**
     * Pricing is reset only when the index changes. Example: picking index 2 while tariff 5 is
     * selected stores tariff id 5; picking -1, or picking with no tariff selected, stores -1.
     */
    public void setTariffPick(int idx) {
        if (tariffIndex != idx) {
            resetPricing();
        }
        tariffIndex = idx;
        if (idx != -1) {
            TariffOption selectedTariffOption = getSelectedOption();
            if (selectedTariffOption != null) {
                selectedTariffId = selectedTariffOption.getId();
                return;
            }
        }
        selectedTariffId = -1;
    }

    /**
     * Collects the payment methods in this order: a GooglePayCard when enabled, then the enabled
     * linked corporate cards, then the bank cards of the configured provider.
     */
    public BankCard[] buildPaymentCards() throws IOException, GeneralSecurityException {
        Vector tmpCards = new Vector();
        BankCard[] cards = new BankCard[0];
        if (AppSettings.googlePayEnabled) {
            tmpCards.add(new GooglePayCard());
        }

        if (AppSettings.linkedCards != null) {
            for (int i = 0; i < AppSettings.linkedCards.size(); i++) {
                if (((CardDetails) AppSettings.linkedCards.elementAt(i)).isEnabled()) {
                    tmpCards.add(new ApiCard((CardDetails) AppSettings.linkedCards.elementAt(i)));
                }
            }
        }

        if (AppSettings.bankCardsEnabled) {
            int provider = AppSettings.paymentCardType;
            // Provider 0 reads the SDK's saved cards for the client and keeps only the ACTIVE
            // ones. Any SDK or other exception is logged, and the list goes on without these
            // cards.
            if (provider == 0) {
                try {
                    Card[] tcards = TinkoffSdkExtensionNew.Companion.getCards(ClientSession.getInstance().getClientUid());
                    if (tcards != null && tcards.length > 0) {
                        for (int i = 0, len = tcards.length; i < len; i++) {
                            Card card = tcards[i];
                            if (card.getStatus() == CardStatus.ACTIVE) {
                                tmpCards.add(new SdkCard(card));
                            }
                        }
                    }
                } catch (AcquiringSdkException ex) {
                    Logger.logException(ex);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else if (provider == 1) {
                // Provider 1 fetches the card list from the server with an encrypted request built
                // by hand.
                HttpRequest request = new HttpRequest(0L, ApiUrls.bcpCardsUrl(AppSettings.serverKey), null);
                request.method = 1;
                request.useSecondary = false;
                request.encrypted = true;
                // The phone number is added to the session parameters, and the whole body is
                // encrypted with the configured key and IV.
                request.postBody = AesCipher.getInstance().encrypt(PaymentApi.getSessionParams() + "phone=" + ClientSession.getInstance().getPhone(),
                        AppSettings.cipherKey, AppSettings.cipherIv);
                // The request runs on the calling thread and blocks until the reply arrives;
                // network and cipher exceptions go to the caller through the throws clause.
                request.setBody(NetworkClient.performRequest(request));

                CardsResponse response = CardsResponse.from(request);
                // An error reply is shown, but any cards in the reply are still added.
                if (response.hasError()) {
                    screenManager.showError(screenManager.getContext().getString(StringResources.bank_cards__get_card_list_error__prefix) + response.getError());
                }
                Vector cardsList = response.getCards();
                if (cardsList != null) {
                    tmpCards.addAll(cardsList);
                }
            }
        }
        return (BankCard[]) tmpCards.toArray(cards);
    }

    /**
     * True only when options were loaded for the same org and dispatcher as orderIdent. A null
     * ident means the current server's ident with order id 0, and with no server the answer is
     * false.
     */
    boolean canUsePreferences(OrderIdent orderIdent) {
        if (orderIdent == null) {
            ServerInfo currentServer = MaximaServiceBridge.getInstance().getSession().getServer();
            if (currentServer == null) {
                return false;
            }
            orderIdent = new OrderIdent(currentServer.orgId, currentServer.dispatcherId, 0);
        }
        OrderIdent lastQuery = this.lastOptionsQuery;
        return lastQuery != null && lastQuery.matches(orderIdent) && optionsLoaded;
    }

    /**
     * Runs one address search across the sources of the chosen geo source. Each source is fetched
     * in the background and reports through the callback under requestId, and the last report has
     * its final flag set.
     */
    public void searchAddresses(long requestId, String text, GeoSource.ResultCallback callback) {
        ServerInfo server = resolveServer();
        if (this.geoSourceType == -2) {
            int sourceType;
            if (AppSettings.multiServer && server != null) {
                sourceType = server.getAddressSearchMode();
            } else {
                int setting = AppSettings.getIntSetting(this.screenManager.getContext(), AppSettings.geoSourcePrefKey, 0);
                if (AppSettings.customConfig) {
                    int override = AppSettings.geoSourceOverride;
                    if (override != -1000) {
                        setting = override;
                    }
                }
                // Maps the stored setting to a source type: 0 gives 1, 1 gives 3, 2 gives 4, -1
                // gives -1 and anything else gives 0. In a custom configuration an override other
                // than -1000 replaces the stored setting.
                sourceType = setting == 0 ? 1 : setting == 1 ? 3 : setting == 2 ? 4 : setting == -1 ? -1 : 0;
            }
            this.geoSourceType = sourceType;
        }
        int sourceType = this.geoSourceType;
        // Source type -1 disables search, so the callback gets an empty final batch right away.
        if (sourceType == -1) {
            callback.onItems(requestId, new Vector(), true);
            return;
        }
        GeoSource source = GeoSource.forSourceType(sourceType, server);
        // The counter starts at the number of sources and drops once per source, whether it is
        // skipped or fetched; the source that brings it to zero sends the final batch.
        int count = pendingGeoRequests = source.getSourceCount();
        geoRequestId = requestId;
        for (int index = 0; index < count; index++) {
            String url = source.buildUrl(index, text, AppSettings.language, getDefaultLocation(), "");
            // A source with no URL answers at once with an empty batch and counts as done.
            if (StringUtils.isBlank(url)) {
                pendingGeoRequests--;
                callback.onItems(requestId, new Vector(), pendingGeoRequests == 0);
            } else {
                HttpRequest request = new HttpRequest(0L, url, null);
                request.encrypted = source.compressed;
                // Copied to a local so each background callback keeps the index of its own
                // iteration.
                int sourceIndex = index;
                BackgroundExecutor.getInstance().submit(new BackgroundCallback() {
                    boolean active = true;

                    @Override
                    public void cancel() {
                        active = false;
                    }

                    @Override
                    public boolean isActive() {
                        return active;
                    }

                    @Override
                    public void run() {
                        // A newer search has replaced geoRequestId, so this stale task returns
                        // without calling back.
                        if (geoRequestId != requestId) {
                            return;
                        }
                        // The counter drops before the fetch, so the task that takes it to zero
                        // marks its batch as last even if other tasks are still fetching.
                        boolean last = true;
                        if ((pendingGeoRequests = pendingGeoRequests - 1) != 0) {
                            last = false;
                        }
                        try {
                            String response = NetworkClient.performRequest(request);
                            Vector results = new Vector();
                            source.fetchFrom(sourceIndex, response, results);
                            callback.onItems(requestId, results, last);
                        } catch (Exception e) {
                            callback.onItems(requestId, new Vector(), last);
                        }
                    }

                    @Override
                    public int getPriority() {
                        return 0;
                    }

                    @Override
                    public boolean isRunning() {
                        return active;
                    }

                    @Override
                    public boolean isDisposed() {
                        return !active;
                    }
                }, false, false);
            }
        }
        // Starts the tasks queued above, which were submitted without being run.
        BackgroundExecutor.getInstance().runPending();
    }

    /**
     * True when the list for the current payment kind is missing or empty, or when the pickup time
     * changed since the last request. Example: tariffs requested with no time set leave both
     * snapshots at 0; setting a time whose millis differ from 0 makes the check true, and a new
     * request follows.
     */
    boolean needsTariffsReload() {
        long snapshot = getRequestTimeMillis();
        BankCard source = this.paymentSource;
        if (source instanceof ApiCard) {
            Vector tariffs = ((ApiCard) source).getCard().getTariffs();
            return tariffs == null || tariffs.size() == 0
                    || Math.abs(tariffsRequestTime - snapshot) > 1000L || snapshot != tariffsLoadedTime;
        }
        Vector tariffs = tariffList;
        return tariffs == null || tariffs.size() == 0
                || Math.abs(tariffsRequestTime - snapshot) > 1000L || snapshot != tariffsLoadedTime;
    }

    public Place getCurrentPlace() {
        return addrCurrent;
    }

    public boolean isPayByCard() {
        return payByCard;
    }

    /**
     * Saves the created order, refreshes through the service bridge and opens the order's chat
     * screen.
     */
    protected void publishOrderStep(Order2 order) {
        MaximaServiceBridge.getInstance().saveOrderAndRefresh(order);
        screenManager.showChatSession(order);
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isPricingLoaded() {
        return pricingLoaded;
    }

    public BankCard getPaymentSource() {
        return paymentSource;
    }

    public boolean isTimeSet() {
        return timeSet;
    }

    public String getPaymentSourceTitle() {
        BankCard source = this.paymentSource;
        return source == null ? "" : source.getTitle();
    }

    public boolean isBonusEnabled() {
        return bonusEnabled;
    }

    protected boolean hasPreferences() {
        return getSelectedOption() != null && getSelectedOption().withPreferences;
    }

    protected String formatCreateError(String error) {
        return String.format(screenManager.getContext().getString(StringResources.create_order__error__on_create_order), error);
    }

    protected boolean hasUserPrice() {
        return getSelectedOption() != null && getSelectedOption().withUserPrice;
    }

    /**
     * The session server if there is one; otherwise a cached server found by the pickup point, or
     * by the default location when there is no usable pickup.
     */
    public ServerInfo resolveServer() {
        ServerInfo server = Session.getInstance().getServer();
        if (server != null) {
            return server;
        }
        return AddressCache.getInstance().lookup(addrCurrent == null || GeoPoint2.isEmpty(addrCurrent.getPoint())
                ? getDefaultLocation() : addrCurrent.getPoint());
    }

    /**
     * Requests extra options for the session server and records the ident, so the reply can be
     * checked with canUsePreferences. Without a server nothing is sent.
     */
    void requestPreferences() {
        ServerInfo server = MaximaServiceBridge.getInstance().getSession().getServer();
        if (server != null) {
            OrderIdent orderIdent = new OrderIdent(server.orgId, server.dispatcherId, 0);
            screenManager.showProgressMessage(StringResources.loading_order_options);
            lastOptionsQuery = orderIdent;
            optionsLoaded = false;
            optionsRequestId = IdGenerator.nextLongId();
            MaximaServiceBridge.getInstance().requestExtraOrderOptions(optionsRequestId, server, getTariffPlanId());
        }
    }

    public String getPricingId() {
        return pricingId;
    }

    /**
     * Builds the order in its final form, with the full price and bonus branch and not only the
     * picker index.
     */
    Order2 buildDefaultOrder() {
        return buildOrder(false);
    }

    /**
     * Builds the order from the flow's state. forPricing true sends only the picked index as a
     * price when that index applies; otherwise the price list or the bonuses fill in the price
     * fields.
     */
    Order2 buildOrder(boolean forPricing) {
        Order2 order = newOrderRequest();
        order.comment = comment;
        Vector addrL = getAddressesWithCurrent();
        if (addrL != null && addrL.size() > 0) {
            // The title goes into the first address, which is the pickup; blank or "-" is sent as
            // an empty entrance.
            if (StringUtils.isBlank(orderTitle) || "-".equalsIgnoreCase(orderTitle)) {
                ((Place) addrL.elementAt(0)).entrance = "";
            } else {
                ((Place) addrL.elementAt(0)).entrance = orderTitle;
            }
        }
        order.setAddresses(addrL);
        // pickMonth is zero-based, so 1 is added for the order.
        order.setDate(pickYear, pickMonth + 1, pickDay);
        order.setTime(pickHour, pickMinute);
        order.isPreliminary = order.isSpecifiedTime = timeSet;

        // The selected tariff wins. A corporate card with nothing selected falls back to its
        // active tariff, and otherwise tariffId keeps the value copyOrder gave it.
        Tariff optionSel = getSelectedOption();
        if (optionSel != null) {
            order.tariffId = optionSel.getId();
        } else if (paymentSource instanceof ApiCard) {
            Tariff activeTariff = findActiveTariff();
            if (activeTariff != null) {
                order.tariffId = activeTariff.getId();
            }
        }

        // A corporate card sets its plan and legal entity and turns card payment off. A
        // GooglePayCard with a token sends that token. Any other case keeps the pay-by-card flag.
        BankCard source = this.paymentSource;
        if (source instanceof ApiCard) {
            CardDetails cardDetails = ((ApiCard) source).getCard();
            order.tariffPlanId = cardDetails.getTariffPlanId();
            order.legalId = cardDetails.getLegalEntity().id;
            order.setPayByCard(false);
        } else if (source instanceof GooglePayCard && hasPaymentToken()) {
            order.googlePay = true;
            order.gpayToken = paymentToken;
        } else {
            order.setPayByCard(isPayByCard());
        }

        // Only options the user selected are sent; with no options loaded, setOptions is not
        // called.
        Vector optionsList = new Vector();
        Vector preOrderOpts = getTariffOptions();
        if (preOrderOpts != null) {
            for (OrderOption po : (Vector<OrderOption>) preOrderOpts) {
                if (po.isSelected()) {
                    optionsList.add(po);
                }
            }
            order.setOptions(optionsList);
        }

        // The picked index is dropped unless both ids are positive and equal, or neither is
        // positive. Example: tariff 5 with selectedTariffId 5 keeps tariffIndex; tariff 5 with -1
        // gives -1; tariff 0 with -1 keeps tariffIndex.
        int tariffId = order.tariffId;
        int selId;
        if ((tariffId <= 0 || selectedTariffId <= 0 || tariffId != selectedTariffId)
                && (tariffId > 0 || selectedTariffId > 0)) {
            selId = -1;
        } else {
            selId = tariffIndex;
        }

        // Pricing with a usable index skips to the final branch, which sends only the index as a
        // price; a real order, or pricing without an index, goes through the full branch.
        if (!forPricing || selId < 0) {
            if (AppSettings.priceSelectionEnabled() && tariffInfo != null && tariffInfo.getPrices().size() > 0) {
                // A price range sends the minimum price with the bonus discount, the plain minimum
                // and the maximum price without discount, plus the bonus flag, points and
                // discount.
                if (tariffInfo.isRange()) {
                    Price minPrice = tariffInfo.getMinPrice();
                    Price maxPrice = tariffInfo.getPrice();
                    if (minPrice != null && maxPrice != null) {
                        // Bonus points for the minimum amount are counted only when bonuses are
                        // on; 0 points give the discount for zero points.
                        int factor = AppSettings.bonusesEnabled() ? tariffInfo.bonusPointsFor(minPrice.getAmount()) : 0;
                        order.setPrices(minPrice.priceWith(tariffInfo.bonusDiscount(factor)), minPrice.getAmount(),
                                maxPrice.priceWith(0.0), tariffInfo.isBonusApplied(), factor, tariffInfo.bonusDiscount(factor));
                    }
                } else {
                    // The index price is set first, and with bonuses on the list's current price
                    // then replaces it; without a current price, only the bonus fields are added.
                    if (selId >= 0) {
                        double price = selId;
                        order.setPrices(price, price, price, false, 0, 0.0);
                    }
                    if (AppSettings.bonusesEnabled()) {
                        Price price = tariffInfo.getPrice();
                        if (price != null) {
                            int factor = tariffInfo.bonusPointsFor(price.getAmount());
                            order.setPrices(price.priceWith(tariffInfo.bonusDiscount(factor)),
                                    price.getAmount(), price.priceWith(0.0), tariffInfo.isBonusApplied(), factor, tariffInfo.bonusDiscount(factor));
                        } else {
                            int bonusBalance;
                            if (isBonusEnabled()) {
                                bonusBalance = ClientSession.getInstance().getBonusBalance();
                            } else {
                                bonusBalance = 0;
                            }
                            bonusAmount = bonusBalance;
                            double balance = bonusBalance;
                            // The bonus flag is set when balance times per-point value is not
                            // zero. Example: 300 points at 0.2 send true, 300 and 60.0; with the
                            // toggle off they send false, 0 and 0.0.
                            order.setBonuses(!CoordUtils.isZero(unitPrice * balance), bonusBalance, balance * unitPrice);
                        }
                    }
                }
            } else {
                if (selId >= 0) {
                    double price = selId;
                    order.setPrices(price, price, price, false, 0, 0.0);
                }
                if (AppSettings.bonusesEnabled()) {
                    int bonusBalance;
                    if (isBonusEnabled()) {
                        bonusBalance = ClientSession.getInstance().getBonusBalance();
                    } else {
                        bonusBalance = 0;
                    }
                    bonusAmount = bonusBalance;
                    double balance = bonusBalance;
                    order.setBonuses(!CoordUtils.isZero(unitPrice * balance), bonusBalance, balance * unitPrice);
                }
            }
        } else {
            double price = selId;
            order.setPrices(price, price, price, false, 0, 0.0);
        }

        // Multi-server mode always asks for an auction. Otherwise the auction needs the global
        // switch and, when a tariff is selected, that tariff's auction flag as well.
        boolean multiServer = AppSettings.multiServer;
        order.setAuction(optionSel != null ? multiServer || AppSettings.auctionEnabled && optionSel.auction
                : multiServer || AppSettings.auctionEnabled);
        return order;
    }

    /**
     * Invalidates the current pricing. It empties and drops the price list, clears the
     * region-check gate and the Google Pay token, so the next pricing request starts fresh.
     */
    public void resetPricing() {
        pricingLoaded = false;
        PriceList prices = this.tariffInfo;
        if (prices != null) {
            prices.clear();
            this.tariffInfo = null;
        }
        awaitingRegionCheck = false;
        regionCheckRequestId = 0L;
        setPaymentToken("");
    }

    /**
     * The configured default coordinates when they are valid, otherwise the search centre from
     * settings.
     */
    GeoPoint2 getDefaultLocation() {
        return GeoUtils.isInvalidLatLngValue(AppSettings.defaultLat, AppSettings.defaultLon)
                ? AppSettings.searchCenter
                : new GeoPoint2(AppSettings.defaultLat, AppSettings.defaultLon);
    }

    public String getComment() {
        return comment;
    }

    public String getExtraText() {
        return null;
    }

    /**
     * Formats the pickup as day.month.year, the localized at-text and hour:minute, each padded to
     * two digits. Example: day 5, month index 0, hour 9, minute 7 give 05.01.<year>, the at-text
     * and 09:07.
     */
    public String formatOrderDate() {
        new SimpleDateFormat("dd.MM.yyyy");
        return String.format("%s%d.%s%d.%d %s %s%d:%s%d", pickDay < 10 ? "0" : "", pickDay, pickMonth + 1 < 10 ? "0" : "",
                pickMonth + 1, pickYear, screenManager.getContext().getResources().getString(StringResources.at_time),
                pickHour < 10 ? "0" : "", pickHour, pickMinute >= 10 ? "" : "0", pickMinute);
    }

    /**
     * Page id for the screen to show. The top edit mode wins when it has its own id; otherwise the
     * id comes from stepCurrent, and unknown steps ask the base page.
     */
    @Override
    public int getPageId() {
        if (editStack != null && editStack.size() > 0) {
            EditMode mode = (EditMode) editStack.lastElement();
            switch (mode) {
                case editAddrFromMap:
                    return 210;
                case editAddrFrom:
                    return 21;
                case editAddrFromConfirm:
                    return 24;
                case editAddrTo:
                    return 25;
                case tutorial:
                    return 38;
                default:
                    break;
            }
        }

        switch (stepCurrent) {
            case AddrFromMap:
                return 0;
            case AddrFromList:
                return 21;
            case AddrFromConfirm:
                return 24;
            case AddrToList:
                return 6;
            case AddrToSelector:
                return 25;
            case AddrToFromMap:
                return 250;
            case Summary:
                return 11;
            case Commment:
                return 12;
            case TariffSelector:
                return 39;
            case Preferences:
                return 41;
            case UserPrice:
                return 40;
            case DateTime:
                return 13;
            case Options:
                return 23;
            case List:
                return 27;
            default:
                return super.getPageId();
        }
    }

    public TariffList getSelectedTariffList() {
        return selectedTariff;
    }

    /**
     * copyOrder must return an Order2, here and in any override, or this cast fails.
     */
    protected Order2 newOrderRequest() {
        return (Order2) copyOrder();
    }

    /** The order buildOrder fills; an edit starts from a copy of the edited order. */
    protected Order copyOrder() {
        return new Order2();
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    @Override
    public int getPageWeight() {
        return 1;
    }

    public Vector getTariffOptions() {
        return tariffOptions;
    }

    /**
     * Copy of the options without the "tariff" group entry that carries the active tariff's id; at
     * most one entry is removed. Without an active tariff, all options are returned, and with no
     * options the list is empty.
     */
    public Vector getVisibleOptions() {
        Vector applicableOptions = new Vector();
        Vector options = this.tariffOptions;
        if (options != null) {
            applicableOptions.addAll(options);
            TariffOption active = findActiveTariff();
            if (active != null) {
                for (OrderOption option : (Vector<OrderOption>) applicableOptions) {
                    if (option instanceof TariffList && option.getType().equalsIgnoreCase("tariff")) {
                        TariffList tl = (TariffList) option;
                        if (tl.tariffId == active.getId()) {
                            applicableOptions.remove(tl);
                            return applicableOptions;
                        }
                    }
                }
                return applicableOptions;
            }
        }
        return applicableOptions;
    }

    public PriceList getTariffInfo() {
        return tariffInfo;
    }

    /**
     * Action 4 moves forward from the pickup or destination selector steps, action 6 switches the
     * map to the pickup list, and action 12 puts the tutorial on top of the edit stack. The base
     * page sees every action afterwards.
     */
    @Override
    protected boolean onMenuAction(int actionId) {
        switch (actionId) {
            case 4: {
                AddressMode current = stepCurrent;
                if (current == AddressMode.AddrFromMap || current == AddressMode.AddrFromList) {
                    stepPrevious = current;
                    stepCurrent = nextStep(current);
                } else if (current == AddressMode.AddrFromConfirm) {
                    stepCurrent = nextStep(AddressMode.AddrFromConfirm);
                } else if (current == AddressMode.AddrToSelector) {
                    stepCurrent = nextStep(AddressMode.AddrToSelector);
                }
                notifyStepChanged();
                break;
            }
            case 6:
                if (stepCurrent == AddressMode.AddrFromMap) {
                    stepCurrent = AddressMode.AddrFromList;
                    notifyStepChanged();
                }
                break;
            case 12:
                // Removing it first keeps a single tutorial entry and moves it to the top.
                if (editStack.contains(EditMode.tutorial)) {
                    editStack.removeElement(EditMode.tutorial);
                }
                editStack.add(EditMode.tutorial);
                notifyStepChanged();
                break;
        }
        return super.onMenuAction(actionId);
    }

    public String getOrderNote() {
        return orderNote;
    }

    /**
     * Handles events for this flow, then always passes them on to the base page.
     */
    @Override
    protected void onAppEvent(AppEvent event) {
        int code = event.type;
        // Acts only on the pickup list while the gate is set. A true payload means the region is
        // not supported; false moves on from the list.
        if (code == 24) {
            if (stepCurrent == AddressMode.AddrFromList && awaitingRegionCheck) {
                awaitingRegionCheck = false;
                regionCheckRequestId = 0L;
                if ((Boolean) event.data) {
                    screenManager.showMessage(StringResources.create_order__error__region_not_supported);
                    return;
                }
                stepPrevious = AddressMode.AddrFromList;
                stepCurrent = nextStep(AddressMode.AddrFromList);
                notifyStepChanged();
            }
        } else if (code == 49) {
            // Code 49 carries a PermissionResultEvent. The storage result leads to the location
            // prompt, and a granted location result restarts location updates.
            PermissionResultEvent permissionEvent = (PermissionResultEvent) event;
            int requestCode = permissionEvent.requestCode;
            if (requestCode == storageRequestCode) {
                requestLocationPermission();
            } else if (requestCode == locationRequestCode) {
                boolean granted = true;
                // A null result array counts as granted; any denied entry does not.
                if (permissionEvent.grantResults != null) {
                    for (int i = 0; i < permissionEvent.grantResults.length; i++) {
                        if (permissionEvent.grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
                if (granted) {
                    MaximaServiceBridge.getInstance().restartLocationAsync();
                }
            }
        } else if (code == 10) {
            // Code 10 carries a RequestResultEvent, routed by its id to the handler of the
            // matching request kind. Id 0 is ignored.
            RequestResultEvent packet = (RequestResultEvent) event;
            long requestId = packet.requestId;
            if (requestId != 0L) {
                if (requestId == createOrderRequestId) {
                    handlePreOrderResult(packet);
                } else if (requestId == regionCheckRequestId) {
                    if (packet.failed) {
                        if (PaymentApi.isRegionNotSupported(packet.message)) {
                            screenManager.showMessage(StringResources.create_order__error__region_not_supported);
                        } else if (!PaymentApi.isServerNotAnswering(packet.message)) {
                            screenManager.showError(packet.message);
                        } else {
                            screenManager.showMessage(StringResources.error_net_server_not_answer);
                        }
                    }
                } else if (requestId == optionsRequestId) {
                    // After the options load, the create-flow marker opens preferences, or else
                    // the edit marker opens options; with neither marker, only the data is
                    // updated.
                    if (handlePreferencesResponse(packet)) {
                        if (removeTask(OrderTask.GetPreferencesForCreateOrderStep)) {
                            openPreferences();
                        } else if (removeTask(OrderTask.GetPreferencesForEditCreateOrderStep)) {
                            openOptions();
                        }
                    }
                } else if (requestId == pricingRequestId) {
                    handlePreOrderPricing(packet);
                } else if (requestId == corporateTariffsRequestId) {
                    handleCorporateTariffs(packet);
                } else if (requestId == tariffsRequestId) {
                    // After the tariffs load, the first pending marker in this order decides the
                    // step: selector, summary, edit summary, then the plain reload marker.
                    if (handleTariffList(packet)) {
                        if (removeTask(OrderTask.GetTarrifsForCreateOrderStep)) {
                            openTariffSelector();
                        } else if (removeTask(OrderTask.GetTarrifsForSummaryStep)) {
                            openSummaryStep();
                        } else if (removeTask(OrderTask.GetTarrifsForEditingOrder)) {
                            openSummaryAfterEdit();
                        } else if (!removeTask(OrderTask.GetTarrifs)) {
                            notifyStepChanged();
                        } else if (initMode == InitMode.InitOrderByOther) {
                            initFromOtherOrder();
                        }
                        return;
                    }
                    // A repeated order is copied again even when the tariffs failed to load.
                    if (initMode == InitMode.InitOrderByOther) {
                        initFromOtherOrder();
                        return;
                    }
                    // On failure, a pending summary or edit task is dropped and the wait progress
                    // is closed.
                    if (removeTask(OrderTask.GetTarrifsForSummaryStep)) {
                        screenManager.resetProgress();
                    } else if (removeTask(OrderTask.GetTarrifsForEditingOrder)) {
                        screenManager.resetProgress();
                    }
                }
            }
        } else if (code == 79) {
            // Code 79 sets the payment source: a card with a non-blank id turns card payment on,
            // and anything else clears the source. Pricing is reset in both cases.
            Object data = event.data;
            BankCard card;
            if (data instanceof BankCard && !StringUtils.isBlank((card = (BankCard) data).getId())) {
                setPayByCard(true);
                setPaymentSource(card);
            } else {
                setPayByCard(false);
                setPaymentSource(null);
            }
            resetPricing();
        }
        super.onAppEvent(event);
    }

    /**
     * Requests pricing only when none is loaded. If the last reply failed less than 5 seconds ago,
     * the request is scheduled to run after 5 seconds; otherwise it goes out at once.
     */
    public void refreshPricing() {
        if (!pricingLoaded) {
            if (!pricingSucceeded && System.currentTimeMillis() - lastPricingTime <= 5000L) {
                BackgroundExecutor.getInstance().schedule(new BackgroundTask() {
                    @Override
                    public int getDelayMillis() {
                        return 5000;
                    }

                    @Override
                    protected void execute() {
                        requestPreOrderPricing();
                    }
                });
            } else {
                requestPreOrderPricing();
            }
        }
    }

    @Override
    public void onRefresh() {
        notifyStepChanged();
    }

    /**
     * Pops the top edit mode first. Otherwise it moves one step back, dropping addresses, title or
     * pricing where the target step requires it, and returns true when it handled the back.
     */
    @Override
    public boolean onBack() {
        if (editStack != null && editStack.size() > 0) {
            editStack.removeElementAt(editStack.size() - 1);
            return true;
        }

        switch (stepCurrent) {
            // This case is only reached on the first step itself, so back is not consumed and the
            // caller handles it.
            case AddrFromMap: {
                AddressMode current = stepCurrent;
                AddressMode target = AddressMode.AddrFromMap;
                if (current == target) {
                    return false;
                }
                stepCurrent = target;
                addrCurrent = null;
                setOrderTitle("");
                resetPricing();
                addrList = null;
                return true;
            }
            case AddrFromList:
                stepCurrent = previousStep(AddressMode.AddrFromList);
                addrCurrent = null;
                resetPricing();
                addrList = null;
                if (stepCurrent == AddressMode.AddrFromMap) {
                    setOrderTitle("");
                }
                return true;
            case AddrFromConfirm:
                if ((stepCurrent = previousStep(AddressMode.AddrFromConfirm)) == AddressMode.AddrFromMap) {
                    resetPricing();
                    addrList = null;
                    setOrderTitle("");
                }
                return true;
            case AddrToList: {
                // While editing, a required destination that is missing keeps the user on the
                // list.
                if (editingMode && checkAddrToRequired()) {
                    return true;
                }
                // Outside an edit, leaving the destination list drops all destinations, and the
                // title too when the flow lands back on the map.
                AddressMode previous = stepCurrent = resolvePreviousStep(AddressMode.AddrFromConfirm);
                if (!editingMode) {
                    addrList = null;
                    if (previous == AddressMode.AddrFromMap) {
                        setOrderTitle("");
                    }
                }
                resetPricing();
                return true;
            }
            case AddrToSelector: {
                AddressMode prevStep = previousStep(AddressMode.AddrToSelector);
                if (editingMode && prevStep == AddressMode.Summary && checkAddrToRequired()) {
                    return true;
                }
                stepCurrent = prevStep;
                return true;
            }
            case AddrToFromMap:
                stepCurrent = previousStep(AddressMode.AddrToFromMap);
                return true;
            case Summary:
                // Leaving the summary ends an edit; the target is found by walking back from the
                // user-price step.
                editingMode = false;
                stepCurrent = resolvePreviousStep(AddressMode.UserPrice);
                return true;
            case Commment:
                stepCurrent = previousStep(AddressMode.Commment);
                return true;
            case TariffSelector:
                stepCurrent = resolvePreviousStep(AddressMode.AddrToList);
                return true;
            case Preferences:
                stepCurrent = resolvePreviousStep(AddressMode.TariffSelector);
                return true;
            // Leaving the user price while editing restores the saved tariff and its option id and
            // returns to the summary; outside an edit it walks back from preferences.
            case UserPrice: {
                resetPricing();
                AddressMode target;
                if (editingMode) {
                    setSelectedOption(savedOption);
                    syncTariffPrice();
                    target = AddressMode.Summary;
                } else {
                    target = resolvePreviousStep(AddressMode.Preferences);
                }
                stepCurrent = target;
                return true;
            }
            case DateTime:
                stepCurrent = previousStep(AddressMode.DateTime);
                return true;
            // Back from options to the summary checks whether the tariff changed from savedOption,
            // either by one side being null or by a different id. A change drops the index and
            // prices, and a new tariff that needs a user price opens that step.
            case Options: {
                AddressMode previous = previousStep(AddressMode.Options);
                if (previous == AddressMode.Summary) {
                    syncSelectedTariff();
                    TariffOption optionSel = getSelectedOption();
                    boolean changed = (optionSel != null || savedOption != null)
                            && (optionSel == null && savedOption != null || optionSel != null && savedOption == null
                            || optionSel.getId() != savedOption.getId());
                    if (changed) {
                        tariffIndex = -1;
                        tariffInfo = null;
                        if (hasSelectedTariff() && hasUserPrice()) {
                            resetPricing();
                            stepCurrent = AddressMode.UserPrice;
                            return true;
                        }
                    }
                }
                stepCurrent = previous;
                return true;
            }
            case List:
                stepCurrent = previousStep(AddressMode.List);
                return true;
            case CreateOrder:
                // Back from order creation returns to the summary only when the settings allow it;
                // either way the back is consumed.
                if (AppSettings.canReturnToSummary(screenManager.getContext())) {
                    stepCurrent = AddressMode.Summary;
                }
                return true;
            default:
                return super.onBack();
        }
    }

    // ветви выбираются по порядковому номеру AddressMode
    protected AddressMode previousStep(AddressMode currentStep) {
        // Back target by ordinal. Ordinal 3 returns stepPrevious. Ordinal 4 goes to the
        // destination list when destinations exist, or else walks back from the confirm step.
        // Ordinal 6 goes to AddrToSelector, ordinals 7 to 9 go to Summary and 12 goes to Options;
        // others yield Unknown.
        switch (currentStep.ordinal()) {
            case 2:
                return AddressMode.AddrFromMap;
            case 3:
                return stepPrevious;
            case 4: {
                Vector addrs = this.addrList;
                if (addrs != null && addrs.size() > 0) {
                    return AddressMode.AddrToList;
                }
                return resolvePreviousStep(AddressMode.AddrFromConfirm);
            }
            case 6:
                return AddressMode.AddrToSelector;
            case 7:
                return AddressMode.Summary;
            case 8:
                return AddressMode.Summary;
            case 9:
                return AddressMode.Summary;
            case 12:
                return AddressMode.Options;
            default:
                return AddressMode.Unknown;
        }
    }

    /**
     * With an edit open, confirms the top edit and returns to the step underneath. Otherwise it
     * moves forward from stepCurrent, loading tariffs or options first where the target step needs
     * them.
     */
    @Override
    public void onNext() {
        if (editStack != null && editStack.size() > 0) {
            EditMode mode = (EditMode) editStack.lastElement();
            boolean changed = true;
            switch (mode) {
                // The map pick becomes the pickup with name, entrance, title and comment cleared,
                // and then the server is checked for the new point.
                case editAddrFromMap: {
                    Place place = this.editAddrMap;
                    addrCurrent = place;
                    place.name = "";
                    place.entrance = "";
                    orderTitle = "";
                    comment = "";
                    editStack.clear();
                    checkServer();
                    break;
                }
                // The edited place becomes the pickup with its saved name and entrance restored;
                // the name also becomes the comment. Pricing is reset only if the place really
                // changed.
                case editAddrFromConfirm: {
                    changed = isAddressChanged(this.editAddrFrom, addrCurrent);
                    Place place = this.editAddrFrom;
                    addrCurrent = place;
                    String name = place.name = originalFromText;
                    orderTitle = place.entrance = originalFromExtra;
                    comment = name;
                    editStack.clear();
                    break;
                }
                case tutorial:
                    editStack.clear();
                    changed = false;
                    break;
                // Any other edit mode is popped alone and keeps the pricing.
                default:
                    editStack.removeElementAt(editStack.size() - 1);
                    changed = false;
                    break;
            }
            if (changed) {
                resetPricing();
            }
            notifyStepChanged();
            return;
        }

        // ветви выбираются по порядковому номеру AddressMode
        switch (stepCurrent.ordinal()) {
            // Forward by ordinal. Ordinal 11 only redraws and 10 redraws at once; 1 and 2 check
            // the server; 3 goes past the confirm step; 4 to 6 leave the destination steps; 7 and
            // 8 go to Summary; 13 to 15 go on through resolveStep; others go to the base page.
            case 11:
                break;
            case 1:
            case 2:
                checkServer();
                return;
            case 3: {
                AddressMode next = nextStep(AddressMode.AddrFromConfirm);
                if (handleSummaryStep(next)) {
                    resetPricing();
                    return;
                }
                stepCurrent = next;
                break;
            }
            case 5:
            case 4:
            case 6: {
                // When a destination is required and none is set, a message is posted and the step
                // stays.
                if (AppSettings.addrToRequired) {
                    Vector addrs = getAddrListItems();
                    if (addrs == null || addrs.size() == 0) {
                        EventBus.postMessage(AppApplication.getAppContext().getString(StringResources.address_to_is_empty));
                        return;
                    }
                }
                // While editing, the destination steps return to the summary, except that the
                // selector and the map go back to the destination list.
                if (editingMode) {
                    AddressMode current = stepCurrent;
                    stepCurrent = current != AddressMode.AddrToSelector && current != AddressMode.AddrToFromMap
                            ? AddressMode.Summary : AddressMode.AddrToList;
                    resetPricing();
                    notifyStepChanged();
                    return;
                }
                // Outside an edit, the next step is the tariff selector or whatever configuration
                // puts in its place, loading tariffs or the summary as needed.
                AddressMode next = resolveStep(AddressMode.TariffSelector);
                if (next == AddressMode.TariffSelector) {
                    openTariffStep();
                    return;
                }
                if (next == AddressMode.Summary && handleSummaryStep(AddressMode.Summary)) {
                    resetPricing();
                    return;
                }
                stepCurrent = next;
                break;
            }
            case 10:
                notifyStepChanged();
                return;
            case 7:
                stepCurrent = AddressMode.Summary;
                break;
            case 13: {
                AddressMode next = resolveStep(AddressMode.Preferences);
                if (next == AddressMode.Preferences) {
                    openPreferencesStep();
                    return;
                }
                stepCurrent = next;
                break;
            }
            case 14:
                stepCurrent = resolveStep(AddressMode.UserPrice);
                break;
            case 15:
                stepCurrent = resolveStep(AddressMode.Summary);
                break;
            case 8:
                stepCurrent = AddressMode.Summary;
                resetPricing();
                notifyStepChanged();
                return;
            default:
                super.onNext();
                return;
        }
        notifyStepChanged();
    }

    /**
     * Returns a new Vector with the pickup first and the destinations after it; the pickup is
     * inserted even when it is null.
     */
    public Vector getAddressesWithCurrent() {
        Vector addrsToSend = new Vector();
        if (getAddrListItems() != null) {
            addrsToSend.addAll(getAddrListItems());
        }
        addrsToSend.insertElementAt(addrCurrent, 0);
        return addrsToSend;
    }

    /**
     * Returns true when the tariffs are fresh. Otherwise it requests them and returns false, and
     * the reply opens the step that called it.
     */
    public boolean checkTariffStep() {
        if (needsTariffsReload()) {
            requestTariffs();
            return false;
        }
        return true;
    }

    public Vector getAddrListItems() {
        return addrList;
    }

    /**
     * Asks for storage first and location second; only when neither prompt is needed does
     * onPermissionsChecked run.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (!requestStoragePermission() && !requestLocationPermission()) {
            onPermissionsChecked();
        }
    }

    /**
     * Year, one-based month, day, hour and minute of the pickup, or null while no time is set.
     */
    public int[] getPickupParts() {
        if (timeSet) {
            return new int[]{pickYear, pickMonth + 1, pickDay, pickHour, pickMinute};
        }
        return null;
    }

    /**
     * Returns true, after posting a message, when a destination is required and none is set.
     */
    boolean checkAddrToRequired() {
        if (AppSettings.addrToRequired) {
            Vector addrs = getAddrListItems();
            if (addrs == null || addrs.size() == 0) {
                EventBus.postMessage(AppApplication.getAppContext().getString(StringResources.address_to_is_empty));
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the page id as an action event; -1 sends nothing. The map pickup step also sends app
     * event 32.
     */
    @Override
    public void notifyStepChanged() {
        int pageId = getPageId();
        if (pageId == -1) {
            return;
        }
        MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(pageId));

        switch (stepCurrent) {
            case AddrFromMap:
                MaximaServiceBridge.getInstance().sendEvent(new AppEvent(32));
                break;
            default:
                break;
        }
    }

    /**
     * Tariff from the slot of the current payment kind; null when nothing is chosen for that kind.
     */
    public Tariff getSelectedOption() {
        if (paymentSource instanceof ApiCard) {
            return corporateTariff;
        }
        return regularTariff;
    }

    @Override
    public void attachService(MaximaClientService service) {
        super.attachService(service);
    }

    // ветви выбираются по порядковому номеру AddressMode
    protected AddressMode resolveStep(AddressMode origin) {
        // Forward resolution by ordinal: in a custom configuration, each screen that is switched
        // off passes to the next one. Ordinal 13 without custom configuration goes straight to
        // Summary. Ordinals 14 and 15 open preferences or the user price only when the selected
        // tariff asks for them; other ordinals return themselves.
        switch (origin.ordinal()) {
            case 3:
                if (AppSettings.customConfig) {
                    if (AppSettings.showAddrFromConfirm) {
                        return AddressMode.AddrFromConfirm;
                    }
                    return resolveStep(AddressMode.AddrToSelector);
                }
                return AddressMode.AddrFromConfirm;
            case 4:
                if (AppSettings.customConfig) {
                    if (AppSettings.showAddrToSelector) {
                        return AddressMode.AddrToSelector;
                    }
                    return resolveStep(AddressMode.TariffSelector);
                }
                return AddressMode.AddrToSelector;
            case 13:
                if (AppSettings.customConfig) {
                    if (AppSettings.showTariffSelector) {
                        return AddressMode.TariffSelector;
                    }
                    return resolveStep(AddressMode.Preferences);
                }
                return AddressMode.Summary;
            case 14:
                if (hasSelectedTariff() && hasPreferences()) {
                    return AddressMode.Preferences;
                }
                return resolveStep(AddressMode.UserPrice);
            case 15:
                if (hasSelectedTariff() && hasUserPrice()) {
                    return AddressMode.UserPrice;
                }
                return resolveStep(AddressMode.Summary);
            default:
                return origin;
        }
    }

    /**
     * Applies the edited place with the saved name and entrance, and leaves a single confirm edit
     * on top of the stack.
     */
    public void startEditFromConfirm(Place p) {
        this.editAddrFrom = p;
        p.name = originalFromText;
        p.entrance = originalFromExtra;
        editStack.removeElement(EditMode.editAddrFrom);
        editStack.removeElement(EditMode.editAddrFromConfirm);
        editStack.add(EditMode.editAddrFromConfirm);
        screenManager.dismissScreen(this);
    }

    // ветви выбираются по порядковому номеру AddressMode
    protected AddressMode resolvePreviousStep(AddressMode origin) {
        // Backward resolution by ordinal: editing returns to the summary, and in a custom
        // configuration screens that are switched off are skipped. Some branches also clear state,
        // such as options, time or the price pick, that belongs to the step being left.
        switch (origin.ordinal()) {
            case 3:
                if (editingMode) {
                    return AddressMode.Summary;
                }
                if (AppSettings.customConfig) {
                    if (AppSettings.showAddrFromConfirm) {
                        return AddressMode.AddrFromConfirm;
                    }
                    return AddressMode.AddrFromMap;
                }
                return AddressMode.AddrFromConfirm;
            case 5: {
                if (editingMode) {
                    return AddressMode.Summary;
                }
                Vector addrs = this.addrList;
                if (addrs != null && addrs.size() > 0) {
                    return AddressMode.AddrToList;
                }
                return resolvePreviousStep(AddressMode.AddrToSelector);
            }
            case 4:
                if (AppSettings.customConfig) {
                    if (AppSettings.showAddrToSelector) {
                        return AddressMode.AddrToSelector;
                    }
                    return resolvePreviousStep(AddressMode.AddrFromConfirm);
                }
                return AddressMode.AddrToSelector;
            case 13: {
                // Walking back past this step syncs the tariff from the options, resets every
                // option and clears the pickup time.
                syncSelectedTariff();
                Vector options = this.tariffOptions;
                if (options != null) {
                    for (OrderOption entry : (Vector<OrderOption>) options) {
                        entry.reset();
                    }
                }
                setPickupTime(0, 0, 0, 0, 0);
                if (AppSettings.customConfig && AppSettings.showTariffSelector) {
                    return AddressMode.TariffSelector;
                }
                return resolvePreviousStep(AddressMode.AddrToList);
            }
            case 14:
                // Walking back past this step clears the price pick and the price list before it
                // looks at preferences.
                setTariffPick(-1);
                tariffInfo = null;
                resetPricing();
                if (hasSelectedTariff() && hasPreferences()) {
                    return AddressMode.Preferences;
                }
                return resolvePreviousStep(AddressMode.TariffSelector);
            case 15:
                if (hasSelectedTariff() && hasUserPrice()) {
                    return AddressMode.UserPrice;
                }
                return resolvePreviousStep(AddressMode.Preferences);
            default:
                return origin;
        }
    }

    /**
     * Takes the place picked on the map as the pickup and closes the map edit. The map text is
     * kept for display.
     */
    public void onMapAddressSelected(Place place) {
        mapAddrText = place.getText();
        editAddrMap = place;
        editStack.removeElement(EditMode.editAddrFromMap);
        setPickupAddress(place);
    }

    public AddressMode getStepCurrent() {
        return stepCurrent;
    }

    public void setPickupAddress(Place value) {
        addrCurrent = value;
        resetPricing();
    }

    public Vector getTariffList() {
        BankCard source = this.paymentSource;
        if (source instanceof ApiCard) {
            return ((ApiCard) source).getCard().getTariffs();
        }
        return tariffList;
    }

    public void setEditingFlag(boolean isEditing) {
        this.editingMode = isEditing;
        if (isEditing) {
            savedOption = getSelectedOption();
        }
    }

    /**
     * Switches the payment source. A change counts only when it crosses between a corporate
     * ApiCard and anything else, null included. Example: null to ApiCard counts, GooglePayCard to
     * another card type does not, and one ApiCard to another does not.
     */
    public void setPaymentSource(BankCard source) {
        BankCard previous = this.paymentSource;
        boolean changed = previous == null && source != null && source instanceof ApiCard
                || previous != null && source == null && previous instanceof ApiCard
                || previous != null && source != null && previous instanceof ApiCard && !(source instanceof ApiCard)
                || previous != null && source != null && !(previous instanceof ApiCard) && source instanceof ApiCard;

        this.paymentSource = source;
        if (changed) {
            // A crossing drops the options and reloads them for the new payment kind, then
            // refreshes the tariffs of that kind.
            tariffOptions = null;
            optionsLoaded = false;

            if (canUsePreferences(null)) {
                openPreferences();
            } else {
                screenManager.showProgress("");
                requestPreferences();
            }
            if (source instanceof ApiCard) {
                refreshTariffs(false);
            } else {
                refreshTariffs(true);
                EventBus.post(new AppEvent(77));
            }
        }
    }

    public void goToAddrSelector() {
        stepCurrent = AddressMode.AddrToSelector;
        notifyStepChanged();
    }

    public int getTariffIndex() {
        return tariffIndex;
    }

    public void setComment(String text) {
        comment = text;
        resetPricing();
    }

    public boolean isPriceFixed() {
        return priceFixed;
    }

    /**
     * Selects the tariff, writes its id into the options and invalidates pricing; on the options
     * step it also returns to the summary.
     */
    public void applySelectedTariff(Tariff available) {
        setSelectedOption(available);
        syncTariffPrice();
        resetPricing();
        if (stepCurrent == AddressMode.Options) {
            stepCurrent = AddressMode.Summary;
            notifyStepChanged();
        }
    }

    /**
     * Goes to the destination list when destinations exist. Otherwise it goes to the tariff
     * selector, preferences or summary, as configuration and the tariff require, loading data
     * first where needed.
     */
    public void goToAddrOrTariff() {
        if (getAddrListItems() != null && getAddrListItems().size() != 0) {
            stepCurrent = AddressMode.AddrToList;
        } else {
            AddressMode nextStep = AddressMode.TariffSelector;
            AddressMode initialStep = resolveStep(nextStep);
            if (initialStep == nextStep) {
                openTariffStep();
                return;
            }
            if (initialStep == AddressMode.Preferences) {
                openPreferencesStep();
                return;
            }
            if (handleSummaryStep(initialStep)) {
                return;
            }
            stepCurrent = initialStep;
        }
        notifyStepChanged();
    }

    /**
     * True once a location is known or when valid default coordinates are configured.
     */
    public boolean isAddressFilled() {
        return locationKnown || !GeoUtils.isInvalidLatLngValue(AppSettings.defaultLat, AppSettings.defaultLon);
    }

    /**
     * A year or day of 0 clears the time. Pricing is reset only if something changed. Example:
     * setPickupTime(0, 0, 0, 0, 0) with no time set changes nothing, while the same call after a
     * time was set clears it.
     */
    public void setPickupTime(int year, int month, int day, int hour, int minute) {
        boolean set = year != 0 && day != 0;
        if (set != timeSet
                || year != this.pickYear
                || month != this.pickMonth
                || day != this.pickDay
                || hour != this.pickHour
                || minute != this.pickMinute) {
            timeSet = set;
            this.pickYear = year;
            this.pickMonth = month;
            this.pickDay = day;
            this.pickHour = hour;
            this.pickMinute = minute;
            resetPricing();
        }
    }

    // ---- Hooks the order edit overrides ----

    /** The summary's "next": sends the order; an edit page sends the edit instead. */
    public void applyEdit() {
        submitOrder();
    }

    public void openAddressFrom() {
        openAddressFromConfirm();
    }

    public void openAddressFromConfirm() {
        startEditFrom();
    }

    public void setAddressAt(int index, Place place) {
        updateItemAt(index, place);
    }

    public void updateItemAt(int index, Place place) {
        setAddrTo(index, place);
    }

    /**
     * Copies another order into the flow at once, so that its first screen has the addresses, and
     * again once the tariffs are loaded.
     */
    protected void initOrderFromTariff(Order order) {
        // initMode is set after initOrderFromOther, which resets it to None, so that the tariffs
        // reply under the plain reload marker copies the order again.
        otherOrder = (Order2) order;
        initOrderFromOther(otherOrder);
        initMode = InitMode.InitOrderByOther;
        addTask(OrderTask.GetTarrifs);
        requestTariffs();
    }

    protected void onOrderSaved(Order order) {
    }

    protected String formatError(String error) {
        return formatCreateError(error);
    }

    /** The planned price text of the summary. */
    public String getPriceText() {
        return addrFromText;
    }

    /** While no location is known the pickup screens wait for one. */
    public boolean isWaiting() {
        return !locationKnown;
    }

    public boolean isBusy() {
        return isWaiting();
    }

    public void setCloseAllowed(boolean known) {
        setLocationKnown(known);
    }

    /** Back from the pickup confirmation to the step it came from. */
    public void closeAllowed() {
        onBack();
    }

    public void addrList() {
        screenManager.dismissScreen(this);
    }

    public void refreshScreen() {
        screenManager.dismissScreen(this);
    }

    /** Leaves the pickup edit from the map without a new pickup. */
    public void resetPickupAddress() {
        editStack.removeElement(EditMode.editAddrFromMap);
    }

    /** The picker only redraws itself; the order takes the time on confirm. */
    public void onPickerReset() {
    }

    // ---- The names the screens call these members by ----

    public void save() { onNext(); }
    /**
     * This member and every one-line member below it forward unchanged to the member they call, so
     * each behaves exactly like its target, whatever its own name suggests.
     */
    public void proceed() { onNext(); }
    public void commit() { onNext(); }
    public void close() { onNext(); }
    public void confirm() { onNext(); }
    public void applyChanges() { onNext(); }
    public Vector cacheState() { return getAddrListItems(); }
    public Vector getAddressList() { return getAddrListItems(); }
    public Vector getPickupAddr() { return getAddrListItems(); }
    public Vector getStops() { return getAddrListItems(); }
    public void setPickupAddr(Vector addrsTo) { setAddrList(addrsTo); }
    public Vector getAddresses() { return getAddressesWithCurrent(); }
    public Vector pricingReady() { return getAddressesWithCurrent(); }
    public Place lastPricingStamp() { return getCurrentPlace(); }
    public void setPickupPlace(Place place) { onMapAddressSelected(place); }
    public void setEditedPlace(Place place) { startEditFromConfirm(place); }
    public boolean hasOrderTitle() { return isEditingAddrFrom(); }
    public boolean isAddressEditing() { return isEditingAddrTo(); }
    public void searchAddress(long requestId, String text, GeoSource.ResultCallback callback) { searchAddresses(requestId, text, callback); }
    public void addrTo(long requestId, String text, GeoSource.ResultCallback callback) { searchAddresses(requestId, text, callback); }
    public void setAddressMode(AddressMode mode) { setStepState(mode); }
    public void editAddressAt(int index) { startEditTo(index); }
    public void addNewAddress() { goToAddrSelector(); }
    public void setOrderNote(String text) { startEditFromMap(text); }
    public String getEntrance() { return getOrderTitle(); }
    public void setEntrance(String entrance) { setOrderTitle(entrance); }
    public void setPreorderDate(int year, int month, int day, int hour, int minute) { setPickupTime(year, month, day, hour, minute); }
    public TariffList getCurrentOptionGroup() { return getSelectedTariffList(); }
    public void onOptionsChanged() { resetPricing(); }
    public void showTariffList(TariffList tl) { setTariffList(tl); }
    public Vector getEditAddrList() { return getTariffList(); }
    public void setSelectedTariff(Tariff tariff) { applySelectedTariff(tariff); }
    public TariffOption pickupTime() { return getSelectedOption(); }
    public int getOrderCity() { return getTariffIndex(); }
    public boolean getSavedOption() { return isListOpen(); }
    public boolean isFixedFlag() { return isPayByCard(); }
    public void setFixedFlag(boolean payByCard) { setPayByCard(payByCard); }
    public BankCard getSelectedCard() { return getPaymentSource(); }
    public void setSelectedCard(BankCard card) { setPaymentSource(card); }
    public String getSelectedCardPan() { return getPaymentSourceTitle(); }
    public BankCard[] getCards() throws IOException, GeneralSecurityException { return buildPaymentCards(); }
    public void setOrderText(String token) { setPaymentToken(token); }
    public void setEditMode(boolean editing) { setEditingFlag(editing); }
    public void openAddressTo() { startToList(); }
    public void openOptionsEditor() { startEditOptions(); }
    public void openPaymentMethods() { applyEdit(); }
    public boolean resolveNextStep() { return isBonusEnabled(); }
    public void setPreorderFlag(boolean enabled) { setBonusEnabled(enabled); }
    public void setTariffIndex(int index) { setPriceIndex(index); }
    public boolean getTariffs() { return isPricingLoaded(); }
    public boolean isEditingOrder() { return isFixPrice(); }
    public String getSelectedTariffName() { return getExtraText(); }
    public boolean isPriceAutochanged() { return isPriceFixed(); }
    public String getAutochangeReason() { return getServiceName(); }
    public Vector getVisibleTariffs() { return getVisibleOptions(); }
    public String getTariffInfoText() { return formatOrderDate(); }
    public ServerInfo getServerInfo() { return resolveServer(); }
}
