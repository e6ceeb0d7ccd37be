/*
 * Maps drawable names to int identifiers through public static final fields, with no methods and
 * no state beyond the fields. Most fields get a literal initializer, which makes them constant
 * variables that the Java compiler copies into every class that reads them, so a changed value
 * reaches those callers only after they are recompiled. The two fields without initializers are
 * blank finals set by the static block at the end; they are read from this class at run time, and
 * such a read initializes the class if that has not yet happened. Values ascend in declaration
 * order, which follows the alphabetical order of the names, with gaps between some runs.
 */
package app.ui.res;

/**
 * Drawable resource constant table.
 */
public final class DrawableIds {
    /**
     * The first run covers 83 fields from 2131230727 to 2131230810, each one above the last except
     * for a single step of two further down. Because every value in the class is strictly larger
     * than the one before it, no two fields share a value, so mapping a value back to its name
     * here is unambiguous.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    /**
     * The numeric suffixes are not offsets between values: _000 is 2131230731 and _015 is
     * 2131230732, one apart. The radio pair below is also one apart, and so is the switch pair
     * with suffixes 00001 and 00012. Deriving one identifier from another by using its suffix
     * would therefore give the wrong field.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230732;
    public static final int abc_btn_colored_material = 2131230733;
    public static final int abc_btn_default_mtrl_shape = 2131230734;
    public static final int abc_btn_radio_material = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230736;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230738;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230739;
    /**
     * Alphabetical order decides the sequence even inside a name family:
     * abc_cab_background_internal_bg (2131230740) comes before abc_cab_background_top_material
     * (2131230741) because "internal" sorts before "top".
     */
    public static final int abc_cab_background_internal_bg = 2131230740;
    public static final int abc_cab_background_top_material = 2131230741;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230742;
    public static final int abc_control_background_material = 2131230743;
    public static final int abc_dialog_material_background = 2131230744;
    public static final int abc_edit_text_material = 2131230745;
    public static final int abc_ic_ab_back_material = 2131230746;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230747;
    public static final int abc_ic_clear_material = 2131230748;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230749;
    public static final int abc_ic_go_search_api_material = 2131230750;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230751;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230752;
    public static final int abc_ic_menu_overflow_material = 2131230753;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230754;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230755;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230756;
    public static final int abc_ic_search_api_material = 2131230757;
    public static final int abc_ic_star_black_16dp = 2131230758;
    public static final int abc_ic_star_black_36dp = 2131230759;
    public static final int abc_ic_star_black_48dp = 2131230760;
    public static final int abc_ic_star_half_black_16dp = 2131230761;
    public static final int abc_ic_star_half_black_36dp = 2131230762;
    public static final int abc_ic_star_half_black_48dp = 2131230763;
    public static final int abc_ic_voice_search_api_material = 2131230764;
    public static final int abc_item_background_holo_dark = 2131230765;
    public static final int abc_item_background_holo_light = 2131230766;
    /**
     * No field in this class holds 2131230767, so the run steps from
     * abc_item_background_holo_light at 2131230766 straight to this value, 2131230768. From here
     * the values again rise by one per field until abc_vector_test at 2131230810.
     */
    public static final int abc_list_divider_mtrl_alpha = 2131230768;
    public static final int abc_list_focused_holo = 2131230769;
    public static final int abc_list_longpressed_holo = 2131230770;
    public static final int abc_list_pressed_holo_dark = 2131230771;
    public static final int abc_list_pressed_holo_light = 2131230772;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230773;
    public static final int abc_list_selector_background_transition_holo_light = 2131230774;
    public static final int abc_list_selector_disabled_holo_dark = 2131230775;
    public static final int abc_list_selector_disabled_holo_light = 2131230776;
    public static final int abc_list_selector_holo_dark = 2131230777;
    public static final int abc_list_selector_holo_light = 2131230778;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230779;
    public static final int abc_popup_background_mtrl_mult = 2131230780;
    public static final int abc_ratingbar_indicator_material = 2131230781;
    public static final int abc_ratingbar_material = 2131230782;
    public static final int abc_ratingbar_small_material = 2131230783;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230785;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230786;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230787;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230788;
    public static final int abc_seekbar_thumb_material = 2131230789;
    public static final int abc_seekbar_tick_mark_material = 2131230790;
    public static final int abc_seekbar_track_material = 2131230791;
    public static final int abc_spinner_mtrl_am_alpha = 2131230792;
    public static final int abc_spinner_textfield_background_material = 2131230793;
    public static final int abc_switch_thumb_material = 2131230794;
    public static final int abc_switch_track_mtrl_alpha = 2131230795;
    public static final int abc_tab_indicator_material = 2131230796;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230797;
    public static final int abc_text_cursor_material = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230799;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230804;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230805;
    public static final int abc_textfield_default_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_material = 2131230809;
    /**
     * Highest value of the first run; the next field, ic_audiotrack_dark, starts at 2131231216, so
     * nothing between 2131230811 and 2131231215 is held here.
     */
    public static final int abc_vector_test = 2131230810;
    public static final int ic_audiotrack_dark = 2131231216;
    public static final int ic_audiotrack_light = 2131231217;
    /**
     * The runs in this stretch are short and separate: the audiotrack pair ends at 2131231217, the
     * dialog close pair sits at 2131231242 and 2131231243, and the collapse series begins at
     * 2131231248.
     */
    public static final int ic_dialog_close_dark = 2131231242;
    public static final int ic_dialog_close_light = 2131231243;
    /**
     * The collapse series is contiguous: ic_group_collapse_NN equals 2131231248 plus NN. For
     * example, suffix 07 gives 2131231248 + 7 = 2131231255, and suffix 15 gives 2131231263, the
     * last of the series.
     */
    public static final int ic_group_collapse_00 = 2131231248;
    public static final int ic_group_collapse_01 = 2131231249;
    public static final int ic_group_collapse_02 = 2131231250;
    public static final int ic_group_collapse_03 = 2131231251;
    public static final int ic_group_collapse_04 = 2131231252;
    public static final int ic_group_collapse_05 = 2131231253;
    public static final int ic_group_collapse_06 = 2131231254;
    public static final int ic_group_collapse_07 = 2131231255;
    public static final int ic_group_collapse_08 = 2131231256;
    public static final int ic_group_collapse_09 = 2131231257;
    public static final int ic_group_collapse_10 = 2131231258;
    public static final int ic_group_collapse_11 = 2131231259;
    public static final int ic_group_collapse_12 = 2131231260;
    public static final int ic_group_collapse_13 = 2131231261;
    public static final int ic_group_collapse_14 = 2131231262;
    public static final int ic_group_collapse_15 = 2131231263;
    /**
     * The expand series continues directly after ic_group_collapse_15 (2131231263):
     * ic_group_expand_NN equals 2131231264 plus NN. Suffix 09 gives 2131231273, and suffix 15
     * gives 2131231279.
     */
    public static final int ic_group_expand_00 = 2131231264;
    public static final int ic_group_expand_01 = 2131231265;
    public static final int ic_group_expand_02 = 2131231266;
    public static final int ic_group_expand_03 = 2131231267;
    public static final int ic_group_expand_04 = 2131231268;
    public static final int ic_group_expand_05 = 2131231269;
    public static final int ic_group_expand_06 = 2131231270;
    public static final int ic_group_expand_07 = 2131231271;
    public static final int ic_group_expand_08 = 2131231272;
    public static final int ic_group_expand_09 = 2131231273;
    public static final int ic_group_expand_10 = 2131231274;
    public static final int ic_group_expand_11 = 2131231275;
    public static final int ic_group_expand_12 = 2131231276;
    public static final int ic_group_expand_13 = 2131231277;
    public static final int ic_group_expand_14 = 2131231278;
    public static final int ic_group_expand_15 = 2131231279;
    /**
     * Three dark/light pairs sit one apart, from 2131231309 to 2131231314. In each pair the dark
     * value is one less than the light value, because "dark" sorts before "light".
     */
    public static final int ic_media_pause_dark = 2131231309;
    public static final int ic_media_pause_light = 2131231310;
    public static final int ic_media_play_dark = 2131231311;
    public static final int ic_media_play_light = 2131231312;
    public static final int ic_media_stop_dark = 2131231313;
    public static final int ic_media_stop_light = 2131231314;
    /**
     * Dark and light fields alternate. For suffix NN from 00 to 30, the dark field is 2131231354 +
     * 2·NN and the light field is that value plus one. For example, suffix 12 gives dark
     * 2131231354 + 24 = 2131231378 and light 2131231379. Suffix 30 gives 2131231414 and
     * 2131231415.
     */
    public static final int ic_mr_button_connected_00_dark = 2131231354;
    public static final int ic_mr_button_connected_00_light = 2131231355;
    public static final int ic_mr_button_connected_01_dark = 2131231356;
    public static final int ic_mr_button_connected_01_light = 2131231357;
    public static final int ic_mr_button_connected_02_dark = 2131231358;
    public static final int ic_mr_button_connected_02_light = 2131231359;
    public static final int ic_mr_button_connected_03_dark = 2131231360;
    public static final int ic_mr_button_connected_03_light = 2131231361;
    public static final int ic_mr_button_connected_04_dark = 2131231362;
    public static final int ic_mr_button_connected_04_light = 2131231363;
    public static final int ic_mr_button_connected_05_dark = 2131231364;
    public static final int ic_mr_button_connected_05_light = 2131231365;
    public static final int ic_mr_button_connected_06_dark = 2131231366;
    public static final int ic_mr_button_connected_06_light = 2131231367;
    public static final int ic_mr_button_connected_07_dark = 2131231368;
    public static final int ic_mr_button_connected_07_light = 2131231369;
    public static final int ic_mr_button_connected_08_dark = 2131231370;
    public static final int ic_mr_button_connected_08_light = 2131231371;
    public static final int ic_mr_button_connected_09_dark = 2131231372;
    public static final int ic_mr_button_connected_09_light = 2131231373;
    public static final int ic_mr_button_connected_10_dark = 2131231374;
    public static final int ic_mr_button_connected_10_light = 2131231375;
    public static final int ic_mr_button_connected_11_dark = 2131231376;
    public static final int ic_mr_button_connected_11_light = 2131231377;
    public static final int ic_mr_button_connected_12_dark = 2131231378;
    public static final int ic_mr_button_connected_12_light = 2131231379;
    public static final int ic_mr_button_connected_13_dark = 2131231380;
    public static final int ic_mr_button_connected_13_light = 2131231381;
    public static final int ic_mr_button_connected_14_dark = 2131231382;
    public static final int ic_mr_button_connected_14_light = 2131231383;
    public static final int ic_mr_button_connected_15_dark = 2131231384;
    public static final int ic_mr_button_connected_15_light = 2131231385;
    public static final int ic_mr_button_connected_16_dark = 2131231386;
    public static final int ic_mr_button_connected_16_light = 2131231387;
    public static final int ic_mr_button_connected_17_dark = 2131231388;
    public static final int ic_mr_button_connected_17_light = 2131231389;
    public static final int ic_mr_button_connected_18_dark = 2131231390;
    public static final int ic_mr_button_connected_18_light = 2131231391;
    public static final int ic_mr_button_connected_19_dark = 2131231392;
    public static final int ic_mr_button_connected_19_light = 2131231393;
    public static final int ic_mr_button_connected_20_dark = 2131231394;
    public static final int ic_mr_button_connected_20_light = 2131231395;
    public static final int ic_mr_button_connected_21_dark = 2131231396;
    public static final int ic_mr_button_connected_21_light = 2131231397;
    public static final int ic_mr_button_connected_22_dark = 2131231398;
    public static final int ic_mr_button_connected_22_light = 2131231399;
    public static final int ic_mr_button_connected_23_dark = 2131231400;
    public static final int ic_mr_button_connected_23_light = 2131231401;
    public static final int ic_mr_button_connected_24_dark = 2131231402;
    public static final int ic_mr_button_connected_24_light = 2131231403;
    public static final int ic_mr_button_connected_25_dark = 2131231404;
    public static final int ic_mr_button_connected_25_light = 2131231405;
    public static final int ic_mr_button_connected_26_dark = 2131231406;
    public static final int ic_mr_button_connected_26_light = 2131231407;
    public static final int ic_mr_button_connected_27_dark = 2131231408;
    public static final int ic_mr_button_connected_27_light = 2131231409;
    public static final int ic_mr_button_connected_28_dark = 2131231410;
    public static final int ic_mr_button_connected_28_light = 2131231411;
    public static final int ic_mr_button_connected_29_dark = 2131231412;
    public static final int ic_mr_button_connected_29_light = 2131231413;
    public static final int ic_mr_button_connected_30_dark = 2131231414;
    public static final int ic_mr_button_connected_30_light = 2131231415;
    /**
     * This interleaved series follows on from connected_30_light (2131231415) with the same
     * layout. The dark field for suffix NN is 2131231416 + 2·NN and the light field is one higher.
     * Suffix 20 gives 2131231416 + 40 = 2131231456 for dark and 2131231457 for light, and suffix
     * 30 ends the series at 2131231477.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131231416;
    public static final int ic_mr_button_connecting_00_light = 2131231417;
    public static final int ic_mr_button_connecting_01_dark = 2131231418;
    public static final int ic_mr_button_connecting_01_light = 2131231419;
    public static final int ic_mr_button_connecting_02_dark = 2131231420;
    public static final int ic_mr_button_connecting_02_light = 2131231421;
    public static final int ic_mr_button_connecting_03_dark = 2131231422;
    public static final int ic_mr_button_connecting_03_light = 2131231423;
    public static final int ic_mr_button_connecting_04_dark = 2131231424;
    public static final int ic_mr_button_connecting_04_light = 2131231425;
    public static final int ic_mr_button_connecting_05_dark = 2131231426;
    public static final int ic_mr_button_connecting_05_light = 2131231427;
    public static final int ic_mr_button_connecting_06_dark = 2131231428;
    public static final int ic_mr_button_connecting_06_light = 2131231429;
    public static final int ic_mr_button_connecting_07_dark = 2131231430;
    public static final int ic_mr_button_connecting_07_light = 2131231431;
    public static final int ic_mr_button_connecting_08_dark = 2131231432;
    public static final int ic_mr_button_connecting_08_light = 2131231433;
    public static final int ic_mr_button_connecting_09_dark = 2131231434;
    public static final int ic_mr_button_connecting_09_light = 2131231435;
    public static final int ic_mr_button_connecting_10_dark = 2131231436;
    public static final int ic_mr_button_connecting_10_light = 2131231437;
    public static final int ic_mr_button_connecting_11_dark = 2131231438;
    public static final int ic_mr_button_connecting_11_light = 2131231439;
    public static final int ic_mr_button_connecting_12_dark = 2131231440;
    public static final int ic_mr_button_connecting_12_light = 2131231441;
    public static final int ic_mr_button_connecting_13_dark = 2131231442;
    public static final int ic_mr_button_connecting_13_light = 2131231443;
    public static final int ic_mr_button_connecting_14_dark = 2131231444;
    public static final int ic_mr_button_connecting_14_light = 2131231445;
    public static final int ic_mr_button_connecting_15_dark = 2131231446;
    public static final int ic_mr_button_connecting_15_light = 2131231447;
    public static final int ic_mr_button_connecting_16_dark = 2131231448;
    public static final int ic_mr_button_connecting_16_light = 2131231449;
    public static final int ic_mr_button_connecting_17_dark = 2131231450;
    public static final int ic_mr_button_connecting_17_light = 2131231451;
    public static final int ic_mr_button_connecting_18_dark = 2131231452;
    public static final int ic_mr_button_connecting_18_light = 2131231453;
    public static final int ic_mr_button_connecting_19_dark = 2131231454;
    public static final int ic_mr_button_connecting_19_light = 2131231455;
    public static final int ic_mr_button_connecting_20_dark = 2131231456;
    public static final int ic_mr_button_connecting_20_light = 2131231457;
    public static final int ic_mr_button_connecting_21_dark = 2131231458;
    public static final int ic_mr_button_connecting_21_light = 2131231459;
    public static final int ic_mr_button_connecting_22_dark = 2131231460;
    public static final int ic_mr_button_connecting_22_light = 2131231461;
    public static final int ic_mr_button_connecting_23_dark = 2131231462;
    public static final int ic_mr_button_connecting_23_light = 2131231463;
    public static final int ic_mr_button_connecting_24_dark = 2131231464;
    public static final int ic_mr_button_connecting_24_light = 2131231465;
    public static final int ic_mr_button_connecting_25_dark = 2131231466;
    public static final int ic_mr_button_connecting_25_light = 2131231467;
    public static final int ic_mr_button_connecting_26_dark = 2131231468;
    public static final int ic_mr_button_connecting_26_light = 2131231469;
    public static final int ic_mr_button_connecting_27_dark = 2131231470;
    public static final int ic_mr_button_connecting_27_light = 2131231471;
    public static final int ic_mr_button_connecting_28_dark = 2131231472;
    public static final int ic_mr_button_connecting_28_light = 2131231473;
    public static final int ic_mr_button_connecting_29_dark = 2131231474;
    public static final int ic_mr_button_connecting_29_light = 2131231475;
    public static final int ic_mr_button_connecting_30_dark = 2131231476;
    public static final int ic_mr_button_connecting_30_light = 2131231477;
    /**
     * After the two series come the disabled pair (2131231478, 2131231479) and the disconnected
     * pair (2131231480, 2131231481). ic_mr_button_grey (2131231482) has no dark/light twin, so the
     * two-per-name pattern stops there.
     */
    public static final int ic_mr_button_disabled_dark = 2131231478;
    public static final int ic_mr_button_disabled_light = 2131231479;
    public static final int ic_mr_button_disconnected_dark = 2131231480;
    public static final int ic_mr_button_disconnected_light = 2131231481;
    public static final int ic_mr_button_grey = 2131231482;
    /**
     * Alphabetical order splits some dark/light twins. speaker_dark is 2131231583, but
     * speaker_light is 2131231586, three higher, because the speaker_group pair (2131231584,
     * 2131231585) sorts between them. The tv twins (2131231587, 2131231588) stay adjacent.
     */
    public static final int ic_vol_type_speaker_dark = 2131231583;
    public static final int ic_vol_type_speaker_group_dark = 2131231584;
    public static final int ic_vol_type_speaker_group_light = 2131231585;
    public static final int ic_vol_type_speaker_light = 2131231586;
    public static final int ic_vol_type_tv_dark = 2131231587;
    public static final int ic_vol_type_tv_light = 2131231588;
    /**
     * The mr_ run is contiguous from 2131231627 to 2131231646. Its two blank finals further down
     * fill 2131231637 and 2131231638, which are assigned in the static block.
     */
    public static final int mr_button_connected_dark = 2131231627;
    public static final int mr_button_connected_light = 2131231628;
    public static final int mr_button_connecting_dark = 2131231629;
    public static final int mr_button_connecting_light = 2131231630;
    public static final int mr_button_dark = 2131231631;
    public static final int mr_button_light = 2131231632;
    public static final int mr_dialog_close_dark = 2131231633;
    public static final int mr_dialog_close_light = 2131231634;
    public static final int mr_dialog_material_background_dark = 2131231635;
    public static final int mr_dialog_material_background_light = 2131231636;
    /**
     * This field has no initializer, so it is not a constant variable. Callers read its value from
     * this class at run time rather than compiling in a copy, and it cannot appear as a switch
     * case label or an annotation element value. Its value, 2131231637, is assigned in the static
     * block and lies between mr_dialog_material_background_light (2131231636) and
     * mr_media_pause_dark (2131231639).
     */
    public static final int mr_group_collapse;
    /**
     * Handled the same way as mr_group_collapse; the static block gives it 2131231638, one higher,
     * which keeps the ascending order.
     */
    public static final int mr_group_expand;
    public static final int mr_media_pause_dark = 2131231639;
    public static final int mr_media_pause_light = 2131231640;
    public static final int mr_media_play_dark = 2131231641;
    public static final int mr_media_play_light = 2131231642;
    public static final int mr_media_stop_dark = 2131231643;
    public static final int mr_media_stop_light = 2131231644;
    public static final int mr_vol_type_audiotrack_dark = 2131231645;
    public static final int mr_vol_type_audiotrack_light = 2131231646;
    /**
     * The twelve notification-related fields run one apart, from 2131231675 to 2131231686. The
     * next field, tooltip_frame_dark, jumps to 2131231842.
     */
    public static final int notification_action_background = 2131231675;
    public static final int notification_bg = 2131231676;
    public static final int notification_bg_low = 2131231677;
    public static final int notification_bg_low_normal = 2131231678;
    public static final int notification_bg_low_pressed = 2131231679;
    public static final int notification_bg_normal = 2131231680;
    public static final int notification_bg_normal_pressed = 2131231681;
    public static final int notification_icon_background = 2131231682;
    public static final int notification_template_icon_bg = 2131231683;
    public static final int notification_template_icon_low_bg = 2131231684;
    public static final int notification_tile_bg = 2131231685;
    public static final int notify_panel_notification_icon_bg = 2131231686;
    /**
     * The two tooltip fields hold the highest values in the class, 2131231842 and 2131231843.
     */
    public static final int tooltip_frame_dark = 2131231842;
    public static final int tooltip_frame_light = 2131231843;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each blank final must be definitely assigned exactly once in this block, or the class
        // does not compile. The block runs once, when the class is initialized, so a reader of
        // these fields never sees them unassigned.
        mr_group_collapse = 2131231637;
        // The assignment order matches the declaration order, which keeps both values in the
        // ascending sequence between 2131231636 and 2131231639.
        mr_group_expand = 2131231638;
    }
}
