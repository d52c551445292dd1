/*
 * Maps names to integer identifiers in public static int fields of an abstract holder class, laid
 * out the same way as DimenRes. Callers read a field by name, such as DrawableRes.logo, and
 * nothing here computes or validates a value. The values rise strictly in declaration order from
 * 2131230814 to 2131231326, so every field holds a distinct number. The smallest value here
 * exceeds DimenRes's largest (2131165546), so values from the two classes never collide. The
 * fields are not final, so each read sees whatever value was last assigned.
 */
package app.resources;

/**
 * Abstract with no members beyond static fields, so it acts purely as a namespace and is never
 * instantiated directly.
 */
public abstract class DrawableRes {
    /**
     * Not final, like every field here. The value is read at each use rather than inlined, it
     * cannot serve as a switch case label, and any assignment anywhere is seen by all later
     * readers.
     */
    public static int acq_back_arrow = 2131230814;
    public static int acq_button_bg = 2131230815;
    /**
     * Fields such as the default, disable and pressed variants are independent numbers. Any choice
     * between them is made by the caller, since nothing in this class links one to another.
     */
    public static int acq_button_bg_default = 2131230816;
    public static int acq_button_bg_disable = 2131230817;
    public static int acq_button_bg_nfc_close = 2131230818;
    public static int acq_button_bg_pressed = 2131230819;
    /**
     * The acq_ group spans 2131230814 to 2131230855 with gaps, for example from 2131230824 to
     * 2131230844. Counting upward from the first acq_ field does not reach the others reliably.
     */
    public static int acq_che = 2131230822;
    public static int acq_delete = 2131230823;
    public static int acq_edit_text_bg = 2131230824;
    public static int acq_list_item_bg = 2131230844;
    public static int acq_logos_buttom = 2131230845;
    public static int acq_maestro = 2131230846;
    public static int acq_master = 2131230847;
    public static int acq_mirlogo = 2131230848;
    public static int acq_next_grey = 2131230849;
    public static int acq_nfc = 2131230850;
    public static int acq_nfc_tint_color_pressable = 2131230851;
    public static int acq_scan_grey = 2131230852;
    public static int acq_visalogo = 2131230855;
    public static int add = 2131230856;
    public static int additional = 2131230857;
    public static int additional1 = 2131230858;
    public static int additional_point = 2131230859;
    public static int addpoint = 2131230860;
    public static int apin = 2131230861;
    public static int apoint = 2131230862;
    public static int apply = 2131230863;
    public static int arrow = 2131230864;
    public static int arrow_triangle = 2131230865;
    public static int arrowedit = 2131230866;
    public static int attention = 2131230867;
    /**
     * back is 2131230870 while attention just before it is 2131230867, another gap. No field can
     * be located by arithmetic on a neighbour.
     */
    public static int back = 2131230870;
    public static int background_black = 2131230871;
    public static int background_black_2 = 2131230872;
    public static int background_black_3 = 2131230873;
    public static int background_button = 2131230874;
    public static int background_button__register = 2131230875;
    public static int background_button__register__normal = 2131230876;
    public static int background_button__register__normal__secondary = 2131230877;
    public static int background_button__register__pressed = 2131230878;
    public static int background_button__register__pressed__secondary = 2131230879;
    public static int background_button__register__secondary = 2131230880;
    public static int background_button_inversed = 2131230881;
    public static int background_entrance = 2131230882;
    public static int background_with_shadow = 2131230883;
    public static int balloon_centre = 2131230884;
    public static int balloon_down = 2131230885;
    public static int balloon_down_left = 2131230886;
    public static int balloon_down_middle = 2131230887;
    public static int balloon_down_right = 2131230888;
    public static int balloon_left_middle = 2131230889;
    public static int balloon_right_middle = 2131230890;
    public static int balloon_up_left = 2131230891;
    public static int balloon_up_middle = 2131230892;
    public static int balloon_up_right = 2131230893;
    public static int bg = 2131230894;
    public static int bg_grey = 2131230895;
    public static int bg_grey_button = 2131230896;
    public static int bg_partial_to_full_transparent = 2131230897;
    public static int bg_radar = 2131230898;
    public static int bg_white_button = 2131230899;
    public static int bg_yellow = 2131230900;
    public static int bg_yellow_button = 2131230901;
    public static int bigcar = 2131230902;
    public static int bonus = 2131230903;
    public static int bonuspack_bubble = 2131230904;
    /**
     * bpoint through bpoint5 and bpoint5plus currently occupy the consecutive values 2131230906 to
     * 2131230911, but bpin before them is 2131230905. Code that indexes from bpoint by count
     * relies on an ordering this class does not enforce.
     */
    public static int bpin = 2131230905;
    public static int bpoint = 2131230906;
    public static int bpoint2 = 2131230907;
    public static int bpoint3 = 2131230908;
    public static int bpoint4 = 2131230909;
    public static int bpoint5 = 2131230910;
    public static int bpoint5plus = 2131230911;
    public static int btn_check_off_holo_light = 2131230912;
    public static int btn_check_on_holo_light = 2131230913;
    public static int btn_minus = 2131230918;
    public static int btn_moreinfo = 2131230919;
    public static int btn_plus = 2131230920;
    public static int bubble_centre_slice = 2131230925;
    public static int bubble_edge_slice_down = 2131230926;
    public static int bubble_edge_slice_left = 2131230927;
    public static int bubble_edge_slice_right = 2131230928;
    public static int bubble_edge_slice_up = 2131230929;
    public static int bubble_left_down_corner = 2131230930;
    public static int bubble_left_up_corner = 2131230931;
    public static int bubble_rectangle = 2131230932;
    public static int bubble_right_down_corner = 2131230933;
    public static int bubble_right_up_corner = 2131230934;
    public static int buy_with_googlepay_button_content = 2131230935;
    public static int call = 2131230936;
    public static int call_btn = 2131230937;
    public static int call_driver = 2131230938;
    public static int call_driver_btn = 2131230939;
    public static int call_driver_pressed = 2131230940;
    public static int call_pressed = 2131230941;
    public static int car = 2131230942;
    public static int carbusy = 2131230943;
    public static int carfree = 2131230944;
    public static int centre = 2131230945;
    public static int cherk_mark = 2131230946;
    public static int circle = 2131230947;
    public static int circle_button = 2131230948;
    public static int circle_button_gray = 2131230949;
    public static int circle_button_shadow = 2131230950;
    public static int circle_button_with_action = 2131230951;
    public static int circle_button_wo_shadow = 2131230952;
    public static int close = 2131230953;
    public static int coment = 2131230977;
    public static int confirm_create_order_button = 2131230997;
    public static int corners = 2131230998;
    public static int corp_balance = 2131230999;
    public static int corp_balance_wo_shadow = 2131231000;
    public static int corporate_main_btn = 2131231001;
    public static int corporate_main_report_btn = 2131231002;
    public static int corporate_refresh_report_btn = 2131231003;
    public static int current_order = 2131231004;
    public static int custom_switch = 2131231005;
    public static int dialog_border = 2131231012;
    public static int dialog_full_holo_light = 2131231013;
    /**
     * dialog_full_holo_light, _copy and _copy2 are three separate fields with values 2131231013,
     * 2131231014 and 2131231015. Similar names do not share an identifier.
     */
    public static int dialog_full_holo_light_copy = 2131231014;
    public static int dialog_full_holo_light_copy2 = 2131231015;
    public static int discount_sign = 2131231016;
    public static int divider = 2131231017;
    public static int divider_colorized = 2131231018;
    public static int done = 2131231019;
    public static int done_pic = 2131231020;
    public static int down_left = 2131231021;
    public static int down_middle = 2131231022;
    public static int down_right = 2131231023;
    public static int drivertorg = 2131231024;
    public static int edit = 2131231025;
    public static int edit_big = 2131231026;
    public static int edit_border = 2131231027;
    public static int edit_white = 2131231028;
    public static int editfield_disabled = 2131231029;
    public static int editfield_focused = 2131231030;
    public static int fb = 2131231031;
    public static int foreground_button = 2131231032;
    public static int formaadress = 2131231033;
    public static int formcall = 2131231034;
    public static int galochka = 2131231035;
    public static int gift = 2131231036;
    public static int gift_r = 2131231037;
    public static int giftbig = 2131231038;
    public static int giftform = 2131231039;
    public static int googlepay_button_background = 2131231042;
    public static int googlepay_button_background_image = 2131231043;
    public static int googlepay_button_background_image_focused = 2131231044;
    public static int googlepay_button_background_image_pressed = 2131231045;
    public static int googlepay_button_content = 2131231046;
    public static int googlepay_button_no_shadow_background = 2131231047;
    public static int googlepay_button_no_shadow_background_image = 2131231048;
    public static int googlepay_button_no_shadow_background_image_focused = 2131231049;
    public static int googlepay_button_no_shadow_background_image_pressed = 2131231050;
    public static int googlepay_button_overlay = 2131231051;
    public static int gradient_bottom = 2131231052;
    public static int gradient_top = 2131231053;
    public static int green = 2131231054;
    public static int green_no_shadow = 2131231055;
    public static int greenbutton = 2131231056;
    public static int hide = 2131231057;
    public static int history = 2131231058;
    public static int history_order = 2131231059;
    public static int house = 2131231060;
    public static int hyperlink_underline = 2131231061;
    /**
     * ic_1 is 2131231062 and ic_9 is 2131231070, eight apart, with ic_9more following at
     * 2131231071. ic_1 + n - 1 yields ic_n for n from 1 to 9 only because the current values
     * happen to be consecutive; reading the named field does not depend on that.
     */
    public static int ic_1 = 2131231062;
    public static int ic_2 = 2131231063;
    public static int ic_3 = 2131231064;
    public static int ic_4 = 2131231065;
    public static int ic_5 = 2131231066;
    public static int ic_6 = 2131231067;
    public static int ic_7 = 2131231068;
    public static int ic_8 = 2131231069;
    public static int ic_9 = 2131231070;
    public static int ic_9more = 2131231071;
    public static int ic_add_box_grey600_48dp = 2131231072;
    public static int ic_announcement_white_36dp = 2131231073;
    public static int ic_arrow_back_black_24dp = 2131231074;
    public static int ic_arrow_forward_black_24dp = 2131231075;
    /**
     * ic_call_gray600_24dp (2131231076) and ic_call_grey600_24dp (2131231077) differ by one letter
     * but are distinct fields. A misspelled reference compiles and silently selects the other
     * value.
     */
    public static int ic_call_gray600_24dp = 2131231076;
    public static int ic_call_grey600_24dp = 2131231077;
    public static int ic_call_white_36dp = 2131231078;
    public static int ic_check_box_grey600_24dp = 2131231079;
    public static int ic_check_box_outline_blank_grey600_24dp = 2131231080;
    public static int ic_clear = 2131231081;
    public static int ic_close_black_24dp = 2131231082;
    public static int ic_close_grey600_24dp = 2131231083;
    public static int ic_comment_grey600_24dp = 2131231084;
    public static int ic_create_black_24dp = 2131231085;
    public static int ic_credit_card_grey600_24dp = 2131231086;
    public static int ic_delete_forever_black_48dp = 2131231087;
    public static int ic_directions_car_grey600_24dp = 2131231088;
    public static int ic_done_black_128dp_2x = 2131231089;
    public static int ic_drawer = 2131231090;
    public static int ic_drawer_36 = 2131231091;
    public static int ic_empty = 2131231092;
    public static int ic_fb_logo = 2131231093;
    public static int ic_help_outline_svg_gray600_24dp = 2131231094;
    public static int ic_home_grey600_24dp = 2131231095;
    public static int ic_info_outline_grey600_24dp = 2131231096;
    public static int ic_info_outline_white_36dp = 2131231097;
    public static int ic_input_grey600_18dp = 2131231098;
    public static int ic_input_grey600_36dp = 2131231099;
    public static int ic_input_white_36dp = 2131231100;
    public static int ic_keyboard_arrow_up_grey600_24dp = 2131231101;
    public static int ic_label_grey600_24dp = 2131231102;
    public static int ic_launcher = 2131231103;
    public static int ic_list_white_36dp = 2131231104;
    public static int ic_local_atm_grey600_24dp = 2131231105;
    public static int ic_local_taxi_white_36dp = 2131231106;
    public static int ic_location = 2131231107;
    public static int ic_location_from = 2131231108;
    public static int ic_menu_black_24dp = 2131231109;
    public static int ic_menu_grey600_24dp = 2131231110;
    public static int ic_mic = 2131231111;
    public static int ic_mode_edit_grey600_24dp = 2131231112;
    public static int ic_mode_edit_svg_gray600_24dp = 2131231113;
    public static int ic_more_vert_black_24dp = 2131231114;
    public static int ic_no_photo = 2131231118;
    public static int ic_pin_drop_grey600_36dp = 2131231119;
    public static int ic_place_grey600_24dp = 2131231120;
    public static int ic_place_grey600_36dp = 2131231121;
    public static int ic_question_answer_grey600_24dp = 2131231122;
    public static int ic_radio_button_off_grey600_24dp = 2131231123;
    public static int ic_radio_button_on_grey600_24dp = 2131231124;
    public static int ic_remove_box_grey600_48dp = 2131231125;
    public static int ic_remove_circle_outline_grey600_24dp = 2131231126;
    public static int ic_schedule_white_24dp = 2131231127;
    public static int ic_schedule_white_36dp = 2131231128;
    public static int ic_search = 2131231129;
    public static int ic_search_grey600_24dp = 2131231130;
    public static int ic_search_grey600_36dp = 2131231131;
    public static int ic_settings_grey600_24dp = 2131231132;
    public static int ic_settings_white_36dp = 2131231133;
    public static int ic_star_half_grey600_24dp = 2131231134;
    public static int ic_twet_logo = 2131231135;
    public static int ic_vk_logo = 2131231136;
    public static int ic_wallet_giftcard_grey600_18dp = 2131231137;
    public static int info = 2131231138;
    public static int karandash = 2131231139;
    public static int krestik = 2131231140;
    public static int layout_bg = 2131231141;
    public static int left_middle = 2131231142;
    public static int location = 2131231143;
    public static int logo = 2131231144;
    public static int logo_color = 2131231145;
    public static int map_button = 2131231146;
    public static int mappointa = 2131231147;
    public static int mappointb = 2131231148;
    public static int marker_default = 2131231149;
    public static int menu = 2131231150;
    public static int menuburger = 2131231151;
    public static int minus = 2131231161;
    /**
     * minus_pressed (2131231162) and minuspressed (2131231163) both exist with different values,
     * as do plus_pressed and pluspressed below. The underscore decides which identifier a caller
     * gets.
     */
    public static int minus_pressed = 2131231162;
    public static int minuspressed = 2131231163;
    public static int minusshadow = 2131231164;
    public static int minusshadowwhite = 2131231165;
    public static int moreinfo_arrow = 2131231166;
    public static int moreinfo_arrow_pressed = 2131231167;
    public static int navigation = 2131231170;
    public static int nopoint = 2131231172;
    public static int optionempty = 2131231185;
    public static int optionfull = 2131231186;
    public static int palka = 2131231187;
    public static int partial_transparent = 2131231188;
    public static int partial_transparent_bottom = 2131231189;
    public static int partial_transparent_full = 2131231190;
    public static int partial_transparent_middle = 2131231191;
    public static int partial_transparent_top = 2131231192;
    public static int password = 2131231193;
    public static int pencile = 2131231194;
    public static int perehod = 2131231195;
    public static int peretaskivanie = 2131231196;
    public static int phone = 2131231197;
    public static int plashkavoditel = 2131231198;
    public static int plus = 2131231199;
    /**
     * plus_pressed is 2131231200 and pluspressed is 2131231201. They mirror the minus pair above
     * and must be kept apart the same way.
     */
    public static int plus_pressed = 2131231200;
    public static int pluspressed = 2131231201;
    public static int plusshadow = 2131231202;
    public static int plusshadowwhite = 2131231203;
    /**
     * point_a and point_b are 2131231204 and 2131231205, while the separate field pointb is
     * 2131231209. The spelling with or without an underscore selects a different number.
     */
    public static int point_a = 2131231204;
    public static int point_b = 2131231205;
    public static int point_off = 2131231206;
    public static int point_on = 2131231207;
    public static int point_on_map = 2131231208;
    public static int pointb = 2131231209;
    public static int pointyellow = 2131231210;
    public static int popup_bottom_bright = 2131231211;
    public static int popup_bottom_dark = 2131231212;
    public static int popup_bottom_medium = 2131231213;
    public static int popup_center_bright = 2131231214;
    public static int popup_center_dark = 2131231215;
    public static int popup_center_medium = 2131231216;
    public static int popup_full_bright = 2131231217;
    public static int popup_full_dark = 2131231218;
    public static int popup_top_bright = 2131231219;
    public static int popup_top_dark = 2131231220;
    public static int prichinyotmeny = 2131231221;
    /**
     * Names are referenced exactly as spelled, including qestion_sign, which is a different field
     * from question just below it.
     */
    public static int qestion_sign = 2131231222;
    public static int question = 2131231223;
    public static int radar = 2131231224;
    public static int radio_btn_off = 2131231225;
    public static int radio_btn_on = 2131231226;
    public static int raketa = 2131231227;
    public static int rating_bar = 2131231228;
    public static int rating_bar_ex = 2131231229;
    public static int red_circle = 2131231230;
    public static int red_circle_2 = 2131231231;
    public static int red_circle_3 = 2131231232;
    public static int redo = 2131231233;
    public static int reserved_car = 2131231234;
    public static int right_middle = 2131231235;
    public static int ripple_effect = 2131231236;
    public static int rotated_arrow = 2131231237;
    public static int rotated_baloon = 2131231238;
    public static int rotated_smile_sad = 2131231239;
    /**
     * The round_border__ fields use a double underscore to separate name parts. A caller must
     * match that spelling exactly, or the reference does not compile.
     */
    public static int round_border__auction_info_item = 2131231240;
    public static int round_border__auction_info_item__left_button = 2131231241;
    public static int round_border__auction_info_item__right_button = 2131231242;
    public static int round_border__dialog = 2131231243;
    public static int round_border__drawer = 2131231244;
    public static int round_border__drawer_top = 2131231245;
    public static int round_border__grayed_button = 2131231246;
    public static int round_border__popup = 2131231247;
    public static int round_outline = 2131231248;
    public static int rounded_button = 2131231249;
    public static int rub_small = 2131231250;
    public static int scroll = 2131231251;
    public static int search_main = 2131231252;
    public static int settings = 2131231254;
    public static int share = 2131231255;
    public static int share_2 = 2131231256;
    public static int small_ticket_centre = 2131231257;
    public static int small_ticket_down_middle = 2131231258;
    public static int small_ticket_left_down = 2131231259;
    public static int small_ticket_left_middle = 2131231260;
    public static int small_ticket_left_up = 2131231261;
    public static int small_ticket_right_down = 2131231262;
    public static int small_ticket_right_left = 2131231263;
    public static int small_ticket_up_middle = 2131231264;
    public static int small_ticket_up_right = 2131231265;
    public static int smile_pic = 2131231266;
    public static int smile_sad_256 = 2131231267;
    public static int star = 2131231268;
    /**
     * star, star_2, star_filled, star_filled_2, star_grey, star_grey1, star_yellow and
     * star_yellow1 are eight unrelated numbers running from 2131231268 to 2131231275. Suffixes 2
     * and 1 carry no meaning in this class.
     */
    public static int star_2 = 2131231269;
    public static int star_filled = 2131231270;
    public static int star_filled_2 = 2131231271;
    public static int star_grey = 2131231272;
    public static int star_grey1 = 2131231273;
    public static int star_yellow = 2131231274;
    public static int star_yellow1 = 2131231275;
    public static int starempty = 2131231276;
    public static int starfull = 2131231277;
    public static int swither_off = 2131231278;
    public static int swither_on = 2131231279;
    public static int taxi = 2131231280;
    public static int taxi_background = 2131231281;
    public static int taxi_busy = 2131231282;
    public static int taxi_free = 2131231283;
    public static int taxi_to_client = 2131231284;
    public static int testformaadress = 2131231285;
    public static int textedit_background = 2131231286;
    public static int textfield_disabled = 2131231287;
    public static int textfield_focused = 2131231288;
    public static int ticket = 2131231289;
    /**
     * ticket_1 to ticket_3 sit at 2131231290 to 2131231292 right after ticket at 2131231289. As
     * with ic_1 to ic_9, this adjacency is incidental.
     */
    public static int ticket_1 = 2131231290;
    public static int ticket_2 = 2131231291;
    public static int ticket_3 = 2131231292;
    public static int ticket_centre = 2131231293;
    public static int ticket_down_middle = 2131231294;
    public static int ticket_left_down = 2131231295;
    public static int ticket_left_middle = 2131231296;
    public static int ticket_left_up = 2131231297;
    public static int ticket_right_down = 2131231298;
    public static int ticket_right_left = 2131231299;
    public static int ticket_right_middle = 2131231300;
    public static int ticket_right_up = 2131231301;
    public static int ticket_small = 2131231302;
    public static int ticket_up_middle = 2131231303;
    public static int ticket_up_right = 2131231304;
    public static int timer = 2131231305;
    /**
     * tritochki is 2131231308 while timer before it is 2131231305. The jump of three confirms that
     * gaps occur throughout the sequence.
     */
    public static int tritochki = 2131231308;
    public static int tritochkipoisk = 2131231309;
    public static int turnoff = 2131231310;
    public static int turnon = 2131231311;
    public static int twitter = 2131231312;
    public static int undo = 2131231313;
    public static int up_left = 2131231314;
    public static int up_middle = 2131231315;
    public static int up_right = 2131231316;
    public static int userpic = 2131231317;
    public static int viber = 2131231318;
    public static int vk = 2131231319;
    public static int wave_circles = 2131231320;
    public static int whatsapp = 2131231321;
    public static int wheel_bg = 2131231322;
    public static int wheel_bg_hor = 2131231323;
    public static int wheel_bg_ver = 2131231324;
    public static int wheel_val = 2131231325;
    /**
     * Largest value in the class. At 2131231326 it stays under int's maximum of 2147483647 with
     * 16252321 to spare, so every value here fits a signed int without overflow.
     */
    public static int white_color_pressable = 2131231326;
}
