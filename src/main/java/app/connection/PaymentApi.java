package app.connection;

import android.content.Context;

import app.resources.StringResources;
import app.taxi.ClientSession;
import ru.calbeto.maximaclient.app.AppApplication;
import util.StringUtils;

/**
 * Entry to the taxi server API: the instance side is the ServerRequests singleton. The static side
 * builds the lines that start request bodies and sorts the error texts of NetworkClient and
 * ServerRequests.
 * <p>
 * Session lines (start of every encrypted body): {@code client_uid=<uid>\nid_client=<id>\n}, the
 * uid and id the server gave the client (empty and 0 before registration). Base lines (the
 * registration requests and get_client_id): {@code os=android\n}, followed by
 * {@code id_client=<id>\n} when an id of 0 or more is given.
 */
public final class PaymentApi {
    static final String TIMEOUT = "SocketTimeout";
    static final String NO_SERVICE = "Сервис недоступен";
    static final String NO_CONNECTION = "Ошибка передачи данных. Проверьте подключение к сети.";

    private PaymentApi() {
    }

    public static ServerRequests getInstance() {
        return ServerRequests.getInstance();
    }

    public static ServerRequests getApi() {
        return ServerRequests.getInstance();
    }

    /** The lines that identify the client to the server, each ending in a line break. */
    public static String getSessionParams() {
        ClientSession session = ClientSession.getInstance();
        String uid = session.getClientUid();
        return "client_uid=" + (StringUtils.isBlank(uid) ? "" : uid) + "\nid_client=" + session.getClientId() + "\n";
    }

    /** The session lines, as the background poller prefixes its bodies. */
    public static String getRequestPrefix() {
        return getSessionParams();
    }

    /** The lines that identify the app; with clientId >= 0 also the client to look up. */
    public static String getBaseParams(int clientId) {
        return "os=android\n" + (clientId >= 0 ? "id_client=" + clientId + "\n" : "");
    }

    /** host[:port] of a server given as an address or URL. */
    public static String normalizeUrl(String url) {
        return NetworkManager.extractAddress(url);
    }

    public static boolean isOnline(Context context) {
        return NetworkManager.isNetworkAvailable(context);
    }

    public static boolean isEnabled(Context context) {
        return NetworkManager.isNetworkAvailable(context);
    }

    public static boolean isTimeout(String message) {
        return TIMEOUT.equals(message);
    }

    /** The server gave no answer: the request timed out or the connection was closed. */
    public static boolean isNoResponse(String message) {
        return isTimeout(message) || NO_SERVICE.equals(message);
    }

    public static boolean isServerNotAnswering(String message) {
        return isNoResponse(message);
    }

    /** The server could not be reached at all. */
    public static boolean isNetworkError(String message) {
        return NO_CONNECTION.equals(message);
    }

    /** No usable answer: none at all, or an empty one. */
    public static boolean isServerError(String message) {
        return StringUtils.isBlank(message) || isNoResponse(message);
    }

    /** Worth sending again: the answer did not arrive. */
    public static boolean isRetryable(String message) {
        return isNoResponse(message) || isNetworkError(message);
    }

    /** A request that timed out may be repeated at once. */
    public static boolean isRecoverable(String message) {
        return isTimeout(message);
    }

    /** The request was not sent because no server is known. */
    public static boolean isServerNotSet(String message) {
        return isText(message, StringResources.error__no_server_connection) || isText(message, StringResources.error_server_not_set)
                || isText(message, StringResources.active_order__cancel__error__server_not_set);
    }

    /** The service refuses an order whose address lies outside every region. */
    public static boolean isRegionNotSupported(String message) {
        return message != null && message.endsWith(AppApplication.getAppContext().getString(StringResources.create_order__error__region_not_supported));
    }

    private static boolean isText(String message, int resId) {
        return message != null && message.equals(AppApplication.getAppContext().getString(resId));
    }
}
