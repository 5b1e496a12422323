/*
 * A table of layout id constants. Their values rise strictly in the same alphabetical order as the
 * names, with gaps between them. Each is a compile-time constant, so a change here only reaches
 * callers that are recompiled.
 */
package com.prilalix.framework;

public final class LayoutIds {
    /**
     * The lowest value in the table is 2130903042. The next name skips 2130903043.
     */
    public static final int abc_framework_default_head = 2130903042;
    public static final int activity_loc = 2130903044;
    public static final int activity_log = 2130903045;
    public static final int activity_mpos_binding = 2130903046;
    /**
     * A gap lies between 2130903046 and this value, 2130903056.
     */
    public static final int activity_take_picture = 2130903056;
    public static final int alert_mpos = 2130903064;
    public static final int app_download_notification = 2130903065;
    public static final int binding_item = 2130903066;
    public static final int cut_main = 2130903068;
    public static final int cut_window1 = 2130903069;
    public static final int cut_window2 = 2130903070;
    /**
     * The framework_ names take the consecutive values 2130903072 to 2130903081.
     */
    public static final int framework_alert_dialog = 2130903072;
    public static final int framework_download_dialog = 2130903073;
    public static final int framework_notification = 2130903074;
    /**
     * The name keeps the spelling "prieview". References must use it as written.
     */
    public static final int framework_prieview = 2130903075;
    public static final int framework_progress_dialog = 2130903076;
    public static final int framework_sign = 2130903077;
    public static final int framework_splashdialog = 2130903078;
    public static final int framework_take_picture_v2 = 2130903079;
    public static final int framework_usergiude = 2130903080;
    public static final int framework_usergiude_view_page = 2130903081;
    /**
     * This name is a separate layout constant from the getui_notification view ids in ViewIds.
     */
    public static final int getui_notification = 2130903082;
    public static final int increment_popup_dialog = 2130903083;
    public static final int main = 2130903084;
    public static final int media_window1 = 2130903085;
    public static final int media_window2 = 2130903086;
    public static final int media_window3 = 2130903087;
    public static final int mediarecorder = 2130903088;
    /**
     * notification and notification_inc take 2130903090 and 2130903091, after a one-value gap at
     * 2130903089.
     */
    public static final int notification = 2130903090;
    public static final int notification_inc = 2130903091;
    public static final int qiandailog_debuglog_activity = 2130903095;
    /**
     * The highest value in the table.
     */
    public static final int upload_process_bar = 2130903101;

    /**
     * A public no-argument constructor. The class holds only static constants.
     */
    public LayoutIds() {
    }
}
