/*
 * A table of view id constants. Neighbouring values often belong to views that sit together, even
 * when their names are far apart alphabetically. NotificationProgressTask writes its text to
 * noti_tv and its progress to noti_pb. Fields are compile-time constants, so javac copies their
 * values into the callers that read them.
 */
package com.prilalix.framework;

/**
 * The class is final and holds only static constants, so an instance carries no state.
 */
public final class ViewIds {
    /**
     * The app_ names sit between 2131362002 and 2131362009. app_name_title holds the lowest value,
     * even though it sorts after the others by name.
     */
    public static final int app_logo = 2131362003;
    public static final int app_logo_province = 2131362004;
    /**
     * This is a view id, not the string resource StringIds.app_name (2131099648). Passing this one
     * to getString would look up a different resource.
     */
    public static final int app_name = 2131362005;
    public static final int app_name_title = 2131362002;
    public static final int app_need_size = 2131362008;
    public static final int app_progress = 2131362009;
    public static final int app_size = 2131362007;
    public static final int app_version = 2131362006;
    /**
     * btn and btn1 are numerically unrelated, 2131361986 and 2131361834, despite their names. btn1
     * and btn2 are adjacent.
     */
    public static final int btn = 2131361986;
    public static final int btn1 = 2131361834;

    public static final int btn2 = 2131361835;
    public static final int btn_back = 2131361979;
    public static final int btn_cancel = 2131361933;
    public static final int btn_change_camera = 2131361886;
    public static final int btn_confirm = 2131361965;
    public static final int btn_finish = 2131361951;
    public static final int btn_ok = 2131361952;
    public static final int btn_restart = 2131361953;
    public static final int btn_take_picture = 2131361889;
    public static final int btn_takepic = 2131361981;
    /**
     * camera_preview begins a consecutive run, 2131361885 to 2131361892. The run also takes in
     * btn_change_camera, rl_take_picture, tv_cancel, btn_take_picture, rl_use, tv_again and
     * tv_use.
     */
    public static final int camera_preview = 2131361885;
    public static final int click_down = 2131362021;
    public static final int click_down_img = 2131362022;
    public static final int click_upload = 2131362010;
    public static final int close = 2131362049;
    /**
     * The name keeps the prefix "cup" where its neighbours use "cut". References must use it as
     * written.
     */
    public static final int cup_window_linearLayout1 = 2131361950;
    public static final int cut_button_back = 2131361956;
    public static final int cut_window_rl = 2131361947;
    public static final int cut_window_textView2 = 2131361957;
    /**
     * Most dialog_ ids lie between 2131361928 and 2131361932. dialog_title_textView stands apart
     * at 2131361964.
     */
    public static final int dialog_btn_Layout = 2131361932;
    public static final int dialog_message_Layout = 2131361930;
    public static final int dialog_message_textView = 2131361931;
    public static final int dialog_title_Layout = 2131361928;
    public static final int dialog_title_textView = 2131361964;
    public static final int down_click_linearLayout = 2131362016;
    /**
     * The name keeps the spelling "downlaod". download_app_name, download_app_version and this id
     * run 2131362088 to 2131362090.
     */
    public static final int downlaod_progress_horizontal = 2131362090;
    public static final int download_app_name = 2131362088;
    public static final int download_app_version = 2131362089;
    public static final int download_icon = 2131361934;
    public static final int download_layout = 2131362084;
    public static final int download_name = 2131361935;
    /**
     * The three framework_ ids are consecutive, 2131361966 to 2131361968. noti_tv and noti_pb
     * follow at 2131361969 and 2131361970.
     */
    public static final int framework_linearLayout1 = 2131361966;
    public static final int framework_progressBar1 = 2131361967;
    public static final int framework_textView1 = 2131361968;
    /**
     * The name has a double underscore. Its value, 2131361995, falls between style2 (2131361994)
     * and style3 (2131361996).
     */
    public static final int getui_notification__style2_title = 2131361995;
    public static final int getui_notification_bg = 2131361987;
    public static final int getui_notification_date = 2131361989;
    public static final int getui_notification_download_content = 2131361999;
    public static final int getui_notification_download_progressbar = 2131362000;
    /**
     * The getui_notification_ ids run from 2131361987 to 2131362000 in layout order, not name
     * order.
     */
    public static final int getui_notification_icon = 2131361988;
    public static final int getui_notification_icon2 = 2131361990;
    public static final int getui_notification_style1 = 2131361991;
    public static final int getui_notification_style1_content = 2131361993;
    public static final int getui_notification_style1_title = 2131361992;
    public static final int getui_notification_style2 = 2131361994;
    public static final int getui_notification_style3 = 2131361996;
    public static final int getui_notification_style3_content = 2131361997;
    public static final int getui_notification_style4 = 2131361998;
    /**
     * The name is used as it stands. Its value, 2131361929, sits between dialog_title_Layout and
     * dialog_message_Layout.
     */
    public static final int guangbiao_img = 2131361929;
    /**
     * imageView1 holds the larger value, 2131361949. imageView2 holds 2131361948.
     */
    public static final int imageView1 = 2131361949;
    public static final int imageView2 = 2131361948;
    public static final int imageView_lin = 2131361927;
    /**
     * rl_scan, the two connect icons, tv_unbinding_status and the four binding layouts fill
     * 2131361836 to 2131361843.
     */
    public static final int iv_mpos_connect = 2131361837;
    public static final int iv_mpos_connect_fail = 2131361838;
    public static final int iv_photo = 2131361923;
    public static final int linearLayout1 = 2131361980;
    public static final int linearLayout2 = 2131361982;
    public static final int ll_binding = 2131361841;
    public static final int ll_binding_root = 2131361840;
    public static final int ll_unbinding = 2131361843;
    public static final int ll_unbinding_root = 2131361842;
    /**
     * logTextView and sendEmailBtn are adjacent, at 2131362108 and 2131362107.
     */
    public static final int logTextView = 2131362108;
    public static final int m_background = 2131362001;
    public static final int main = 2131361945;
    public static final int manage_app = 2131362018;
    public static final int maybe = 2131362023;
    public static final int maybe_list = 2131362024;
    /**
     * The media_ ids, with close and mediarecorder around them, lie between 2131362049 and
     * 2131362066.
     */
    public static final int media_btn_change_camera = 2131362058;
    public static final int media_btn_change_camera_2 = 2131362061;
    public static final int media_btn_finish = 2131362053;
    public static final int media_btn_finish_2 = 2131362064;
    public static final int media_btn_ok = 2131362054;
    public static final int media_btn_ok_2 = 2131362063;
    public static final int media_btn_restart_2 = 2131362062;
    public static final int media_btn_stop = 2131362055;
    public static final int media_imageView1 = 2131362051;
    public static final int media_play_button_1 = 2131362059;
    public static final int media_play_button_2 = 2131362065;
    public static final int media_relativeLayout1 = 2131362056;
    public static final int media_textView1 = 2131362057;
    public static final int media_tmp_chronometer2 = 2131362060;
    public static final int media_window_linearLayout1 = 2131362052;
    public static final int media_window_rl = 2131362050;
    public static final int mediarecorder = 2131362066;
    /**
     * top_layout, nav_btn_back, nav_title, nav_btn_right and root_Layout fill 2131361814 to
     * 2131361818.
     */
    public static final int nav_btn_back = 2131361815;
    public static final int nav_btn_right = 2131361817;
    public static final int nav_linearlayout2 = 2131361971;
    public static final int nav_revolve = 2131361972;
    public static final int nav_title = 2131361816;
    public static final int navigation_title = 2131362106;
    public static final int next_time = 2131362020;
    /**
     * NotificationProgressTask sets this bar from the download counts. The layout behind the
     * notification's content view needs views with both ids.
     */
    public static final int noti_pb = 2131361970;
    public static final int noti_tv = 2131361969;
    /**
     * The notification_ ids fill 2131362070 to 2131362083. download_layout and status continue the
     * run from 2131362084.
     */
    public static final int notification_background = 2131362070;
    public static final int notification_diffsize = 2131362081;
    public static final int notification_fullsize = 2131362080;
    public static final int notification_icon = 2131362072;
    public static final int notification_layout = 2131362071;
    public static final int notification_name = 2131362074;
    public static final int notification_right = 2131362075;
    public static final int notification_right_left = 2131362076;
    public static final int notification_right_top_left = 2131362077;
    public static final int notification_right_under_left = 2131362079;
    public static final int notification_title = 2131362073;
    public static final int notification_update_icon = 2131362082;
    public static final int notification_update_text = 2131362083;
    public static final int notification_version = 2131362078;
    public static final int other_operation = 2131362017;
    public static final int pad = 2131361974;
    public static final int page_linearLayout = 2131361984;
    public static final int paged_view_item = 2131361985;
    /**
     * The "paylugin" names are spelled as shown and take 2131361975 to 2131361977.
     */
    public static final int paylugin_sign_del_button = 2131361977;
    public static final int paylugin_sign_del_textview1 = 2131361975;
    public static final int paylugin_sign_ok_button = 2131361976;
    /**
     * process_bar sits in a block of 2131362116 to 2131362119 with progress_panel, txtProcess and
     * txtProgressState.
     */
    public static final int process_bar = 2131362118;
    public static final int progressBar = 2131361973;
    public static final int progress_panel = 2131362116;
    /**
     * Each recommendation slot uses six consecutive values. Slot 1 is recommend_lin1 2131362025,
     * then logo 026, rec_install 027, pro 028, status 029 and recommend 030. Slot 2 starts at
     * 2131362031.
     */
    public static final int rec_install1 = 2131362027;
    public static final int rec_install2 = 2131362033;
    public static final int rec_install3 = 2131362039;
    public static final int rec_install4 = 2131362045;
    public static final int recommend1 = 2131362030;
    public static final int recommend2 = 2131362036;
    public static final int recommend3 = 2131362042;
    public static final int recommend4 = 2131362048;
    public static final int recommend_lin1 = 2131362025;
    public static final int recommend_lin2 = 2131362031;
    public static final int recommend_lin3 = 2131362037;
    public static final int recommend_lin4 = 2131362043;
    public static final int recommend_logo1 = 2131362026;
    public static final int recommend_logo2 = 2131362032;
    public static final int recommend_logo3 = 2131362038;
    public static final int recommend_logo4 = 2131362044;
    public static final int recommend_pro1 = 2131362028;
    public static final int recommend_pro2 = 2131362034;
    public static final int recommend_pro3 = 2131362040;
    public static final int recommend_pro4 = 2131362046;
    public static final int relativeLayout1 = 2131361954;
    public static final int relativeLayout2 = 2131361958;
    public static final int relativeLayout_head = 2131361978;
    public static final int rl_scan = 2131361836;
    public static final int rl_take_picture = 2131361887;
    public static final int rl_use = 2131361890;
    public static final int root_Layout = 2131361818;
    public static final int sendEmailBtn = 2131362107;
    /**
     * The setup_ ids, with setup_layout, fill 2131362091 to 2131362096.
     */
    public static final int setup_app_name = 2131362092;
    public static final int setup_app_version = 2131362093;
    public static final int setup_icon = 2131362095;
    public static final int setup_layout = 2131362091;
    public static final int setup_message = 2131362094;
    public static final int setup_text = 2131362096;
    /**
     * status, status_img and status_txt take 2131362085 to 2131362087. They are apart from the
     * numbered status ids of the recommendation slots.
     */
    public static final int status = 2131362085;
    public static final int status1 = 2131362029;
    public static final int status2 = 2131362035;
    public static final int status3 = 2131362041;
    public static final int status4 = 2131362047;
    public static final int status_img = 2131362086;
    public static final int status_txt = 2131362087;
    public static final int surfaceView1 = 2131361946;
    public static final int surfaceView2 = 2131362067;
    public static final int textView1 = 2131361955;
    public static final int top_layout = 2131361814;
    public static final int tv_again = 2131361891;
    public static final int tv_cancel = 2131361888;
    /**
     * tv_name, tv_sn and tv_status are consecutive, 2131361939 to 2131361941.
     */
    public static final int tv_name = 2131361939;
    public static final int tv_sn = 2131361940;
    public static final int tv_status = 2131361941;
    public static final int tv_unbinding_status = 2131361839;
    public static final int tv_use = 2131361892;
    public static final int txtProcess = 2131362117;
    public static final int txtProgressState = 2131362119;
    /**
     * The update ids take 2131362012 to 2131362015. The update_notification_ ids below lie
     * elsewhere, at 2131361936 to 2131361938.
     */
    public static final int update = 2131362012;
    public static final int update_msg = 2131362013;
    public static final int update_msg1 = 2131362014;
    public static final int update_msg2 = 2131362015;
    /**
     * Within this group, progresstext has the lowest value, 2131361936, then progressblock, then
     * progressbar at 2131361938.
     */
    public static final int update_notification_progressbar = 2131361938;
    public static final int update_notification_progressblock = 2131361937;
    public static final int update_notification_progresstext = 2131361936;
    public static final int upload_status = 2131362011;
    public static final int viewpagerLayout = 2131361983;
    public static final int wifi_download = 2131362019;
    /**
     * This id's value, 2131362105, sits just below navigation_title (2131362106).
     */
    public static final int xqd_activity_order_payment_nav = 2131362105;

    /**
     * A public no-argument constructor. The constants are read through the class.
     */
    public ViewIds() {
    }
}
