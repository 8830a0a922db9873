package com.mivano.databox_sd_platform;

public final class R {
    private R() {
    }

    public static final class array {
        public static int country_codes = 2130903040;
        public static int preferences_front_light_options = 2130903042;
        public static int preferences_front_light_values = 2130903043;
        private array() {
        }
    }

    public static final class color {
        public static int aliuser_account_text_color = 2131099682;
        public static int aliuser_color_black_333 = 2131099683;
        public static int aliuser_color_gray = 2131099684;
        public static int aliuser_color_hint = 2131099685;
        public static int aliuser_color_orange_left = 2131099686;
        public static int aliuser_color_orange_right = 2131099687;
        public static int aliuser_edittext_bg_color_activated = 2131099688;
        public static int aliuser_edittext_bg_color_normal = 2131099689;
        public static int aliuser_func_text_login_color = 2131099690;
        public static int colorAccent = 2131099715;
        public static int colorPrimary = 2131099716;
        public static int colorPrimaryDark = 2131099717;
        public static int contents_text = 2131099722;
        public static int encode_view = 2131099752;
        public static int possible_result_points = 2131099802;
        public static int result_minor_text = 2131099834;
        public static int result_points = 2131099836;
        public static int result_text = 2131099837;
        public static int result_view = 2131099838;
        public static int status_text = 2131099858;
        public static int transparent = 2131099869;
        public static int viewfinder_laser = 2131099873;
        public static int viewfinder_mask = 2131099874;
        private color() {
        }
    }

    public static final class dimen {
        public static int aliuser_btn_text_size_16 = 2131165272;
        public static int aliuser_space_1 = 2131165273;
        public static int aliuser_space_10 = 2131165274;
        public static int aliuser_space_15 = 2131165275;
        public static int aliuser_space_17 = 2131165276;
        public static int aliuser_space_18 = 2131165277;
        public static int aliuser_space_2 = 2131165278;
        public static int aliuser_space_24 = 2131165279;
        public static int aliuser_space_29 = 2131165280;
        public static int aliuser_space_3 = 2131165281;
        public static int aliuser_space_38 = 2131165282;
        public static int aliuser_space_4 = 2131165283;
        public static int aliuser_space_41 = 2131165284;
        public static int aliuser_space_45 = 2131165285;
        public static int aliuser_space_45_login = 2131165286;
        public static int aliuser_space_49 = 2131165287;
        public static int aliuser_space_5 = 2131165288;
        public static int aliuser_space_51 = 2131165289;
        public static int aliuser_space_53 = 2131165290;
        public static int aliuser_space_55 = 2131165291;
        public static int aliuser_space_56 = 2131165292;
        public static int aliuser_space_58 = 2131165293;
        public static int aliuser_space_6 = 2131165294;
        public static int aliuser_space_60 = 2131165295;
        public static int aliuser_space_73 = 2131165296;
        public static int aliuser_space_8 = 2131165297;
        public static int aliuser_space_85 = 2131165298;
        public static int aliuser_space_86 = 2131165299;
        public static int aliuser_space_cursor = 2131165300;
        public static int aliuser_textsize_normal = 2131165301;
        public static int fab_margin = 2131165360;
        public static int half_padding = 2131165364;
        public static int standard_padding = 2131165445;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int area_left = 2131230818;
        public static int btn_login_alipay = 2131230829;
        public static int btn_login_taobao = 2131230830;
        public static int ic_launcher_background = 2131230868;
        public static int ic_launcher_foreground = 2131230869;
        public static int icon_app_about_320 = 2131230879;
        public static int icon_triangle = 2131230880;
        public static int launcher_icon = 2131230882;
        public static int share_via_barcode = 2131230907;
        public static int toast = 2131230910;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_settings = 2131296314;
        public static int alipaysso = 2131296323;
        public static int btncrash = 2131296346;
        public static int btnmtop = 2131296347;
        public static int btnorange = 2131296348;
        public static int btnroute = 2131296349;
        public static int btnsaoma = 2131296350;
        public static int btntblogin = 2131296351;
        public static int btntblogout = 2131296352;
        public static int btnwsg = 2131296353;
        public static int decode = 2131296374;
        public static int decode_failed = 2131296375;
        public static int decode_succeeded = 2131296376;
        public static int fab = 2131296401;
        public static int launch_product_query = 2131296434;
        public static int printlog = 2131296473;
        public static int quit = 2131296489;
        public static int restart_preview = 2131296495;
        public static int return_scan_result = 2131296496;
        public static int share_app_button = 2131296535;
        public static int share_bookmark_button = 2131296536;
        public static int share_clipboard_button = 2131296537;
        public static int share_contact_button = 2131296538;
        public static int share_text_view = 2131296539;
        public static int taobaosso = 2131296583;
        public static int toast_tv = 2131296602;
        public static int toolbar = 2131296603;
        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;
        public static int content_main = 2131492898;
        public static int share = 2131492962;
        public static int toast_public = 2131492964;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int back_icon = 2131623941;
        public static int ic_launcher = 2131623942;
        public static int ic_launcher_round = 2131623945;

        private mipmap() {
        }
    }

    public static final class string {
        public static int action_settings = 2131755035;
        public static int aliuser_alipay_protocal = 2131755049;
        public static int aliuser_alipay_protocal_agreement = 2131755050;
        public static int aliuser_area_code = 2131755051;
        public static int aliuser_law_protocal_agreement = 2131755052;
        public static int aliuser_login_sms_login = 2131755053;
        public static int aliuser_new_reg_immediately = 2131755054;
        public static int aliuser_policy_protocal = 2131755055;
        public static int aliuser_policy_protocal_agreement = 2131755056;
        public static int aliuser_policy_protocal_url = 2131755057;
        public static int aliuser_protocal_text = 2131755058;
        public static int aliuser_protocol_agree = 2131755059;
        public static int aliuser_reg = 2131755060;
        public static int aliuser_reg_common_number = 2131755061;
        public static int aliuser_reg_immediately = 2131755062;
        public static int aliuser_registered = 2131755063;
        public static int aliuser_sign_in_account_hint = 2131755064;
        public static int aliuser_sign_in_account_number = 2131755065;
        public static int aliuser_sign_in_common_number = 2131755066;
        public static int aliuser_signup_verification_reGetCode = 2131755067;
        public static int aliuser_tb_protocal = 2131755068;
        public static int aliuser_tb_protocal_agreement = 2131755069;
        public static int aliuser_tb_protocal_url = 2131755070;
        public static int app_name = 2131755072;
        public static int app_picker_name = 2131755074;
        public static int bookmark_picker_name = 2131755079;
        public static int button_add_calendar = 2131755081;
        public static int button_add_contact = 2131755082;
        public static int button_book_search = 2131755083;
        public static int button_cancel = 2131755084;
        public static int button_custom_product_search = 2131755085;
        public static int button_dial = 2131755086;
        public static int button_email = 2131755087;
        public static int button_get_directions = 2131755088;
        public static int button_mms = 2131755089;
        public static int button_ok = 2131755090;
        public static int button_open_browser = 2131755091;
        public static int button_product_search = 2131755092;
        public static int button_search_book_contents = 2131755093;
        public static int button_share_app = 2131755094;
        public static int button_share_bookmark = 2131755095;
        public static int button_share_by_email = 2131755096;
        public static int button_share_by_sms = 2131755097;
        public static int button_share_clipboard = 2131755098;
        public static int button_share_contact = 2131755099;
        public static int button_show_map = 2131755100;
        public static int button_sms = 2131755101;
        public static int button_web_search = 2131755102;
        public static int button_wifi = 2131755103;
        public static int contents_contact = 2131755115;
        public static int contents_email = 2131755116;
        public static int contents_location = 2131755117;
        public static int contents_phone = 2131755118;
        public static int contents_sms = 2131755119;
        public static int contents_text = 2131755120;
        public static int history_clear_one_history_text = 2131755151;
        public static int history_clear_text = 2131755152;
        public static int history_email_title = 2131755153;
        public static int history_empty = 2131755154;
        public static int history_empty_detail = 2131755155;
        public static int history_send = 2131755156;
        public static int history_title = 2131755157;
        public static int menu_encode_mecard = 2131755160;
        public static int menu_encode_vcard = 2131755161;
        public static int menu_help = 2131755162;
        public static int menu_history = 2131755163;
        public static int menu_settings = 2131755164;
        public static int menu_share = 2131755165;
        public static int msg_bulk_mode_scanned = 2131755166;
        public static int msg_camera_framework_bug = 2131755167;
        public static int msg_default_format = 2131755168;
        public static int msg_default_meta = 2131755169;
        public static int msg_default_mms_subject = 2131755170;
        public static int msg_default_status = 2131755171;
        public static int msg_default_time = 2131755172;
        public static int msg_default_type = 2131755173;
        public static int msg_encode_contents_failed = 2131755174;
        public static int msg_error = 2131755175;
        public static int msg_google_books = 2131755176;
        public static int msg_google_product = 2131755177;
        public static int msg_intent_failed = 2131755178;
        public static int msg_invalid_value = 2131755179;
        public static int msg_redirect = 2131755180;
        public static int msg_sbc_book_not_searchable = 2131755181;
        public static int msg_sbc_failed = 2131755182;
        public static int msg_sbc_no_page_returned = 2131755183;
        public static int msg_sbc_page = 2131755184;
        public static int msg_sbc_results = 2131755185;
        public static int msg_sbc_searching_book = 2131755186;
        public static int msg_sbc_snippet_unavailable = 2131755187;
        public static int msg_share_explanation = 2131755188;
        public static int msg_share_text = 2131755189;
        public static int msg_sure = 2131755190;
        public static int msg_unmount_usb = 2131755191;
        public static int preferences_actions_title = 2131755202;
        public static int preferences_auto_focus_title = 2131755203;
        public static int preferences_auto_open_web_title = 2131755204;
        public static int preferences_bulk_mode_summary = 2131755205;
        public static int preferences_bulk_mode_title = 2131755206;
        public static int preferences_copy_to_clipboard_title = 2131755207;
        public static int preferences_custom_product_search_summary = 2131755208;
        public static int preferences_custom_product_search_title = 2131755209;
        public static int preferences_decode_1D_industrial_title = 2131755210;
        public static int preferences_decode_1D_product_title = 2131755211;
        public static int preferences_decode_Aztec_title = 2131755212;
        public static int preferences_decode_Data_Matrix_title = 2131755213;
        public static int preferences_decode_PDF417_title = 2131755214;
        public static int preferences_decode_QR_title = 2131755215;
        public static int preferences_device_bug_workarounds_title = 2131755216;
        public static int preferences_disable_barcode_scene_mode_title = 2131755217;
        public static int preferences_disable_continuous_focus_summary = 2131755218;
        public static int preferences_disable_continuous_focus_title = 2131755219;
        public static int preferences_disable_exposure_title = 2131755220;
        public static int preferences_disable_metering_title = 2131755221;
        public static int preferences_front_light_auto = 2131755222;
        public static int preferences_front_light_off = 2131755223;
        public static int preferences_front_light_on = 2131755224;
        public static int preferences_front_light_summary = 2131755225;
        public static int preferences_front_light_title = 2131755226;
        public static int preferences_general_title = 2131755227;
        public static int preferences_history_summary = 2131755228;
        public static int preferences_history_title = 2131755229;
        public static int preferences_invert_scan_summary = 2131755230;
        public static int preferences_invert_scan_title = 2131755231;
        public static int preferences_name = 2131755232;
        public static int preferences_orientation_title = 2131755233;
        public static int preferences_play_beep_title = 2131755234;
        public static int preferences_remember_duplicates_summary = 2131755235;
        public static int preferences_remember_duplicates_title = 2131755236;
        public static int preferences_result_title = 2131755237;
        public static int preferences_scanning_title = 2131755238;
        public static int preferences_search_country = 2131755239;
        public static int preferences_supplemental_summary = 2131755240;
        public static int preferences_supplemental_title = 2131755241;
        public static int preferences_vibrate_title = 2131755242;
        public static int qr_prompt = 2131755243;
        public static int result_address_book = 2131755245;
        public static int result_calendar = 2131755246;
        public static int result_email_address = 2131755247;
        public static int result_geo = 2131755248;
        public static int result_isbn = 2131755249;
        public static int result_product = 2131755250;
        public static int result_sms = 2131755251;
        public static int result_tel = 2131755252;
        public static int result_text = 2131755253;
        public static int result_uri = 2131755254;
        public static int result_wifi = 2131755255;
        public static int sbc_name = 2131755256;
        public static int title_activity_wvweb_view = 2131755263;
        public static int wifi_changing_network = 2131755270;
        private string() {
        }
    }

    public static final class style {
        public static int AliUserFuncTextLoginAppearance = 2131820546;
        public static int AppTheme = 2131820551;
        public static int AppTheme_AppBarOverlay = 2131820552;
        public static int AppTheme_NoActionBar = 2131820553;
        public static int AppTheme_PopupOverlay = 2131820554;
        public static int CaptureTheme = 2131820745;
        public static int ResultButton = 2131820807;
        public static int ShareButton = 2131820825;

        private style() {
        }
    }

    public static final class xml {
        public static int preferences = 2131951624;

        private xml() {
        }
    }
}
