/*
 * Gives each of 730 names a fixed int value through public static fields of an abstract class that
 * has no methods, no constructors of its own and no instance state, so it is only read and never
 * instantiated. Callers read a field such as StringResources.accept to get its number; nothing
 * here computes, checks or looks anything up. Fields are listed in ascending order of name, and
 * their values rise strictly down the listing, so no two fields share a value. The fields are not
 * final, so every reader in the process shares the same static variables rather than compile-time
 * constants.
 */
package app.resources;

// String resource ids.
public abstract class StringResources
{
/**
 * The lowest value in the class, 2131755035. Because values rise strictly from here to the last
 * field, comparing two fields' numbers tells which one comes earlier in this listing. Because the
 * field lacks final, javac treats it as a variable: a read happens at run time against this class,
 * it cannot be a case label in a switch, and an assignment anywhere would change what every later
 * reader sees.
 */
public static int about_url = 2131755035;
/**
 * Exactly one above about_url (2131755036 − 2131755035 = 1). Consecutive values are the common
 * case through most of the listing, but they are not guaranteed, as the very next field shows, so
 * no code should compute one field's value by adding an offset to another's.
 */
public static int accept = 2131755036;
/**
 * Jumps from 2131755036 to 2131755040, so 2131755037, 2131755038 and 2131755039 name no field
 * here. Across the whole class the values span 2131755829 − 2131755035 + 1 = 795 numbers for 730
 * fields, leaving 65 numbers inside the range unused; code that walks a numeric range must expect
 * such holes.
 */
public static int action_reset_activation = 2131755040;
public static int action_settings = 2131755041;
public static int activation_change_country_code = 2131755042;
public static int activation_change_country_code_prompt = 2131755043;
public static int activation_change_country_code_title = 2131755044;
/**
 * Differs from activation_code_ready further down only by a doubled underscore, yet the two hold
 * different values, 2131755045 and 2131755050. A reference that drops or adds an underscore still
 * compiles if it lands on the other name, so it silently yields the other id instead of failing.
 */
public static int activation_code__ready = 2131755045;
public static int activation_code__request_again = 2131755046;
/**
 * Sits right next to activation_code_is_empty with values 2131755047 and 2131755048; the names
 * differ only by a repeated word, so picking between them needs the exact identifier, since both
 * compile and both return a valid-looking number.
 */
public static int activation_code_code_is_empty = 2131755047;
public static int activation_code_is_empty = 2131755048;
public static int activation_code_prompt = 2131755049;
public static int activation_code_ready = 2131755050;
public static int activation_code_repeated = 2131755051;
public static int activation_complited = 2131755052;
public static int activation_complited_success = 2131755053;
public static int activation_exec_error = 2131755054;
public static int activation_in_progress = 2131755055;
public static int activation_name_is_empty = 2131755056;
public static int activation_paste_clipboard = 2131755057;
public static int activation_phone_is_empty = 2131755058;
public static int activation_phone_is_parial = 2131755059;
public static int activation_phone_ready = 2131755060;
public static int activation_phone_title = 2131755061;
public static int activation_pin_ready = 2131755062;
public static int activation_pin_title = 2131755063;
public static int activation_prompt = 2131755064;
/**
 * Names in this group join their parts with double underscores. The separator is part of the Java
 * identifier, so every reference must repeat it exactly; a single underscore here gives a compile
 * error, or another field if one with that spelling exists.
 */
public static int active_order__auction__driver_check = 2131755065;
public static int active_order__auction__header = 2131755066;
public static int active_order__cancel__confirmation = 2131755067;
public static int active_order__cancel__custom_reason__hint = 2131755068;
public static int active_order__cancel__custom_reason__prompt = 2131755069;
public static int active_order__cancel__error__server_not_set = 2131755070;
public static int active_order__cancel__in_process = 2131755071;
public static int active_order__cancel__loading = 2131755072;
public static int active_order__cancel__other_reason = 2131755073;
/**
 * The length of an identifier has no effect on its value; this long name still sits exactly one
 * above its predecessor at 2131755073, because the number follows only the field's place in the
 * name order.
 */
public static int active_order__cancel__server_not_return_result_for_query__by_timeout = 2131755074;
public static int active_order__cancel__title = 2131755075;
public static int active_order__cancel_order__title = 2131755076;
public static int active_order__caption__search_in_process = 2131755077;
public static int active_order__change_price__prompt_grow = 2131755078;
public static int active_order__command_main__cancel_order = 2131755079;
public static int active_order__complited__title = 2131755080;
public static int active_order__crew_info = 2131755081;
public static int active_order__edit_order = 2131755082;
public static int active_order__edit_order__button__close = 2131755083;
public static int active_order__edit_order__button__edit = 2131755084;
public static int active_order__edit_order__description = 2131755085;
public static int active_order__edit_order__message_for_waiting_server_confirmation_edit_order = 2131755086;
public static int active_order__error__cancel_active_order = 2131755087;
public static int active_order__extra_message__car_wait = 2131755088;
public static int active_order__extra_message__car_wait__close = 2131755089;
public static int active_order__extra_message__car_wait__prompt = 2131755090;
public static int active_order__near_cars__info = 2131755091;
public static int active_order__preliminary__delivery_arrive_left = 2131755092;
public static int active_order__preliminary__delivery_prefix = 2131755093;
public static int active_order__search_auto__title = 2131755094;
public static int active_order__title = 2131755095;
public static int active_order__title__state = 2131755096;
public static int active_order__with_driver__arrive_info = 2131755097;
public static int active_order__with_driver__dialog_arrive__left = 2131755098;
public static int active_order__with_driver__dialog_arrive__title = 2131755099;
public static int active_order_cancel = 2131755100;
/**
 * Digits inside a name, as here, are ordinary identifier characters. Nothing in this class derives
 * a value from them: this field holds 2131755101 and its neighbour 2131755102 only because of
 * where the names fall in the order.
 */
public static int addr_to__stop_2_4 = 2131755101;
public static int addr_to__stop_5_and_more = 2131755102;
public static int addr_to_confirm__comment = 2131755103;
public static int addr_to_confirm__entrance = 2131755104;
public static int address_from_confirm = 2131755105;
public static int address_from_extra_find = 2131755106;
public static int address_from_is_empty = 2131755107;
public static int address_from_title = 2131755108;
public static int address_is_undefined = 2131755109;
public static int address_search_hint = 2131755110;
public static int address_select_delete_address = 2131755111;
public static int address_select_find_address = 2131755112;
public static int address_select_title = 2131755113;
public static int address_to_confirm = 2131755114;
public static int address_to_extra_find = 2131755115;
public static int address_to_is_empty = 2131755116;
public static int address_to_title = 2131755117;
public static int app_name_mx = 2131755118;
public static int app_notification_channel_description = 2131755119;
public static int app_notification_channel_name = 2131755120;
public static int app_ratind_dialog__content = 2131755121;
public static int app_ratind_dialog__goto_market = 2131755122;
public static int app_ratind_dialog__no_thanks = 2131755123;
public static int app_ratind_dialog__title = 2131755124;
/**
 * Another hole: app_ratind_dialog__title holds 2131755124 and this field 2131755126, so 2131755125
 * belongs to no field. Renaming a field so that it moves within the name order does not move its
 * value, so the rising order holds only while values and names are kept in step together.
 */
public static int archive_orders_refreshing = 2131755126;
public static int archive_orders_title = 2131755127;
public static int as_soos_as_possible = 2131755128;
public static int at_time = 2131755129;
public static int attachment_result_success = 2131755130;
public static int autorization_fail = 2131755131;
public static int autorization_pin_title = 2131755132;
public static int back_button_label = 2131755133;
public static int bank_card__button_text = 2131755134;
public static int bank_card__info = 2131755135;
public static int bank_card__info_short = 2131755136;
public static int bank_cards__add = 2131755137;
public static int bank_cards__add_card_error__prefix = 2131755138;
public static int bank_cards__card_error__no_money = 2131755139;
public static int bank_cards__cash = 2131755140;
public static int bank_cards__check = 2131755141;
public static int bank_cards__delete_query = 2131755142;
public static int bank_cards__get_card_list_error__prefix = 2131755143;
public static int bank_cards__link_card_canceled = 2131755144;
public static int bank_cards__link_card_description = 2131755145;
public static int bank_cards__link_card_error__prefix = 2131755146;
public static int bank_cards__link_card_error_on_cancel_pay__prefix = 2131755147;
public static int bank_cards__link_card_error_on_cancel_pay__prefix_for_pay_cancel = 2131755148;
public static int bank_cards__link_card_title = 2131755149;
public static int bank_cards__remove_error = 2131755150;
public static int bank_cards__use_auto = 2131755151;
public static int bonuses_for_order = 2131755152;
public static int bonuses_history_title = 2131755153;
public static int bonuses_use = 2131755154;
/**
 * Value 2131755156 follows bonuses_use at 2131755154, skipping 2131755155. The btn_ and button__
 * prefixes sort apart ("btn" before "but"), so fields that a reader might group together by
 * meaning can be several lines apart in the listing.
 */
public static int btn_addr_from = 2131755156;
public static int btn_addr_to = 2131755157;
public static int btn_create_order = 2131755158;
public static int btn_get_price = 2131755159;
public static int btn_off = 2131755160;
public static int btn_on = 2131755161;
public static int button__register__confirm_code = 2131755162;
public static int button__register__get_code = 2131755163;
public static int button__register__get_code2 = 2131755164;
public static int button__register__get_code_prompt = 2131755165;
/**
 * This field and googlepay_button_content_description further down have different values,
 * 2131755166 and 2131755488. Which one a caller gets depends only on the identifier it names;
 * nothing here links the two.
 */
public static int buy_with_googlepay_button_content_description = 2131755166;
public static int by_default = 2131755167;
public static int callback_confirm = 2131755168;
public static int callback_title = 2131755169;
public static int cannot_show_view = 2131755170;
public static int caption_pre_order_cost = 2131755171;
/**
 * Skips from 2131755171 to 2131755174, leaving two numbers unused. The four close_result_ fields
 * that start here are consecutive, 2131755174 to 2131755177, so within this group values do follow
 * one another.
 */
public static int close_result_canceled = 2131755174;
public static int close_result_create_canceled = 2131755175;
public static int close_result_deleted = 2131755176;
public static int close_result_ok = 2131755177;
/**
 * The block of com_facebook_ prefixed fields starts at 2131755188 after a gap of ten numbers,
 * 2131755178 through 2131755187. Each f1gender field is immediately followed by its m2gender
 * partner at the next value, as with 2131755188 and 2131755189, while gaps of varying size
 * separate one pair from the next.
 */
public static int com_facebook_loginview_log_in_button_continue_f1gender = 2131755188;
public static int com_facebook_loginview_log_in_button_continue_m2gender = 2131755189;
public static int com_facebook_loginview_log_out_action_f1gender = 2131755192;
public static int com_facebook_loginview_log_out_action_m2gender = 2131755193;
public static int com_facebook_loginview_log_out_button_f1gender = 2131755195;
public static int com_facebook_loginview_log_out_button_m2gender = 2131755196;
/**
 * This pair, 2131755198 and 2131755199, follows the previous pair at 2131755195 and 2131755196
 * with one unused number between them, while the pair before that left two unused; gap sizes
 * inside this block are not uniform, so no stride can be assumed.
 */
public static int com_facebook_loginview_logged_in_as_f1gender = 2131755198;
public static int com_facebook_loginview_logged_in_as_m2gender = 2131755199;
public static int com_facebook_loginview_logged_in_using_facebook_f1gender = 2131755201;
public static int com_facebook_loginview_logged_in_using_facebook_m2gender = 2131755202;
public static int com_facebook_send_button_text_f1gender = 2131755204;
public static int com_facebook_send_button_text_m2gender = 2131755205;
public static int com_facebook_share_button_text_f1gender = 2131755207;
public static int com_facebook_share_button_text_m2gender = 2131755208;
public static int com_facebook_smart_login_confirmation_cancel_f1gender = 2131755212;
public static int com_facebook_smart_login_confirmation_cancel_m2gender = 2131755213;
public static int com_facebook_smart_login_confirmation_continue_as_f1gender = 2131755215;
public static int com_facebook_smart_login_confirmation_continue_as_m2gender = 2131755216;
public static int com_facebook_smart_login_confirmation_title_f1gender = 2131755218;
public static int com_facebook_smart_login_confirmation_title_m2gender = 2131755219;
public static int com_facebook_tooltip_default_f1gender = 2131755221;
public static int com_facebook_tooltip_default_m2gender = 2131755222;
/**
 * Returns to the unprefixed part of the listing right after the last com_facebook_ pair at
 * 2131755222; the step from 2131755222 to 2131755223 has no gap, so the block's end is visible
 * only in the names.
 */
public static int command_register = 2131755223;
public static int command_text_call = 2131755224;
public static int comment_ready = 2131755225;
public static int comment_title = 2131755226;
/**
 * Holds 2131755227, and the next field jumps to 2131755246, leaving 18 unused numbers (2131755228
 * to 2131755245). Three fields with currency in the name exist here, this one, currency and
 * currency_sign, each with its own value.
 */
public static int common__currency_sign = 2131755227;
public static int common_text_cancel = 2131755246;
/**
 * The _uppercase variant sits one above its base name, 2131755246 and 2131755247; the same holds
 * for common_text_ready and common_text_ready_uppercase at 2131755253 and 2131755254. The pairing
 * comes only from the names sorting next to each other.
 */
public static int common_text_cancel_uppercase = 2131755247;
public static int common_text_caution = 2131755248;
public static int common_text_close = 2131755249;
public static int common_text_delete = 2131755250;
public static int common_text_next = 2131755251;
public static int common_text_no = 2131755252;
public static int common_text_ready = 2131755253;
public static int common_text_ready_uppercase = 2131755254;
public static int common_text_skip = 2131755255;
public static int common_text_yes = 2131755256;
public static int complite_register_process_first = 2131755257;
public static int complited_order__less_score_ask = 2131755258;
public static int complited_order__pay_by_card = 2131755259;
public static int complited_order__pre_price_text = 2131755260;
public static int complited_order__pre_price_text__discount = 2131755261;
public static int complited_order__pre_price_text__wo_discount = 2131755262;
public static int complited_order__price = 2131755263;
public static int complited_order__price_title = 2131755264;
public static int complited_order__ready = 2131755265;
public static int complited_order__ready__get_bonuses = 2131755266;
public static int complited_order__reiting_title = 2131755267;
public static int complited_order__score_comment_other = 2131755268;
public static int complited_order__score_comment_other__prompt_imput = 2131755269;
public static int complited_order__share = 2131755270;
public static int complited_order__thanks = 2131755271;
public static int complited_order__title = 2131755272;
/**
 * A short, unprefixed name like this one lives in the same flat namespace as every prefixed one;
 * the class has no nested groups, so all 730 identifiers must be distinct, and adding a field
 * whose name already exists is a compile error.
 */
public static int confirm = 2131755273;
public static int connecting_to_server = 2131755274;
public static int connecting_to_server_check = 2131755275;
public static int connecting_to_server_get_server_address = 2131755276;
public static int connecting_to_server_load_server_address = 2131755277;
public static int connecting_to_server_need_synchronization = 2131755278;
public static int connecting_to_server_request_server_address = 2131755279;
public static int corporate_current_balance = 2131755280;
public static int corporate_loading_info = 2131755281;
public static int corporate_report__balance_operations__title = 2131755282;
public static int corporate_report__export__message__no_data = 2131755283;
public static int corporate_report__trips__customer = 2131755284;
public static int corporate_report__trips__customers_selector__title = 2131755285;
public static int corporate_report__trips__filter_not_ready = 2131755286;
public static int corporate_report__trips__passenger = 2131755287;
public static int corporate_report__trips__passengers_selector__title = 2131755288;
public static int corporate_report__trips__title = 2131755289;
public static int corporate_report__trips_arrow = 2131755290;
public static int corporate_report_creator = 2131755291;
public static int corporate_report_end_date = 2131755292;
public static int corporate_report_export = 2131755293;
public static int corporate_report_passengers = 2131755294;
public static int corporate_report_start_date = 2131755295;
public static int corporate_report_total = 2131755296;
public static int corporate_show_balance_changes = 2131755297;
public static int corporate_show_trips_history = 2131755298;
public static int corporate_show_trips_load = 2131755299;
public static int corporate_title = 2131755300;
/**
 * Starts the longest unbroken run in the class: from 2131755301 here to 2131755374 at
 * create_order__user_price__warn__empty_price, 2131755374 − 2131755301 + 1 = 74 values for 74
 * fields, with no hole between them.
 */
public static int create_order__addr_from__manual_address = 2131755301;
public static int create_order__addr_from__next = 2131755302;
public static int create_order__addr_from__title = 2131755303;
public static int create_order__addr_from_confirm__comment = 2131755304;
public static int create_order__addr_from_confirm__entrance = 2131755305;
public static int create_order__addr_from_confirm__title = 2131755306;
public static int create_order__addr_to__add_address = 2131755307;
public static int create_order__addr_to__next = 2131755308;
public static int create_order__addr_to__skip = 2131755309;
public static int create_order__addr_to__title = 2131755310;
public static int create_order__addr_to__title__ready = 2131755311;
public static int create_order__addr_to_map__next = 2131755312;
public static int create_order__addr_to_map__title = 2131755313;
public static int create_order__address_from = 2131755314;
public static int create_order__address_to = 2131755315;
public static int create_order__callback_phone = 2131755316;
public static int create_order__car_class = 2131755317;
public static int create_order__comment = 2131755318;
public static int create_order__comment__entrance = 2131755319;
public static int create_order__comment__hint = 2131755320;
public static int create_order__comment__ready = 2131755321;
public static int create_order__comment__title = 2131755322;
public static int create_order__create_in_progress__command_cancel = 2131755323;
public static int create_order__create_in_progress_title = 2131755324;
public static int create_order__date_from = 2131755325;
public static int create_order__date_from__now = 2131755326;
public static int create_order__date_from__time = 2131755327;
public static int create_order__datetime__now = 2131755328;
public static int create_order__error__no_addr_from = 2131755329;
public static int create_order__error__on_create_order = 2131755330;
public static int create_order__error__on_get_pre_order_pricing = 2131755331;
public static int create_order__error__region_not_supported = 2131755332;
public static int create_order__error__region_supported_but_server_unavailible = 2131755333;
public static int create_order__exec = 2131755334;
public static int create_order__extra_comment__comment = 2131755335;
public static int create_order__extra_comment__entrance = 2131755336;
public static int create_order__extra_comment__prefix = 2131755337;
public static int create_order__extra_comment__time = 2131755338;
public static int create_order__extra_comment__time_to_go = 2131755339;
public static int create_order__options__time__as_soon = 2131755340;
public static int create_order__options__time__extra = 2131755341;
public static int create_order__options__time__for_time = 2131755342;
public static int create_order__options__time_title = 2131755343;
public static int create_order__options__title = 2131755344;
public static int create_order__preferences__next = 2131755345;
public static int create_order__properties = 2131755346;
public static int create_order__ready = 2131755347;
public static int create_order__service = 2131755348;
public static int create_order__skip = 2131755349;
public static int create_order__summary__addr_to__comment_hint = 2131755350;
public static int create_order__summary__addr_to__comment_prompt = 2131755351;
public static int create_order__summary__addr_to__entrance_hint = 2131755352;
public static int create_order__summary__addr_to__entrance_prompt = 2131755353;
public static int create_order__summary__addr_to__prompt = 2131755354;
/**
 * Inside the create_order__summary__ run the sub-groups follow name order too, so autochange_price
 * (2131755355) comes before bonus_discount (2131755357) and the payments fields sit just before
 * preferences; position reflects spelling, not any grouping by purpose.
 */
public static int create_order__summary__autochange_price__caption = 2131755355;
public static int create_order__summary__autochange_price__reason = 2131755356;
public static int create_order__summary__bonus_discount = 2131755357;
public static int create_order__summary__custom_price__caption = 2131755358;
public static int create_order__summary__extra = 2131755359;
public static int create_order__summary__fixed_price__caption = 2131755360;
public static int create_order__summary__go = 2131755361;
public static int create_order__summary__payments = 2131755362;
public static int create_order__summary__payments__card = 2131755363;
public static int create_order__summary__payments__cash = 2131755364;
public static int create_order__summary__preferences__default = 2131755365;
public static int create_order__summary__ready = 2131755366;
public static int create_order__summary__taxometer__arrive = 2131755367;
public static int create_order__summary__taxometer__caption = 2131755368;
public static int create_order__summary__taxometer_price = 2131755369;
public static int create_order__summary__title = 2131755370;
public static int create_order__summary__trip_cost = 2131755371;
public static int create_order__summary__trip_cost__by_taxometer = 2131755372;
public static int create_order__user_price__next = 2131755373;
public static int create_order__user_price__warn__empty_price = 2131755374;
/**
 * Comes after the whole create_order__ run although its name looks shorter, because at the point
 * where the names diverge the underscore character sorts before the letter s; that puts
 * double-underscore names first, and this field takes the next value, 2131755375.
 */
public static int create_order_success = 2131755375;
public static int create_quick_order_confirm = 2131755376;
public static int crew_waiting_message = 2131755377;
public static int crew_waiting_message_with_crew_plan = 2131755378;
public static int currency = 2131755379;
public static int currency_sign = 2131755380;
public static int current_orders_title = 2131755381;
/**
 * days_format, hours_format at 2131755491, minutes_format at 2131755510 and minutes_wo_dot_format
 * at 2131755511 share a suffix but are scattered through the listing; only the last two are
 * adjacent, because only their names sort together.
 */
public static int days_format = 2131755382;
public static int delivery = 2131755383;
public static int drawer_about = 2131755384;
public static int drawer_archive_orders = 2131755385;
public static int drawer_bonuses = 2131755386;
public static int drawer_callback = 2131755387;
public static int drawer_close = 2131755388;
public static int drawer_my_bank_cards = 2131755389;
public static int drawer_new_order = 2131755390;
public static int drawer_news = 2131755391;
public static int drawer_open = 2131755392;
public static int drawer_orders = 2131755393;
public static int drawer_promo_input = 2131755394;
public static int drawer_promo_trips = 2131755395;
public static int drawer_register = 2131755396;
public static int drawer_service_desk = 2131755397;
public static int drawer_settings = 2131755398;
public static int driver = 2131755399;
public static int driver_phone_is_empty = 2131755400;
public static int edit_order__apply_edit_in_progress_title = 2131755401;
public static int edit_order__error__on_edit_order = 2131755402;
public static int empty = 2131755403;
public static int entrance_full = 2131755404;
/**
 * The bare name error holds 2131755405; the error__ fields with a double underscore follow it
 * before any error_ field with a single one, again because the underscore sorts ahead of letters
 * in the name order.
 */
public static int error = 2131755405;
public static int error__cant_load_tariffs = 2131755406;
public static int error__cant_show_tariffs = 2131755407;
public static int error__no_server_connection = 2131755408;
public static int error__order_cancel__no_server_connection = 2131755409;
public static int error__start_autorization = 2131755410;
public static int error_about = 2131755411;
public static int error_active_orders = 2131755412;
public static int error_get_current_orders_detail_info = 2131755413;
public static int error_get_current_orders_list = 2131755414;
public static int error_map__add_object = 2131755415;
public static int error_map__clear_objects = 2131755416;
public static int error_map__showing_objects = 2131755417;
public static int error_map__update_object_position = 2131755418;
public static int error_message__on_connection = 2131755419;
public static int error_message__on_geocode_result = 2131755420;
public static int error_message__on_geocoding = 2131755421;
public static int error_message__on_payment_by_card__from_server = 2131755422;
public static int error_message__on_set_addr_from = 2131755423;
public static int error_message__on_set_addr_to = 2131755424;
public static int error_message__on_set_tariff = 2131755425;
public static int error_message__open_servers_list = 2131755426;
public static int error_net_request_result_processing = 2131755427;
public static int error_net_server_not_answer = 2131755428;
public static int error_new_order_creation = 2131755429;
public static int error_no_connection = 2131755430;
/**
 * The error_ fields run from 2131755411 to 2131755465 without a hole; each holds a plain int like
 * the rest, and nothing in the class sorts them by kind or ties any two of them together.
 */
public static int error_no_initial_servers = 2131755431;
public static int error_no_service_desc_url = 2131755432;
public static int error_no_such_order_on_server = 2131755433;
public static int error_on_active_order__no_crew_position = 2131755434;
public static int error_on_address_search = 2131755435;
public static int error_on_address_search_light = 2131755436;
public static int error_on_address_search_open = 2131755437;
public static int error_on_call = 2131755438;
public static int error_on_call_driver__no_server_connection = 2131755439;
public static int error_on_call_from_drawer = 2131755440;
public static int error_on_create_order__no_server_connection = 2131755441;
public static int error_on_location_changed_processing = 2131755442;
public static int error_on_location_changed_processing_internal_ya = 2131755443;
public static int error_on_location_check = 2131755444;
public static int error_on_location_requesting = 2131755445;
public static int error_on_location_requesting_timeout = 2131755446;
public static int error_on_map_event_processing = 2131755447;
public static int error_on_message_processing_fr = 2131755448;
public static int error_on_recive_server_address = 2131755449;
public static int error_on_show_complited_order_info = 2131755450;
public static int error_on_show_error = 2131755451;
public static int error_on_toolbar_icon_click = 2131755452;
public static int error_on_touch_event_processing_fr = 2131755453;
public static int error_on_touch_order_fr = 2131755454;
public static int error_on_trip_rating_click = 2131755455;
public static int error_on_trip_rating_show = 2131755456;
public static int error_order_full_info = 2131755457;
public static int error_order_full_info_close = 2131755458;
public static int error_order_info_close = 2131755459;
public static int error_privacy_policy = 2131755460;
public static int error_server_not_response = 2131755461;
public static int error_server_not_set = 2131755462;
public static int error_trip_rating__cannot_set_rating = 2131755463;
public static int error_trip_rating_on_click_later = 2131755464;
public static int error_trip_rating_on_click_ready = 2131755465;
public static int exists_active_order_yet = 2131755466;
public static int extra_mode_title = 2131755467;
public static int extra_order_add_address_from = 2131755468;
public static int extra_order_add_comment = 2131755469;
public static int extra_order_add_contact = 2131755470;
public static int extra_order_add_destination = 2131755471;
public static int extra_order_add_requirements = 2131755472;
public static int extra_order_add_tariff = 2131755473;
public static int extra_order_add_when = 2131755474;
public static int extra_order_confirm = 2131755475;
public static int extra_order_info__addr_from = 2131755476;
public static int extra_order_info__addr_to = 2131755477;
public static int extra_order_info__cost = 2131755478;
public static int extra_order_reset = 2131755479;
public static int extra_order_reset_confirm = 2131755480;
/**
 * Follows extra_order_reset_confirm at 2131755480 with three unused numbers, 2131755481 to
 * 2131755483. Short names such as go sit wherever their letters put them, so any search by hand
 * through this listing is done by name, not by value.
 */
public static int go = 2131755484;
public static int google_pay_alert__not_availible = 2131755485;
public static int google_pay_alert__pay_error = 2131755486;
public static int google_pay_alert__pay_not_allowed_error = 2131755487;
public static int googlepay_button_content_description = 2131755488;
public static int hello_blank_fragment = 2131755489;
/**
 * Skips 2131755490 after hello_blank_fragment at 2131755489. Holes like this leave the order
 * intact: each field's value is still greater than that of every field listed before it.
 */
public static int hours_format = 2131755491;
public static int icon__description = 2131755492;
public static int init_complite_with_gps_signal = 2131755493;
public static int input_activation_code = 2131755494;
public static int input_activation_phone = 2131755495;
public static int input_address_prompt = 2131755496;
public static int input_promo__empty_code = 2131755497;
public static int input_promo__error__send_promo = 2131755498;
public static int input_promo__success = 2131755499;
public static int input_you_phone = 2131755500;
public static int loading_order_options = 2131755501;
public static int location_in_process = 2131755502;
public static int location_need_turn_on = 2131755503;
public static int location_need_turn_on__title = 2131755504;
public static int location_need_turn_on__turn_on = 2131755505;
public static int maxima_description = 2131755506;
public static int messages = 2131755507;
/**
 * Leaves 2131755508 unused between messages and this field. A number in a hole belongs to no field
 * here, so reading a value back to a name by searching these fields finds nothing for it.
 */
public static int minimize = 2131755509;
public static int minutes_format = 2131755510;
public static int minutes_wo_dot_format = 2131755511;
public static int my_bank_cards = 2131755513;
public static int need_update = 2131755514;
public static int need_update_query = 2131755515;
public static int new_order__addr_from__search_hint = 2131755516;
public static int new_order__addr_from_map = 2131755517;
public static int new_order__addr_to__search_hint = 2131755518;
public static int new_order__change_addr_from = 2131755519;
public static int new_order__preferences_selector_title = 2131755520;
public static int new_order__step__addr_from__to__addr_to = 2131755521;
public static int new_order__tariff_selector_title = 2131755522;
public static int new_order__user_price__prompt = 2131755523;
public static int new_order__user_price__title = 2131755524;
public static int news_title = 2131755525;
public static int next_button_label = 2131755526;
public static int no_any_active_orders = 2131755527;
public static int no_any_arhive_orders = 2131755528;
public static int no_any_news = 2131755529;
public static int not_set_car_class = 2131755530;
public static int not_set_service = 2131755531;
public static int not_supported = 2131755532;
public static int notification_crew_has_left = 2131755533;
public static int notification_crew_info = 2131755534;
public static int notification_crew_plan_info = 2131755535;
public static int notification_crew_wating = 2131755536;
public static int notification_order_canceled = 2131755537;
public static int notification_order_complited = 2131755538;
public static int notification_order_complited_info_with_card_payment = 2131755539;
public static int notification_order_complited_info_with_final_cost = 2131755540;
public static int notification_order_complited_info_without_final_cost = 2131755541;
public static int notification_order_created = 2131755542;
/**
 * The name operator holds 2131755543, while trip_rating_operator further down holds 2131755801; a
 * shared word in two names creates no link between their values.
 */
public static int operator = 2131755543;
public static int option_name__email = 2131755544;
public static int option_name__fio = 2131755545;
public static int option_name__logoff = 2131755546;
public static int option_name__maps = 2131755547;
public static int option_name__permissions_info = 2131755548;
public static int option_name__permissions_value = 2131755549;
public static int option_name__pin_num = 2131755550;
public static int option_name__pin_num_empty = 2131755551;
public static int option_name__pin_num_prompt = 2131755552;
public static int option_name__require_pin = 2131755553;
public static int option_name__show_notification = 2131755554;
public static int option_name__show_order_notifications = 2131755555;
public static int option_name__ymap_mode = 2131755556;
public static int option_title = 2131755557;
public static int order_about = 2131755558;
public static int order_cancel = 2131755559;
public static int order_canceled = 2131755560;
public static int order_complited_info_confirm = 2131755561;
public static int order_complited_info_price_zero = 2131755562;
public static int order_complited_info_subtitle = 2131755563;
public static int order_complited_info_title = 2131755564;
public static int order_created = 2131755565;
public static int order_detail_info__crew__color = 2131755566;
public static int order_detail_info__crew__mark = 2131755567;
public static int order_detail_info__crew__num = 2131755568;
public static int order_detail_info__crew_full = 2131755569;
public static int order_detail_info__crew_palnned = 2131755570;
public static int order_detail_info__crew_palnned_full = 2131755571;
public static int order_detail_info__fact = 2131755572;
public static int order_detail_info__plan = 2131755573;
public static int order_detail_info_cancel_fail_on_delete_title = 2131755574;
public static int order_detail_info_cancel_no = 2131755575;
public static int order_detail_info_cancel_query = 2131755576;
public static int order_detail_info_cancel_title = 2131755577;
public static int order_detail_info_cancel_yes = 2131755578;
public static int order_detail_info_is_preliminary = 2131755579;
/**
 * The eight order_detail_info_orderstate_ fields, 2131755580 to 2131755587, parallel the eight
 * order_state_ fields, 2131755612 to 2131755619, with matching suffixes but separate values. Code
 * that switches between the two sets must pick every field from the same set, or it mixes ids from
 * both.
 */
public static int order_detail_info_orderstate_canceled = 2131755580;
public static int order_detail_info_orderstate_complited = 2131755581;
public static int order_detail_info_orderstate_created = 2131755582;
public static int order_detail_info_orderstate_leave = 2131755583;
public static int order_detail_info_orderstate_running = 2131755584;
public static int order_detail_info_orderstate_stop = 2131755585;
public static int order_detail_info_orderstate_unknown = 2131755586;
public static int order_detail_info_orderstate_wait = 2131755587;
public static int order_detail_info_preliminary_info = 2131755588;
public static int order_full_info_confirm = 2131755589;
public static int order_full_info_fail_no_info_on_server = 2131755590;
public static int order_full_info_fail_on_get_info = 2131755591;
public static int order_full_info_fail_on_get_info_ex = 2131755592;
public static int order_full_info_title = 2131755593;
public static int order_info_addr_from = 2131755594;
public static int order_info_addr_to = 2131755595;
public static int order_info_comment = 2131755596;
public static int order_info_complite_date = 2131755597;
public static int order_info_contact = 2131755598;
public static int order_info_cost_fact = 2131755599;
public static int order_info_cost_plan = 2131755600;
public static int order_info_crew_fact = 2131755601;
public static int order_info_crew_fact_info = 2131755602;
public static int order_info_crew_plan = 2131755603;
public static int order_info_crew_plan_info = 2131755604;
public static int order_info_discount = 2131755605;
public static int order_info_id = 2131755606;
public static int order_info_price = 2131755607;
public static int order_info_state = 2131755608;
public static int order_info_tariff = 2131755609;
public static int order_info_win_trip = 2131755610;
public static int order_removed = 2131755611;
/**
 * The eight order_state_ suffixes run in the same name order as the orderstate set above, so each
 * order_state_ value is exactly 32 more than the orderstate field with that suffix: 2131755612 −
 * 2131755580 = 32 for canceled, and 2131755619 − 2131755587 = 32 for wait.
 */
public static int order_state_canceled = 2131755612;
public static int order_state_complited = 2131755613;
public static int order_state_created = 2131755614;
public static int order_state_leave = 2131755615;
public static int order_state_running = 2131755616;
public static int order_state_stop = 2131755617;
public static int order_state_unknown = 2131755618;
public static int order_state_wait = 2131755619;
public static int orders_history = 2131755620;
public static int orders_history__loading = 2131755621;
public static int orders_history__route_arrow = 2131755622;
public static int org_description = 2131755623;
/**
 * Jumps from org_description at 2131755623 to 2131755629, leaving five numbers unused. The
 * payment_by_card__ fields after it are consecutive up to 2131755635.
 */
public static int payment_by_card = 2131755629;
public static int payment_by_card__need_card_in_link = 2131755630;
public static int payment_by_card__need_card_in_link_cancel = 2131755631;
public static int payment_by_card__need_card_in_link_ok = 2131755632;
public static int payment_by_card__need_select_default_card = 2131755633;
public static int payment_by_card__need_select_default_card__select = 2131755634;
public static int payment_by_card__order_payment_title = 2131755635;
public static int payment_result_success = 2131755636;
public static int phone_default_country_code = 2131755637;
public static int pre_order_cost = 2131755638;
public static int pre_order_cost_content = 2131755639;
public static int pre_order_minutes = 2131755640;
public static int privacy_policy_url = 2131755641;
public static int profile__input_email = 2131755642;
public static int profile__input_fio__name = 2131755643;
public static int profile__input_fio__name_hint = 2131755644;
public static int profile__input_fio__surname = 2131755645;
public static int profile__input_fio__surname_hint = 2131755646;
public static int profile__logoff__text = 2131755647;
public static int profile__logoff__title = 2131755648;
public static int question_delete_address = 2131755649;
public static int question_exit_app = 2131755650;
public static int question_need_autorization = 2131755651;
public static int queue_position_info = 2131755652;
public static int quick_area_not_supported = 2131755653;
public static int quick_order_confirm = 2131755654;
public static int quick_order_confirm_address_confirm = 2131755655;
public static int quick_order_confirm_address_dismiss = 2131755656;
public static int quick_order_confirm_address_entrance_prompt = 2131755657;
public static int quick_order_confirm_address_entrance_short = 2131755658;
public static int quick_order_confirm_address_entrance_title = 2131755659;
public static int quick_order_confirm_address_info_for_driver = 2131755660;
public static int quick_order_confirm_address_info_for_driver_prompt = 2131755661;
public static int quick_order_confirm_address_no_entrance = 2131755662;
public static int quick_order_confirm_address_no_entrance_x = 2131755663;
public static int quick_order_confirm_address_title = 2131755664;
public static int quick_order_extra_mode = 2131755665;
public static int quick_order_title = 2131755666;
public static int reconnecting = 2131755667;
public static int references__bonuses_balance = 2131755668;
public static int references__contact_selector_title = 2131755669;
public static int references__friend_send_ivite_error = 2131755670;
public static int references__friend_send_ivite_success = 2131755671;
public static int references__input_name = 2131755672;
public static int references__input_name__name_is_empty = 2131755673;
public static int references__loading_params = 2131755674;
public static int references__recived_bonus__close_button = 2131755675;
public static int references__requesting_promo = 2131755676;
public static int references__requesting_promo__empty_promo = 2131755677;
public static int references__requesting_promo__error = 2131755678;
public static int references__requesting_promo__no_srv_connection = 2131755679;
public static int references__send_sms = 2131755680;
public static int references__send_sms_n = 2131755681;
public static int references_prompt_ex = 2131755682;
public static int references_prompt_ex2 = 2131755683;
public static int references_prompt_ex2_1 = 2131755684;
public static int references_prompt_ex_1 = 2131755685;
public static int references_prompt_frends = 2131755686;
public static int references_prompt_frends_ex = 2131755687;
public static int references_prompt_friend_text = 2131755688;
public static int references_prompt_share = 2131755689;
public static int references_prompt_share_ex = 2131755690;
public static int references_prompt_share_text = 2131755691;
public static int references_title = 2131755692;
public static int references_your_promo = 2131755693;
public static int register__get_code_prompt_skip = 2131755694;
public static int register__get_code_prompt_skip_info = 2131755695;
public static int register__get_code_prompt_title = 2131755696;
public static int register__input_code_prompt_info = 2131755697;
public static int register__input_code_prompt_next = 2131755698;
public static int register__input_code_prompt_title = 2131755699;
public static int register_name = 2131755700;
public static int register_phone = 2131755701;
public static int register_promo = 2131755702;
public static int register_ready = 2131755703;
public static int register_title = 2131755704;
public static int request_callback_fail = 2131755705;
public static int request_callback_fail_no_callback_phone = 2131755706;
public static int request_callback_fail_query = 2131755707;
public static int request_callback_waiting_callback = 2131755708;
public static int request_callback_waiting_callback_for_driver = 2131755709;
public static int request_driver_call_fail = 2131755710;
public static int request_driver_call_fail_query = 2131755711;
public static int request_permission_for__auto_registration = 2131755712;
public static int request_permission_for__call = 2131755713;
public static int request_permission_for__location = 2131755714;
public static int request_permission_for__map = 2131755715;
public static int request_permission_for__read_contacts = 2131755716;
public static int request_permission_for__read_contacts__rejected = 2131755717;
/**
 * The s__ prefix is kept exactly as written; these five fields sort just after
 * request_permission_for__read_contacts__rejected and before score_ad_message, because s followed
 * by an underscore sorts ahead of sc.
 */
public static int s__active_order__edit_custom_price__button = 2131755718;
public static int s__active_order__edit_custom_price__push = 2131755719;
public static int s__active_order__edit_order__edit_custom_price = 2131755720;
public static int s__active_order__edit_order__edit_custom_price__continue_wait = 2131755721;
public static int s__active_order__edit_order__edit_custom_price__description = 2131755722;
public static int score_ad_message = 2131755723;
public static int score_comment_other = 2131755724;
public static int score_comment_other_input_prompt = 2131755725;
/**
 * The trailing double underscore is part of this identifier, so a reference must include both
 * underscores. Select, the next field, holds 2131755728, leaving 2131755727 unused.
 */
public static int score_error__ = 2131755726;
public static int select = 2131755728;
public static int server_address_is_empty = 2131755729;
public static int server_connection_failed = 2131755730;
public static int server_connection_failed_2 = 2131755731;
public static int server_connection_synchronization_error = 2131755732;
public static int server_not_return_result_for_query = 2131755733;
public static int service__auction_attention_content = 2131755734;
public static int service__auction_attention_title = 2131755735;
public static int service__auction_in_progress = 2131755736;
public static int service__auction_in_waiting = 2131755737;
public static int service__auction_km = 2131755738;
public static int service_desk__answer = 2131755739;
public static int service_desk__answers_title = 2131755740;
public static int service_desk__input_error__empty_message = 2131755741;
public static int service_desk__input_error__no_selected_category = 2131755742;
public static int service_desk__input_hint = 2131755743;
public static int service_desk__loading = 2131755744;
public static int service_desk__query = 2131755745;
public static int service_desk__send = 2131755746;
public static int service_desk__send_message_error = 2131755747;
public static int service_desk__send_message_success = 2131755748;
public static int service_desk__title = 2131755749;
public static int service_desk__title__content = 2131755750;
public static int service_desk__title__theme = 2131755751;
public static int skip_button_label = 2131755752;
public static int social_message__on_order_complited = 2131755753;
public static int social_message_drawer = 2131755754;
/**
 * After social_message_drawer at 2131755754 the value 2131755755 is skipped. The summary_ fields
 * that follow run consecutively to summary_title at 2131755767.
 */
public static int summary_add_address_from = 2131755756;
public static int summary_add_comment = 2131755757;
public static int summary_add_contact = 2131755758;
public static int summary_add_destination = 2131755759;
public static int summary_add_requirements = 2131755760;
public static int summary_add_tariff = 2131755761;
public static int summary_add_when = 2131755762;
public static int summary_confirm = 2131755763;
public static int summary_info__addr_from = 2131755764;
public static int summary_info__addr_to = 2131755765;
public static int summary_reset = 2131755766;
public static int summary_title = 2131755767;
/**
 * This field and about_url at the top differ only by a prefix yet hold different values,
 * 2131755768 and 2131755035; nothing in the class relates them.
 */
public static int sys_about_url = 2131755768;
public static int sys_create_order__pricing_in_process = 2131755769;
public static int sys_drawer_to_driver = 2131755770;
/**
 * The t_ fields, 2131755771 to 2131755780, are plain static ints like the rest; this class gives
 * them no special handling.
 */
public static int t_action_test = 2131755771;
public static int t_address_short = 2131755772;
public static int t_crew_info = 2131755773;
public static int t_date_tomorrow = 2131755774;
/**
 * Java allows letters beyond ASCII in identifiers, so this name compiles. It matches only if the
 * compiler reads this file in the character encoding it was saved in; read in another encoding,
 * the name changes, and references written with the intended letters no longer resolve.
 */
public static int t_date_ддмммгггг = 2131755775;
public static int t_fio = 2131755776;
public static int t_order_info_test = 2131755777;
public static int t_order_info_test_num = 2131755778;
public static int t_phone = 2131755779;
public static int t_time = 2131755780;
public static int tariff_title = 2131755781;
public static int text__activation_code__hint = 2131755782;
public static int text__my_order = 2131755783;
public static int text__navigation__share = 2131755784;
public static int text__promo_code__hint = 2131755785;
public static int text__register__phone_dest_caption = 2131755786;
public static int text__register_phone__default_prefix = 2131755787;
public static int text__register_phone__hint = 2131755788;
public static int text__register_phone_name__hint = 2131755789;
public static int text__request_activation_code_again = 2131755790;
public static int title_activity_activation = 2131755791;
public static int today = 2131755792;
public static int tomorrow = 2131755793;
/**
 * The trailing underscore is part of the name, so trip_rating_ and the trip_rating_ fields with a
 * suffix are all distinct identifiers; this one holds 2131755794, one below trip_rating_comment.
 */
public static int trip_rating_ = 2131755794;
public static int trip_rating_comment = 2131755795;
public static int trip_rating_confirm = 2131755796;
public static int trip_rating_description = 2131755797;
public static int trip_rating_details_caption = 2131755798;
public static int trip_rating_driver = 2131755799;
public static int trip_rating_later = 2131755800;
public static int trip_rating_operator = 2131755801;
public static int trip_rating_thanks = 2131755802;
public static int trip_rating_thanks_later = 2131755803;
public static int trip_rating_title = 2131755804;
public static int trip_rating_total = 2131755805;
public static int unsepported_server_answer__connect_params = 2131755806;
public static int update_avilible = 2131755807;
public static int update_avilible_query = 2131755808;
/**
 * Skips 2131755809 after update_avilible_query at 2131755808. The warning_ fields then run
 * consecutively from 2131755810 to 2131755812.
 */
public static int warning_empty_addr_from = 2131755810;
public static int warning_empty_addr_to = 2131755811;
public static int warning_order_state_unknown = 2131755812;
public static int when_additional = 2131755813;
public static int when_asap = 2131755814;
public static int when_other = 2131755815;
public static int when_title = 2131755816;
/**
 * Jumps from when_title at 2131755816 to 2131755820, leaving 2131755817 to 2131755819 unused. The
 * ymap_mode_ fields then run consecutively through 2131755827.
 */
public static int ymap_mode_2gis = 2131755820;
public static int ymap_mode_custom = 2131755821;
public static int ymap_mode_default = 2131755822;
public static int ymap_mode_osm = 2131755823;
public static int ymap_mode_other = 2131755824;
public static int ymap_mode_public = 2131755825;
public static int ymap_mode_satellite = 2131755826;
public static int ymap_mode_scheme = 2131755827;
/**
 * Despite the key in its name, this field, like every other here, holds only an int id,
 * 2131755828; no text or other data is stored anywhere in the class.
 */
public static int ymetrica_key = 2131755828;
/**
 * The highest value, 2131755829. It is well inside the int range: 2147483647 − 2131755829 =
 * 15727818, so these values cannot overflow, and all of them are positive, so code that uses zero
 * or a negative number to mean "no id" never collides with a field here.
 */
public static int you_phone = 2131755829;
}
