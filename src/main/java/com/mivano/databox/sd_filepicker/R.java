package com.mivano.databox.sd_filepicker;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int item_slide_down_anim_file_picker = 2130771997;
        public static int layout_item_anim_file_picker = 2130771998;
    }

    public static final class array {
        private array() {
        }

        public static int crane_swl_colors = 2130903041;
        public static int rail_swl_colors = 2130903044;
        public static int reply_swl_colors = 2130903045;
        public static int shrine_swl_colors = 2130903046;
    }

    public static final class attr {
        private attr() {
        }

        public static int button_color_normal = 2130968677;
        public static int radius0 = 2130969042;
    }

    public static final class color {
        private color() {
        }

        public static int crane_button_focus = 2131099724;
        public static int crane_color_accent = 2131099725;
        public static int crane_color_primary = 2131099726;
        public static int crane_color_primary_dark = 2131099727;
        public static int crane_swl_color_1 = 2131099728;
        public static int crane_swl_color_2 = 2131099729;
        public static int crane_swl_color_3 = 2131099730;
        public static int crane_swl_color_4 = 2131099731;
        public static int crane_swl_color_5 = 2131099732;
        public static int crane_textColor_Primary = 2131099733;
        public static int crane_text_color = 2131099734;
        public static int rail_button_focus = 2131099812;
        public static int rail_color_accent = 2131099813;
        public static int rail_color_primary = 2131099814;
        public static int rail_color_primary_dark = 2131099815;
        public static int rail_swl_color_1 = 2131099816;
        public static int rail_swl_color_2 = 2131099817;
        public static int rail_swl_color_3 = 2131099818;
        public static int rail_swl_color_4 = 2131099819;
        public static int rail_swl_color_5 = 2131099820;
        public static int rail_textColor_Primary = 2131099821;
        public static int rail_text_color = 2131099822;
        public static int reply_button_focus = 2131099823;
        public static int reply_color_accent = 2131099824;
        public static int reply_color_primary = 2131099825;
        public static int reply_color_primary_dark = 2131099826;
        public static int reply_swl_color_1 = 2131099827;
        public static int reply_swl_color_2 = 2131099828;
        public static int reply_swl_color_3 = 2131099829;
        public static int reply_swl_color_4 = 2131099830;
        public static int reply_swl_color_5 = 2131099831;
        public static int reply_textColor_Primary = 2131099832;
        public static int reply_text_color = 2131099833;
        public static int select_text_color = 2131099845;
        public static int shrine_button_focus = 2131099846;
        public static int shrine_color_accent = 2131099847;
        public static int shrine_color_primary = 2131099848;
        public static int shrine_color_primary_dark = 2131099849;
        public static int shrine_swl_color_1 = 2131099850;
        public static int shrine_swl_color_2 = 2131099851;
        public static int shrine_swl_color_3 = 2131099852;
        public static int shrine_swl_color_4 = 2131099853;
        public static int shrine_swl_color_5 = 2131099854;
        public static int shrine_textColor_Primary = 2131099855;
        public static int shrine_text_color = 2131099856;
        public static int unselect_background_color = 2131099870;
        public static int unselect_text_color = 2131099871;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_btn_focus_file_picker_crane = 2131230821;
        public static int bg_btn_focus_file_picker_rail = 2131230822;
        public static int bg_btn_focus_file_picker_reply = 2131230823;
        public static int bg_btn_focus_file_picker_shrine = 2131230824;
        public static int btn_selector_file_picker_crane = 2131230835;
        public static int btn_selector_file_picker_rail = 2131230836;
        public static int btn_selector_file_picker_reply = 2131230837;
        public static int btn_selector_file_picker_shrine = 2131230838;
        public static int btn_style_normal_file_picker = 2131230839;
        public static int btn_unselector_file_picker_crane = 2131230840;
        public static int checkbox_style = 2131230841;
        public static int empty_data_icon = 2131230848;
        public static int excel = 2131230849;
        public static int file = 2131230850;
        public static int ic_arrow_right_file_picker = 2131230852;
        public static int ic_back_file_picker = 2131230853;
        public static int ic_bt_file_picker = 2131230854;
        public static int ic_compressed_file_picker = 2131230861;
        public static int ic_empty_file_list_file_picker = 2131230862;
        public static int ic_excel_file_picker = 2131230863;
        public static int ic_exec_file_picker = 2131230864;
        public static int ic_folder_file_picker = 2131230865;
        public static int ic_html_file_picker = 2131230866;
        public static int ic_image_file_picker = 2131230867;
        public static int ic_music_file_picker = 2131230873;
        public static int ic_pdf_file_picker = 2131230874;
        public static int ic_txt_file_picker = 2131230875;
        public static int ic_unknown_file_picker = 2131230876;
        public static int ic_video_file_picker = 2131230877;
        public static int ic_word_file_picker = 2131230878;
        public static int music = 2131230886;
        public static int no_data_icon = 2131230888;
        public static int pdf = 2131230902;
        public static int progress_small = 2131230904;
        public static int rec_loading_file_picker = 2131230905;
        public static int select_state = 2131230906;
        public static int unenabled_state = 2131230913;
        public static int unselect_state = 2131230914;
    }

    public static final class id {
        private id() {
        }

        public static int btn_confirm_file_picker = 2131296343;
        public static int btn_go_back_file_picker = 2131296344;
        public static int btn_selected_all_file_picker = 2131296345;
        public static int cb_list_file_picker = 2131296356;
        public static int cl_file_browser_file_picker = 2131296364;
        public static int item_list_file_picker = 2131296428;
        public static int item_nav_file_picker = 2131296429;
        public static int iv_icon_list_file_picker = 2131296431;
        public static int ll_tool_bar_file_picker = 2131296441;
        public static int rb_list_file_picker = 2131296491;
        public static int rlayout = 2131296500;
        public static int round_image = 2131296501;
        public static int rv_list_file_picker = 2131296503;
        public static int rv_list_root_path = 2131296504;
        public static int rv_nav_file_picker = 2131296505;
        public static int size_list_file_picker = 2131296544;
        public static int swipe_refresh_layout = 2131296565;
        public static int tv_btn_nav_file_picker = 2131296614;
        public static int tv_empty_list = 2131296615;
        public static int tv_list_file_picker = 2131296616;
        public static int tv_list_path_name = 2131296617;
        public static int tv_toolbar_title_file_picker = 2131296618;
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_loading = 2131492914;
        public static int empty_file_list_file_picker = 2131492915;
        public static int file_picker_activity = 2131492917;
        public static int item_list_file_picker = 2131492921;
        public static int item_nav_file_picker = 2131492922;
        public static int item_root_path_list = 2131492923;
        public static int item_single_choise_list_file_picker = 2131492924;
        public static int volume_path_activity = 2131492966;
    }

    public static final class string {
        private string() {
        }

        public static int app_name_file_picker = 2131755073;
        public static int back_button = 2131755076;
        public static int confirm_btn = 2131755114;
        public static int custom_file_type = 2131755123;
        public static int empty_list_tips_file_picker = 2131755125;
        public static int external_storage_dialog = 2131755137;
        public static int file_picker_go_back = 2131755143;
        public static int file_picker_request_permission_failed = 2131755144;
        public static int file_picker_selected_count = 2131755145;
        public static int file_picker_tv_deselect_all = 2131755146;
        public static int file_picker_tv_sd_card = 2131755147;
        public static int file_picker_tv_select_all = 2131755148;
        public static int file_picker_tv_select_done = 2131755149;
        public static int max_select_count_tips = 2131755159;
        public static int too_many_files_tips = 2131755264;
        public static int warm_tips_dialog = 2131755269;
    }

    public static final class style {
        private style() {
        }

        public static int FilePickerThemeAliyun = 2131820749;
        public static int FilePickerThemeCrane = 2131820750;
        public static int FilePickerThemeCraneButtonStyle = 2131820751;
        public static int FilePickerThemeRail = 2131820752;
        public static int FilePickerThemeRailButtonStyle = 2131820753;
        public static int FilePickerThemeReply = 2131820754;
        public static int FilePickerThemeReplyButtonStyle = 2131820755;
        public static int FilePickerThemeShrine = 2131820756;
        public static int FilePickerThemeShrineButtonStyle = 2131820757;
        public static int MyCheckBox = 2131820760;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int RoundImageView_radius0;
        public static int[] RoundImageView = new int[]{2130969042};
    }
}
