/*
 * A table of named int constants. Shown code uses classes like it as Android resource ids. Names
 * run alphabetically, and values mostly rise with them. Each field is a compile-time constant, so
 * javac copies the value into every class that reads it. Changing a value therefore means
 * recompiling those callers, and any id passed to Resources must exist in the packaged resources.
 */
package com.prilalix.framework;

/**
 * The class is final and holds only static constants, so an instance carries no state.
 */
public final class DrawableIds {
    /**
     * The names back_on through body_bg take the consecutive values 2130837510 to 2130837514.
     */
    public static final int back_on = 2130837510;
    public static final int back_tab = 2130837511;
    public static final int backdown = 2130837512;
    public static final int black_popwindow = 2130837513;
    public static final int body_bg = 2130837514;
    /**
     * Values jump here from 2130837514 to 2130837528, so the numbering has gaps and must not be
     * treated as contiguous.
     */
    public static final int btnplay = 2130837528;
    public static final int btnstopplay = 2130837529;
    /**
     * button_change_camera, its "1" twin and its selector take the consecutive values 2130837535,
     * 2130837536 and 2130837537.
     */
    public static final int button_change_camera = 2130837535;
    public static final int button_change_camera1 = 2130837536;
    public static final int button_change_camera_selector = 2130837537;
    /**
     * Each button state appears twice, once plain and once with a "1" suffix, on adjacent values.
     * For example, button_finish is 2130837538 and button_finish1 is 2130837539.
     */
    public static final int button_finish = 2130837538;
    public static final int button_finish1 = 2130837539;
    public static final int button_finish_down = 2130837540;
    public static final int button_finish_down1 = 2130837541;
    public static final int button_finish_up = 2130837542;
    public static final int button_finish_up1 = 2130837543;
    public static final int button_ok = 2130837544;
    public static final int button_ok1 = 2130837545;
    public static final int button_ok_down = 2130837546;
    public static final int button_ok_down1 = 2130837547;
    public static final int button_ok_up = 2130837548;
    public static final int button_ok_up1 = 2130837549;
    public static final int button_restart = 2130837550;
    public static final int button_restart1 = 2130837551;
    public static final int button_restart_down = 2130837552;
    public static final int button_restart_down1 = 2130837553;
    public static final int button_restart_up = 2130837554;
    public static final int button_restart_up1 = 2130837555;
    /**
     * The name keeps the spelling "pictrue". Renaming it breaks every reference, because callers
     * refer to the field by name.
     */
    public static final int button_take_pictrue_selector = 2130837556;
    /**
     * The "caputre" names run from 2130837558 to 2130837563, in plain and "1" pairs.
     */
    public static final int caputre_head_bg = 2130837558;
    public static final int caputre_head_bg1 = 2130837559;
    public static final int caputre_tab_bg = 2130837560;
    public static final int caputre_tab_bg1 = 2130837561;
    public static final int caputre_text = 2130837562;
    public static final int caputre_text1 = 2130837563;
    public static final int change_camera_normal = 2130837564;
    public static final int change_camera_pressed = 2130837565;
    public static final int color = 2130837566;
    public static final int cut_back = 2130837567;
    public static final int cut_back_2 = 2130837568;
    public static final int cut_window = 2130837569;
    /**
     * Another gap: cut_window is 2130837569 and dialog_bg is 2130837595.
     */
    public static final int dialog_bg = 2130837595;
    public static final int dialog_line = 2130837596;
    public static final int dialogicon_fail = 2130837597;
    public static final int dialogicon_ok = 2130837598;
    /**
     * The dialog button names come in three-value groups: the base name, then normal, then
     * pressed. The cancel group runs 2130837599 to 2130837601.
     */
    public static final int framework_btn_dialog_cancel = 2130837599;
    public static final int framework_btn_dialog_cancel_normal = 2130837600;
    public static final int framework_btn_dialog_cancel_pressed = 2130837601;
    public static final int framework_btn_dialog_confirm = 2130837602;
    public static final int framework_btn_dialog_confirm_normal = 2130837603;
    public static final int framework_btn_dialog_confirm_pressed = 2130837604;
    /**
     * This value is out of step with its neighbours, 2130837604 above and 2130837608 below. The
     * table is ordered by name, not by value.
     */
    public static final int framework_linecolor = 2130837707;
    public static final int home_head_bg = 2130837608;
    public static final int icon = 2130837609;
    public static final int input_box = 2130837611;
    /**
     * The media_button names follow the same plain and "1" pairing as the button names, from
     * 2130837614 to 2130837631.
     */
    public static final int media_button_finish = 2130837614;
    public static final int media_button_finish1 = 2130837615;
    public static final int media_button_finish_down = 2130837616;
    public static final int media_button_finish_down1 = 2130837617;
    public static final int media_button_finish_up = 2130837618;
    public static final int media_button_finish_up1 = 2130837619;
    public static final int media_button_ok = 2130837620;
    public static final int media_button_ok1 = 2130837621;
    public static final int media_button_ok_down = 2130837622;
    public static final int media_button_ok_down1 = 2130837623;
    public static final int media_button_ok_up = 2130837624;
    public static final int media_button_ok_up1 = 2130837625;
    public static final int media_button_restart = 2130837626;
    public static final int media_button_restart1 = 2130837627;
    public static final int media_button_restart_down = 2130837628;
    public static final int media_button_restart_down1 = 2130837629;
    public static final int media_button_restart_up = 2130837630;
    public static final int media_button_restart_up1 = 2130837631;
    public static final int media_caputre_head_bg = 2130837632;
    public static final int media_caputre_head_bg1 = 2130837633;
    /**
     * media_start and media_stop each have two numbered names, on values 2130837634 to 2130837637.
     */
    public static final int media_start_1 = 2130837634;
    public static final int media_start_2 = 2130837635;
    public static final int media_stop_1 = 2130837636;
    public static final int media_stop_2 = 2130837637;
    public static final int mpos_bind_bg = 2130837638;
    public static final int mpos_dialog_bg = 2130837639;
    public static final int mpos_logo = 2130837640;
    public static final int mpos_not_found = 2130837641;
    /**
     * The five numbered scanning names hold consecutive values, 2130837642 to 2130837646, in name
     * order.
     */
    public static final int mpos_scanning_1 = 2130837642;
    public static final int mpos_scanning_2 = 2130837643;
    public static final int mpos_scanning_3 = 2130837644;
    public static final int mpos_scanning_4 = 2130837645;
    public static final int mpos_scanning_5 = 2130837646;
    public static final int mpos_select = 2130837647;
    public static final int msg_bg = 2130837648;
    public static final int msg_line = 2130837649;
    public static final int nav_back_tab = 2130837650;
    public static final int page_indicator_bg = 2130837651;
    public static final int page_indicator_focused = 2130837652;
    public static final int page_indicator_unfocused = 2130837653;
    public static final int payplugin_background = 2130837654;
    public static final int progress_dialog_bg = 2130837656;
    public static final int push = 2130837658;
    public static final int qd_default = 2130837659;
    /**
     * The three "sgin" names are spelled as shown and take 2130837662 to 2130837664.
     */
    public static final int sginbg = 2130837662;
    public static final int sgindel = 2130837663;
    public static final int sginok = 2130837664;
    public static final int take_picture_normal = 2130837670;
    public static final int take_picture_pressed = 2130837671;
    public static final int toprightbg = 2130837685;
    public static final int toprightbg_on = 2130837686;
    public static final int toprightbgstyle = 2130837687;
    /**
     * The name keeps the spelling "stayle". References depend on it exactly.
     */
    public static final int upload_progress_bar_stayle = 2130837690;
    /**
     * The three numbered usergiude names run 2130837693 to 2130837695. The next name,
     * usergiude_btn, skips to 2130837697.
     */
    public static final int usergiude_1 = 2130837693;
    public static final int usergiude_2 = 2130837694;
    public static final int usergiude_3 = 2130837695;
    public static final int usergiude_btn = 2130837697;
    public static final int usergiude_btn_1 = 2130837698;
    public static final int usergiude_btn_2 = 2130837699;

    /**
     * A public no-argument constructor. The constants are used through the class, so no instance
     * is needed.
     */
    public DrawableIds() {
    }
}
