/*
 * Shows the final summary of an order being created and lets the user edit the pickup,
 * destinations, comment, entrance, options, custom price step, bonus discount and payment method
 * before going on. All order state is read and written through the CreateOrderFlow screen found by
 * getOrder, and updateViews redraws the screen after each pricing or payment change. Card choice
 * is an event round trip: a payment row click posts the order's cards as event 78, processMessage
 * fills the selector, and a row click stores the card in the order and in ClientSession. Google
 * Pay is a second chain: event 82 starts a readiness check, a ready result opens the payment sheet
 * with request code 991, and the returned token is stored on the order and posted on the EventBus.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import app.events.ActivityResultEvent;
import app.events.AppEvent;
import app.events.EventBus;
import app.events.GooglePayStateEvent;
import app.features.FeatureFlags;
import app.googlepay.PaymentHelper;
import app.options.OrderOption;
import app.order.CreateOrderFlow;
import app.payment.card.ApiCard;
import app.payment.card.BankCard;
import app.payment.card.GooglePayCard;
import app.resources.AnimRes;
import app.resources.DrawableRes;
import app.resources.Layout;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.Place;
import app.background.BackgroundExecutor;
import app.background.BackgroundTask;
import pricing.Price;
import pricing.PriceList;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import ru.calbeto.utils.ui.controls.RoundedCornerFrame;
import app.logging.Logger;
import util.StringUtils;

/**
 * The view fields below are bound in onCreateView, which binds them only when getOrder finds a
 * CreateOrderFlow screen. Methods that use them without null checks rely on that having happened.
 */
public class OrderSummaryFragment extends BaseFragment {
    /**
     * Текстовое поле знака
     */
    TextView btnNextSign;

    /**
     * Request code for the Google Pay payment data activity.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 991;


    /**
     * No arguments are passed; all state comes from the CreateOrderFlow screen.
     */
    public static OrderSummaryFragment newInstance() {
        return new OrderSummaryFragment();
    }

    View discountInfoView;
    View useDiscountView;
    TextView taxometerDescription;
    TextView taxometerArriveCost;
    TextView priceFixedValue;
    TextView priceFixedValueWithoutBonuses;
    View btnNextCostContainer;
    /// <summary>
    /// Текстовое поле отображения произведенной скидкой суммы
    /// </summary>
    TextView btnNextCost;
    TextView customPriceSelected;
    ImageView iconAddressTo;
    TextView addressFromName;
    TextView addressToName;
    TextView addressFromDescription;
    TextView addressToDescription;
    View llAddressTo;
    View llAddressToPrompt;
    TextView addressFromCommentText;
    TextView addressFromEntrance;
    LayoutInflater inflater;
    View setOptions;
    View optionsContainer;
    TextView options;
    View paymentsByContainer;
    View paymentsByDelimiter;
    View paymentTypeSelector;
    View addBankCardContainer;
    View btnAddBankCard;
    LinearLayout paymentTypeList;
    TextView paymentsBy;
    /**
     * Cached flow screen, filled lazily by getOrder. Methods that read this field directly, such
     * as updateBankCardVisibility, sendStops, choosePayment and processMessage, see null until
     * getOrder has run once, and onCreateView calls it first.
     */
    CreateOrderFlow order;
    /**
     * Looks up the CreateOrderFlow screen in ScreenManager on first use and caches it. A null
     * lookup is not cached, so the next call tries again.
     */
    CreateOrderFlow getOrder() {
        if (order == null) {
            order = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
        }
        return order;
    }
    TextView pricingCaption;
    TextView pricingSign;
    View discountContainer;
    View captionContainer;
    View autochangePricingContainer;
    TextView autochangePricingReason;
    View waitingPrice;
    View priceSelector;
    /// <summary>
    /// Текстовое поле отображения произведенной скидкой суммы
    /// </summary>
    TextView discountValue;
    TextView discountValueSign;
    ImageView useDiscountImage;
    View priceTaxometer;
    View priceFixed;
    /// <summary>
    /// Текстовое поле фиксированной стоимости заказа
    /// </summary>
    TextView fixedPrice;
    RoundedCornerFrame customPriceBackground;
    /// <summary>
    /// Клиент Google Pay API
    /// </summary>
    private com.google.android.gms.wallet.PaymentsClient paymentsClient;

    Rect visibleRect = new Rect();

    int[] location = new int[2];

    /**
     * Parallel lists rebuilt by updateViews from the tariff price list. For index i, stopNames
     * holds the formatted price, stopBonuses holds the maximum bonus as text and stopPrices holds
     * the discounted price, or empty strings when bonuses are off. Because all three have the same
     * length, selectedStop indexes each of them.
     */
    Vector stopNames = new Vector();
    Vector stopBonuses = new Vector();
    Vector stopPrices = new Vector();
    /**
     * Index of the shown price step in the three lists. It is -1 until updateViews picks the
     * selected or default price.
     */
    int selectedStop = -1;


    /**
     * Shows the payment row only for a registered client with the feature flag on, and does
     * nothing when the row is not bound. Pricing is refreshed either directly or from the delayed
     * task when a saved default card may be applied.
     */
    private void updateBankCardVisibility() {
        if (paymentsByContainer != null) {
            if (FeatureFlags.isEnabled() && ClientSession.getInstance().isRegistered()) {
                paymentsByContainer.setVisibility(View.VISIBLE);
                paymentsByDelimiter.setVisibility(View.VISIBLE);
                // A saved default card id is applied automatically only when the order allows a
                // saved option and no payment is fixed yet. Otherwise control falls through to a
                // plain pricing refresh.
                if (!StringUtils.isBlank(ClientSession.getInstance().getDefaultCardId())) {
                    if (order.getSavedOption() && !order.isFixedFlag()) {
                        //выбираем автоматически сохраненную карту
                        order.setListOpen(false);
                        // The progress state changed here is reset in the task's finally block,
                        // whether or not a card matched.
                        ScreenManager.getInstance().hideProgress();
                        // устанавливаем флаг и отправляем событие об изменении варианта расчета
                        BackgroundExecutor.getInstance().execute(new BackgroundTask() {
                            @Override
                            public int getDelay() {
                                return 500;
                            }

                            @Override
                            protected void run() {
                                try {
                                    BankCard[] accountCardsList = order.getCards();
                                    // The fixed flag is checked again because the user may pick a
                                    // payment during the 500 ms delay. An empty or null card list
                                    // skips the card match.
                                    if (!order.isFixedFlag() && accountCardsList != null && accountCardsList.length > 0) {
                                        for (int i = 0; i < accountCardsList.length; i++) {
                                            BankCard card = accountCardsList[i];
                                            // Ids are compared ignoring case, and the first match
                                            // wins. Example: default id "ab12" matches a card
                                            // whose id is "AB12".
                                            if (card.getCardId().equalsIgnoreCase(ClientSession.getInstance().getDefaultCardId())) {
                                                order.setFixedFlag(true);
                                                order.setSelectedCard(card);
                                                // Event 35 goes out through the service bridge.
                                                // processMessage handles 35 by redrawing the payment
                                                // label when the order's payment is fixed.
                                                MaximaServiceBridge.getInstance().sendEvent(new AppEvent(35));
                                                if (order != null) {
                                                    order.refreshPricing();
                                                }
                                                return;
                                            }
                                        }
                                    }
                                    // No saved card was applied here. Pricing is still
                                    // refreshed, and the selection is left as it is.
                                    if (order != null) {
                                        order.refreshPricing();
                                    }
                                } catch (Exception e) {
                                    app.logging.Logger.logException(e);
                                } finally {
                                    ScreenManager.getInstance().resetProgress();
                                }
                            }
                        });
                        return;
                    }
                }

                if (order == null) return;
                order.refreshPricing();

            } else {
                paymentsByContainer.setVisibility(View.GONE);
                paymentsByDelimiter.setVisibility(View.GONE);

                if (order == null) return;
                order.refreshPricing();
            }
        }
    }

    /**
     * Extracts the Google Pay token from the returned PaymentData JSON, stores it as the order
     * text and posts it in a GooglePayStateEvent. JSON without paymentMethodData or
     * tokenizationData raises JSONException, which is shown as an error and leaves the order
     * unchanged.
     */
    private void handlePaymentData(PaymentData paymentData) {
        String paymentInfo = paymentData.toJson();
        // A null JSON string ends the method with no feedback.
        if (paymentInfo == null) return;

        try {
            JSONObject paymentMethodData = new JSONObject(paymentInfo);
            paymentMethodData = paymentMethodData.getJSONObject("paymentMethodData");


            // If the tokenization type is PAYMENT_GATEWAY and the token equals the literal example
            // value, only a warning dialog is shown. The method returns before the order or the
            // EventBus sees that token.
            if (paymentMethodData.getJSONObject("tokenizationData")
                    .getString("type").equals("PAYMENT_GATEWAY") &&
                    paymentMethodData.getJSONObject("tokenizationData")
                            .getString("token").equals("examplePaymentMethodToken")) {

                androidx.appcompat.app.AlertDialog.Builder
                        alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                        getActivity());
                alertDialogBuilder.setTitle("Warning").setMessage("Gateway name set to \"example\" - please modify Constants.java and replace it with your own gateway.")
                        .setPositiveButton("OK", null).create().show();

                return;
            }

            String token = paymentMethodData
                    .getJSONObject("tokenizationData")
                    .getString("token");

            if (getOrder() != null) {
                getOrder().setOrderText(token);
            }

            // Listeners on the EventBus receive the token. processMessage case 83 casts its event
            // to this class and, when the event reports ready and carries a non-blank token, calls
            // choosePayment again.
            GooglePayStateEvent gpe = new GooglePayStateEvent(token);
            EventBus.post(gpe);
        } catch (JSONException e) {
            Logger.showError(getActivity(), e);
        }
    }

    /**
     * Edit mode is switched on before the pickup editor opens. Any failure is only logged, so this
     * screen stays in place.
     */
    private void editAddressFrom(View view) {
        try {
            this.getOrder().setEditMode(true);
            this.getOrder().openAddressFrom();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Follows the same order of steps as editAddressFrom, for the destination editor. Both
     * destination rows route here.
     */
    private void editAddressTo() {
        try {
            this.getOrder().setEditMode(true);
            this.getOrder().openAddressTo();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Edits the comment of the first address in a dialog. The order must hold at least one
     * address, because elementAt(0) throws on an empty list. A null first element returns quietly.
     */
    private void showCommentDialog() {
        final Place place = (Place) this.getOrder().getAddresses().elementAt(0);
        if (place == null) return;
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View v = inflater.inflate(Layout.dialog__custom_input__driver_comment, null, false);
        final TextView commentView = v.findViewById(ViewIds.comment);
        // The field is prefilled with the current comment, so Ready keeps that comment when the
        // text is not changed.
        commentView.setText(place.comment);

        dialogBuilder.setView(v);
        dialogBuilder.setCancelable(true).setNegativeButton(StringResources.common_text_close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // SHOW_IMPLICIT toggles the keyboard that was forced open when the dialog
                        // appeared, so both buttons close it before dismissing.
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(StringResources.common_text_ready_uppercase,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Blank text is still stored on the place, but the row then falls back to
                        // the hint string instead of showing an empty value.
                        place.comment = commentView.getText().toString();
                        if (StringUtils.isBlank(place.comment)) {
                            addressFromCommentText.setText(StringResources.create_order__summary__addr_to__comment_hint);
                        } else {
                            addressFromCommentText.setText(place.comment);
                        }

                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        dialogInterface.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = dialogBuilder.create();
        alert.show();
        // Focus is requested after show, so the keyboard forced open on the next line types into
        // the comment field.
        commentView.requestFocus();
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Uses the same dialog flow as showCommentDialog, for the entrance of the first address. Ready
     * also copies the entrance into the order title.
     */
    private void showEntranceDialog() {
        final Place place = (Place) this.getOrder().getAddresses().elementAt(0);
        if (place == null) return;
        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View v = inflater.inflate(Layout.dialog__custom_input__driver_entrance, null, false);
        final TextView commentView = v.findViewById(ViewIds.comment);
        commentView.setText(place.entrance);

        dialogBuilder.setView(v);
        dialogBuilder.setCancelable(true).setNegativeButton(StringResources.common_text_close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(StringResources.common_text_ready,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        place.entrance = commentView.getText().toString();
                        // The order title is set even when the entrance is blank, so a cleared
                        // entrance also clears the title text.
                        getOrder().setOrderTitle(place.entrance);
                        if (StringUtils.isBlank(place.entrance)) {
                            addressFromEntrance.setText(StringResources.create_order__summary__addr_to__entrance_hint);
                        } else {
                            addressFromEntrance.setText(place.entrance);
                        }

                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        dialogInterface.dismiss();
                    }
                });
        androidx.appcompat.app.AlertDialog alert = dialogBuilder.create();
        alert.show();
        commentView.requestFocus();
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * When a Google Pay card is fixed and no Google Pay token is held yet, the click does not send
     * the order. It posts event 82, which processMessage turns into a readiness check. In every
     * other case the order is sent.
     */
    private void choosePayment(View view) {
        try {
            // оплата через Google Pay: сначала проверяем готовность
            if (order != null && order.isFixedFlag() && order.getSelectedCard() instanceof GooglePayCard && !order.hasPaymentToken()) {
                EventBus.post(new AppEvent(82));
                return;
            }
            getOrder().openPaymentMethods();
            return;

        } catch (Exception e) {
            Logger.showError(getActivity(), e);

        }
    }

    /**
     * Uses the same edit-mode-then-open order as the address editors, for the options editor.
     */
    private void editOptions(View view) {
        try {
            this.getOrder().setEditMode(true);
            this.getOrder().openOptionsEditor();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Requests the payment selector. It returns without effect unless the payment row, the order
     * and the selector list are all bound. The background task posts event 78 with the order's
     * cards, and processMessage passes them to fillPaymentTypes.
     */
    private void sendStops() {
        if (paymentsByContainer == null) return;
        if (order == null) return;
        if (paymentTypeList == null) return;
        BackgroundExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            protected void run() {
                // Progress is reset in finally, even when reading the cards throws.
                ScreenManager.getInstance().hideProgress();
                try {
                    EventBus.post(new AppEvent(78, order.getCards()));
                } catch (Exception exception) {
                    app.logging.Logger.logException(exception);
                } finally {
                    ScreenManager.getInstance().resetProgress();
                }
            }
        });
    }

    /**
     * Flips the bonus discount. When resolveNextStep reports false, the preorder flag is set true
     * and the turnon image is shown. Otherwise the flag is set false and the turnoff image is
     * shown. Only a missing drawable is caught; other exceptions reach the click listener.
     */
    private void toggleDiscount() {
        try {
            Drawable useDiscountDrawable;
            boolean isUse = false;
            if (!order.resolveNextStep()) {
                isUse = true;
                useDiscountDrawable = getResources().getDrawable(DrawableRes.turnon);
                order.setPreorderFlag(isUse);
            } else {
                useDiscountDrawable = getResources().getDrawable(DrawableRes.turnoff);
                order.setPreorderFlag(isUse);
            }
            useDiscountImage.setImageDrawable(useDiscountDrawable);

            // Pricing is reset before it is refreshed. updateViews then redraws the discount rows
            // from the new flag state.
            order.resetPricing();
            order.refreshPricing();
            updateViews();
        } catch (Resources.NotFoundException e) {
            Logger.showError(getActivity(), e);
        }
    }

    /**
     * Moves one price step down and stops at index 0: from 1 it goes to 0, and from 0 it stays 0.
     * The index is passed to the order as the tariff index before the labels are redrawn. Errors
     * appear in an error dialog.
     */
    private void selectPreviousStop() {
        try {
            if (selectedStop > 0) {

                selectedStop--;
            }
            getOrder().setTariffIndex(selectedStop);
            updateStopSelection();
        } catch (Exception e) {
            Logger.showError(getContext(), e);
        }
    }

    /**
     * Moves one price step up, capped at the last entry: with three names, 1 becomes 2 and 2 stays
     * 2. The order receives the index before the labels are redrawn.
     */
    private void selectNextStop() {
        try {
            if (selectedStop < stopNames.size() - 1) {

                selectedStop++;
            }
            getOrder().setTariffIndex(selectedStop);
            updateStopSelection();
        } catch (Exception e) {
            Logger.showError(getContext(), e);
        }
    }

    @Override
    protected void onNavigationClick() {
        try {
            ScreenManager.getInstance().goBack();
        } catch (Exception e) {
            Logger.showError(getActivity(), e);
        }
    }

    void addBankCard() {
        ScreenManager.getInstance().showAccountScreen();
    }

    /**
     * Applies a payment choice. Null means cash: the fixed flag, selected card and saved default
     * card id are cleared and saved at once on the calling thread. A card is applied on the
     * background executor and saved as the default id. The label and selector updates are then
     * posted through handler instead of running inside the task.
     */
    void selectPaymentType(final BankCard card) {
        try {

            if (card == null) {
                this.order.setFixedFlag(false);
                this.order.setSelectedCard(null);
                // An empty default id is what fillPaymentTypes and updateBankCardVisibility treat
                // as no saved card.
                ClientSession.getInstance().setDefaultCardId("");
                ClientSession.getInstance().saveToDefaultPreferences();
                updatePaymentLabel();
                hidePaymentSelector();
            } else {
                BackgroundExecutor.getInstance().execute(new BackgroundTask() {
                    @Override
                    protected void run() {
                        ScreenManager.getInstance().hideProgress();
                        try {
                            order.setFixedFlag(true);
                            order.setSelectedCard(card);
                            ClientSession.getInstance().setDefaultCardId(card.getCardId());
                            ClientSession.getInstance().saveToDefaultPreferences();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updatePaymentLabel();
                                        hidePaymentSelector();
                                    } catch (Exception e) {
                                        app.logging.Logger.logException(e);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // If storing the card fails, its message is shown and the label keeps
                            // its previous text.
                            ScreenManager.getInstance().showMessage(ex.getMessage());
                        } finally {
                            ScreenManager.getInstance().resetProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            app.logging.Logger.logException(e);
        }
    }

    /**
     * Plays the popout animation and hides the selector only when that animation ends, so the view
     * stays visible while it animates out. clearAnimation first drops any animation still running
     * on the view.
     */
    void hidePaymentSelector() {
        Animation a = AnimationUtils.loadAnimation(getContext(), AnimRes.popout);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    paymentTypeSelector.setVisibility(View.GONE);
                } catch (Exception e) {
                    app.logging.Logger.logException(e);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        a.reset();
        paymentTypeSelector.clearAnimation();
        paymentTypeSelector.startAnimation(a);
    }

    /**
     * Unlike hiding, showing makes the selector visible at once while the popin animation plays.
     */
    void showPaymentSelector() {
        Animation a = AnimationUtils.loadAnimation(getContext(), AnimRes.popin);
        a.reset();
        paymentTypeSelector.clearAnimation();
        paymentTypeSelector.startAnimation(a);
        paymentTypeSelector.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the Google Pay sheet. paymentsClient is only created in checkGooglePayReady, so this
     * method runs after that check, as handleGooglePayReady does. The result returns to
     * onActivityResult under LOAD_PAYMENT_DATA_REQUEST_CODE. A null request JSON or request stops
     * here without feedback.
     */
    public void requestGooglePay(View view) {
        JSONObject paymentDataRequestJson = PaymentHelper.buildPaymentDataRequest(PaymentHelper.buildTransactionInfo(10000));
        if (paymentDataRequestJson == null) {
            return;
        }
        PaymentDataRequest request =
                PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
        if (request != null) {
            com.google.android.gms.wallet.AutoResolveHelper.resolveTask(
                    paymentsClient.loadPaymentData(request),
                    getActivity(),
                    LOAD_PAYMENT_DATA_REQUEST_CODE);
        }
    }

    /**
     * Handles only the Google Pay request code; other request codes are ignored. It is also
     * reached through event 84, which forwards an activity result carried on the EventBus.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Value passed in AutoResolveHelper
            case LOAD_PAYMENT_DATA_REQUEST_CODE: {
                // Progress is reset for every result code of this request, including cancel.
                ScreenManager.getInstance().resetProgress();
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        PaymentData paymentData = PaymentData.getFromIntent(data);
                        handlePaymentData(paymentData);
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user cancelled without selecting a payment method.

                        break;
                    case 1: // ошибка Google Pay
                        // The status message comes from the result intent. An empty message
                        // selects the generic not-allowed text; otherwise the message is formatted
                        // into the error text.
                        String errorMessage = com.google.android.gms.wallet.AutoResolveHelper.getStatusFromIntent(data).getStatusMessage();
                        if (StringUtils.isBlank(errorMessage)) {
                            ScreenManager.getInstance().showToast(getString(StringResources.google_pay_alert__pay_not_allowed_error));
                        } else {
                            ScreenManager.getInstance().showToast(String.format(getString(StringResources.google_pay_alert__pay_error), errorMessage));
                        }
                        break;
                }

                break;
            }
        }
    }

    /**
     * Rebuilds the selector list: one cash row tagged null, then one row per card tagged with that
     * card, all sharing paymentTypeClickListener. The check mark goes on cash when no default card
     * id is saved, or on each card whose id equals the default id ignoring case. Example: a blank
     * default id with two cards gives three rows with cash checked. Progress is reset in finally,
     * whether or not building the rows fails.
     */
    private void fillPaymentTypes(BankCard[] cards) {
        try {
            paymentTypeList.removeAllViews();
            LayoutInflater inflater = this.inflater;

            String defCarld = ClientSession.getInstance().getDefaultCardId();

            View strView = null;


            strView = inflater.inflate(Layout.list_item__payment_type, paymentTypeList, false);
            TextView text = strView.findViewById(ViewIds.text);
            text.setText(getString(StringResources.bank_cards__cash));
            if (StringUtils.isBlank(defCarld)) {
                strView.findViewById(ViewIds.icon_check).setVisibility(View.VISIBLE);
            }
            // The null tag is what selectPaymentType reads as cash.
            strView.setTag(null);
            strView.setOnClickListener(paymentTypeClickListener);
            paymentTypeList.addView(strView);

            for (int i = 0; i < cards.length; i++) {
                BankCard card = cards[i];
                strView = inflater.inflate(Layout.list_item__payment_type, paymentTypeList, false);
                text = strView.findViewById(ViewIds.text);
                text.setText(card.getPan());
                if (!StringUtils.isBlank(defCarld)) {
                    if (defCarld.equalsIgnoreCase(card.getCardId())) {
                        strView.findViewById(ViewIds.icon_check).setVisibility(View.VISIBLE);
                    }
                }

                strView.setTag(card);
                strView.setOnClickListener(paymentTypeClickListener);
                paymentTypeList.addView(strView);
            }

            showPaymentSelector();
        } catch (Exception e) {
            app.logging.Logger.logException(e);
        } finally {
            ScreenManager.getInstance().resetProgress();
        }
    }

    /**
     * Passes the row's tag to selectPaymentType: null from the cash row and a BankCard from card
     * rows.
     */
    View.OnClickListener paymentTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectPaymentType((BankCard) view.getTag());
        }
    };

    /**
     * Builds the payment label from the order. An ApiCard shows its PAN as is and a GooglePayCard
     * shows its card id. Any other card shows the card caption plus at most the last five PAN
     * characters, and an unfixed payment shows the cash text.
     */
    private void updatePaymentLabel() {
        if (this.order.isFixedFlag()) {
            String labelText = order.getSelectedCardPan();
            if (this.order.getSelectedCard() instanceof ApiCard) {
                paymentsBy.setText(labelText);
            } else if (this.order.getSelectedCard() instanceof GooglePayCard) {
                paymentsBy.setText(this.order.getSelectedCard().getCardId());
            } else {
                if (!StringUtils.isBlank(labelText) && labelText.length() > 5) {
                    // Example: PAN "411111******1234" has length 16, so it becomes "*1234". A PAN
                    // of five or fewer characters is used whole.
                    labelText = labelText.substring(labelText.length() - 5);
                }
                // Concatenating with "" turns the CharSequence into a String, so trim can drop
                // surrounding spaces before the single separator.
                paymentsBy.setText(("" + this.getText(StringResources.create_order__summary__payments__card)).trim() + " " + labelText);
            }
        } else {
            paymentsBy.setText(getText(StringResources.create_order__summary__payments__cash));
        }
    }

    /**
     * Shows the price name at selectedStop. The bonus and discounted price for that index appear
     * only when bonuses are enabled, the tariff has bonuses and the client's accrued bonus is
     * above zero. selectedStop must be a valid index into all three lists.
     */
    private void updateStopSelection() {
        customPriceSelected.setText((String) stopNames.elementAt(selectedStop));
        if (AppSettings.isBonusEnabled() && order != null && order.getTariffInfo() != null && order.getTariffInfo().hasBonuses() && ClientSession.getInstance().bonusAccrued > 0) {
            discountValue.setText((String) stopBonuses.elementAt(this.selectedStop));
            discountValueSign.setText(AppSettings.getCurrencySymbol(getContext()));
            btnNextCostContainer.setVisibility(View.VISIBLE);

            btnNextCost.setText((String) stopPrices.elementAt(this.selectedStop));
            btnNextSign.setText(AppSettings.getCurrencySymbol(getContext()));
        }
        if (customPriceBackground != null) {
            // The rounded background's mask is refreshed after each change of the selected text.
            customPriceBackground.invalidateMask();
        }
    }

    private void refreshStopCount() {
        Vector stops = getOrder().getStops();
        if (stops != null) {
            stops.size();
        }
    }

    /**
     * Redraws the whole summary from the order: destination row, pickup row, price panel and
     * discount, options line and payment label. Every price panel, the caption, the discount block
     * and the next-cost row are hidden first, so each call starts from the same state and only the
     * matching branch shows its parts again.
     */
    private void updateViews() {

        CreateOrderFlow order = getOrder();
        refreshStopCount();

        Vector stops = getOrder().getStops();
        if (stops != null && getOrder().getStops().size() > 0) {
            int stopCount = getOrder().getStops().size();
            int iconResId = 0;
            // Chooses the destination icon by stop count: 1 uses bpoint, 2 to 5 use bpoint2 to
            // bpoint5, and 6 or more use bpoint5plus.
            switch (stopCount) {
                case 0:
                    iconResId = DrawableRes.bpoint;
                    break;
                case 1:
                    iconResId = DrawableRes.bpoint;
                    break;
                case 2:
                    iconResId = DrawableRes.bpoint2;
                    break;
                case 3:
                    iconResId = DrawableRes.bpoint3;
                    break;
                case 4:
                    iconResId = DrawableRes.bpoint4;
                    break;
                case 5:
                    iconResId = DrawableRes.bpoint5;
                    break;
                case 6:
                default:
                    iconResId = DrawableRes.bpoint5plus;

            }

            iconAddressTo.setImageResource(iconResId);
            // One stop shows its name and description. From 2 to 4 stops the addr_to__stop_2_4
            // text is used, and from 5 stops on the addr_to__stop_5_and_more text; both are
            // formatted with the count and shown without a description. Example: 3 stops give the
            // 2-4 text formatted with 3.
            if (stopCount == 1) {
                Place point = (Place) getOrder().getStops().lastElement();
                addressToName.setText(point.name);
                setVisibilityOf(addressToDescription, View.VISIBLE);
                addressToDescription.setText(point.description);
            } else {
                if (stopCount > 1 && stopCount < 5) {
                    addressToName.setText(String.format(getString(StringResources.addr_to__stop_2_4), stopCount));
                    setVisibilityOf(addressToDescription, View.GONE);
                } else {
                    setVisibilityOf(addressToDescription, View.GONE);
                    addressToName.setText(String.format(getString(StringResources.addr_to__stop_5_and_more), stopCount));
                }
            }
            setVisibilityOf(llAddressToPrompt, View.GONE);
            setVisibilityOf(llAddressTo, View.VISIBLE);

        } else {
            // With no stops, the destination row keeps its space as invisible and the prompt that
            // opens the destination editor is shown.
            llAddressTo.setVisibility(View.INVISIBLE);
            setVisibilityOf(llAddressToPrompt, View.VISIBLE);
        }

        // The first address must exist. The entrance and comment labels are only overwritten when
        // non-blank; otherwise they keep their earlier text or hint.
        Place point = (Place) getOrder().getAddresses().elementAt(0);

        String name;
        name = point.name;
        addressFromName.setText(name);
        addressFromDescription.setText(point.description);
        if (!StringUtils.isBlank(point.entrance)) {
            addressFromEntrance.setText(point.entrance);
        }
        if (!StringUtils.isBlank(point.comment)) {
            addressFromCommentText.setText(point.comment);
        }
        priceTaxometer.setVisibility(View.GONE);
        priceSelector.setVisibility(View.GONE);
        waitingPrice.setVisibility(View.GONE);
        priceFixed.setVisibility(View.GONE);

        pricingSign.setText(AppSettings.getCurrencySymbol(getContext()));
        captionContainer.setVisibility(View.GONE);
        discountContainer.setVisibility(View.GONE);
        btnNextCostContainer.setVisibility(View.GONE);
        // Without tariffs, only the waiting indicator shows and the whole pricing block below is
        // skipped, including the autochange caption.
        boolean hasTariffs = order.getTariffs();
        if (!hasTariffs) {
            waitingPrice.setVisibility(View.VISIBLE);
        } else {
            captionContainer.setVisibility(View.VISIBLE);
            discountContainer.setVisibility(View.VISIBLE);
            if (order.tariffOn) {
                if (order.isEditingOrder()) {
                    // Custom price steps need both the app setting and allowed prices on the
                    // order. Otherwise an order being edited shows a fixed price taken from the
                    // order note.
                    if (AppSettings.isCustomPriceEnabled() && order.hasAllowedPrices()) {
                        pricingCaption.setText(getString(StringResources.create_order__summary__custom_price__caption));
                        priceSelector.setVisibility(View.VISIBLE);
                        stopNames = new Vector();
                        stopBonuses = new Vector();
                        stopPrices = new Vector();
                        PriceList tariffInfo = order.getTariffInfo();
                        tariffInfo.getPrices().size();
                        PriceList allPrices = tariffInfo;
                        // Each price adds one entry to each of the three lists. When bonuses are
                        // off, empty strings keep the lists aligned.
                        for (Price p : (Vector<Price>) tariffInfo.getPrices()) {
                            String stopName = p.formatValue();
                            stopNames.add(stopName);
                            if (AppSettings.isBonusEnabled() && allPrices.hasBonuses()) {
                                // The largest bonus usable on this price gives the bonus text. The
                                // discounted price is formatted from the bonus amount for that
                                // maximum.
                                int max = allPrices.maxBonusFor(p.getValue());
                                stopBonuses.add("" + max);
                                stopPrices.add(p.formatDiscountedFrom(allPrices.bonusFor(max)));
                            } else {
                                stopBonuses.add("");
                                stopPrices.add("");
                            }
                        }
                        if (allPrices.hasSelectedExtra()) {
                            // With a selected extra, the index is looked up by the order's
                            // selected tariff name; otherwise the price list's default index is
                            // used. The result feeds updateStopSelection straight away.
                            selectedStop = allPrices.indexByName(order.getSelectedTariffName());
                        } else {
                            selectedStop = allPrices.indexOfDefault();
                        }
                        updateStopSelection();
                        if (AppSettings.isBonusEnabled()) {
                            if (!AppSettings.showDiscountImage) {
                                useDiscountImage.setVisibility(View.GONE);
                            }

                            // The discount switch follows resolveNextStep only when the client has
                            // accrued bonus and the price list has bonuses. With zero accrued
                            // bonus, the whole discount block is hidden.
                            if (ClientSession.getInstance().bonusAccrued > 0) {
                                if (order.resolveNextStep() && allPrices.hasBonuses()) {
                                    useDiscountView.setVisibility(View.GONE);
                                    discountInfoView.setVisibility(View.VISIBLE);
                                    useDiscountImage.setImageDrawable(getResources().getDrawable(DrawableRes.turnon));
                                } else {
                                    useDiscountView.setVisibility(View.VISIBLE);
                                    discountInfoView.setVisibility(View.GONE);
                                    useDiscountImage.setImageDrawable(getResources().getDrawable(DrawableRes.turnoff));
                                }
                            } else {
                                discountContainer.setVisibility(View.GONE);
                            }
                        } else {
                            discountContainer.setVisibility(View.GONE);
                        }
                    } else {
                        priceFixed.setVisibility(View.VISIBLE);
                        pricingCaption.setText(getString(StringResources.create_order__summary__fixed_price__caption));
                        String textPrice = order.getOrderNote();
                        PriceList allPrices = order.getTariffInfo();
                        if (AppSettings.isBonusEnabled() && allPrices != null) {
                            if (ClientSession.getInstance().bonusAccrued > 0) {
                                if (!AppSettings.showDiscountImage) {
                                    useDiscountImage.setVisibility(View.GONE);
                                }
                                // The order note is parsed as a double, so in this branch it must
                                // hold plain numeric text. Example: note "350" gives 350.0, the
                                // largest bonus for that value, and the discounted text shown on
                                // the next button.
                                int max = allPrices.maxBonusFor(Double.parseDouble(textPrice));
                                String format = Price.formatDiscounted(Double.parseDouble(textPrice), max);
                                fixedPrice.setText(textPrice);
                                discountValue.setText("" + max);
                                discountValueSign.setText(AppSettings.getCurrencySymbol(getContext()));
                                if (order.resolveNextStep()) {
                                    useDiscountView.setVisibility(View.GONE);
                                    discountInfoView.setVisibility(View.VISIBLE);
                                    useDiscountImage.setImageDrawable(getResources().getDrawable(DrawableRes.turnon));
                                } else {
                                    useDiscountView.setVisibility(View.VISIBLE);
                                    discountInfoView.setVisibility(View.GONE);
                                    useDiscountImage.setImageDrawable(getResources().getDrawable(DrawableRes.turnoff));
                                }
                                btnNextCost.setText(format);
                                btnNextSign.setText(AppSettings.getCurrencySymbol(getContext()));
                                btnNextCostContainer.setVisibility(View.VISIBLE);
                            } else {
                                fixedPrice.setText(order.orderNote);
                                discountContainer.setVisibility(View.GONE);
                            }
                        } else {
                            fixedPrice.setText(order.orderNote);
                            discountContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // расчет по таксометру
                    priceTaxometer.setVisibility(View.VISIBLE);
                    pricingCaption.setText(getString(StringResources.create_order__summary__taxometer__caption));
                    // Taxometer mode shows the order's addrExtra text as the arrival cost and
                    // addrToText as the description.
                    taxometerArriveCost.setText(order.addrExtra);
                    taxometerDescription.setText(order.addrToText);

                    if (AppSettings.isBonusEnabled()) {
                        if (!AppSettings.showDiscountImage) {
                            useDiscountImage.setVisibility(View.GONE);
                        }
                        if (ClientSession.getInstance().bonusAccrued > 0) {
                            discountContainer.setVisibility(View.VISIBLE);
                            // Here the discount value is the client's whole accrued bonus, not a
                            // maximum computed from a price.
                            if (order.resolveNextStep()) {
                                discountValue.setText("" + ClientSession.getInstance().bonusAccrued);
                                discountValueSign.setText(AppSettings.getCurrencySymbol(getContext()));
                                useDiscountView.setVisibility(View.GONE);
                                discountInfoView.setVisibility(View.VISIBLE);
                                useDiscountImage.setImageDrawable(getResources().getDrawable(DrawableRes.turnon));
                            } else {
                                useDiscountView.setVisibility(View.VISIBLE);
                                discountInfoView.setVisibility(View.GONE);
                                useDiscountImage.setImageDrawable(getResources().getDrawable(DrawableRes.turnoff));
                            }
                        } else {
                            discountContainer.setVisibility(View.GONE);
                        }
                    } else {
                        discountContainer.setVisibility(View.GONE);
                    }
                }
            } else {
                // With tariffOn false, the order's price text is shown as a fixed price and no
                // discount block appears.
                pricingCaption.setText(getString(StringResources.create_order__summary__fixed_price__caption));
                priceFixed.setVisibility(View.VISIBLE);
                discountContainer.setVisibility(View.GONE);
                String price = order.getPriceText();
                fixedPrice.setText(price);
            }
            // An automatically changed price replaces the caption with the reason text, overriding
            // the caption visibility set above.
            if (order.isPriceAutochanged()) {
                captionContainer.setVisibility(View.GONE);
                autochangePricingContainer.setVisibility(View.VISIBLE);
                autochangePricingReason.setText(order.getAutochangeReason());

            } else {
                captionContainer.setVisibility(View.VISIBLE);
                autochangePricingContainer.setVisibility(View.GONE);

            }

        }
        // Builds the options line: the tariff info text padded with spaces when a time is set,
        // then the labels of selected options that are not blank, joined by ", ". Example: time
        // text "T" with options A and B gives " T , A, B"; without a time it gives "A, B". An
        // empty result leaves the previous text in place.
        Vector currentOptions = getOrder().getVisibleTariffs();
        boolean empty = true;
        String optionsText = "";
        try {
            if (getOrder().isTimeSet()) {
                optionsText = optionsText + " " + getOrder().getTariffInfoText() + " ";
                empty = false;
            }
            if (currentOptions != null) {
                for (OrderOption o : (Vector<OrderOption>) currentOptions) {
                    if (o.isSelected()) {
                        String optionName = o.getLabel();
                        if (!StringUtils.isBlank(optionName)) {
                            if (!empty) {
                                optionsText = optionsText + ", ";
                            }
                            optionsText = optionsText + optionName;
                            empty = false;
                        }
                    }
                }
            }
            if (!StringUtils.isBlank(optionsText)) {
                options.setText(optionsText);
            }
        } catch (Throwable e) {
            app.logging.Logger.logException(e);
        }
        this.order.isFixedFlag();
        updatePaymentLabel();
    }

    /**
     * Binds every view and click handler, then runs updateBankCardVisibility and updateViews,
     * which both need the bound views. When no CreateOrderFlow screen exists, the screen is
     * dismissed and the inflated layout is returned unbound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the comment and entrance dialogs and for the payment rows built in
        // fillPaymentTypes.
        this.inflater = inflater;

        View view = inflater.inflate(Layout.fragment__create_order__summary_new_2, container, false);
        // This call also fills the cached order field that later methods read directly.
        if (this.getOrder() == null) {
            ScreenManager.getInstance().dismissScreen(null);
            return view;

        }

        bindNavigation(view);
        // The card item and the payment row both open the selector through sendStops.
        bindClick(view, ViewIds.itemPaymentByCard, new View.OnClickListener() {
            public void onClick(View v) {
                sendStops();
            }
        });

        getOrder().getStops();
        view.findViewById(ViewIds.idAddressFromName).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editAddressFrom(v);
            }
        });

        bindClick(view, ViewIds.address_from__comment, new View.OnClickListener() {
            public void onClick(View v) {
                showCommentDialog();
            }
        });
        bindClick(view, ViewIds.address_from__entrance, new View.OnClickListener() {
            public void onClick(View v) {
                showEntranceDialog();
            }
        });
        paymentsBy = view.findViewById(ViewIds.paymentsBy);
        paymentsByContainer = view.findViewById(ViewIds.paymentsByContainer);
        paymentsByContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    sendStops();
                } catch (Exception e) {
                    Logger.showError(getContext(), e);
                }
            }
        });
        paymentsByDelimiter = view.findViewById(ViewIds.paymentsByDelimeter);
        paymentTypeSelector = view.findViewById(ViewIds.payment_type_selector);
        paymentTypeSelector.findViewById(ViewIds.btnCancel_HideSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    hidePaymentSelector();
                } catch (Exception e) {
                    app.logging.Logger.logException(e);
                }
            }
        });
        addBankCardContainer = view.findViewById(ViewIds.addBankCardContainer);

        btnAddBankCard = view.findViewById(ViewIds.btnAddBankCard);
        if (btnAddBankCard != null) {
            btnAddBankCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        addBankCard();
                    } catch (Exception e) {
                        app.logging.Logger.logException(e);
                    }

                }
            });
        }
        paymentTypeList = view.findViewById(ViewIds.payment_type_list);
        // Starts the selector list empty; fillPaymentTypes adds the rows when event 78 arrives.
        if (paymentTypeList != null) paymentTypeList.removeAllViews();

        optionsContainer = view.findViewById(ViewIds.optionsContainer);
        options = view.findViewById(ViewIds.options);
        iconAddressTo = view.findViewById(ViewIds.iconAddressTo);

        addressToName = view.findViewById(ViewIds.idAddressToName);
        llAddressToPrompt = view.findViewById(ViewIds.llAddressToPrompt);
        bindClick(view, ViewIds.llAddressToPrompt, new View.OnClickListener() {
            public void onClick(View v) {
                editAddressTo();
            }
        });
        llAddressTo = view.findViewById(ViewIds.llAddressTo);
        bindClick(view, ViewIds.llAddressTo, new View.OnClickListener() {
            public void onClick(View v) {
                editAddressTo();
            }
        });

        addressFromCommentText = view.findViewById(ViewIds.address_from__comment_text);
        addressFromEntrance = view.findViewById(ViewIds.address_from__entrance_text);

        addressFromName = view.findViewById(ViewIds.idAddressFromName);
        addressFromDescription = view.findViewById(ViewIds.idAddressFromDescription);
        addressToDescription = view.findViewById(ViewIds.idAddressToDescription);

        waitingPrice = view.findViewById(ViewIds.waiting_price);
        autochangePricingContainer = view.findViewById(ViewIds.pricingInfo_AutochangePricingContainer);
        // Autochange info starts hidden; updateViews shows it when the order reports an automatic
        // price change.
        autochangePricingContainer.setVisibility(View.GONE);
        autochangePricingReason = view.findViewById(ViewIds.pricingInfo_AutochangePricing_Reason);
        pricingCaption = view.findViewById(ViewIds.pricingInfo_Caption);
        pricingSign = view.findViewById(ViewIds.pricingInfo_Sign);
        discountContainer = view.findViewById(ViewIds.pricingInfo_DiscountContainer);

        discountValueSign = view.findViewById(ViewIds.pricingInfo_DiscountValueSign);
        discountValue = view.findViewById(ViewIds.pricingInfo_DiscountValue);
        captionContainer = view.findViewById(ViewIds.pricingInfo_CaptionContainer);
        discountInfoView = view.findViewById(ViewIds.pricingInfo_DiscountContainer_DiscountInfo);
        useDiscountView = view.findViewById(ViewIds.pricingInfo_DiscountContainer_UseDiscount);
        useDiscountImage = view.findViewById(ViewIds.pricingInfo_imgUseDiscount);
        useDiscountImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    toggleDiscount();
                                                }
                                            }
        );

        customPriceBackground = view.findViewById(ViewIds.customPriceEx_Background);
        priceSelector = view.findViewById(ViewIds.priceSelector);
        // Minus and plus step through the price list that updateViews builds in custom price mode.
        bindClick(view, ViewIds.customPriceEx_MinusBtn, new View.OnClickListener() {
            public void onClick(View v) {
                selectPreviousStop();
            }
        });
        bindClick(view, ViewIds.customPriceEx_PlusBtn, new View.OnClickListener() {
            public void onClick(View v) {
                selectNextStop();
            }
        });
        customPriceSelected = view.findViewById(ViewIds.customPriceEx_Selected);

        priceTaxometer = view.findViewById(ViewIds.priceTaxometer);
        taxometerDescription = view.findViewById(ViewIds.taxometer_Description);
        taxometerArriveCost = view.findViewById(ViewIds.taxometer_ArriveCost);
        priceFixed = view.findViewById(ViewIds.priceFixed);
        priceFixedValue = view.findViewById(ViewIds.priceFixedValue);
        priceFixedValueWithoutBonuses = view.findViewById(ViewIds.priceFixedValue_withoutBonuses);
        fixedPrice = view.findViewById(ViewIds.fixedPrice);

        setOptions = view.findViewById(ViewIds.set_options);
        // The current layout params are cast to LinearLayout params, so the options button's
        // parent must be a LinearLayout. Only the gravity is changed.
        LinearLayout.LayoutParams setOptionsLayoutParams = (LinearLayout.LayoutParams) setOptions.getLayoutParams();
        setOptionsLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        setOptions.setLayoutParams(setOptionsLayoutParams);
        setOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editOptions(view);
            }
        });


        View btnNext = view.findViewById(ViewIds.btnNext);
        // The next button calls choosePayment, which may first divert into the Google Pay check
        // before opening payment methods.
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choosePayment(v);
            }
        });

        btnNextCostContainer = view.findViewById(ViewIds.btnNext_CostContainer);
        btnNextCost = view.findViewById(ViewIds.btnNext_Cost);
        btnNextSign = view.findViewById(ViewIds.btnNext_Sign);
        // The cost row starts hidden; updateViews and updateStopSelection show it when a
        // discounted price applies.
        btnNextCostContainer.setVisibility(View.GONE);
        // Runs before updateViews and may start the delayed default-card task, which refreshes
        // pricing later.
        updateBankCardVisibility();

        updateViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getTitle() {
        return "Новый заказ: Итоговая информация";
    }

    /**
     * Each event, handled here or not, is passed on to the base class afterwards.
     */
    @Override
    protected void processMessage(AppEvent event) {
        switch (event.type) {
            // выбрана карта оплаты
            case 35:
                // The label is redrawn only when a payment is fixed; a cash order keeps its label.
                if (order.isFixedFlag()) updatePaymentLabel();
                break;
            // список карт для выбора способа оплаты
            case 78:
                // The event data must be a BankCard array, as posted by sendStops.
                BankCard[] cardsList = (BankCard[]) event.data;
                fillPaymentTypes(cardsList);
                break;
            // обновление экрана
            case 26:

                updateViews();
                break;
            // пересчет стоимости
            case 77:

                // Pricing is reset, the screen is redrawn with the cleared state, and then a new
                // price is requested.
                order.resetPricing();
                updateViews();
                order.refreshPricing();
                break;
            // сброс на оплату наличными
            case 74:
                // Null resets the payment to cash through the same path as the cash row.
                selectPaymentType(null);
                break;

            //region [ Google Pay ]
            case 82:
                checkGooglePayReady();
                break;
            case 83:
                // A not-ready state shows a toast. A ready state with a non-blank token calls
                // choosePayment again; with no order or a blank token nothing happens.
                if (!((GooglePayStateEvent) event).ready) {
                    ScreenManager.getInstance().showToastRes(StringResources.google_pay_alert__not_availible);
                } else {
                    if (order == null) break;
                    String gpToken = ((GooglePayStateEvent) event).token;
                    if (StringUtils.isBlank(gpToken)) break;
                    choosePayment(null);
                }
                break;
            // результат activity, переданный через события
            case 84:
                ActivityResultEvent resultEvent = (ActivityResultEvent) event;
                // Forwards the activity result carried by the event, so onActivityResult handles
                // it like a direct result.
                onActivityResult(resultEvent.requestCode, resultEvent.resultCode, (Intent) resultEvent.data);
                break;
                //endregion
        }
        super.processMessage(event);
    }

    /// <summary>
    /// Определить, готов ли пользователь сотового к оплате через Google Pay
    /// </summary>
    private void checkGooglePayReady() {

        // The payments client is created on first use and kept for requestGooglePay.
        if (paymentsClient == null) {
            paymentsClient = PaymentHelper.createClient(getActivity());
        }

        // A null readiness JSON or request ends the check silently, with no state event posted.
        JSONObject isReadyToPayJson = PaymentHelper.getReadyToPayJson();
        if (isReadyToPayJson == null) {
            return;
        }

        IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString());
        if (request == null) {
            return;
        }

        // The call to isReadyToPay is asynchronous; the result arrives in the listener.
        paymentsClient.isReadyToPay(request).addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Boolean> task) {
                // A successful check passes the result to handleGooglePayReady; a failed task is
                // logged and reported as not ready.
                if (task.isSuccessful()) {
                    handleGooglePayReady(task.getResult());
                } else {
                    Logger.logException(task.getException());
                    EventBus.post(new GooglePayStateEvent(false));
                }
            }
        });
    }

    /**
     * A ready device goes straight to the payment sheet. Otherwise the same not-ready
     * GooglePayStateEvent is posted as for a failed check.
     */
    private void handleGooglePayReady(boolean result) {
        if (result) {
            requestGooglePay(null);
        } else {
            EventBus.post(new GooglePayStateEvent(false));
        }
    }

}
