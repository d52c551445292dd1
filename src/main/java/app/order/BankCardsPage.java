/*
 * Manages the client's bank cards. Cards bound on the server are fetched through PaymentApi,
 * SDK-held cards through TinkoffSdkExtensionNew, and each result is pushed to the UI as an event
 * on MaximaServiceBridge. Each server or SDK operation runs on BackgroundExecutor, and the
 * progress message is reset on its result, failure or error paths. addCard asks the server how a
 * card should be added; a "web" answer switches the page into AddCard_Web mode with the returned
 * url, and sendPageRequest and onBack both read that mode. payWithCard sends the chosen card
 * encrypted into a profile extra and, on success, stores it as the default card.
 */
package app.order;

import api.response.CardsResponse;
import api.response.JsonAnswer;
import api.response.PaymentMethodResponse;
import app.connection.PaymentApi;
import app.connection.RequestCallback;
import app.events.ActionEvent;
import app.events.AppEvent;
import app.events.BankCardListEvent;
import app.events.SdkCardsEvent;
import app.logging.Logger;
import app.network.IdGenerator;
import app.network.ServerResponse;
import app.payment.card.BankCard;
import app.resources.StringResources;
import app.screens.ScreenManager;
import app.screens.ScreenWeight;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.background.BackgroundExecutor;
import app.background.BackgroundTask;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import ru.tinkoff.acquiring.sdk.models.Card;
import ru.tinkoff.utils.TinkoffSdkExtensionNew;
import util.AesCipher;

import java.util.HashMap;
import java.util.Vector;

public class BankCardsPage extends BasePage {
    /**
     * Page state read by onBack and sendPageRequest. It starts as Unknown, and only
     * startAddCardWeb moves it to AddCard_Web.
     */
    CardPageMode mode = CardPageMode.Unknown;

    /**
     * Address of the add-card web flow, set by startAddCardWeb and returned by getUrl; it is null
     * until a "web" answer arrives.
     */
    String url;
    /**
     * Receives the web method value from the add-card answer, passed in as the orderId argument of
     * startAddCardWeb.
     */
    String orderId;

    public BankCardsPage(ScreenManager screenManager, BasePage parent) {
        super(screenManager, parent);
        weight = ScreenWeight.Light;
    }

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public void onShow() {
    }

    @Override
    public boolean onBack() {
        // In AddCard_Web mode a back press only drops the page back to Unknown and reports it as
        // handled, so the page stays open; in any other mode the base class decides.
        switch (mode) {
            case AddCard_Web:
                mode = CardPageMode.Unknown;
                return true;
        }
        return super.onBack();
    }

    @Override
    public void sendPageRequest() {
        // One action event is sent while in AddCard_Web and a different one for any other mode, so
        // the requested view follows the current mode.
        switch (mode) {
            case AddCard_Web:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(3701));
                break;
            default:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(37));
                break;
        }
    }

    public String getUrl() {
        return url;
    }

    public void addCard() {
        // The progress message is shown before the task is queued; both callbacks below reset it.
        screenManager.showProgressMessage("");
        BackgroundExecutor.getInstance().submit(new BackgroundTask() {
            @Override
            protected void doWork() {
                // Each request gets a fresh id from IdGenerator, and the server key plus the
                // session phone identify the client.
                PaymentApi.getInstance().addBoundCard(IdGenerator.nextLongId(), AppSettings.serverKey,
                        ClientSession.getInstance().getPhone(), new RequestCallback() {
                            @Override
                            public void onRequestResult(long id, Object result) {
                                screenManager.resetProgress();
                                PaymentMethodResponse response = PaymentMethodResponse.from(result);
                                // An error answer shows the server's message and leaves mode and
                                // url unchanged.
                                if (response.isError()) {
                                    screenManager.showMessage(response.getMessage());
                                    return;
                                }
                                // The method is compared lower-cased, so "WEB" or "Web" also open
                                // the web flow; any other method only shows a message naming the
                                // unsupported method.
                                switch (response.getMethod().toLowerCase()) {
                                    case "web":
                                        // The web method from the answer is handed on as the
                                        // orderId argument, next to the url.
                                        openAddCardWebFromCallback(BankCardsPage.this,
                                                response.getUrl(), response.getWebMethod());
                                        break;
                                    default:
                                        screenManager.showMessage("Добавление карты не поддерживается: " +
                                                response.getMethod());
                                        break;
                                }
                            }

                            @Override
                            public void onRequestFailed(long requestId, String error, Object result) {
                                screenManager.resetProgress();
                                screenManager.showToast(error);
                            }
                        });
            }
        }, true, true);
    }

    // callback
    static void openAddCardWebFromCallback(BankCardsPage page, String url, String orderId) {
        // Static entry used from the anonymous callback; it forwards to the private
        // startAddCardWeb of the given page.
        page.startAddCardWeb(url, orderId);
    }
    private void startAddCardWeb(String url, String orderId) {
        // Mode and url are set before refreshScreen so the refreshed screen already sees
        // AddCard_Web and the new address.
        mode = CardPageMode.AddCard_Web;
        this.url = url;
        this.orderId = orderId;
        screenManager.refreshScreen();
    }

    /**
     * Removes the server's bound card with this id, then reloads the server card list.
     */
    public void linkCard(final String token) {
        screenManager.showProgressMessage("");
        BackgroundExecutor.getInstance().submit(new BackgroundTask() {
            @Override
            protected void doWork() {
                PaymentApi.getInstance().removeBoundCard(IdGenerator.nextLongId(), AppSettings.serverKey,
                        ClientSession.getInstance().getPhone(), token, new RequestCallback() {
                            @Override
                            public void onRequestResult(long id, Object result) {
                                // An error answer shows its message but does not return, so the
                                // server list is reloaded after both success and a server-side
                                // error; only a transport failure skips the reload.
                                screenManager.resetProgress();
                                ServerResponse response = JsonAnswer.of(result);
                                if (response.isError()) {
                                    screenManager.showMessage(response.getMessage());
                                }

                                // reloadCards runs on this callback's thread; when bank cards are
                                // disabled it resets the progress and sends an empty list without
                                // a request.
                                reloadCards();
                            }

                            @Override
                            public void onRequestFailed(long requestId, String error, Object result) {
                                screenManager.resetProgress();
                                screenManager.showToast(error);
                            }
                        });

            }
        }, true, true);
    }

    public void deleteCard(final String cardId) {
        screenManager.showProgressMessage("");
        BackgroundExecutor.getInstance().submit(new BackgroundTask() {
            @Override
            protected void doWork() {
                try {
                    // The SDK call returns false on a refused delete. That case resets the
                    // progress and shows the remove error without reloading, while true reloads
                    // the SDK card list.
                    boolean ok = TinkoffSdkExtensionNew.Companion.deleteCard(cardId,
                            ClientSession.getInstance().getClientUid());
                    if (!ok) {
                        screenManager.resetProgress();
                        screenManager.showToastRes(StringResources.bank_cards__remove_error);
                    } else {
                        // The progress message stays up here; loadCards clears it in its finally
                        // block.
                        loadCards();
                    }
                } catch (Exception e) {
                    // On an exception the error is logged and the list is still reloaded, so the
                    // screen reflects whatever the SDK now holds.
                    Logger.logException(e);
                    screenManager.resetProgress();
                    loadCards();
                }
            }
        }, true, true);
    }

    public void loadCards() {
        // No progress message is shown here; callers show it, and the finally block below resets
        // it in every case.
        BackgroundExecutor.getInstance().submit(new BackgroundTask() {
            @Override
            protected void doWork() {
                try {
                    // Cards are looked up by the session's client uid, and the whole array is
                    // forwarded in one SdkCardsEvent.
                    Card[] cards = TinkoffSdkExtensionNew.Companion.getCards(ClientSession.getInstance().getClientUid());
                    MaximaServiceBridge.getInstance().sendEvent(new SdkCardsEvent(cards));
                } catch (Exception ex) {
                    Logger.logException(ex);

                    String msg = ex.getMessage();
                    // A failure whose message contains the SDK's customer-not-found text is only
                    // logged, so a client without SDK cards gets no toast. A null message or any
                    // other text shows the list error prefix followed by the message.
                    if (msg == null || !msg.contains("Покупатель не найден.")) {
                        screenManager.showToast(
                                screenManager.getContext().getString(StringResources.bank_cards__get_card_list_error__prefix)
                                        + ex.getMessage());
                    }
                } finally {
                    screenManager.resetProgress();
                }
            }
        }, true, true);
    }

    public void reloadCards() {
        // With bankCardsEnabled off no request is made: an empty BankCardListEvent is sent and the
        // progress is reset at once.
        if (AppSettings.bankCardsEnabled) {
            BackgroundExecutor.getInstance().submit(new BackgroundTask() {
                @Override
                protected void doWork() {
                    PaymentApi.getInstance().requestBoundCards(IdGenerator.nextLongId(), AppSettings.serverKey,
                            ClientSession.getInstance().getPhone(), new RequestCallback() {
                                @Override
                                public void onRequestResult(long id, Object result) {
                                    // The inner finally resets the progress on every path,
                                    // including the early return on an error answer. The outer
                                    // catch logs parsing or casting failures and shows them with
                                    // the list error prefix.
                                    try {
                                        try {
                                            CardsResponse response = CardsResponse.from(result);
                                            if (response.isError()) {
                                                screenManager.showToast(screenManager.getContext()
                                                        .getString(StringResources.bank_cards__get_card_list_error__prefix) + response.getMessage());
                                                return;
                                            }

                                            Vector cards = response.getCards();
                                            // A null card vector sends no BankCardListEvent at
                                            // all, while an empty vector sends an empty array.
                                            if (cards != null) {
                                                // The raw Vector is copied into a BankCard array of
                                                // its own size, so each element must be a BankCard
                                                // or the cast fails into the catch below.
                                                BankCard[] cs = (BankCard[]) cards.toArray(new BankCard[cards.size()]);
                                                MaximaServiceBridge.getInstance().sendEvent(new BankCardListEvent(cs));
                                            }
                                        } finally {
                                            screenManager.resetProgress();
                                        }
                                    } catch (Exception ex) {
                                        Logger.logException(ex);
                                        screenManager.showToast(screenManager.getContext().getString(StringResources.bank_cards__get_card_list_error__prefix)
                                                + ex.getMessage());
                                    }
                                }

                                @Override
                                public void onRequestFailed(long requestId, String error, Object result) {
                                    screenManager.resetProgress();
                                    screenManager.showToast(error);
                                }
                            });
                }
            }, true, true);
        } else {
            MaximaServiceBridge.getInstance().sendEvent(new BankCardListEvent(new BankCard[0]));
            screenManager.resetProgress();
        }
    }

    public void payWithCard(final BankCard card) {
        screenManager.showProgressMessage("");
        BackgroundExecutor.getInstance().submit(new BackgroundTask() {
            @Override
            protected void doWork() {
                // Carries a single PAYMENT_PARAMS entry holding the encrypted card.
                HashMap params = new HashMap();

                try {
                    String json = card.toJson();
                    // The card's JSON is encrypted with paymentKey and paymentIv from AppSettings.
                    // A failure here returns before any server call, after the progress is reset
                    // and the exception message is shown.
                    json = AesCipher.getInstance().encrypt(json, AppSettings.paymentKey, AppSettings.paymentIv);

                    params.put("PAYMENT_PARAMS", json);
                } catch (Exception ex) {
                    Logger.logException(ex);
                    screenManager.resetProgress();
                    screenManager.showToast(ex.getMessage());
                    return;
                }

                PaymentApi.getInstance().changeProfileExtra(IdGenerator.nextLongId(),
                        AppSettings.serverKey, params, new RequestCallback() {
                            @Override
                            public void onRequestResult(long id, Object result) {
                                // The progress is reset before the answer is checked, so it is
                                // cleared on both outcomes.
                                screenManager.resetProgress();
                                ServerResponse response = JsonAnswer.of(result);
                                if (response.isError()) {
                                    screenManager.showMessage(response.getMessage());
                                    return;
                                }
                                // The default card is stored and persisted only after the server
                                // accepts the profile change. The two app events are sent after
                                // that, and the second one carries the chosen card.
                                ClientSession.getInstance().setDefaultCardId(card.getCardId());
                                ClientSession.getInstance().saveToDefaultPreferences();
                                MaximaServiceBridge.getInstance().sendEvent(
                                        new AppEvent(26));
                                MaximaServiceBridge.getInstance().sendEvent(
                                        new AppEvent(79, card));
                            }

                            @Override
                            public void onRequestFailed(long requestId, String error, Object result) {
                                screenManager.resetProgress();
                                screenManager.showToast(error);
                            }
                        });
            }
        }, true, true);
    }
}
