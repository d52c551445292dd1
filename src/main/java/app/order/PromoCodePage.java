/*
 * Lets the client enter a promo code and activates it through PaymentApi. On success the page
 * removes itself, clears the PcAllowed flag in ClientSession and saves it, sends an app event, and
 * then shows either a dialog with the server's second message or a success toast. The fromStart
 * flag is only stored and returned by isFromStart.
 */
package app.order;

import api.response.MessageResponse;
import app.connection.PaymentApi;
import app.connection.RequestCallback;
import app.events.ActionEvent;
import app.events.AppEvent;
import app.events.DialogEvent;
import app.network.IdGenerator;
import app.resources.DrawableRes;
import app.resources.StringResources;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import util.StringUtils;

public class PromoCodePage extends BasePage {
    boolean fromStart = false;

    public PromoCodePage(ScreenManager screenManager, BasePage parent) {
        this(screenManager, parent, false);
    }

    public PromoCodePage(ScreenManager screenManager, BasePage parent, boolean fromStart) {
        super(screenManager, parent);
        this.fromStart = fromStart;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public void onShow() {
        MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(35));
    }

    public boolean isFromStart() {
        return fromStart;
    }

    public void applyPromo(String code) {
        // A blank code is rejected locally with a toast; no request is made and no progress is
        // shown.
        if (StringUtils.isBlank(code)) {
            screenManager.showToastRes(StringResources.input_promo__empty_code);
            return;
        }

        screenManager.showProgressMessage("");
        // The request is started directly from the caller, not through BackgroundExecutor as the
        // card pages do.
        PaymentApi.getInstance().activatePromoCode(IdGenerator.nextLongId(),
                AppSettings.serverKey, code, new RequestCallback() {
                    @Override
                    public void onRequestResult(long id, Object result) {
                        screenManager.resetProgress();
                        MessageResponse response = MessageResponse.from(result);
                        if (response.isError()) {
                            screenManager.showToast(
                                    screenManager.getContext().getString(StringResources.input_promo__error__send_promo) + response.getMessage());
                        } else {
                            screenManager.removeScreen(PromoCodePage.this);
                            // The flag is cleared and saved to preferences before any event is
                            // sent.
                            ClientSession.getInstance().setPcAllowed(false);
                            ClientSession.getInstance().saveToDefaultPreferences();
                            MaximaServiceBridge.getInstance().sendEvent(new AppEvent(42));
                            // A non-blank message2 opens a dialog whose icon is the bonus icon
                            // when AppSettings.showBonusIcon allows it and the attention icon
                            // otherwise; a blank one only shows the success toast.
                            if (!StringUtils.isBlank(response.message2)) {
                                MaximaServiceBridge.getInstance().sendEvent(new DialogEvent(response.message2,
                                        AppSettings.showBonusIcon() ? DrawableRes.bonus : DrawableRes.attention,
                                        "", StringResources.references__recived_bonus__close_button));
                            } else {
                                screenManager.showToastRes(StringResources.input_promo__success);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(long requestId, String error, Object result) {
                        screenManager.resetProgress();
                        // On failure the page stays open, and the send error prefix is shown
                        // followed by the error text.
                        screenManager.showToast(screenManager.getContext().getString(StringResources.input_promo__error__send_promo) + error);
                    }
                });
    }
}
