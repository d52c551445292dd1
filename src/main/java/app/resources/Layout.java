/*
 * Maps each layout name to a fixed integer id through public static int fields on an abstract
 * holder, so callers read values such as Layout.fragment_about directly and pass them wherever an
 * int layout id is expected. No code here reads or writes the fields; each one only stores its
 * number. Fields are listed in name order and their values rise with that order, so a name's place
 * in the sort decides which neighbors it sits between.
 */
package app.resources;

/**
 * Abstract with no constructor body or methods, so it serves only as a namespace, and every field
 * is static and needs no instance.
 */
public abstract class Layout {
    /**
     * The fields are not final, so they are not compile-time constants. They can't be case labels
     * in a switch, which means a caller comparing ids needs if/else. Any code may also reassign
     * them, and after that every reader sees the new value.
     */
    public static int activity_main_osm_ex = 2131558446;
    public static int activity_payment_result = 2131558447;
    public static int address_info_item = 2131558448;
    public static int address_info_item___intermediate = 2131558449;
    public static int address_info_item___wo_swipe = 2131558450;
    public static int address_info_item___wo_swipe2 = 2131558451;
    public static int address_info_item_from = 2131558452;
    public static int address_info_item_to = 2131558453;
    public static int address_info_item_with_swipe = 2131558454;
    public static int address_info_item_with_swipe___wo_swipe = 2131558455;
    public static int address_info_item_with_swipe___wo_swipe__w_edit = 2131558456;
    public static int address_to_item__add = 2131558457;
    public static int address_to_item_with_swipe = 2131558458;
    public static int address_to_item_with_swipe_wo_swipe = 2131558459;
    public static int addresses_prompt = 2131558460;
    public static int background_map_osm = 2131558461;
    public static int bank_card_add_empty_item_ex = 2131558462;
    public static int bank_card_add_item = 2131558463;
    public static int bank_card_add_item_ex = 2131558464;
    public static int bank_card_cash_item = 2131558465;
    public static int bank_card_cash_item_new = 2131558466;
    public static int bank_card_item = 2131558467;
    public static int bank_card_item_new = 2131558468;
    public static int bank_card_item_new_ex = 2131558469;
    public static int bonuspack_bubble = 2131558470;
    /**
     * Values are not contiguous: bonuspack_bubble is 2131558470 and this field is 2131558473, a
     * step of 3. An id therefore can't be derived from its neighbor by adding a fixed offset.
     */
    public static int buy_with_googlepay_button = 2131558473;
    public static int buy_with_googlepay_button_no_shadow = 2131558474;
    public static int change_price_dialog_element = 2131558475;
    public static int change_price_dialog_element_2 = 2131558476;
    /**
     * Another jump: change_price_dialog_element_2 is 2131558476 and this field is 2131558482, six
     * apart, even though the names stay in sorted order.
     */
    public static int create_order__callback_phone = 2131558482;
    public static int create_order__car_class = 2131558483;
    public static int create_order__comment = 2131558484;
    public static int create_order__date_from = 2131558485;
    public static int create_order__properties = 2131558486;
    public static int create_order__service = 2131558487;
    public static int custom_menu_item = 2131558489;
    public static int custom_switch = 2131558490;
    public static int date_time_selector = 2131558491;
    /**
     * The value climbs by 15 here, from date_time_selector at 2131558491 to 2131558506, while the
     * alphabetical order of names is unbroken.
     */
    public static int dialog__active_order__driver_arrived = 2131558506;
    public static int dialog__active_order__extra_message = 2131558507;
    public static int dialog__app_rating = 2131558508;
    public static int dialog__custom_input = 2131558509;
    public static int dialog__custom_input__driver_comment = 2131558510;
    public static int dialog__custom_input__driver_entrance = 2131558511;
    public static int dialog__edit_active_order = 2131558512;
    public static int dialog__edit_active_order__custom_price = 2131558513;
    public static int dialog__extra_message = 2131558514;
    public static int dialog__fio = 2131558515;
    public static int dialog__input_name = 2131558516;
    /**
     * Adjacent names in a run without gaps differ by exactly 1, as drawer_content_new and
     * drawer_content_new_ex do at 2131558517 and 2131558518.
     */
    public static int drawer_content_new = 2131558517;
    public static int drawer_content_new_ex = 2131558518;
    public static int driver_info_map_item = 2131558519;
    public static int empty_list_item = 2131558520;
    public static int favorite_address_info_item = 2131558521;
    /**
     * Opens the run of double-underscore fragment names. The run goes without a gap from
     * 2131558522 to fragment__web_view at 2131558566, which makes 45 consecutive values for 45
     * fields.
     */
    public static int fragment__active_order = 2131558522;
    public static int fragment__active_order__cancel = 2131558523;
    public static int fragment__active_order__change_price = 2131558524;
    public static int fragment__active_order__complited = 2131558525;
    public static int fragment__active_order__complited_new = 2131558526;
    public static int fragment__active_order__complited_new_ex = 2131558527;
    public static int fragment__active_order__complited_new_old = 2131558528;
    public static int fragment__active_order__search_auto = 2131558529;
    public static int fragment__active_order__search_auto_ex = 2131558530;
    public static int fragment__active_order__with_auto = 2131558531;
    public static int fragment__active_order__with_auto_ex = 2131558532;
    public static int fragment__addr_history_selector = 2131558533;
    public static int fragment__bonuses_history = 2131558534;
    public static int fragment__card_store = 2131558535;
    public static int fragment__contacts_selector = 2131558536;
    public static int fragment__corporate__loading = 2131558537;
    public static int fragment__corporate__main = 2131558538;
    public static int fragment__corporate__report_balance_operations = 2131558539;
    public static int fragment__corporate__report_trips = 2131558540;
    public static int fragment__create_order__address_from_confirmation = 2131558541;
    public static int fragment__create_order__address_from_map_new = 2131558542;
    public static int fragment__create_order__address_from_search = 2131558543;
    public static int fragment__create_order__address_to_map_new = 2131558544;
    public static int fragment__create_order__address_to_new = 2131558545;
    public static int fragment__create_order__address_to_search = 2131558546;
    public static int fragment__create_order__comment = 2131558547;
    public static int fragment__create_order__create_in_process = 2131558548;
    public static int fragment__create_order__datetime = 2131558549;
    public static int fragment__create_order__options_new = 2131558550;
    public static int fragment__create_order__options_new__list_item_selector = 2131558551;
    public static int fragment__create_order__preferences_selector = 2131558552;
    public static int fragment__create_order__summary = 2131558553;
    public static int fragment__create_order__summary_new = 2131558554;
    public static int fragment__create_order__summary_new_2 = 2131558555;
    public static int fragment__create_order__tariff_selector = 2131558556;
    public static int fragment__messages = 2131558557;
    public static int fragment__orders_history = 2131558558;
    public static int fragment__service_desk_message = 2131558559;
    public static int fragment__service_desk_message__content = 2131558560;
    public static int fragment__service_desk_message__loading = 2131558561;
    public static int fragment__service_desk_message__theme = 2131558562;
    public static int fragment__tutorial = 2131558563;
    public static int fragment__tutorial_new = 2131558564;
    public static int fragment__user_price = 2131558565;
    public static int fragment__web_view = 2131558566;
    /**
     * Names with a double underscore sort before a single underscore followed by a letter, because
     * '_' (code 95) is lower than any lowercase letter (97 and up). That is why fragment__web_view
     * at 2131558566 comes just before fragment_about at 2131558567.
     */
    public static int fragment_about = 2131558567;
    public static int fragment_activation_pin_new = 2131558568;
    public static int fragment_active_order_info = 2131558569;
    public static int fragment_addresses = 2131558570;
    public static int fragment_addresses_to = 2131558571;
    public static int fragment_archive_orders_new = 2131558572;
    public static int fragment_blank = 2131558573;
    public static int fragment_empty = 2131558574;
    public static int fragment_infoitem = 2131558575;
    public static int fragment_infoitem_grid = 2131558576;
    public static int fragment_infoitem_list = 2131558577;
    public static int fragment_input_code_ex = 2131558578;
    public static int fragment_input_promo_ex = 2131558579;
    public static int fragment_input_value = 2131558580;
    public static int fragment_new_order = 2131558581;
    public static int fragment_news = 2131558582;
    public static int fragment_order_full_info = 2131558583;
    public static int fragment_orders = 2131558584;
    public static int fragment_params = 2131558585;
    public static int fragment_params__email = 2131558586;
    public static int fragment_params__fio = 2131558587;
    public static int fragment_preferences_list = 2131558588;
    public static int fragment_rating = 2131558589;
    public static int fragment_references_new_ex = 2131558590;
    public static int fragment_register_ex = 2131558591;
    public static int fragment_search_addresses_to = 2131558592;
    public static int fragment_test = 2131558593;
    public static int fragment_trip_reiting = 2131558594;
    public static int fragment_trip_reiting_ex = 2131558595;
    public static int fragment_trip_reiting_ex2 = 2131558596;
    /**
     * Follows fragment_trip_reiting_ex2 at 2131558596 directly, so the single-underscore fragment
     * run from fragment_about also has no gaps: 30 fields over 30 values. This id is separate from
     * buy_with_googlepay_button at 2131558473.
     */
    public static int googlepay_button = 2131558597;
    public static int googlepay_button_no_shadow = 2131558598;
    /**
     * The list_item__ run covers 2131558599 to 2131558619, 21 fields on 21 consecutive values.
     */
    public static int list_item__bonus_history = 2131558599;
    public static int list_item__cancel_order_reason = 2131558600;
    public static int list_item__cancel_order_reason_ex = 2131558601;
    public static int list_item__check_button = 2131558602;
    public static int list_item__contact = 2131558603;
    public static int list_item__contact__with_selection = 2131558604;
    public static int list_item__corporate__balance_operation_info = 2131558605;
    public static int list_item__corporate__trip_info = 2131558606;
    public static int list_item__datetimeeditor = 2131558607;
    public static int list_item__driver_auction_info = 2131558608;
    public static int list_item__driver_auction_info__heder = 2131558609;
    public static int list_item__id_name = 2131558610;
    public static int list_item__less_score_reason = 2131558611;
    public static int list_item__list = 2131558612;
    public static int list_item__message = 2131558613;
    public static int list_item__orders_history__order_info = 2131558614;
    public static int list_item__payment_type = 2131558615;
    public static int list_item__radio_button = 2131558616;
    public static int list_item__service_desk_category_ex = 2131558617;
    public static int list_item__single_line__text = 2131558618;
    public static int list_item__tariff_selector = 2131558619;
    /**
     * loading_view and map_pin continue the sequence without a gap, at 2131558620 and 2131558621.
     */
    public static int loading_view = 2131558620;
    public static int map_pin = 2131558621;
    /**
     * After map_pin at 2131558621 the value jumps by 9 to 2131558630, and then by 3 more to
     * notification_for_order at 2131558633.
     */
    public static int news_item_unread = 2131558630;
    public static int notification_for_order = 2131558633;
    /**
     * option_item_big at 2131558647 sits 14 above the previous field, and option_item_big_selected
     * follows it at +1.
     */
    public static int option_item_big = 2131558647;
    public static int option_item_big_selected = 2131558648;
    public static int order_item_info = 2131558649;
    public static int preference_list_fragment_old = 2131558650;
    public static int score_comment_item = 2131558651;
    /**
     * test sorts between score_comment_item and title_extra_command_item because "te" comes before
     * "ti". Its value is 5 above score_comment_item's 2131558651.
     */
    public static int test = 2131558656;
    public static int title_extra_command_item = 2131558657;
    public static int title_extra_command_item_delimeter = 2131558658;
    /**
     * vwheel_item_wo_divider sorts before wheel_item because 'v' precedes 'w'. Their values,
     * 2131558659 and 2131558661, leave a step of 2.
     */
    public static int vwheel_item_wo_divider = 2131558659;
    public static int wheel_item = 2131558661;
    public static int wheel_price__common_price = 2131558662;
    public static int wheel_price__selected_price = 2131558663;
    public static int wheel_price__selected_price_txt = 2131558664;
    /**
     * Holds the largest value here, 2131558665, which is still 15,924,982 below Integer.MAX_VALUE,
     * so every id in the class is a positive int.
     */
    public static int wheel_text_centered = 2131558665;
}
