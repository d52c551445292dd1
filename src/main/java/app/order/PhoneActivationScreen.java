/*
 * Runs phone-number activation in two steps. requestRegistration sends the phone number and keeps
 * the request id. Its answer comes back to onEvent as event type 10; on success onEvent saves
 * session data, sets step to CodeConfirm and calls requestPermissions. activate then sends the
 * entered code with values saved from that answer and the token from onCodeReceived. That result,
 * also type 10, fills and saves ClientSession and moves on to the next screens. Request ids kept
 * in fields tie each result to the call that made it, and step decides what back and refresh do.
 */
package app.order;

import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import api.response.ActivationResponse;
import api.response.UserInfo;

import app.connection.PaymentApi;
import app.events.ActionEvent;
import app.events.AppEvent;
import app.events.DialogEvent;
import app.events.PermissionEvent;
import app.events.PermissionResultEvent;
import app.events.RequestResultEvent;
import app.location.GeoUtils;
import app.logging.Logger;
import app.network.IdGenerator;
import app.permissions.PermissionChecker;
import app.resources.DrawableRes;
import app.resources.StringResources;
import app.screens.ScreenManager;
import app.screens.ScreenWeight;
import app.taxi.AppSettings;
import app.taxi.ClientSession;

import ru.calbeto.maximaclient.app.AppApplication;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import util.StringUtils;

import java.util.Vector;

public class PhoneActivationScreen extends BasePage {

    //region Поля
    long requestId = 0;
    /**
     * Set by activate; a type 10 event with this id is handled as the code check result.
     */
    long activationRequestId = 0;
    /**
     * Together with lastCode, lets activate ignore a repeat of the same code within 5000 ms.
     */
    long lastActivationTime = 0;
    String lastCode = "";
    long profileRequestId = 0;
    /**
     * Only a permission result (event 49) whose requestCode equals this value is acted on.
     */
    int permissionRequestId = 0;

    /**
     * Filled by onCodeReceived and sent as the last argument of the activation code check.
     */
    public String activationToken;
    String pendingPhone;
    public String phoneCode;
    public String sessionId;
    public int codeLength;
    public String serverMessage;
    public String activationHint;
    /**
     * Copied from response.invited when registration succeeds.
     */
    public boolean resendAllowed;
    /**
     * Holds the address passed to requestRegistration until a successful answer overwrites it with
     * response.clientPhone; retries and resendCode reuse it.
     */
    public String serverAddress;
    public boolean needsRegistration;
    /**
     * Set by resendCode so that a later successful registration answer shows the "code repeated"
     * toast once.
     */
    private boolean codeRepeated;
    /**
     * PhoneInput until registration succeeds or a code arrives, then CodeConfirm; onBack and
     * onRefresh branch on it.
     */
    ActivationStep step = ActivationStep.PhoneInput;
    //endregion

    public PhoneActivationScreen(ScreenManager sm, BasePage back) {
        super(sm, back);
        weight = ScreenWeight.Main;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public ScreenWeight getScreenType() {
        return ScreenWeight.Main;
    }

    //region Методы обработки событий
    @Override
    protected void onEvent(AppEvent e) {
        // Type 10 carries server results matched by request id; type 49 carries permission
        // answers; any other type goes only to the base handler.
        switch (e.type) {
            case 10:
                RequestResultEvent result = (RequestResultEvent) e;
                if (result.requestId == requestId) {
                    // A recoverable failure re-sends registration with the stored address, phone
                    // and name. The toast shows only when the network is up. requestRegistration
                    // issues a new requestId, so a late answer to the old id is ignored.
                    if (result.failed && PaymentApi.isRecoverable(result.message)) {
                        if (AppSettings.isNetworkAvailable(AppApplication.getAppContext())) {
                            screenManager.showToast(result.message);
                        }
                        requestRegistration(
                                serverAddress,
                                ClientSession.getInstance().getPhoneInput(),
                                pendingPhone,
                                ClientSession.getInstance().getName());
                        // This return skips super.onEvent, unlike every other path through this
                        // method.
                        return;
                    } else {
                        // Reached both on success and on non-recoverable failure: progress closes
                        // first, then the result data is parsed. A parse exception is shown as a
                        // toast with its message.
                        ScreenManager.getInstance().resetProgress();
                        try {
                            ActivationResponse response = ActivationResponse.from(result.data);
                            if (response.status.equalsIgnoreCase("OK") && !response.isError()) {
                                ClientSession.getInstance().setPhone(response.clientPhone);
                                ClientSession.getInstance().saveToDefaultPreferences();
                                AppSettings.guid = response.guid;
                                AppSettings.activationMessage = response.activationMessage;

                                if (response.hasMessage()) {
                                    serverMessage = response.getMessage();
                                } else {
                                    serverMessage = "";
                                }
                                // These values come from the registration answer: phoneCode is
                                // later sent by activate, serverAddress by retries and resendCode,
                                // and needsRegistration decides whether the promo page opens after
                                // the code check.
                                codeLength = response.activationMode;
                                phoneCode = response.guid;
                                sessionId = response.activationPhones;
                                serverAddress = response.clientPhone;
                                needsRegistration = response.usePromoCode;
                                resendAllowed = response.invited;
                                activationHint = response.invitedBy;
                                step = ActivationStep.CodeConfirm;
                                screenManager.dismissScreen(this);
                                // Only true after resendCode, so a first-time request shows no
                                // toast; it is cleared before the toast so the message appears
                                // once.
                                if (codeRepeated){
                                    codeRepeated = false;
                                    screenManager.showToastRes(StringResources.activation_code_repeated);
                                }
                                requestPermissions();
                            } else {
                                if (PaymentApi.isServerError(response.getMessage())) {
                                    screenManager.showToastById(StringResources.error_server_not_response);
                                } else {
                                    screenManager.showMessage(response.getMessage());
                                }
                            }
                        } catch (Exception ex) {
                            screenManager.showToast(ex.getMessage());
                        }
                    }
                } else if (result.requestId == activationRequestId || result.requestId == profileRequestId) {
                    //Код активации и запрос профиля
                    screenManager.resetProgress();
                    // Handles both the code check started by activate and the profile request. On
                    // OK the identity fields are copied into ClientSession and saved before any
                    // navigation or dialog.
                    UserInfo response = UserInfo.from(result.data);
                    if (response.status.equalsIgnoreCase("OK") && !response.isError()) {
                        ClientSession.getInstance().setClientUid(response.getUid());
                        ClientSession.getInstance().setPhone(response.getPhone());
                        ClientSession.getInstance().setClientHash(response.hash);
                        ClientSession.getInstance().setName(response.name);
                        ClientSession.getInstance().setSurname(response.surname);
                        ClientSession.getInstance().setPatronymic(response.patronymic);
                        ClientSession.getInstance().saveToDefaultPreferences();

                        // Sent after the session is saved, so anything reacting to event 26 sees
                        // the new client data.
                        MaximaServiceBridge.getInstance().sendEvent(new AppEvent(26));

                        //Возвращаем экран в стек, если его там нет
                        screenManager.addScreenIfAbsent(this);

                        // In order mode screen 12 is opened before the promo page or refresh
                        // below.
                        if (AppSettings.orderMode){
                            screenManager.openScreen(12);
                        }

                        //Если нужно вводить промо код, то показываем его
                        if (needsRegistration) {
                            // The promo page takes the place of the current screen and uses it as
                            // its back target.
                            screenManager.replaceScreen(new PromoCodePage(screenManager, screenManager.getCurrentScreen(), true), true);
                        } else {
                            screenManager.refreshScreen();
                        }

                        /** Проверка на получение бонуса по приглашению */
                        if (!StringUtils.isBlank(response.extraMessage2)) {
                            // The bonus dialog uses the bonus image when AppSettings.hasBonus() is
                            // true and the attention image otherwise.
                            int image = AppSettings.hasBonus() ? DrawableRes.bonus : DrawableRes.attention;

                            MaximaServiceBridge.getInstance().sendEvent(new DialogEvent(
                                    response.extraMessage2,
                                    image,
                                    "", StringResources.references__recived_bonus__close_button));
                        }

                        //Некорректные координаты текущего местоположения
                        if (GeoUtils.isInvalidLatLngValue(AppSettings.lastLatitude, AppSettings.lastLongitude)) {
                            // Shown when the stored last coordinates fail the validity check,
                            // after activation has already succeeded.
                            MaximaServiceBridge.getInstance().sendEvent(new DialogEvent(
                                    screenManager.getContext().getString(StringResources.init_complite_with_gps_signal),
                                    DrawableRes.attention,
                                    "", StringResources.common_text_close));

                        }

                        // A failure while reading or sending the device token is only logged, so
                        // the rest of the success path still runs.
                        try {
                            String registrationToken = PreferenceManager.getDefaultSharedPreferences(AppApplication.getAppContext()).getString("device_token", "");
                            PaymentApi.getApi().sendDeviceToken(registrationToken, registrationToken);
                        } catch (Exception ex) {
                            Logger.logError(ex);
                        }

                        // The app config is requested only outside order mode.
                        if (!AppSettings.orderMode) {
                            //обновление данных
                            MaximaServiceBridge.getInstance().requestAppConfig();
                        }
                    } else {
                        if (PaymentApi.isServerError(response.getErrorMessage())) {
                            screenManager.showToastById(StringResources.error_server_not_response);
                        } else {
                            screenManager.showMessage(response.getErrorMessage());
                        }
                    }
                }

                break;
            case 49:
                //Пришел ответ о выдаче всех разрешений, необходимых для авторизации
                PermissionResultEvent resultEvent = (PermissionResultEvent) e;
                // A null grantResults array leaves allGranted true. For example, results {GRANTED,
                // DENIED} set it to false at index 1 and stop the loop.
                if (resultEvent.requestCode == permissionRequestId) {
                    boolean allGranted = true;
                    //Пробежимся по разрешениям и если что-то не разрешили то скажем что не все выданы и выйдем
                    if (resultEvent.grantResults != null) {
                        for (int i = 0; i < resultEvent.grantResults.length; i++) {
                            if (resultEvent.grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                allGranted = false;
                                break;
                            }
                        }
                    }
                    //Если все разрешили то продолжаем работу
                    if (allGranted) {
                        // Location is restarted only when every permission was granted.
                        MaximaServiceBridge.getInstance().restartLocationAsync();
                    }
                }

                break;
        }

        super.onEvent(e);
    }
    //endregion

    @Override
    public void onResume() {
        MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(5));
    }

    //region Навигация
    @Override
    public boolean onBack() {
        // During code entry, back returns to phone input and consumes the press. resendCode's
        // pending flag is cleared so a later answer shows no repeat toast.
        if (step == ActivationStep.CodeConfirm) {
            step = ActivationStep.PhoneInput;
            codeRepeated = false;
            return true;
        } else {
            return super.onBack();
        }
    }

    @Override
    public void onRefresh() {
        // Each step sends its own action event: 5 for phone input, 22 for code entry.
        switch (step) {
            case PhoneInput:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(5));
                break;
            case CodeConfirm:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(22));
                break;
        }
    }
    //endregion

    //Запрашиваем недостающие разрешения
    void requestPermissions() {
        Vector<String> permissions = new Vector<>();
        byte[] data = AppSettings.data;

        boolean hasUngranted = false;
        for (int i = 0; i < permissions.size(); i++) {
            if (PermissionChecker.check(screenManager.getContext(), permissions.elementAt(i)) != PackageManager.PERMISSION_GRANTED) {
                hasUngranted = true;
            }
        }

        if (hasUngranted) {
            // A fresh id is stored before the request so the event 49 handler can match the
            // answer.
            permissionRequestId = IdGenerator.nextIntId();
            //Запрашиваем все необходимые разрешения
            MaximaServiceBridge.getInstance().sendEvent(
                    new PermissionEvent(
                            permissionRequestId,
                            permissions.toArray(new String[]{}),
                            screenManager.getContext().getString(StringResources.request_permission_for__auto_registration),
                            new String[]{}));
        }
    }

    /**
     * Re-sends registration with the stored address and phone, and marks it so a success shows the
     * repeat toast.
     */
    public void resendCode() {
        codeRepeated = true;
        requestRegistration(serverAddress, ClientSession.getInstance().getPhoneInput(), pendingPhone, ClientSession.getInstance().getName());
    }

    public synchronized void activate(String code) {
        // Debounce: code "1234" at t=0 and again at t=3000 is dropped, but at t=6000 it is sent.
        // "" + code turns a null code into "null" instead of throwing. Math.abs keeps the check
        // working if the clock moves back. synchronized keeps the check and the update below
        // together.
        if (lastCode.equalsIgnoreCase("" + code) && Math.abs(lastActivationTime - System.currentTimeMillis()) < 5000) {
            return;
        }
        lastCode = code;
        lastActivationTime = System.currentTimeMillis();
        screenManager.showProgressRes(StringResources.activation_in_progress);
        activationRequestId = IdGenerator.nextLongId();
        // phoneCode comes from the registration answer and activationToken from onCodeReceived, so
        // both should be set before this call.
        MaximaServiceBridge.getInstance().checkActivationCode(activationRequestId, phoneCode, code, activationToken);
    }

    public void requestRegistration(String activationAddress, String inputPhone, String phoneNumber, String name) {
        // With a blank server key only a toast is shown; no request goes out and requestId keeps
        // its old value.
        if (StringUtils.isBlank(AppSettings.serverKey)) {
            ScreenManager.getInstance().showToastRes(StringResources.server_address_is_empty);
        } else {
            ClientSession.getInstance().setPhoneInput(inputPhone);
            // A blank name leaves the session's stored name unchanged, though the phone input is
            // saved either way.
            if (!StringUtils.isBlank(name)) {
                ClientSession.getInstance().setName(name);
            }

            ClientSession.getInstance().saveToDefaultPreferences();

            ScreenManager.getInstance().showProgressMessage("");
            // The new id is stored before sending so that only this call's answer is matched in
            // onEvent; pendingPhone and serverAddress are kept for retries and resendCode.
            requestId = IdGenerator.nextLongId();
            pendingPhone = phoneNumber;
            serverAddress = activationAddress;
            MaximaServiceBridge.getInstance().requestActivationCode(requestId, activationAddress, phoneNumber, name);
        }
    }

    public void onCodeReceived(String smsCode) {
        // Stores the received code as the token for activate and switches to code entry without
        // waiting for the registration answer.
        activationToken = smsCode;
        step = ActivationStep.CodeConfirm;
        screenManager.dismissScreen(this);
    }

}
