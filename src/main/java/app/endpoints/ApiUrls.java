package app.endpoints;

import app.taxi.AppSettings;

import util.StringUtils;

/**
 * Abstract and holding only static methods, so it is used as a namespace and cannot be
 * instantiated directly.
 */
public abstract class ApiUrls {

    public static String getAppExtraUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_app_extra", serverAddress);
    }

    public static String getAppUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_app", serverAddress);
    }

    public static String requestCrewsInfoUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/request_crews_info", serverAddress);
    }

    public static String getOrderInfoUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_order_info", serverAddress);
    }

    public static String getByIdUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_by_id", serverAddress);
    }

    /**
     * Unlike its neighbours, this uses the /clientapi/ prefix and carries the driver id as a query
     * parameter; %d formats the int in decimal, so id 42 gives
     * "...get_driver_small_foto?id_driver=42".
     */
    public static String getDriverSmallPhotoUrl(String serverAddress, int idDriver) {
        return String.format("http://%s/clientapi/get_driver_small_foto?id_driver=%d", serverAddress, idDriver);
    }

    public static String getExtraOrderOptionsUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_extra_order_options", serverAddress);
    }

    public static String pushMsgUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/push_msg", serverAddress);
    }

    public static String getPreOrderPriceUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_pre_order_price", serverAddress);
    }

    public static String getProfileUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_profile", serverAddress);
    }

    public static String changeOrderPriceUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/change_order_price", serverAddress);
    }

    public static String ordHistUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/ord_hist", serverAddress);
    }

    public static String cardPaymentFinishedUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/card_payment_finished", serverAddress);
    }

    public static String cardPaymentStartUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/card_payment_start", serverAddress);
    }

    public static String getRefParamsUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_ref_params", serverAddress);
    }

    /**
     * The optional API key is concatenated into the format pattern before formatting, and only
     * when AppSettings.geocodeApiKey is non-blank. The address and the languageParams() result
     * then fill the two %s slots. The address is not URL-encoded here, so any encoding must happen
     * before this call. The finished string is handed to AppSettings.geocoderUrl, and its result
     * is returned.
     */
    public static String geocodeYandexUrl(String address) {
        return AppSettings.geocoderUrl(String.format("http://geocode-maps.yandex.ru/1.x/?format=json&results=10&geocode=%s&sco=latlong%s" + (StringUtils.isBlank(AppSettings.geocodeApiKey) ? "" : "&apikey=" + AppSettings.geocodeApiKey), address, languageParams()));
    }

    public static String activatePromoCodeUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/activate_promo_code", serverAddress);
    }

    public static String promptFriendUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/prompt_friend", serverAddress);
    }

    public static String confirmReadServiceDeskMessagesUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/confirm_read_service_desk_messages", serverAddress);
    }

    public static String tripRatingsUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/trip_ratings", serverAddress);
    }

    /**
     * Returns its argument unchanged; no prefix, scheme or encoding is applied.
     */
    public static String passThrough(String url) {
        return url;
    }

    /**
     * Root-level path, not under /clientapi_2/. The id string goes into the query unencoded, so
     * any characters such as & or spaces must already be escaped by the caller.
     */
    public static String getServerAddressByIdUrl(String serverAddress, String id) {
        return String.format("http://%s/get_server_address_by_id?id=%s", serverAddress, id);
    }

    public static String getByGeoUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_by_geo", serverAddress);
    }

    public static String getOrderDetailInfoUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_order_detail_info", serverAddress);
    }

    public static String auctionConfirmationUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/auction_confirmation", serverAddress);
    }

    public static String deviceTokenUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/device_token", serverAddress);
    }

    public static String checkCodeUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/check_code", serverAddress);
    }

    /**
     * Root-level path, as are the URLs for instance_info, new_chain_and_ticket,
     * get_chain_categoryes and reply_read.
     */
    public static String getReplyUrl(String serverAddress) {
        return String.format("http://%s/get_reply", serverAddress);
    }

    public static String instanceInfoUrl(String serverAddress, String id) {
        return String.format("http://%s/instance_info", serverAddress);
    }

    public static String newChainAndTicketUrl(String serverAddress) {
        return String.format("http://%s/new_chain_and_ticket", serverAddress);
    }

    /**
     * Takes no parameter and reads the address from AppSettings.getServerAddress() at call time,
     * so the result follows whatever server is currently configured.
     */
    public static String getClientIdUrl() {
        return String.format("http://%s/clientapi_2/get_client_id", AppSettings.getServerAddress());
    }

    public static String getChainCategoriesUrl(String serverAddress) {
        return String.format("http://%s/get_chain_categoryes", serverAddress);
    }

    // Language (and optional key) parameters for the geocoder; Russian by default.
    private static String languageParams() {
        // The case-insensitive test means "RU-ru" also takes this branch and is normalised to
        // "&lang=ru-RU".
        if (StringUtils.isBlank(AppSettings.language) || "ru-RU".equalsIgnoreCase(AppSettings.language)) {
            return "&lang=ru-RU";
        } else if (!StringUtils.isBlank(AppSettings.languageKey)) {
            // Example: language "en-US" with languageKey "k1" yields "&lang=en-US&key=k1"; both
            // values are appended as stored, without encoding.
            return "&lang=" + AppSettings.language + "&key=" + AppSettings.languageKey;
        } else {
            // Example: language "en-US" with a blank languageKey yields just "&lang=en-US".
            return "&lang=" + AppSettings.language;
        }
    }

    public static String replyReadUrl(String serverAddress) {
        return String.format("http://%s/reply_read", serverAddress);
    }

    public static String pingUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/ping", serverAddress);
    }

    public static String getCodeUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_code", serverAddress);
    }

    public static String ordersListUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/orders_list", serverAddress);
    }

    public static String getTariffsUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_tariffs", serverAddress);
    }

    public static String bcpCardsUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/bcp_cards", serverAddress);
    }

    public static String bcpAddCardUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/bcp_add_card", serverAddress);
    }

    public static String bcpRemoveCardUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/bcp_remove_card", serverAddress);
    }

    /**
     * The path segment is sent exactly as written here; changing its spelling changes the endpoint
     * requested.
     */
    public static String bnshstUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/bnshst", serverAddress);
    }

    public static String requestCallUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/request_call", serverAddress);
    }

    public static String editOrderCanceledUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/edit_order__canceled", serverAddress);
    }

    public static String cancelOrderUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/cancel_order", serverAddress);
    }

    public static String getOrderCancelReasonsUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/get_order_cancel_reasons", serverAddress);
    }

    public static String changeProfileUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/chng_prfl", serverAddress);
    }

    public static String changeProfileExtraUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/change_profile_extra", serverAddress);
    }

    public static String confirmCustomPriceOperationUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/confirm_custom_price_operation", serverAddress);
    }

    public static String messagesConfirmUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/messages_confirm", serverAddress);
    }

    public static String corpOpUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/corp_op", serverAddress);
    }

    public static String createOrderUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/create_order", serverAddress);
    }

    public static String requestDriverCallUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/request_drver_call", serverAddress);
    }

    public static String editOrderCompletedUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/edit_order__complited", serverAddress);
    }

    public static String editOrderStartUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/edit_order__start", serverAddress);
    }

    public static String geocodeUrl(String serverAddress) {
        return String.format("http://%s/clientapi_2/geocode", serverAddress);
    }

}
