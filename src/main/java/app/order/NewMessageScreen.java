package app.order;

import android.preference.PreferenceManager;

import api.response.ParamListResponse;
import api.response.TextAnswer;

import app.service.ServiceCategory;
import app.connection.AddressCache;
import app.connection.PaymentApi;
import app.connection.RequestCallback;
import app.connection.ServerInfo;
import app.events.ActionEvent;
import app.events.AppEvent;
import app.geo.GeoPoint2;
import app.logging.Logger;
import app.message.Message2;
import app.network.IdGenerator;
import app.order2.OrderIdent;
import app.resources.StringResources;
import app.screens.ScreenManager;
import app.taxi.AppSettings;

import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import util.StringUtils;

import java.util.Vector;

/**
 * Service desk screen. It loads themes, lets the user pick one and write a message, or shows the
 * replies of a thread. Server answers come through RequestCallback and are matched by the stored
 * request ids.
 */
public class NewMessageScreen extends BasePage implements RequestCallback {

    private int threadId;
    private MessageState state = MessageState.NewMessage_Init;
    Vector themes;
    /**
     * Stays null unless the reply-viewing constructor is used. buildReplyIds and addReplies read
     * it directly.
     */
    private Vector replies = null;

    private int retryCount = 0;

    //Идентификаторы запросов на получение списка тем, списка ответов и на отправку сообщения
    long initRequestId = 0;
    long themeRequestId = 0;
    long sendRequestId = 0;
    boolean themesLoaded;
    int commentId = -1;
    String messageText = "";

    public NewMessageScreen(ScreenManager sm, BasePage back){
        super(sm, back);
        replies = null;
    }

    public NewMessageScreen(ScreenManager sm, BasePage back, int threadId, Vector replies){
        super(sm, back);
        state = MessageState.ViewReplies;
        this.replies = replies;
        this.threadId = threadId;
    }

    //region Методы обработки событий
    @Override
    public void onRefresh() {
        switch (state){
            case NewMessage_Init:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(45));
                break;
            case NewMessage_Comment:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(44));
                break;
            case NewMessage_Theme:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(43));
                break;
            default:
                MaximaServiceBridge.getInstance().sendEvent(new ActionEvent(33));
                break;
        }
    }

    /**
     * Обработчик ответов от сервера
     * @param requestId идентфикатор текущего запроса
     * @param obj данные, полученные от сервера
     */
    @Override
    public void onRequestResult(long requestId, Object obj) {
        // Answers whose id matches none of the three stored ids are ignored, so a superseded
        // request has no effect.
        if (requestId == initRequestId){
            handleThemesResponse(obj);
        } else if (requestId == themeRequestId){
            // After the reply list answer, the thread's replies are requested again with id 0 and
            // no callback, and only when the network is ready.
            if (AppSettings.isNetworkReady()) {
                PaymentApi.getApi().confirmServiceDeskRead(0L, threadId, AppSettings.serverKey, null);
            }
        } else if (requestId == sendRequestId){
            TextAnswer textAnswer = TextAnswer.of(obj);
            screenManager.resetProgress();
            if (textAnswer.isError()){
                screenManager.showToast(String.format(screenManager.getContext().getString(StringResources.service_desk__send_message_error), textAnswer.getText()));
            } else {
                screenManager.showToastRes(StringResources.service_desk__send_message_success);
                screenManager.removeScreen(this);
            }
        }
    }

    @Override
    public void onRequestFailed(long requestId, String source, Object extra){
        // A failed theme load reports FALSE on event 56. A successful load reports TRUE.
        if (requestId == initRequestId){
            MaximaServiceBridge.getInstance().sendEvent(new AppEvent(56, Boolean.FALSE));
        } else if (requestId == themeRequestId){
            MaximaServiceBridge.getInstance().sendEvent(new AppEvent(57));
        } else if (requestId == sendRequestId){
            screenManager.resetProgress();
            screenManager.showToast(String.format(screenManager.getContext().getString(StringResources.service_desk__send_message_error), source));
        }
    }
    //endregion

    @Override
    public int getViewType() {
        return 0;
    }

    //region Навигация
    @Override
    public void onResume() {
        //После возврата на экран начинаем загрузку списка тем
        if (state == MessageState.NewMessage_Init) {
            requestThemes();
        } else if (state != MessageState.NewMessage_Theme && state != MessageState.NewMessage_Comment){
            requestReplyList();
        }
    }

    @Override
    public boolean onBack() {
        switch (state) {
            // Back from the comment step returns to theme choice and keeps the screen. Every other
            // state closes it. The method always returns true, so the base back handling never
            // runs here.
            case NewMessage_Comment:
                state = MessageState.NewMessage_Theme;
                screenManager.dismissScreen(this);
                break;
            default:
                screenManager.removeScreen(this);
                break;
        }
        return true;
    }
    //endregion

    /**
     * Выполняем запрос списка тем
     */
    public void requestThemes(){
        initRequestId = IdGenerator.nextLongId();
        PaymentApi.getApi().requestTicketCategories(initRequestId, AppSettings.serviceDeskUrl, resolveLocation(), this);
    }

    /**
     * Выполняем запрос на отправку нового сообщения
     * @param themeId идентфикатор темы
     * @param message текст сообщения в теме
     */
    public void sendMessage(int themeId, String message){
        //Если открыт экран активного заказа, то передаём данные заказа
        ActiveOrderState activeOrderState = (ActiveOrderState) screenManager.findScreen(ActiveOrderState.class);
        OrderIdent orderIdent = null;
        if (null != activeOrderState){
            // Order data is attached only when an active order screen exists. Otherwise orderIdent
            // is null.
            orderIdent = activeOrderState.getOrder().getIdent();
        }

        screenManager.showProgressMessage("");

        this.sendRequestId = IdGenerator.nextLongId();
        PaymentApi.getApi().createTicket(this.sendRequestId, AppSettings.serviceDeskUrl, themeId, message, orderIdent, resolveLocation(), this);
    }

    /**
     * Выполняем запрос на получение списка ответов
     */
    public void requestReplyList(){
        String replyIds = buildReplyIds();
        if (!StringUtils.isBlank(replyIds)) {
            // The new id is stored even when the network is not ready and nothing is sent. An
            // earlier answer then no longer matches. A blank id list sends nothing at all.
            themeRequestId = IdGenerator.nextLongId();
            if (AppSettings.isNetworkReady()) {
                PaymentApi.getApi().markReplyRead(themeRequestId, AppSettings.serviceDeskUrl, replyIds, this);
            }
        }
    }

    /**
     * Обработчик выбора темы сообщения
     * @param theme идентификатор темы
     */
    public void selectComment(int theme){
        commentId = theme;
        state = MessageState.NewMessage_Comment;
        screenManager.dismissScreen(this);
    }

    /**
     * Сохраняем текст сообщения
     * @param messageTextParam текст сообщения
     */
    public void setMessageText(String messageTextParam){
        messageText = messageTextParam;
    }

    public String getMessageText(){
        return messageText;
    }

    //метод обработки ответа на запрос на получение списка тем
    private void handleThemesResponse(Object obj) {
        try{
            ParamListResponse response = ParamListResponse.from(obj);
            if (response.isError()){
                //При ошибке повторно запрашиваем темы (до трёх раз) и не убираем экран прогресса;
                //дальше ошибка уходит экрану загрузки (событие 56), который повторяет запрос через 5 с
                if (retryCount++ < 3)
                    PaymentApi.getApi().requestTicketCategories(initRequestId, AppSettings.serviceDeskUrl, resolveLocation(), this);
                else
                    MaximaServiceBridge.getInstance().sendEvent(new AppEvent(56, Boolean.FALSE));
                return;
            }
            screenManager.resetProgress();
            themesLoaded = true;
            themes = response.params;
            MaximaServiceBridge.getInstance().sendEvent(new AppEvent(56, Boolean.TRUE));
            state = MessageState.NewMessage_Theme;
            screenManager.dismissScreen(this);
        } catch (Exception ex){
            // A parse failure is logged, progress is closed and the load reports FALSE on event 56.
            // State and themes stay as they were.
            Logger.logError(ex);
            screenManager.resetProgress();
            MaximaServiceBridge.getInstance().sendEvent(new AppEvent(56, Boolean.FALSE));
        }
    }

    /**
     * Определяет данные для запроса: из активного заказа, по ближайшему или выбранному серверу, либо из настроек
     * @return информация для запроса
     */
    OrderIdent resolveLocation(){
        OrderIdent defaultIdent = OrderIdent.DEFAULT;
        ServerInfo server = null;

        OrderIdent orderIdent = null;

        // Priority is the active order (order mode only), then the nearest or selected server,
        // then the saved preferences.
        if (AppSettings.orderMode) {
            //Если есть активный заказ, то берем данные из него
            ActiveOrderState activeOrder = (ActiveOrderState)screenManager.findScreen(ActiveOrderState.class);
            if (activeOrder != null) {
                OrderIdent ni = activeOrder.getOrder().getIdent();
                // Only the origin and destination ids are kept. The third value is always 0.
                orderIdent = new OrderIdent(ni.originId, ni.destinationId, 0);
            }

            //Ищем ближайший сервер по текущим координатам
            GeoPoint2 currentLocation = new GeoPoint2(AppSettings.lastLatitude, AppSettings.lastLongitude);
            // The nearest server is looked up even when an order was found, but it is used only
            // when there is no order.
            server = AddressCache.getInstance().lookup(currentLocation);
        } else {
            //Берем выбранный сервер
            server = AppSettings.getSelectedServer();
        }

        if (null == orderIdent){
            if (server != null) {
                //Не нашли заказ, но получили сервер по координатам или настройкам
                orderIdent = new OrderIdent(server.orgId, server.dispatcherId, 0);
            } else {
                //Не нашли заказ, сервера тоже нет, пробуем данные из настроек
                orderIdent = AddressCache.getInstance().loadSaved(PreferenceManager.getDefaultSharedPreferences(screenManager.getContext()));
            }
        }
        return orderIdent;
    }

    public ServiceCategory getSelectedTheme(){
        // Requires themes to be loaded. Returns null when no theme has commentId, including -1
        // before any selection.
        for(Object o : themes){
            if(((ServiceCategory)o).id == commentId){
                return (ServiceCategory)o;
            }
        }

        return null;
    }

    public Vector getThemes(){
        return themes;
    }

    public int getCommentId(){
        return commentId;
    }

    public Vector getReplies(){
        return replies;
    }

    /**
     * Requires replies to be non-null.
     */
    public void addReplies(int threadId, Vector replies){
        this.threadId = threadId;

        //Копируем новые сообщения, чтобы не изменять переданный список
        Vector rp = new Vector();
        rp.addAll(replies);

        //Удаляем из набора сообщения, которые уже есть в списке (кроме сообщений с нулевым id)
        for (int i = rp.size() - 1; i >= 0; i--){
            Message2 message = (Message2)rp.elementAt(i);
            for (int u = 0; u < this.replies.size(); u++){
                if (message.id == ((Message2)this.replies.elementAt(u)).id && message.id != 0){
                    rp.removeElementAt(i);
                    break;
                }
            }

        }
        if (rp.size() > 0) {
            // New messages are put in front, in their given order. With the example above, replies
            // becomes [5,0,7,0].
            this.replies.addAll(0, rp);
        }

        //Сообщаем об обновлении списка и запрашиваем ответы у сервера
        MaximaServiceBridge.getInstance().sendEvent(new AppEvent(35));
        if (AppSettings.isNetworkReady()) {
            PaymentApi.getApi().confirmServiceDeskRead(0L, threadId, AppSettings.serverKey, null);
            requestReplyList();
        }
    }

    /**
     * Метод собирает строку с перечислением идентификаторов сообщений, укоторых они не нулевые
     * @return набор целочисленных идентификаторов сообщений, разделённых запятыми
     */
    public String buildReplyIds(){
        // Only positive ids are joined. For example, ids [12,0,-3,7] give "12,7". When no id is
        // positive, the result is "".
        StringBuilder builder = new StringBuilder();
        boolean hasPrevious = false;
        for (int i = 0; i < replies.size(); i++){
            int rid = ((Message2)replies.elementAt(i)).id;
            //только положительные идентификаторы
            if (rid > 0) {
                if (hasPrevious) builder.append(",");
                hasPrevious = true;
                builder.append(rid);
            }
        }
        return builder.toString();
    }
}
