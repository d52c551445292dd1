/*
 * Edits an existing order through CreateOrderFlow's address and option steps, starting at Summary
 * with an order rebuilt from the given order's JSON. The constructor makes the client's default
 * card the payment source when it matches an active linked card. applyEdit sends the rebuilt order
 * with completeOrderEdit, and backing out of Summary sends cancelOrderEdit. Type 10 results come
 * back in onMessage and are matched by the ids in lastRequestD and requestId: an accepted apply
 * stores the order and hands it to the active order screen, and an accepted cancel closes the
 * page.
 */
package app.order;

import app.connections.OrderStorage;
import app.events.AppEvent;
import app.events.RequestResultEvent;
import app.network.IdGenerator;
import app.order2.Order;
import app.order2.Order2;
import app.payment.card.ApiCard;
import app.payment.card.BankCard;
import app.payment.data.CardDetails;
import app.resources.StringResources;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.Place;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import app.logging.Logger;
import util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

public class EditOrderPage extends CreateOrderFlow {
    /**
     * Id of the latest cancelOrderEdit request; it stays 0 until sendEditRequest runs, and
     * onMessage never matches 0.
     */
    long requestId = 0;
    /**
     * Id of the latest completeOrderEdit request from applyEdit; it stays 0 until then.
     */
    long lastRequestD = 0;
    Order2 order;
    /**
     * Order whose ident is sent when the edit is cancelled; after construction it is the same
     * object as order.
     */
    Order2 baseOrder;
    /**
     * Pickup coordinates captured by openAddressFromConfirm when the pickup address is reopened.
     */
    double editFromLat, editFromLon;

    public EditOrderPage(ScreenManager screenManager, BasePage parent, Order2 order) {
        super(screenManager, parent);

        // The parameter is replaced by the object parsed from its own JSON, so both fields below
        // refer to that parsed order. On JSONException the error is shown and the passed order is
        // used as is.
        try {
            JSONObject jsonOrder = new JSONObject(order.toJsonString());
            order = Order2.fromJsonOrNull(jsonOrder);
        } catch (JSONException ex) {
            Logger.showError(screenManager.getContext(), ex);
        }
        baseOrder = order;
        this.order = order;
        stepCurrent = AddressMode.Summary;
        initOrderFromTariff(order);

        new Vector<>();

        // Only a non-blank default card id is looked for. Linked cards that are not active are
        // skipped, and the first whose card id matches without regard to case becomes the fixed
        // payment source.
        String cardId = ClientSession.getInstance().getDefaultCardId();
        if (!StringUtils.isBlank(cardId)) {
            if (AppSettings.linkedCards != null) {
                for (int i = 0; i < AppSettings.linkedCards.size(); i++) {
                    if (!((CardDetails) AppSettings.linkedCards.elementAt(i)).isActive())
                        continue;
                    BankCard bankCard = new ApiCard((CardDetails) AppSettings.linkedCards.elementAt(i));
                    if (bankCard.getCardId().equalsIgnoreCase(cardId)) {
                        setFixedFlag(true);

                        setPaymentSource(bankCard);

                        break;
                    }
                }
            }
        }

        setListOpen(false);
    }

    @Override
    public void updateItemAt(int action, Place a) {
        // The action value is used as an index into addrList, and pricing is reset only when the
        // new place differs from the one stored there.
        if (isAddressChanged((Place) addrList.elementAt(action), a)) {
            resetPricing();
        }
    }

    @Override
    public void applyEdit() {
        screenManager.showProgressRes(StringResources.edit_order__apply_edit_in_progress_title);

        // The id is stored before the call so the reply in onMessage can be matched to this
        // request.
        Order2 order = buildDefaultOrder();
        lastRequestD = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().completeOrderEdit(lastRequestD, order, startTime);
    }

    @Override
    public void openAddressFromConfirm() {
        // The current pickup point is saved and editAddrFromConfirm is pushed onto editStack
        // before the page is dismissed; onBack pops that stack before looking at the step.
        editFromLat = addrCurrent.lat;
        editFromLon = addrCurrent.lon;
        editAddrFrom = addrCurrent;
        editStack.add(EditMode.editAddrFromConfirm);

        screenManager.dismissScreen(this);
    }

    @Override
    protected void onOrderSaved(Order order) {
        OrderStorage.getInstance().updateOrder(order);

        // Only when an active order screen exists does it receive the saved order and this page
        // get removed; otherwise the page stays open.
        BasePage page = screenManager.findScreen(ActiveOrderState.class);
        if (page != null) {
            ((ActiveOrderState) page).order = (Order2) order;
            screenManager.removeScreen(this);
        }
    }

    @Override
    protected String formatError(String msg) {
        return String.format(screenManager.getContext().getString(StringResources.edit_order__error__on_edit_order), msg);
    }

    @Override
    public String getPriceText() {
        // A positive cost is shown as a truncated whole number, so 149.9 gives "149". Otherwise
        // the fact or plan text is returned depending on isFact, and null is returned when there
        // is no order.
        if (order == null)
            return null;

        if (order.getCost() > 0) {
            return "" + (int) order.getCost();
        }

        if (order.isFact()) {
            return order.getFact();
        } else {
            return order.getPlan();
        }
    }

    /**
     * Only type 10 results carrying the id from sendEditRequest or applyEdit are handled here, and
     * 0 means no such request was sent yet. Every message still goes on to the base class.
     */
    @Override
    protected void onMessage(AppEvent message) {
        if (message.type == 10) {
            RequestResultEvent result = (RequestResultEvent) message;

            if (result.requestId != 0 && result.requestId == requestId) {
                handleEditResult(result);
            }
            // The reply to applyEdit: on success the edited order replaces the active one.
            if (result.requestId != 0 && result.requestId == lastRequestD) {
                screenManager.resetProgress();
                if (result.failed) {
                    screenManager.showToast(formatError(result.message));
                } else {
                    // The saved order is rebuilt from the page state with buildDefaultOrder, not
                    // read from the reply.
                    onOrderSaved(buildDefaultOrder());
                }
            }
        }

        super.onMessage(message);
    }

    @Override
    protected Order copyOrder() {
        // The copy is made by a JSON round trip of the current order; any exception is logged and
        // the base copy is used instead.
        try {
            JSONObject jsonObject = new JSONObject(order.toJsonString());
            return new Order2(jsonObject);
        } catch (Exception ex) {
            Logger.logException(ex);
            return super.copyOrder();
        }
    }

    private void sendEditRequest() {
        screenManager.hideProgress();

        // The id is stored before the cancel call so handleEditResult only sees the reply to this
        // request.
        requestId = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().cancelOrderEdit(requestId, baseOrder.getIdent());
    }

    private void handleEditResult(RequestResultEvent result) {
        // A successful cancel closes the page; a failure keeps it open and shows the formatted
        // error.
        screenManager.resetProgress();
        if (result.failed) {
            screenManager.showToast(formatError(result.message));
        } else {
            screenManager.removeScreen(this);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The current step is announced again each time the page is shown, after the base show
        // logic.
        notifyStepChanged();
    }

    @Override
    public boolean onBack() {
        // Entries on editStack take priority, and each back press pops only the newest one.
        if (editStack != null && editStack.size() > 0) {
            editStack.removeElementAt(editStack.size() - 1);
            return true;
        }

        // Sub-steps return to Summary, List goes back to Options, and AddrFromList goes back to
        // AddrFromConfirm. AddrToSelector returns to Summary when there are no address items and
        // to AddrToList otherwise. CreateOrder swallows the press, Summary cancels the edit, and
        // any unlisted step returns false.
        switch (stepCurrent) {
            case AddrFromConfirm:
            case AddrToList:
            case Options:
            case Commment:
            case DateTime:
                stepCurrent = AddressMode.Summary;
                return true;
            case List:
                stepCurrent = AddressMode.Options;
                return true;
            case CreateOrder:
                return true;
            case AddrFromList:
                stepCurrent = AddressMode.AddrFromConfirm;
                return true;
            case AddrToSelector:
                if (getAddrListItems() == null || getAddrListItems().size() == 0) {
                    stepCurrent = AddressMode.Summary;
                } else {
                    stepCurrent = AddressMode.AddrToList;
                }
                return true;
            case Summary:
                sendEditRequest();
                return true;
        }
        return false;
    }

}
