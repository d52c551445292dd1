/*
 * Shows the customer's payment choices as a list and lets them pay with a card, delete a saved
 * card or link a new one through the acquiring SDK. The list has a cash row, the enabled linked
 * cards from AppSettings, a Google Pay row when enabled, and the active SDK cards once loaded.
 * onCreateView finds the BankCardsPage presenter, shows a first list from buildItems and asks the
 * presenter to load cards; the loaded cards come back through processMessage, which rebuilds
 * cardItems and the adapter. Linking launches a one-ruble recurrent payment. Its result goes
 * through onActivityResult to verifyCardLinking on a background task, which compares the SDK cards
 * with cardItems, may cancel the payment, and reloads the list.
 */
package app.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Vector;

import app.ui.list.BankCardListAdapter;
import app.payment.card.ApiCard;
import app.payment.card.BankCard;
import app.payment.card.CardStatus2;
import app.payment.card.GooglePayCard;
import app.payment.card.SavedCard;
import app.payment.card.SdkCard;
import app.events.AppEvent;
import app.payment.data.CardDetails;
import app.order.BankCardsPage;
import payment.PaymentLauncher;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import ru.tinkoff.acquiring.sdk.exceptions.AcquiringApiException;
import ru.tinkoff.acquiring.sdk.exceptions.AcquiringSdkException;
import ru.tinkoff.acquiring.sdk.models.Card;
import ru.tinkoff.acquiring.sdk.models.DarkThemeMode;
import ru.tinkoff.acquiring.sdk.models.enums.CardStatus;
import ru.tinkoff.acquiring.sdk.models.options.CustomerOptions;
import ru.tinkoff.acquiring.sdk.models.options.FeaturesOptions;
import ru.tinkoff.acquiring.sdk.models.options.OrderOptions;
import ru.tinkoff.acquiring.sdk.models.options.screen.AttachCardOptions;
import ru.tinkoff.acquiring.sdk.models.options.screen.PaymentOptions;
import ru.tinkoff.acquiring.sdk.utils.Money;
import ru.tinkoff.utils.TinkoffSdkExtensionNew;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.background.BackgroundExecutor;
import app.background.BackgroundTask;
import app.logging.Logger;

/**
 * Acts as the adapter's action listener, so row taps, delete requests and the adapter's add action
 * all come back to this fragment.
 */
public class BankCardsFragment extends BaseFragment implements BankCardListAdapter.CardActionListener {
    /**
     * Passed to PaymentLauncher and matched again in onActivityResult to recognise the result of
     * the linking payment.
     */
    private static final int LINK_CARD_REQUEST_CODE = 1;
    BankCardsPage presenter;
    ListView cardList;

    /**
     * Rows shown after the last card load, in order: cash, enabled API cards, Google Pay if
     * enabled, then ACTIVE SDK cards only. It stays null until the first load message arrives, and
     * verifyCardLinking checks for that null.
     */
    BankCard[] cardItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(Layout.fragment__card_store, container, false);
        // A null presenter means no BankCardsPage screen is registered, so the fragment dismisses
        // itself but still inflates the layout and sets an adapter, so the returned view is
        // complete.
        presenter = (BankCardsPage) ScreenManager.getInstance().findScreen(
                BankCardsPage.class);
        cardList = root.findViewById(ViewIds.listView);
        if (presenter == null) {
            ScreenManager.getInstance().dismissScreen(null);
        } else {
            bindNavigation(root);
            bindClick(root, ViewIds.btnClose, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    runResetCardStore(BankCardsFragment.this);
                }
            });
            bindClick(root, ViewIds.btnAddCard, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    runStartLinkCard(BankCardsFragment.this);
                }
            });
        }

        // The list is filled at once from AppSettings so the cash, API and Google Pay rows are
        // visible while the SDK cards load; processMessage replaces this adapter later.
        cardList.setAdapter(new BankCardListAdapter(getActivity(), handler, buildItems(), AppSettings.cashEnabled, this));
        cardList.setDivider(null);
        if (presenter == null) return root; // the screen is being dismissed
        // The progress indicator is shown before the load starts; the error paths in this class
        // clear it with resetProgress.
        ScreenManager.getInstance().showProgressMessage("");
        presenter.loadCards();
        return root;
    }

    public static BaseFragment create() {
        return new BankCardsFragment();
    }

    /**
     * Every BankCardsPage screen is removed before the dismiss, so no stale presenter of this kind
     * remains on the stack. Failures are shown to the user instead of escaping from the click
     * handler.
     */
    private void resetCardStore()
    {
        try {
            ScreenManager.getInstance().removeScreensOfType(BankCardsPage.class);
            ScreenManager.getInstance().dismissScreen(null);
        }catch (Exception e){
            Logger.showError(getActivity(), e);
        }
    }

    /**
     * Called from a background task after a successful linking payment. newLen is the number of
     * ACTIVE SDK cards minus the number of SdkCard rows already cached. Example: cardItems holds
     * cash, one API card and two SDK cards, and the SDK now returns three active cards, so newLen
     * = 3 - 2 = 1. In that case the method looks for the first active card whose id is not cached.
     */
    private void verifyCardLinking(final long paymentId) {
        try {

            // The cards are fetched for the same customer key that startCardLinking sends. A null
            // result is allowed and counts as zero cards.
            Card[] sdkCards = TinkoffSdkExtensionNew.Companion.getCards(ClientSession.getSession().getClientUid());
            int newLen = 0;
            // Only ACTIVE SDK cards are counted, as only those are kept in cardItems.
            if (sdkCards != null) for (Card card : sdkCards) if (card.getStatus() == CardStatus.ACTIVE) newLen++;
            // cardItems also holds the cash, API and Google Pay rows: only its SDK cards count.
            if (cardItems != null) for (BankCard cached : cardItems) if (cached instanceof SdkCard) newLen--;
            // exactly one card was added by the linking
            if (newLen == 1) {
                // This stays null when every active card id is already cached; the method then
                // falls through to the cancel.
                Card lastLinkedCard = null;
                // No SDK card was cached, so the single SDK card is taken without comparing ids.
                if (sdkCards.length == 1) {
                    lastLinkedCard = sdkCards[0];
                } else for (Card card : sdkCards) {
                    if (card.getStatus() != CardStatus.ACTIVE) continue;
                    boolean found = false;
                    if (cardItems != null) for (BankCard cached : cardItems) {
                        // The id is compared case-insensitively against every cached row,
                        // including the cash row and the API rows, not only the SDK rows.
                        if (card.getCardId().equalsIgnoreCase(cached.getCardId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        lastLinkedCard = card;
                        break;
                    }
                }
                // for these cards the linking payment is not cancelled
                if (null != lastLinkedCard) {
                    // Both matching branches reload the list and return early, so the cancel call
                    // and the trailing finishLoading are not reached for them.
                    if (lastLinkedCard.getPan().startsWith("4300")
                            && lastLinkedCard.getPan().endsWith("0777")) {
                        finishLoading();
                        return;
                    } else if (lastLinkedCard.getPan().startsWith("4000")
                            && lastLinkedCard.getPan().endsWith("0333")) {
                        finishLoading();
                        return;
                    }
                }
            }
            // Reached when newLen is not 1 (for example 0 or 2), when no uncached card was found,
            // or when the new card matches neither PAN pattern. The linking payment is cancelled
            // in each of these cases.
            TinkoffSdkExtensionNew.Companion.cancel(paymentId);
        }catch (AcquiringSdkException e){
            Logger.logException(e);
            ScreenManager.getInstance().resetProgress();
            ScreenManager.getInstance().showToast(getString(StringResources.bank_cards__link_card_error_on_cancel_pay__prefix_for_pay_cancel) + e.getMessage());
        }catch (Exception e){
            Logger.logException(e);
            ScreenManager.getInstance().resetProgress();
            ScreenManager.getInstance().showToast(getString(StringResources.bank_cards__link_card_error_on_cancel_pay__prefix_for_pay_cancel) + e.getMessage());
        }
        finishLoading();
    }

    /**
     * Static entry point used by the background task in onPaymentSuccess to reach the private
     * method.
     */
    static void runCheckLinkedCard(final BankCardsFragment fragment, final long paymentId){
        fragment.verifyCardLinking(paymentId);
    }

    /**
     * Builds the first list before any SDK cards are known. Example: three linked cards, two of
     * them enabled, with Google Pay on, gives len = 1 + 2 + 1 = 4 and the rows [cash, api, api,
     * googlePay]. The Google Pay row goes into slot len - 1, which is the index right after the
     * last API card.
     */
    private BankCard[] buildItems()
    {
        Vector<CardDetails> items = new Vector<CardDetails>();

        int len = 1; //for cash option
        if (AppSettings.linkedCards != null) {
            for (int i = 0; i < AppSettings.linkedCards.size(); i++)
                if (((CardDetails) AppSettings.linkedCards.elementAt(i)).isEnabled()) {
                    len++;
                    items.add((CardDetails) AppSettings.linkedCards.elementAt(i));
                }
        }
        if (AppSettings.googlePayEnabled) len++;

        BankCard[] cards = new BankCard[len];
        cards[0] = createCashItem();
        int len2 = 1;

        for (int i = 0; i < items.size(); i++) {
            cards[len2++] = new ApiCard(items.elementAt(i));
        }

        if (AppSettings.googlePayEnabled) cards[len - 1] = new GooglePayCard();
        return cards;
    }

    /**
     * Progress stays on screen until onActivityResult, showLinkError or the later reload handles
     * the outcome.
     */
    private void startCardLinking(){
        ScreenManager.getInstance().showProgressMessage("");

        AttachCardOptions attachCardOptions = new AttachCardOptions();
        attachCardOptions.setCustomer(new CustomerOptions());
    // an identifier of the card owner in your system
        attachCardOptions.getCustomer().setCustomerKey(ClientSession.getSession().getClientUid());
    // save the card without a check
        attachCardOptions.getCustomer().setCheckType("NO");
    // use the SDK's secure keyboard
        attachCardOptions.setFeatures(new FeaturesOptions());
        attachCardOptions.getFeatures().setUseSecureKeyboard(true);
        try {
            PaymentOptions paymentOptions = new PaymentOptions();
            OrderOptions order = new OrderOptions();
            // The order id is "linkCard" followed by the current time in milliseconds, so it
            // changes with each attempt made at a different millisecond.
            order.setOrderId("linkCard" + Calendar.getInstance().getTimeInMillis());
            // The card is bound through a real one-ruble order marked as recurrent;
            // verifyCardLinking later decides whether this payment is cancelled.
            order.setAmount(Money.ofRubles(1L));
            order.setTitle(getString(StringResources.bank_cards__link_card_title));
            order.setDescription(getString(StringResources.bank_cards__link_card_description));
            order.setRecurrentPayment(true);

            paymentOptions.setOrder(order);
        // setup customer for acquiring savings
            paymentOptions.setCustomer(new CustomerOptions());
    // an identifier of the card owner in your system
            paymentOptions.getCustomer().setCustomerKey(ClientSession.getSession().getClientUid());
    // save the card without a check
            paymentOptions.getCustomer().setCheckType("NO");
            paymentOptions.getCustomer().setEmail(ClientSession.getSession().getEmail());
            paymentOptions.setFeatures(new FeaturesOptions());
            // use the SDK's secure keyboard
            paymentOptions.getFeatures().setUseSecureKeyboard(true);
            //setup UI dark or light
            paymentOptions.getFeatures().setDarkThemeMode(DarkThemeMode.ENABLED);
            // The SDK screen reports back through onActivityResult with LINK_CARD_REQUEST_CODE.
            PaymentLauncher.launch(BankCardsFragment.this,
                    paymentOptions,
                    LINK_CARD_REQUEST_CODE);
        } catch (Exception e) {
            Logger.logException(e);
            showLinkError(e);
        }
    }

    private void doResetCardStore() {
        resetCardStore();
    }

    static void runResetCardStore(final BankCardsFragment fragment) {
        fragment.doResetCardStore();
    }

    static void runStartLinkCard(final BankCardsFragment fragment) {
        fragment.startCardLinking();
    }


    /**
     * The cash row has an empty card id; showDeleteCardDialog uses that empty id to refuse
     * deletion of this row.
     */
    public BankCard createCashItem() {
        return new SavedCard("",
                getString(StringResources.bank_cards__cash),
                CardStatus2.ACTIVE);
    }

    /**
     * Handles a linking screen closed without paying: progress is cleared and a cancel toast is
     * shown; the list is not reloaded.
     */
    public void onPaymentCanceled() {
        ScreenManager.getInstance().resetProgress();
        ScreenManager.getInstance().showToast(getString(StringResources.bank_cards__link_card_canceled));
    }

    /**
     * When the cause is an AcquiringApiException whose response carries the error code 1051, the
     * toast shows the no_money string and the error is not logged. Every other error is logged and
     * its own message is appended to the error prefix.
     */
    public void showLinkError(final Exception error){
        if (error.getCause() instanceof AcquiringApiException) {
            AcquiringApiException apiError = (AcquiringApiException) error.getCause();
            if (apiError.getResponse() != null &&
                    apiError.getResponse().getErrorCode() != null &&
                    apiError.getResponse().getErrorCode().equalsIgnoreCase("1051"))
            {
                ScreenManager.getInstance().resetProgress();
                ScreenManager.getInstance().showToast(getString(StringResources.bank_cards__link_card_error__prefix)
                        + getString(StringResources.bank_cards__card_error__no_money));
                return;
            }
        }
        ScreenManager.getInstance().resetProgress();
        Logger.logException(error);
        ScreenManager.getInstance().showToast(getString(StringResources.bank_cards__link_card_error__prefix)
                + error.getMessage());
    }

    /**
     * Card verification calls the SDK and possibly cancels the payment, so it runs on the
     * BackgroundExecutor rather than on the thread that delivered the activity result.
     */
    public void onPaymentSuccess(final long paymentId){
        BackgroundExecutor.getInstance().execute(new BackgroundTask(){

            @Override protected void run() {
                runCheckLinkedCard(BankCardsFragment.this, paymentId);
            }
        }, true, true);
    }

    /**
     * Asks the presenter for a fresh card load; the new list reaches the screen through
     * processMessage.
     */
    void finishLoading(){
        presenter.loadCards();
    }

    @Override
    public String getTitle() {
        return "Мои банковские карты (Тинькофф)";
    }

    /**
     * Type 26 only redraws the current adapter. Type 66 carries the SDK Card[] array, and the list
     * is rebuilt as cash, enabled API cards, Google Pay, then ACTIVE SDK cards. Example: two API
     * cards, Google Pay on, and three SDK cards of which one is inactive gives cardItems of length
     * 1 + 2 + 1 + 2 = 6. super.processMessage runs afterwards for every type.
     */
    @Override protected void processMessage(AppEvent msg) {
        switch (msg.type) {
            case 26:
                ((BankCardListAdapter)cardList.getAdapter()).notifyDataSetChanged();
                break;
            case 66:
                Vector<BankCard> buildCards = new Vector<BankCard>();
                Card[] sdkCards = (Card[]) msg.data;
                if (AppSettings.linkedCards != null) {
                    for (int i = 0; i < AppSettings.linkedCards.size(); i++)
                        if (((CardDetails) AppSettings.linkedCards.elementAt(i)).isEnabled()) {
                            buildCards.add(new ApiCard((CardDetails) AppSettings.linkedCards.elementAt(i)));
                        }
                }
                if (AppSettings.googlePayEnabled) buildCards.add(new GooglePayCard());

                BankCard[] newList = new BankCard[sdkCards.length + buildCards.size() + 1];
                int c = 1;
                for (int i = 0; i < buildCards.size(); i++)
                    newList[c++] = buildCards.elementAt(i);
                // Inserting the cash row at index 0 puts it ahead of the API and Google Pay rows
                // already in buildCards.
                buildCards.insertElementAt(newList[0] = createCashItem(), 0);

                for (int i = 0; i < sdkCards.length; i++) {
                    newList[i + 1] = new SdkCard(sdkCards[i]);
                    // Inactive SDK cards are left out of the displayed list, which matches the
                    // counting rule in verifyCardLinking.
                    if (sdkCards[i].getStatus() == CardStatus.ACTIVE)
                        buildCards.add(new SdkCard(sdkCards[i]));
                }
                // Replacing cardItems here gives verifyCardLinking the latest list to compare
                // against on the next linking.
                cardItems = new BankCard[buildCards.size()];
                for (int i = 0; i < cardItems.length; i++)
                    cardItems[i] = buildCards.elementAt(i);
                cardList.setAdapter(new BankCardListAdapter(getActivity(), handler, cardItems, AppSettings.cashEnabled, this));
                break;
        }
        super.processMessage(msg);
    }

    /**
     * A tapped row, including the cash or Google Pay row, is passed to the presenter as the
     * payment method.
     */
    @Override public void onCardClick(BankCard card) {
        presenter.payWithCard(card);
    }

    /**
     * Only LINK_CARD_REQUEST_CODE is handled here; other request codes go to the base class. OK
     * starts verification, CANCELED shows the cancel toast, and result code 500 carries a
     * serialized exception in the "extra_error" extra.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LINK_CARD_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing payment id extra yields -1, and that value is passed on to
                    // verification and the cancel call unchanged.
                    final long paymentId = data.getLongExtra("extra_payment_id", -1L);
                    onPaymentSuccess(paymentId);
                }
                if (resultCode == Activity.RESULT_CANCELED)
                    onPaymentCanceled();
                if (resultCode == 500) {
                    final Exception error = (Exception) data.getSerializableExtra("extra_error");
                    showLinkError(error);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override protected void onNavigationClick() {
        resetCardStore();
    }


    /**
     * Rows with an empty id, such as the cash row, get no dialog. Yes asks the presenter to delete
     * the card by id and logs any failure; the dialog is dismissed either way. Any error while
     * building the dialog is shown to the user.
     */
    @Override
    public void showDeleteCardDialog(final BankCard card) {
        if (card.getCardId().equalsIgnoreCase(""))
            return;

        try {
            androidx.appcompat.app.AlertDialog.Builder builder2 = new androidx.appcompat.app.AlertDialog.Builder(
                    getActivity());

            LayoutInflater inf = getActivity().getLayoutInflater();
            View v = inf.inflate(Layout.dialog__extra_message,
                    null, false);
            ((TextView) v.findViewById(ViewIds.message))
                    .setText(StringResources.bank_cards__delete_query);
            ((ImageView) v.findViewById(ViewIds.icon))
                    .setImageResource(DrawableRes.question);
            builder2.setView(v);
            builder2.setCancelable(true)
                    .setPositiveButton(StringResources.common_text_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int id) {
                                    try {
                                        presenter.deleteCard(card.getCardId());
                                    } catch (java.lang.Exception e) {
                                        Logger.logException(e);
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(StringResources.common_text_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                        final int id) {
                                    dialog.dismiss();
                                }
                            });
            builder2.create().show();
        } catch (Throwable e) {
            Logger.showError(getActivity(), e);
        }
    }

    /**
     * The adapter's add action goes through the same linking flow as the add button.
     */
    @Override
    public void onAddCard() {
        startCardLinking();
    }
}
