package com.vallanor.astrallust.erolabs;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int app_icon = 0x7f0e0000;
        public static int app_icon_round = 0x7f0e0001;
        public static int ic_launcher_background = 0x7f0e0003;
        public static int ic_launcher_foreground = 0x7f0e0004;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f11006f;
    }

    public static final class drawable {
        private drawable() {}
        public static int bg_av = 0x7f0800eb;
        public static int bg_av_logo = 0x7f0800ec;
        public static int btn_av_detail = 0x7f0800ef;
        public static int btn_av_ok = 0x7f0800f0;
        public static int btn_close00 = 0x7f0800f6;
        public static int btn_delete = 0x7f0800f8;
        public static int btn_logout = 0x7f0800fc;
        public static int ic_push_small = 0x7f080153;
        public static int icon_award = 0x7f080154;
        public static int icon_ball = 0x7f080155;
        public static int icon_ball_y = 0x7f080156;
        public static int icon_fb = 0x7f080157;
        public static int icon_hide = 0x7f080158;
        public static int icon_lobi = 0x7f080159;
        public static int icon_news = 0x7f08015a;
        public static int icon_pay = 0x7f08015b;
        public static int icon_service = 0x7f08015c;
        public static int icon_twitter = 0x7f08015d;
        public static int img_back = 0x7f08016a;
        public static int img_bg_cover = 0x7f08016c;
        public static int img_binding = 0x7f08016d;
        public static int img_login = 0x7f08016e;
        public static int img_login_100 = 0x7f08016f;
        public static int img_login_apple = 0x7f080170;
        public static int img_login_apple_s = 0x7f080171;
        public static int img_login_fast = 0x7f080172;
        public static int img_login_fb = 0x7f080173;
        public static int img_login_fb_s = 0x7f080174;
        public static int img_login_gp = 0x7f080175;
        public static int img_login_gp_s = 0x7f080176;
        public static int img_login_line = 0x7f080177;
        public static int img_login_line_s = 0x7f080178;
        public static int img_login_tw = 0x7f080179;
        public static int img_login_tw_s = 0x7f08017a;
        public static int img_register = 0x7f08017b;
        public static int img_register_100 = 0x7f08017c;
        public static int img_register_xl = 0x7f08017d;
        public static int img_start = 0x7f08017e;
        public static int ipt_id_head = 0x7f080180;
        public static int ipt_pass_body = 0x7f080181;
        public static int ipt_pass_head = 0x7f080182;
        public static int logo_game_v2 = 0x7f080187;
        public static int x_title_img = 0x7f08021e;
    }
}
