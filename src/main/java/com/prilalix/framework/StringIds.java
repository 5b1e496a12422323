/*
 * A table of string resource id constants. The values fill 2131099648 to 2131099661 with no gaps,
 * fourteen names for fourteen values, but not in name order. NotificationProgressTask passes
 * app_name to getResources().getString.
 */
package com.prilalix.framework;

public final class StringIds {
    /**
     * This is the string resource read for the notification label. It is not ViewIds.app_name
     * (2131362005), which has the same name but a different value.
     */
    public static final int app_name = 2131099648;
    public static final int btn_ok_str = 2131099653;
    public static final int camera_bg_text = 2131099655;
    public static final int cut_window_test = 2131099656;
    /**
     * The sign and message names sit in value order sign1, sign2, sign3, then qdsignview_msg1,
     * from 2131099649 to 2131099652.
     */
    public static final int framework_qdsignview_msg1 = 2131099652;
    public static final int framework_sign1 = 2131099649;
    public static final int framework_sign2 = 2131099650;
    public static final int framework_sign3 = 2131099651;
    /**
     * The names keep the spellings "promt" and "lastest". References depend on them exactly.
     */
    public static final int location_is_promt = 2131099660;
    public static final int location_lastest_time = 2131099661;
    public static final int text_again = 2131099658;
    public static final int text_cancel = 2131099657;
    public static final int text_use = 2131099659;
    public static final int txt_change_camera = 2131099654;

    public StringIds() {
    }
}
