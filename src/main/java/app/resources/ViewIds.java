/*
 * Holds a set of named int values as public static fields of one abstract class, with no methods
 * and no behavior of its own. Other code reads a value by naming the field on the class, as in
 * ViewIds.accept. The fields are listed by name in character-code order, and their values rise
 * from the top of the list to the bottom, so no two fields hold the same value. None of the fields
 * is final, so together they form mutable shared state: a write to any field from any code is seen
 * by every later read, and none of them can be used where Java requires a constant expression.
 */
package app.resources;

/**
 * The annotation only tells compilers and IDEs not to warn about members that are never
 * referenced. It changes nothing at run time, and every field below stays in the class whether or
 * not anything reads it.
 */
@SuppressWarnings("unused")
public abstract class ViewIds {
	/**
	 * These fields are static but not final, so they are not compile-time constants. Callers read
	 * the current value at run time instead of having it inlined when they are compiled. For the
	 * same reason, Java rejects these fields as switch case labels and as annotation values, since
	 * both require a constant expression.
	 */
	static public int accept = 2131361798;
	/**
	 * The values are not evenly spaced, so one ID cannot be derived from another by adding an
	 * offset. For example, accept is 2131361798 and the next field is 2131361915, a gap of 117.
	 * Adding 1 to accept does not reach any field listed here.
	 */
	static public int action_reset_activation = 2131361915;
	static public int action_settings = 2131361916;
	static public int action_test = 2131361917;
	/**
	 * Runs of consecutive values do occur but break without warning. action_reset_activation,
	 * action_settings and action_test hold 2131361915 to 2131361917, and then addBankCardContainer
	 * jumps to 2131361922, skipping four values.
	 */
	static public int addBankCardContainer = 2131361922;
	static public int add_comment = 2131361923;
	/**
	 * Names that differ only in case or underscores are separate keys with separate values.
	 * addrFrom is 2131361924, addr_from is 2131361928, addressFrom is 2131361931 and address_from
	 * is 2131361932. Using the wrong one of these spellings compiles but gives a different number.
	 */
	static public int addrFrom = 2131361924;
	static public int addrOnMap = 2131361925;
	static public int addrTo = 2131361926;
	static public int addrToContainer = 2131361927;
	static public int addr_from = 2131361928;
	static public int addr_to = 2131361929;
	static public int address = 2131361930;
	static public int addressFrom = 2131361931;
	static public int address_from = 2131361932;
	/**
	 * The double underscore is part of the field name, not a separator the code interprets.
	 * address_from__comment (2131361933) is its own field with its own value, distinct from
	 * address_from (2131361932) just above it.
	 */
	static public int address_from__comment = 2131361933;
	static public int address_from__comment_text = 2131361934;
	static public int address_from__entrance = 2131361935;
	static public int address_from__entrance_text = 2131361936;
	static public int address_layout = 2131361937;
	/**
	 * A trailing digit sorts right after the bare name, and here the value simply follows on.
	 * address_layout is 2131361937 and address_layout1 is 2131361938.
	 */
	static public int address_layout1 = 2131361938;
	static public int address_to = 2131361939;
	static public int arriveContainer = 2131361951;
	static public int arriveTime = 2131361952;
	static public int auction_infos = 2131361954;
	static public int auction_infos_list = 2131361955;
	static public int autoUseBankCards = 2131361957;
	static public int auto_info = 2131361958;
	static public int autolocate = 2131361959;
	static public int backImage = 2131361961;
	static public int back_button = 2131361962;
	static public int bonusesForOrder = 2131361966;
	static public int bonusesInfo = 2131361967;
	static public int bonusesValue = 2131361968;
	static public int bottom = 2131361970;
	static public int bottomPart = 2131361971;
	static public int bottom_overlay = 2131361972;
	/**
	 * The order is by character code, and uppercase letters come before the underscore. That is
	 * why the btnXxx fields come first and btn_clear only appears after btnVkontakte. The values
	 * follow the same order: btnVkontakte is 2131362026 and btn_clear is 2131362027.
	 */
	static public int btn = 2131361979;
	static public int btnAddBankCard = 2131361980;
	static public int btnAddCard = 2131361981;
	static public int btnAddresPoint = 2131361982;
	static public int btnCancel_CancelOrderDlg = 2131361983;
	static public int btnCancel_HideSelector = 2131361984;
	static public int btnChangeCustomPrice = 2131361985;
	static public int btnClose = 2131361986;
	static public int btnCorporateShowTrips = 2131361987;
	static public int btnCreateOrder = 2131361988;
	static public int btnDrawerAbout = 2131361989;
	static public int btnDrawerBecomeDriver = 2131361990;
	static public int btnDrawerMakeCall = 2131361991;
	static public int btnDrawerNewOrder = 2131361992;
	static public int btnDrawerNews = 2131361993;
	static public int btnDrawerOrders = 2131361994;
	static public int btnDrawerOrdersHistory = 2131361995;
	static public int btnDrawerOrdersText = 2131361996;
	static public int btnDrawerProfile = 2131361997;
	static public int btnDrawerRegister = 2131361998;
	static public int btnFacebook = 2131361999;
	static public int btnFrends = 2131362000;
	static public int btnGeoCode_GtoA = 2131362001;
	static public int btnGetPrice = 2131362002;
	static public int btnGoToPlayMarket = 2131362003;
	static public int btnLeft = 2131362004;
	static public int btnMain = 2131362005;
	static public int btnMainGPay = 2131362006;
	static public int btnMyBankCards = 2131362007;
	static public int btnNext = 2131362008;
	static public int btnNextContainer = 2131362009;
	static public int btnNext_Cost = 2131362010;
	static public int btnNext_CostContainer = 2131362011;
	static public int btnNext_Sign = 2131362012;
	static public int btnNoThanks = 2131362013;
	static public int btnOff = 2131362014;
	static public int btnOn = 2131362015;
	static public int btnOther = 2131362016;
	static public int btnPromo = 2131362017;
	static public int btnReady = 2131362018;
	static public int btnRef = 2131362019;
	static public int btnRemoveAddressTo = 2131362020;
	static public int btnSend = 2131362021;
	static public int btnServiceDesk = 2131362022;
	/**
	 * btnShare (2131362023), btn_share (2131362028) and share (2131362518) are three independent
	 * values. Code that compares an int against one of them will not match the other two.
	 */
	static public int btnShare = 2131362023;
	static public int btnTest = 2131362024;
	static public int btnTwitter = 2131362025;
	static public int btnVkontakte = 2131362026;
	static public int btn_clear = 2131362027;
	static public int btn_share = 2131362028;
	static public int btn_viber = 2131362029;
	static public int btn_vk = 2131362030;
	static public int btn_whatsapp = 2131362031;
	static public int bubble_description = 2131362032;
	static public int bubble_image = 2131362033;
	static public int bubble_moreinfo = 2131362034;
	static public int bubble_subdescription = 2131362035;
	static public int bubble_title = 2131362036;
	static public int buttonDefaultContent = 2131362038;
	static public int buttonGooglePay = 2131362039;
	static public int button_bar = 2131362041;
	static public int calculated_price_container = 2131362046;
	static public int calculated_price_value = 2131362047;
	static public int call = 2131362048;
	static public int cancel = 2131362049;
	static public int cancel_order = 2131362052;
	static public int cancel_order_list = 2131362053;
	static public int caption = 2131362054;
	static public int car = 2131362055;
	static public int carInfo = 2131362056;
	static public int carNum = 2131362057;
	/**
	 * car_info is 2131362058 while carInfo, two lines up, is 2131362056. These are distinct keys,
	 * and merging the two names would change which value callers receive.
	 */
	static public int car_info = 2131362058;
	static public int car_location = 2131362059;
	static public int center = 2131362060;
	static public int centerPoint = 2131362061;
	static public int check = 2131362065;
	/**
	 * circle_1, circle_2 and circle_3 hold three consecutive values, 2131362069 to 2131362071.
	 * Even so, nothing in the class ties them together, so a loop that walks from circle_1 by
	 * adding 1 depends on the values staying consecutive.
	 */
	static public int circle_1 = 2131362069;
	static public int circle_2 = 2131362070;
	static public int circle_3 = 2131362071;
	static public int clamp = 2131362072;
	static public int clear = 2131362074;
	static public int clickRemove = 2131362075;
	static public int close = 2131362078;
	static public int cmdBonusesHistory = 2131362079;
	static public int cmdClose = 2131362080;
	static public int cmdMainNavigation = 2131362081;
	static public int cmdMore = 2131362082;
	static public int cmdMoreHide = 2131362083;
	static public int comment = 2131362095;
	static public int comment_text = 2131362096;
	static public int comments = 2131362097;
	static public int companyName = 2131362098;
	static public int compliteOrderTitle = 2131362099;
	static public int compliteOrderTitlePadding = 2131362100;
	static public int confirm = 2131362101;
	static public int contact = 2131362103;
	static public int container = 2131362104;
	static public int containerCategory = 2131362105;
	static public int content = 2131362106;
	static public int corp_balance = 2131362109;
	static public int corporateBalance = 2131362110;
	static public int cost_message = 2131362111;
	static public int cover = 2131362112;
	static public int crew_info = 2131362113;
	static public int currency_sign = 2131362114;
	static public int customMenus = 2131362116;
	static public int customMessage = 2131362117;
	static public int customPrice = 2131362119;
	static public int customPriceCover = 2131362120;
	static public int customPriceEx_Background = 2131362121;
	static public int customPriceEx_MinusBtn = 2131362122;
	static public int customPriceEx_PlusBtn = 2131362123;
	static public int customPriceEx_Selected = 2131362124;
	static public int custom_price_container = 2131362125;
	static public int customer = 2131362126;
	static public int customer_container = 2131362127;
	static public int customers = 2131362128;
	static public int customers_list = 2131362129;
	static public int date = 2131362131;
	static public int datePicker = 2131362132;
	static public int delete = 2131362136;
	static public int delimeter = 2131362137;
	static public int delimeter2 = 2131362138;
	static public int description = 2131362139;
	static public int description_layout = 2131362140;
	static public int distance = 2131362151;
	static public int divider = 2131362152;
	static public int divider_bottom = 2131362153;
	static public int divider_top = 2131362154;
	static public int done = 2131362157;
	static public int drawerBonusesInfo = 2131362158;
	static public int drawerBonusesValue = 2131362159;
	static public int drawer_layout = 2131362160;
	static public int driverAuctionWaiting = 2131362161;
	static public int driverAuctionWaitingCar = 2131362162;
	static public int driverAuctionWaitingFIO = 2131362163;
	static public int dropItem = 2131362164;
	static public int dst_address = 2131362165;
	static public int editItem = 2131362166;
	static public int editItemFrom = 2131362167;
	static public int editItemTo = 2131362168;
	static public int edit_order_button = 2131362171;
	static public int edit_order_button_button = 2131362172;
	static public int email = 2131362174;
	static public int empty = 2131362175;
	static public int entrance = 2131362180;
	static public int etActivationCode = 2131362181;
	static public int etActivationName = 2131362182;
	static public int etCallbackPhone = 2131362183;
	static public int etComment = 2131362184;
	static public int etCountryCode = 2131362185;
	static public int etCustomPrice = 2131362186;
	static public int etDateFrom = 2131362187;
	static public int etPromoCode = 2131362188;
	static public int export = 2131362193;
	static public int extraCommandsContainer = 2131362194;
	static public int extraOptions = 2131362195;
	static public int extra_commands = 2131362196;
	static public int extra_description = 2131362197;
	static public int extra_description_content = 2131362198;
	static public int fComment = 2131362199;
	static public int fact = 2131362200;
	static public int fb = 2131362201;
	static public int final_price = 2131362206;
	static public int final_price_value = 2131362207;
	static public int final_price_value__bonuses = 2131362208;
	static public int final_price_value__bonuses_currensy = 2131362209;
	static public int final_price_value__without_bonuses = 2131362210;
	static public int final_price_value__without_bonuses_currensy = 2131362211;
	static public int final_price_value_currensy = 2131362212;
	static public int final_price_value_with_bonuses = 2131362213;
	static public int final_price_value_with_bonuses_container = 2131362214;
	static public int findAddress = 2131362215;
	static public int fio = 2131362216;
	static public int fixedPrice = 2131362218;
	static public int flMakeCallDivider = 2131362219;
	static public int flingRemove = 2131362220;
	static public int flipper = 2131362221;
	static public int frNoInfo = 2131362223;
	static public int frWaiting = 2131362224;
	static public int friends = 2131362226;
	static public int half_overlay = 2131362236;
	static public int hint = 2131362237;
	static public int icon = 2131362244;
	static public int iconAddressFrom = 2131362245;
	static public int iconAddressTo = 2131362246;
	static public int iconAutoUseBankCards = 2131362247;
	static public int icon_check = 2131362248;
	static public int icon_expand_collapse = 2131362249;
	static public int icon_expand_collapse_button = 2131362250;
	static public int icon_payment_by_card_switcher = 2131362253;
	static public int id = 2131362254;
	static public int idAddressFromDescription = 2131362255;
	static public int idAddressFromName = 2131362256;
	static public int idAddressFullName = 2131362257;
	static public int idAddressName = 2131362258;
	static public int idAddressToDescription = 2131362259;
	static public int idAddressToName = 2131362260;
	static public int idAddressType = 2131362261;
	static public int idCommentDetail = 2131362262;
	static public int idCommentMain = 2131362263;
	static public int idCommentMainSelected = 2131362264;
	static public int idImage = 2131362265;
	static public int idInfo = 2131362266;
	static public int idPreOrderCost = 2131362267;
	static public int idText = 2131362268;
	static public int idTop = 2131362269;
	/**
	 * id_order (2131362270) sorts before identity (2131362271) because the underscore's character
	 * code is lower than that of the letter e. The value order agrees with the name order here
	 * too.
	 */
	static public int id_order = 2131362270;
	static public int identity = 2131362271;
	static public int imageView = 2131362274;
	static public int imageView3 = 2131362275;
	static public int imgHeader = 2131362276;
	static public int info = 2131362277;
	static public int itemPaymentByCard = 2131362281;
	static public int items = 2131362283;
	static public int ivMenu = 2131362284;
	static public int later = 2131362288;
	static public int lay_down = 2131362289;
	static public int left_drawer = 2131362291;
	/**
	 * Digits sort before uppercase letters, so lessPriceValue1 to lessPriceValue3 (2131362292 to
	 * 2131362294) come before lessPriceValueContainer (2131362295). The same pattern repeats for
	 * the morePriceValue fields further down.
	 */
	static public int lessPriceValue1 = 2131362292;
	static public int lessPriceValue2 = 2131362293;
	static public int lessPriceValue3 = 2131362294;
	static public int lessPriceValueContainer = 2131362295;
	static public int less_score_content = 2131362296;
	static public int less_score_reasons = 2131362297;
	static public int list = 2131362301;
	static public int listOfReasons = 2131362303;
	static public int listView = 2131362304;
	static public int llAddressFrom = 2131362306;
	static public int llAddressTo = 2131362307;
	static public int llAddressToPrompt = 2131362308;
	static public int llCommands = 2131362309;
	static public int llContent = 2131362310;
	static public int llDateFrom = 2131362311;
	static public int llDeliveryInfo = 2131362312;
	static public int llMainButton = 2131362313;
	static public int llReady = 2131362314;
	static public int ll_near_cars = 2131362315;
	static public int logo = 2131362316;
	static public int logoff = 2131362318;
	static public int lvContent = 2131362319;
	static public int map = 2131362320;
	static public int map_container = 2131362321;
	static public int map_cover = 2131362322;
	static public int map_events_locker = 2131362323;
	static public int map_item = 2131362324;
	static public int max_score_content = 2131362328;
	static public int message = 2131362330;
	static public int message_text = 2131362331;
	static public int midAdresses = 2131362333;
	static public int mirror = 2131362336;
	static public int morePriceValue1 = 2131362338;
	static public int morePriceValue2 = 2131362339;
	static public int morePriceValue3 = 2131362340;
	static public int morePriceValueContainer = 2131362341;
	static public int move_left = 2131362342;
	static public int move_right = 2131362343;
	static public int myBonuses = 2131362347;
	static public int my_location = 2131362348;
	static public int my_promo_code_value = 2131362349;
	static public int name = 2131362350;
	static public int near_cars = 2131362352;
	static public int neg_delta = 2131362353;
	static public int newOrderOptions = 2131362356;
	static public int next_button = 2131362357;
	static public int next_button_1 = 2131362358;
	static public int next_button_2 = 2131362359;
	static public int now = 2131362365;
	static public int ok = 2131362368;
	static public int onDown = 2131362370;
	static public int onLongPress = 2131362371;
	static public int onMove = 2131362372;
	static public int onTime = 2131362373;
	static public int optionValues = 2131362375;
	/**
	 * option__email_value and the other option__ fields come before options (2131362380) because
	 * the underscore's character code is lower than that of s. Their values, 2131362376 to
	 * 2131362379, fit between optionValues and options.
	 */
	static public int option__email_value = 2131362376;
	static public int option__fio_value = 2131362377;
	static public int option__logoff_value = 2131362378;
	static public int option_name__permissions_value = 2131362379;
	static public int options = 2131362380;
	static public int optionsContainer = 2131362381;
	static public int order_details = 2131362382;
	static public int order_due = 2131362383;
	static public int order_info = 2131362384;
	static public int order_state = 2131362385;
	static public int orgInfos = 2131362386;
	static public int org_name = 2131362387;
	static public int passenger = 2131362395;
	static public int passenger_container = 2131362396;
	static public int passengers = 2131362397;
	static public int passengers_list = 2131362398;
	static public int payment_type_list = 2131362399;
	static public int payment_type_selector = 2131362400;
	static public int paymentsBy = 2131362401;
	static public int paymentsByContainer = 2131362402;
	static public int paymentsByDelimeter = 2131362403;
	static public int permissions_info = 2131362405;
	static public int phone = 2131362406;
	static public int phonePrefix = 2131362407;
	static public int photo = 2131362408;
	static public int pin = 2131362409;
	static public int pin_text = 2131362410;
	static public int plan = 2131362411;
	static public int pos_1 = 2131362412;
	static public int pos_2 = 2131362413;
	static public int pos_3 = 2131362414;
	static public int pos_delta = 2131362415;
	static public int preferences = 2131362416;
	static public int preferencesInfo = 2131362417;
	static public int preliminaryOrderInfo = 2131362418;
	static public int price = 2131362419;
	static public int priceFixed = 2131362420;
	/**
	 * Within the priceFixed group, the order again follows character codes.
	 * priceFixedValue2_withoutBonuses (2131362425) sits between priceFixedValue2 and
	 * priceFixedValue3. priceFixedValue_withoutBonuses (2131362428) comes after
	 * priceFixedValueContainer (2131362427), since the underscore sorts after uppercase C.
	 */
	static public int priceFixed1 = 2131362421;
	static public int priceFixedValue = 2131362422;
	static public int priceFixedValue1 = 2131362423;
	static public int priceFixedValue2 = 2131362424;
	static public int priceFixedValue2_withoutBonuses = 2131362425;
	static public int priceFixedValue3 = 2131362426;
	static public int priceFixedValueContainer = 2131362427;
	static public int priceFixedValue_withoutBonuses = 2131362428;
	static public int priceSelector = 2131362429;
	static public int priceSelector1 = 2131362430;
	static public int priceTaxometer = 2131362431;
	static public int priceTaxometer1 = 2131362432;
	static public int price_container = 2131362433;
	static public int pricingDescription = 2131362434;
	static public int pricingInfo_AutochangePricingContainer = 2131362435;
	static public int pricingInfo_AutochangePricing_Reason = 2131362436;
	static public int pricingInfo_Caption = 2131362437;
	static public int pricingInfo_CaptionContainer = 2131362438;
	static public int pricingInfo_DiscountContainer = 2131362439;
	static public int pricingInfo_DiscountContainer_DiscountInfo = 2131362440;
	static public int pricingInfo_DiscountContainer_UseDiscount = 2131362441;
	static public int pricingInfo_DiscountValue = 2131362442;
	static public int pricingInfo_DiscountValueSign = 2131362443;
	static public int pricingInfo_Sign = 2131362444;
	static public int pricingInfo_imgUseDiscount = 2131362445;
	static public int progress = 2131362447;
	static public int progressIcon = 2131362448;
	static public int progress_container = 2131362451;
	static public int promo = 2131362453;
	static public int promoExtraInfo = 2131362454;
	static public int promo_code_value = 2131362455;
	static public int prompt = 2131362456;
	static public int prompt_name = 2131362457;
	static public int prompt_surname = 2131362458;
	static public int pull_out = 2131362459;
	static public int radar = 2131362460;
	static public int radar1 = 2131362461;
	static public int radar2 = 2131362462;
	static public int ratingCar = 2131362464;
	static public int ratingDriver = 2131362465;
	static public int ratingTotal = 2131362466;
	static public int rbCar = 2131362467;
	static public int rbDriver = 2131362468;
	static public int ready = 2131362469;
	static public int reason = 2131362470;
	static public int refresh = 2131362472;
	static public int refreshBtnContainer = 2131362473;
	static public int repeat = 2131362474;
	static public int rightPart = 2131362476;
	static public int rlEmpty = 2131362479;
	static public int rlWaiting = 2131362480;
	static public int routeAddresses = 2131362481;
	/**
	 * Sorting looks at the first character first, so sTimeFromMode follows routeAddresses because
	 * s comes after r. The capital T only decides order among names that start with s. The values
	 * agree: 2131362481, then 2131362482.
	 */
	static public int sTimeFromMode = 2131362482;
	static public int scores = 2131362488;
	static public int scoresContainer = 2131362489;
	static public int scoresCount = 2131362490;
	static public int scroll_view = 2131362496;
	static public int search = 2131362498;
	static public int searchIcon = 2131362499;
	static public int search_layout = 2131362506;
	static public int selectedItem = 2131362513;
	static public int set_any_addr_from = 2131362515;
	static public int set_any_addr_from_text = 2131362516;
	static public int set_options = 2131362517;
	static public int share = 2131362518;
	static public int short_text = 2131362519;
	static public int skip_button = 2131362524;
	static public int social = 2131362532;
	static public int spinner = 2131362534;
	static public int src_address = 2131362538;
	static public int start = 2131362543;
	static public int start_text = 2131362544;
	static public int subtitle = 2131362550;
	static public int summ = 2131362551;
	static public int surname = 2131362552;
	static public int swipeItem = 2131362553;
	static public int swiperefresh = 2131362554;
	static public int tariff = 2131362564;
	static public int taxometer_ArriveCost = 2131362565;
	static public int taxometer_Description = 2131362566;
	static public int taxometer_price = 2131362567;
	static public int temp = 2131362568;
	static public int text = 2131362571;
	static public int textBonusFriend = 2131362573;
	static public int textBonusWin = 2131362574;
	static public int textCategory = 2131362575;
	static public int textPhoneDestCaption = 2131362576;
	static public int textPhoneDestNumber = 2131362577;
	static public int textRequestAgain = 2131362578;
	static public int textSelected = 2131362579;
	/**
	 * textView (2131362583) comes before text_price_description (2131362585) because the uppercase
	 * V's character code is lower than the underscore's. The value 2131362584 between them is not
	 * held by any field.
	 */
	static public int textView = 2131362583;
	static public int text_price_description = 2131362585;
	static public int thanks = 2131362589;
	static public int time = 2131362590;
	static public int timePicker = 2131362591;
	static public int title = 2131362592;
	static public int title_layout = 2131362594;
	static public int title_layout_small = 2131362595;
	static public int topPart = 2131362599;
	static public int top_overlay = 2131362600;
	static public int topicSelector = 2131362601;
	static public int trip_rating = 2131362608;
	static public int trips = 2131362609;
	static public int tvAbout_App = 2131362610;
	static public int tvAbout_Maxima = 2131362611;
	static public int tvAbout_Org = 2131362612;
	static public int tvAbout_Version = 2131362613;
	static public int tvArriveDate = 2131362614;
	static public int tvArriveTime = 2131362615;
	static public int tvArriveTime_Left = 2131362616;
	static public int tvArriveTime_LeftPrefix = 2131362617;
	static public int tvCallback = 2131362618;
	static public int tvCaption = 2131362619;
	static public int tvComment = 2131362620;
	static public int tvCommonText = 2131362621;
	static public int tvDeliveryValue = 2131362622;
	static public int tvDrawerContactFIO = 2131362623;
	static public int tvDrawerContactPhone = 2131362624;
	static public int tvMainText = 2131362625;
	static public int tvOrderId = 2131362626;

	/**
	 * The blank line above does not mark a break in the values. tvPhoneFromServer is 2131362627,
	 * directly after tvOrderId at 2131362626, so the blank lines in this class carry no meaning
	 * for ordering or grouping.
	 */
	static public int tvPhoneFromServer = 2131362627;
	static public int tvRoute = 2131362628;
	static public int tvTitle = 2131362629;
	static public int tvTopInfo = 2131362630;

	/**
	 * tv_confirm follows tvTopInfo for the same uppercase-before-underscore reason as btn_clear.
	 * Its value, 2131362631, is the next one after tvTopInfo's 2131362630.
	 */
	static public int tv_confirm = 2131362631;
	static public int tweet = 2131362632;
	static public int until = 2131362637;
	static public int until_text = 2131362638;
	static public int value = 2131362641;
	static public int verInfo = 2131362642;
	static public int viewTop = 2131362644;
	static public int vk = 2131362648;
	static public int waitCover = 2131362649;
	static public int waitingIndicator = 2131362650;
	static public int waitingMessage = 2131362651;
	static public int waiting_price = 2131362652;
	static public int waiting_price1 = 2131362653;
	static public int when = 2131362654;
	static public int wvDate = 2131362660;
	static public int wvEntrance = 2131362661;
	static public int wvHour = 2131362662;
	static public int wvMinute = 2131362663;

	/**
	 * Despite the blank line, wvPrice (2131362664) continues the ascending sequence straight after
	 * wvMinute (2131362663).
	 */
	static public int wvPrice = 2131362664;
	/**
	 * Here the sequence skips one value: wvPrice is 2131362664 and ymap_mode is 2131362666, so
	 * 2131362665 belongs to no field. Code that expects every value in the range to map to some
	 * field would find gaps like this one.
	 */
	static public int ymap_mode = 2131362666;

	/**
	 * This is the last field and holds the largest value, 2131362667. That is 16120980 below
	 * Integer.MAX_VALUE (2147483647), so every value in the class is a positive int. Sorting or
	 * comparing these values as signed ints gives the same order as the fields appear in.
	 */
	static public int ymap_mode_value = 2131362667;

}
