package com.xl.sdk;

public final class R {
    private R() {
    }

    public static final class color {
        public static int xlcolor_black = 2131099968;
        public static int xlcolor_gray = 2131099969;
        public static int xlcolor_white = 2131099970;

        private color() {
        }
    }

    public static final class drawable {
        public static int ageclose = 2131230819;
        public static int ageframe = 2131230820;
        public static int alphabg = 2131230901;
        public static int background = 2131230953;
        public static int bg_av = 2131230955;
        public static int bg_av_logo = 2131230956;
        public static int bg_circle = 2131230957;
        public static int blackbg = 2131230958;
        public static int btn_av_detail = 2131230959;
        public static int btn_av_ok = 2131230960;
        public static int btn_close00 = 2131230966;
        public static int btn_close01 = 2131230967;
        public static int btn_delete = 2131230968;
        public static int btn_logout = 2131230972;
        public static int button_black = 2131230980;
        public static int button_blue = 2131230981;
        public static int button_blue_gradient = 2131230982;
        public static int button_fast_login = 2131230983;
        public static int button_green = 2131230984;
        public static int button_purple = 2131230985;
        public static int button_red = 2131230986;
        public static int button_yellow = 2131230987;
        public static int firstview_closebtn = 2131231038;
        public static int firstview_returnbtn = 2131231039;
        public static int floatball_rectbackground = 2131231040;
        public static int ic_push_small = 2131231059;
        public static int icon_award = 2131231060;
        public static int icon_ball = 2131231061;
        public static int icon_ball_y = 2131231062;
        public static int icon_fb = 2131231063;
        public static int icon_hide = 2131231064;
        public static int icon_lobi = 2131231065;
        public static int icon_news = 2131231066;
        public static int icon_pay = 2131231067;
        public static int icon_service = 2131231068;
        public static int icon_twitter = 2131231069;
        public static int img_back = 2131231082;
        public static int img_bg = 2131231083;
        public static int img_bg_cover = 2131231084;
        public static int img_binding = 2131231085;
        public static int img_login = 2131231086;
        public static int img_login_100 = 2131231087;
        public static int img_login_apple = 2131231088;
        public static int img_login_apple_s = 2131231089;
        public static int img_login_fast = 2131231090;
        public static int img_login_fb = 2131231091;
        public static int img_login_fb_s = 2131231092;
        public static int img_login_gp = 2131231093;
        public static int img_login_gp_s = 2131231094;
        public static int img_login_line = 2131231095;
        public static int img_login_line_s = 2131231096;
        public static int img_login_tw = 2131231097;
        public static int img_login_tw_s = 2131231098;
        public static int img_register = 2131231099;
        public static int img_register_100 = 2131231100;
        public static int img_register_xl = 2131231101;
        public static int img_start = 2131231102;
        public static int ipt_id_head = 2131231104;
        public static int ipt_pass_body = 2131231105;
        public static int ipt_pass_head = 2131231106;
        public static int logo_game_v2 = 2131231111;
        public static int pv_skip = 2131231154;
        public static int pv_touch_to_start = 2131231155;
        public static int ripple_oval = 2131231156;
        public static int ripple_rect = 2131231157;
        public static int x_title_img = 2131231262;

        private drawable() {
        }
    }

    public static final class id {
        public static int LinearLayout1 = 2131296261;
        public static int ad_advertiser = 2131296329;
        public static int ad_app_icon = 2131296330;
        public static int ad_body = 2131296331;
        public static int ad_call_to_action = 2131296332;
        public static int ad_choices_container = 2131296333;
        public static int ad_close = 2131296334;
        public static int ad_headline = 2131296337;
        public static int ad_info = 2131296338;
        public static int ad_media = 2131296339;
        public static int ad_show_info = 2131296341;
        public static int ad_stars = 2131296342;
        public static int ad_unit = 2131296343;
        public static int applelogin = 2131296538;
        public static int bg_av_logo = 2131296576;
        public static int button1 = 2131296592;
        public static int fblogin = 2131296705;
        public static int floatball_FrameLayout = 2131296713;
        public static int floatball_RelativeLayout = 2131296714;
        public static int floatwebview_framelayout = 2131296716;
        public static int floatwebview_relativelayout = 2131296717;
        public static int item_img = 2131296757;
        public static int item_name = 2131296758;
        public static int item_order_id = 2131296759;
        public static int linelogin = 2131296774;
        public static int native_ad_body = 2131296827;
        public static int native_ad_call_to_action = 2131296828;
        public static int native_ad_icon = 2131296829;
        public static int native_ad_media = 2131296830;
        public static int native_ad_social_context = 2131296831;
        public static int native_ad_sponsored_label = 2131296832;
        public static int native_ad_title = 2131296833;
        public static int sign_in_button = 2131296935;
        public static int twitterlogin = 2131297035;
        public static int x_CreateNewBtn = 2131297060;
        public static int x_DepositWeb = 2131297061;
        public static int x_LinkBtn = 2131297062;
        public static int x_LoginBtn = 2131297063;
        public static int x_RelativeLayout = 2131297064;
        public static int x_WebView = 2131297065;
        public static int x_back = 2131297066;
        public static int x_center_layout = 2131297067;
        public static int x_center_scroll = 2131297068;
        public static int x_create_password = 2131297069;
        public static int x_create_password_head = 2131297070;
        public static int x_create_username = 2131297071;
        public static int x_create_username_head = 2131297072;
        public static int x_delete = 2131297073;
        public static int x_dialog_msg = 2131297074;
        public static int x_dialog_okbtn = 2131297075;
        public static int x_dialog_title = 2131297076;
        public static int x_fast_login = 2131297077;
        public static int x_floatball_back = 2131297078;
        public static int x_floatball_circle = 2131297079;
        public static int x_floatball_cs = 2131297080;
        public static int x_floatball_fb = 2131297081;
        public static int x_floatball_hide = 2131297082;
        public static int x_floatball_lobi = 2131297083;
        public static int x_floatball_news = 2131297084;
        public static int x_floatball_pay = 2131297085;
        public static int x_floatball_prize = 2131297086;
        public static int x_floatball_twitter = 2131297087;
        public static int x_fw_close = 2131297088;
        public static int x_fw_prev = 2131297089;
        public static int x_fw_spin = 2131297090;
        public static int x_fw_title = 2131297091;
        public static int x_fw_titleframe = 2131297092;
        public static int x_fw_webview = 2131297093;
        public static int x_link_id = 2131297095;
        public static int x_login = 2131297096;
        public static int x_logined_id = 2131297097;
        public static int x_logo_imageView = 2131297098;
        public static int x_logout = 2131297099;
        public static int x_password = 2131297100;
        public static int x_password_confirm = 2131297101;
        public static int x_password_confirm_head = 2131297102;
        public static int x_password_head = 2131297103;
        public static int x_reg = 2131297104;
        public static int x_start_game = 2131297106;
        public static int x_startup_agreement_and = 2131297107;
        public static int x_startup_agreement_lp = 2131297108;
        public static int x_startup_agreement_regulation = 2131297109;
        public static int x_startup_agreement_rp = 2131297110;
        public static int x_startup_agreement_term = 2131297111;
        public static int x_startup_checkedTextView = 2131297112;
        public static int x_startup_switch = 2131297113;
        public static int x_username = 2131297114;
        public static int x_username_head = 2131297115;
        public static int xl_ac_agecheck = 2131297116;
        public static int xl_ac_agecheck_msg = 2131297117;
        public static int xl_ac_agelv1_btn = 2131297118;
        public static int xl_ac_agelv1_msg = 2131297119;
        public static int xl_ac_agelv2_btn = 2131297120;
        public static int xl_ac_agelv2_msg = 2131297121;
        public static int xl_ac_agelv3_btn = 2131297122;
        public static int xl_ac_agelv3_msg = 2131297123;
        public static int xl_ac_close = 2131297124;
        public static int xl_ac_frameview = 2131297125;
        public static int xl_ac_rootview = 2131297126;
        public static int xl_av_allcheck = 2131297127;
        public static int xl_av_check = 2131297128;
        public static int xl_av_frameview = 2131297129;
        public static int xl_av_ok = 2131297130;
        public static int xl_av_regula_show = 2131297131;
        public static int xl_av_regulation = 2131297132;
        public static int xl_av_rootview = 2131297133;
        public static int xl_av_term = 2131297134;
        public static int xl_av_term_show = 2131297135;
        public static int xl_ca_rootlayout = 2131297136;
        public static int xl_fv_bg = 2131297137;
        public static int xl_fv_bg2 = 2131297138;
        public static int xl_fv_checkedtextview = 2131297139;
        public static int xl_fv_closebtn = 2131297140;
        public static int xl_fv_closebtn2 = 2131297141;
        public static int xl_fv_relative_layout = 2131297142;
        public static int xl_fv_relative_layout2 = 2131297143;
        public static int xl_fv_returnbtn = 2131297144;
        public static int xl_fv_returnbtn2 = 2131297145;
        public static int xl_fv_textview2 = 2131297146;
        public static int xl_fv_webview = 2131297147;
        public static int xl_la_rootview = 2131297148;
        public static int xl_login_rootlayout = 2131297149;
        public static int xl_logined_bgcover_layout = 2131297150;
        public static int xl_logined_login_layout = 2131297151;
        public static int xl_logined_rootlayout = 2131297152;
        public static int xl_rebuy = 2131297153;
        public static int xl_rebuy_list = 2131297154;
        public static int xl_rebuy_nums = 2131297155;
        public static int xl_startup_titleview = 2131297156;
        public static int xl_webview_rootlayout = 2131297157;
        public static int xlagreelayout = 2131297158;
        public static int xlapplelink = 2131297159;
        public static int xlbgcover = 2131297160;
        public static int xlbk = 2131297161;
        public static int xlcreate = 2131297162;
        public static int xlfastinlinklayout = 2131297163;
        public static int xlfblink = 2131297164;
        public static int xlgplink = 2131297165;
        public static int xlink = 2131297166;
        public static int xllinelink = 2131297167;
        public static int xlsociallinklayout = 2131297168;
        public static int xlterm = 2131297169;
        public static int xlterm_title = 2131297170;
        public static int xltermgroup = 2131297171;
        public static int xltwitterlink = 2131297172;

        private id() {
        }
    }

    public static final class layout {
        public static int x_ageview = 2131493124;
        public static int x_agreeview = 2131493125;
        public static int x_create_account = 2131493126;
        public static int x_deposit = 2131493127;
        public static int x_dialog = 2131493128;
        public static int x_fannativead = 2131493129;
        public static int x_firstview = 2131493130;
        public static int x_firstview_activity = 2131493131;
        public static int x_floatingball = 2131493132;
        public static int x_floatingball2 = 2131493133;
        public static int x_floatwebview = 2131493134;
        public static int x_link_account = 2131493135;
        public static int x_login_account = 2131493136;
        public static int x_logined = 2131493137;
        public static int x_nativead = 2131493138;
        public static int x_rebuy = 2131493139;
        public static int x_rebuy_card = 2131493140;
        public static int x_startup = 2131493141;
        public static int x_webview = 2131493142;

        private layout() {
        }
    }

    public static final class string {
        public static int x_ac_pw_err = 2131821040;
        public static int x_access = 2131821041;
        public static int x_account_hint = 2131821042;
        public static int x_ageview_agecheck = 2131821043;
        public static int x_ageview_agecheck_msg = 2131821044;
        public static int x_ageview_agelv1_btn_tip = 2131821045;
        public static int x_ageview_agelv1_msg = 2131821046;
        public static int x_ageview_agelv2_btn_tip = 2131821047;
        public static int x_ageview_agelv2_msg = 2131821048;
        public static int x_ageview_agelv3_btn_tip = 2131821049;
        public static int x_ageview_agelv3_msg = 2131821050;
        public static int x_agreeview_all_tip = 2131821051;
        public static int x_agreeview_push_no = 2131821052;
        public static int x_agreeview_push_ok = 2131821053;
        public static int x_agreeview_push_tip = 2131821054;
        public static int x_agreeview_regula_tip = 2131821055;
        public static int x_agreeview_term_tip = 2131821056;
        public static int x_app_name = 2131821057;
        public static int x_cancel = 2131821058;
        public static int x_connecting_msg = 2131821059;
        public static int x_create_ok = 2131821060;
        public static int x_err_ac = 2131821061;
        public static int x_err_cpw = 2131821062;
        public static int x_err_pw = 2131821063;
        public static int x_fb_install_app_msg = 2131821064;
        public static int x_firstview_checked_textid = 2131821065;
        public static int x_floatball_hide_tip = 2131821066;
        public static int x_google_iap_1002_msg = 2131821067;
        public static int x_guest_msg = 2131821068;
        public static int x_hello_msg = 2131821069;
        public static int x_link_account_ok = 2131821070;
        public static int x_login = 2131821071;
        public static int x_logined_msg = 2131821072;
        public static int x_logout = 2131821073;
        public static int x_logout_confirm = 2131821074;
        public static int x_logout_id_note = 2131821075;
        public static int x_notice = 2131821076;
        public static int x_ok = 2131821077;
        public static int x_password = 2131821078;
        public static int x_password_confirm_hint = 2131821079;
        public static int x_password_hint = 2131821080;
        public static int x_permission_camera_notice1 = 2131821081;
        public static int x_permission_camera_notice2 = 2131821082;
        public static int x_permission_camera_request = 2131821083;
        public static int x_permission_microphone_notice1 = 2131821084;
        public static int x_permission_microphone_notice2 = 2131821085;
        public static int x_permission_microphone_request = 2131821086;
        public static int x_permission_msg = 2131821087;
        public static int x_permission_notifications_notice1 = 2131821088;
        public static int x_permission_notifications_notice2 = 2131821089;
        public static int x_permission_notifications_request = 2131821090;
        public static int x_permission_storage_notice1 = 2131821091;
        public static int x_permission_storage_notice2 = 2131821092;
        public static int x_permission_storage_request = 2131821093;
        public static int x_permission_title = 2131821094;
        public static int x_push_accessibility_msg = 2131821095;
        public static int x_rebuy_item_nums = 2131821096;
        public static int x_rescode_1 = 2131821097;
        public static int x_rescode_err_1 = 2131821098;
        public static int x_rescode_err_10001 = 2131821099;
        public static int x_rescode_err_10901 = 2131821100;
        public static int x_rescode_err_10902 = 2131821101;
        public static int x_rescode_err_11001 = 2131821102;
        public static int x_rescode_err_11002 = 2131821103;
        public static int x_rescode_err_11011 = 2131821104;
        public static int x_rescode_err_11012 = 2131821105;
        public static int x_rescode_err_11013 = 2131821106;
        public static int x_rescode_err_11021 = 2131821107;
        public static int x_rescode_err_11022 = 2131821108;
        public static int x_rescode_err_11023 = 2131821109;
        public static int x_rescode_err_11024 = 2131821110;
        public static int x_rescode_err_11031 = 2131821111;
        public static int x_rescode_err_11032 = 2131821112;
        public static int x_rescode_err_11033 = 2131821113;
        public static int x_rescode_err_11034 = 2131821114;
        public static int x_rescode_err_11035 = 2131821115;
        public static int x_rescode_err_11036 = 2131821116;
        public static int x_rescode_err_11061 = 2131821117;
        public static int x_rescode_err_11062 = 2131821118;
        public static int x_rescode_err_11071 = 2131821119;
        public static int x_rescode_err_11072 = 2131821120;
        public static int x_rescode_err_11073 = 2131821121;
        public static int x_rescode_err_11074 = 2131821122;
        public static int x_rescode_err_11075 = 2131821123;
        public static int x_rescode_err_11076 = 2131821124;
        public static int x_rescode_err_11077 = 2131821125;
        public static int x_rescode_err_11078 = 2131821126;
        public static int x_rescode_err_11079 = 2131821127;
        public static int x_setting = 2131821128;
        public static int x_startup_agreement_and = 2131821129;
        public static int x_startup_agreement_check = 2131821130;
        public static int x_startup_agreement_lp = 2131821131;
        public static int x_startup_agreement_regulation = 2131821132;
        public static int x_startup_agreement_rp = 2131821133;
        public static int x_startup_agreement_term = 2131821134;
        public static int x_startup_agreement_tip = 2131821135;
        public static int x_username = 2131821136;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2131886088;
        public static int AppTheme = 2131886089;
        public static int HoloLightDialogTheme = 2131886334;
        public static int Theme_Base_AppCompat_Light = 2131886568;
        public static int Theme_NoBackground = 2131886627;
        public static int Theme_StatusBar = 2131886629;
        public static int Theme_StatusTitleBar = 2131886630;
        public static int Theme_Transparent = 2131886631;
        public static int TipDialog = 2131886680;
        public static int xlRealTimeDialog = 2131886936;

        private style() {
        }
    }

    public static final class xml {
        public static int xlnetwork_security_config = 2132017162;
        public static int xlprovider_available = 2132017163;
        public static int xlpush_accessibility_config = 2132017164;

        private xml() {
        }
    }
}
