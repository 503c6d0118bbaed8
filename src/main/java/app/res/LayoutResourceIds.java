package app.res;

import com.dormelor.citytaxit.R;

// Resource identifiers, each named after its value.
public abstract class LayoutResourceIds {
	/**
	 * Values here have the upper 16 bits 0x7F0C, so 0x7F0C001C = 2131492864 + 28 = 2131492892.
	 * Like the other classes, the fields are not final.
	 */
	public static int ID_7F0C001C = 2131492892;
	public static int ID_7F0C001D = 2131492893;
	public static int ID_7F0C001E = 2131492894;
	public static int ID_7F0C001F = 2131492895;
	public static int ID_7F0C0020 = 2131492896;
	public static int ID_7F0C0021 = 2131492897;
	public static int ID_7F0C0022 = 2131492898;
	public static int ID_7F0C0023 = 2131492899;
	public static int ID_7F0C0024 = 2131492900;
	public static int ID_7F0C0025 = 2131492901;
	public static int ID_7F0C0026 = 2131492902;
	public static int ID_7F0C0027 = 2131492903;
	public static int ID_7F0C0028 = 2131492904;
	public static int ID_7F0C0029 = 2131492905;
	public static int ID_7F0C002A = 2131492906;
	public static int ID_7F0C002B = 2131492907;
	public static int ID_7F0C002C = 2131492908;
	public static int ID_7F0C002D = 2131492909;
	public static int ID_7F0C002E = 2131492910;
	public static int ID_7F0C002F = 2131492911;
	public static int ID_7F0C0030 = 2131492912;
	public static int ID_7F0C0031 = 2131492913;
	public static int ID_7F0C0032 = 2131492914;
	public static int ID_7F0C0033 = 2131492915;
	public static int ID_7F0C0034 = 2131492916;
	public static int ID_7F0C0035 = 2131492917;
	public static int ID_7F0C0036 = 2131492918;
	public static int ID_7F0C0037 = 2131492919;
	public static int ID_7F0C0038 = 2131492920;
	public static int ID_7F0C0039 = 2131492921;
	public static int ID_7F0C003A = 2131492922;
	public static int ID_7F0C003B = 2131492923;
	public static int ID_7F0C003C = 2131492924;
	public static int ID_7F0C003D = 2131492925;
	public static int ID_7F0C003E = 2131492926;
	public static int ID_7F0C003F = 2131492927;
	public static int ID_7F0C0040 = 2131492928;
	public static int ID_7F0C0041 = 2131492929;
	public static int ID_7F0C0042 = 2131492930;
	public static int ID_7F0C0043 = 2131492931;
	public static int ID_7F0C0044 = 2131492932;
	public static int ID_7F0C0045 = 2131492933;
	public static int ID_7F0C0046 = 2131492934;
	public static int ID_7F0C0047 = 2131492935;
	public static int ID_7F0C0048 = 2131492936;
	public static int ID_7F0C0049 = 2131492937;
	public static int ID_7F0C004A = 2131492938;
	public static int ID_7F0C004B = 2131492939;
	public static int ID_7F0C004C = 2131492940;
	public static int ID_7F0C004D = 2131492941;
	public static int ID_7F0C004E = 2131492942;
	public static int ID_7F0C004F = 2131492943;
	public static int ID_7F0C0050 = 2131492944;
	public static int ID_7F0C0051 = 2131492945;
	public static int ID_7F0C0052 = 2131492946;
	public static int ID_7F0C0053 = 2131492947;
	public static int ID_7F0C0054 = 2131492948;
	public static int ID_7F0C0055 = 2131492949;
	public static int ID_7F0C0056 = 2131492950;
	public static int ID_7F0C0057 = 2131492951;
	public static int ID_7F0C0058 = 2131492952;
	public static int ID_7F0C0059 = 2131492953;
	public static int ID_7F0C005A = 2131492954;
	/**
	 * 0x5B (2131492955) is skipped, so this run starts again at 0x5C.
	 */
	public static int ID_7F0C005C = 2131492956;
	public static int ID_7F0C005D = 2131492957;
	public static int ID_7F0C005E = 2131492958;
	public static int ID_7F0C005F = 2131492959;
	public static int ID_7F0C0060 = 2131492960;
	public static int ID_7F0C0062 = 2131492962;
	public static int ID_7F0C0063 = 2131492963;
	public static int ID_7F0C0064 = 2131492964;
	public static int ID_7F0C0067 = 2131492967;
	public static int ID_7F0C0068 = 2131492968;
	public static int ID_7F0C006D = 2131492973;
	public static int ID_7F0C0073 = 2131492979;
	public static int ID_7F0C0074 = 2131492980;
	public static int ID_7F0C0077 = 2131492983;
	public static int ID_7F0C0087 = 2131492999;
	public static int ID_7F0C008A = 2131493002;
	public static int ID_7F0C008B = 2131493003;
	public static int ID_7F0C008C = 2131493004;
	public static int ID_7F0C008D = 2131493005;
	public static int ID_7F0C008E = 2131493006;
	public static int ID_7F0C008F = 2131493007;
	public static int ID_7F0C0090 = 2131493008;
	public static int ID_7F0C0091 = 2131493009;
	public static int ID_7F0C0092 = 2131493010;
	public static int ID_7F0C0093 = 2131493011;
	public static int ID_7F0C0094 = 2131493012;
	public static int ID_7F0C0095 = 2131493013;
	public static int ID_7F0C0096 = 2131493014;
	public static int ID_7F0C009A = 2131493018;
	public static int ID_7F0C009B = 2131493019;
	public static int ID_7F0C009C = 2131493020;
	public static int ID_7F0C009E = 2131493022;
	public static int ID_7F0C009F = 2131493023;
	public static int ID_7F0C00A0 = 2131493024;
	public static int ID_7F0C00A1 = 2131493025;
	public static int ID_7F0C00A2 = 2131493026;
	public static int ID_7F0C00A3 = 2131493027;
	public static int ID_7F0C00A4 = 2131493028;
	public static int ID_7F0C00A5 = 2131493029;
	public static int ID_7F0C00A6 = 2131493030;
	public static int ID_7F0C00A7 = 2131493031;
	public static int ID_7F0C00A8 = 2131493032;
	public static int ID_7F0C00A9 = 2131493033;
	public static int ID_7F0C00AA = 2131493034;
	public static int ID_7F0C00AB = 2131493035;
	public static int ID_7F0C00AC = 2131493036;
	public static int ID_7F0C00AD = 2131493037;
	public static int ID_7F0C00AE = 2131493038;
	public static int ID_7F0C00AF = 2131493039;
	public static int ID_7F0C00B0 = 2131493040;
	public static int ID_7F0C00B1 = 2131493041;
	public static int ID_7F0C00B2 = 2131493042;
	/**
	 * Gap of 54: 0xB2 (2131493042) to 0xE8 (2131493096).
	 */
	public static int ID_7F0C00E8 = 2131493096;
	public static int ID_7F0C00F9 = 2131493113;
	public static int ID_7F0C00FE = 2131493118;
	public static int ID_7F0C00FF = 2131493119;
	public static int ID_7F0C0101 = 2131493121;
	public static int ID_7F0C0112 = 2131493138;
	public static int ID_7F0C0113 = 2131493139;
	/**
	 * This is the highest value: 0x114 = 276, and 2131492864 + 276 = 2131493140. It is below
	 * 0x7F0D0000 (2131558400), where TypedResourceIds starts.
	 */
	public static int ID_7F0C0114 = 2131493140;
	public static int X = R.layout.activity_welcome_sign;
	public static int activity_inicio = R.layout.activity_inicio;
	public static int dialog_background_location = R.layout.dialog_background_location;
	public static int activityRegistro = R.layout.activity_registro;
	public static int dialogUpdate = R.layout.dialog_update;
	public static int W = R.layout.activity_validate_phone;
	public static int n1 = R.layout.spinner_item;
	public static int activityOnlineSignUp = R.layout.activity_online_sign_up;
	public static int activity_principal = R.layout.activity_principal;
	public static int U = R.layout.take_booking;
	public static int activity_new_service = R.layout.activity_new_service;
	public static int booking_item = R.layout.booking_item;
	public static int booking_item_plus = R.layout.booking_item_plus;
	public static int newPaymentService = R.layout.new_payment_service;
	public static int s = R.layout.activity_my_bookings;
	public static int item_booking = R.layout.item_booking;
	public static int activity_accepted_booking = R.layout.activity_accepted_booking;
	public static int dialog_confirm = R.layout.dialog_confirm;
	// issue 5 (location service)
	public static int floating_layout = R.layout.floating_layout;
	// issue 4
	public static int activitySignUpResult = R.layout.activity_sign_up_result;
	public static int activitySignUpForm = R.layout.activity_sign_up_form;
	public static int confirm_dialog_layout = R.layout.dialog_confirm_submit;
	public static int datePickerDialogLayout = R.layout.dialog_date_picker;
	public static int dialog_image_preview = R.layout.dialog_image_preview;
	public static int driverCardLayout = R.layout.fragment_driver_card;
	public static int fragment_dni_images = R.layout.fragment_dni_images;
	public static int fragment_driver_profile_layout = R.layout.fragment_driver_profile;
	public static int fragment_license_images = R.layout.fragment_license_images;
	public static int fragment_personal_info = R.layout.fragment_personal_info;
	public static int help_dialog_layout = R.layout.dialog_help;
	public static int imagePreviewDialogLayout = R.layout.dialog_image_preview_confirm;
	public static int loading_file_layout = R.layout.dialog_loading_files;
	public static int personalInfoLayout = R.layout.fragment_personal_info_2;
	public static int photo_preview_layout = R.layout.dialog_photo_preview;
	public static int propertyPhotosLayout = R.layout.fragment_property_photos;
	public static int search_place_dialog_layout = R.layout.dialog_search_place;
	public static int suggestion_item_layout = R.layout.item_suggestion;
	public static int vehicleLayout = R.layout.fragment_vehicle;
	// issue 7
	public static int V = R.layout.activity_taximeter;
	public static int p1 = R.layout.dialog_taximeter_charges;
	public static int V0 = R.layout.item_taximeter_charge;
	// issue 9
	public static int q = R.layout.activity_mensajes;
	public static int N0 = R.layout.item_mensaje;
	public static int t0 = R.layout.dialog_mensaje;
	public static int r = R.layout.activity_message;
	public static int summary_item = R.layout.summary_item;
	public static int activityShareMyCode = R.layout.activity_share_my_code;
	// issue 11
	public static int activity_my_city_points = R.layout.activity_my_city_points;
	public static int dialog_transfer_points = R.layout.dialog_transfer_points;
	public static int item_invoice = R.layout.item_invoice;
	public static int activityCategories = R.layout.activity_categories;
	public static int activityChangeCityPoint = R.layout.activity_change_city_point;
	public static int spinnerItem = R.layout.spinner_item;
	public static int activity_products_city_points = R.layout.activity_products_city_points;
	public static int item_city = R.layout.item_city;
	public static int item_product = R.layout.item_product;
	public static int item_redemption = R.layout.item_redemption;
	public static int dialog_redeem = R.layout.dialog_redeem;
	public static int item_driver = R.layout.item_driver;
	public static int dialog_driver_info = R.layout.dialog_driver_info;
	public static int activityRewardOptions = R.layout.activity_reward_options;
	public static int fragment_referred_drivers = R.layout.fragment_referred_drivers;
	public static int fragment_rewards = R.layout.fragment_rewards;
	public static int item_reward = R.layout.item_reward;
	public static int fragment_transfer = R.layout.fragment_transfer;
	public static int dialog_transfer = R.layout.dialog_transfer;
	public static int item_image = R.layout.item_image;
	public static int activityScanQr = R.layout.activity_scan_qr;
	// issue 6
	public static int activityChat = R.layout.activity_chat;
	public static int activity_panic = R.layout.activity_panic;
	public static int activityReportEvent = R.layout.activity_report_event;
	public static int dialogPhotoPreview = R.layout.dialog_report_photo_preview;
	public static int dialogPhotoSource = R.layout.dialog_photo_source;
	public static int activity_select_destination = R.layout.activity_select_destination;
	public static int item_prediction = R.layout.item_prediction;
	public static int activity_select_destination_map = R.layout.activity_select_destination_map;
	public static int activityStreetService = R.layout.activity_street_service;
	public static int dialogAddPassenger = R.layout.dialog_add_passenger;
	public static int item_category = R.layout.item_category;
	// issue 8
	public static int p = R.layout.activity_log_servicios;
	public static int P0 = R.layout.item_log_servicio;
	public static int u0 = R.layout.dialog_log_password;
	public static int item_service_history = R.layout.item_service_history;
	public static int activityPptHistory = R.layout.activity_ppt_history;
	public static int activitySuspensionHistory = R.layout.activity_suspension_history;
	public static int detail_item = R.layout.detail_item;
	// issue 10
	public static int item_bank_account = R.layout.item_bank_account;
	public static int item_purchase = R.layout.item_purchase;
	public static int activity_redimir_pin = R.layout.activity_redimir_pin;
	public static int activity_service_payments = R.layout.activity_service_payments;
	public static int activityCrediminuto = R.layout.activity_crediminuto;
	public static int Y = R.layout.activity_wplay;
	public static int n0 = R.layout.dialog_wplay_transfer;
	// issue 12
	public static int item_service = R.layout.item_service;
	public static int item_service_without_price = R.layout.item_service_without_price;
	public static int item_account_bank = R.layout.item_account_bank;
	public static int activity_nearest_cash_in = R.layout.activity_nearest_cash_in;
}
