/*
 * Maps string names to int identifiers in the same way as the drawable table. Fields with literal
 * initializers are inlined into callers at compile time, while three blank finals are assigned in
 * the static block and read from this class at run time. Values ascend in declaration order.
 */
package app.ui.res;

/**
 * String resource constant table.
 */
public final class StringIds {
    /**
     * The first twenty fields run one apart, from 2131755078 to 2131755097. abc_search_hint then
     * jumps to 2131755108, and that run continues to 2131755116.
     */
    public static final int abc_action_bar_home_description = 2131755078;
    public static final int abc_action_bar_up_description = 2131755079;
    public static final int abc_action_menu_overflow_description = 2131755080;
    public static final int abc_action_mode_done = 2131755081;
    public static final int abc_activity_chooser_view_see_all = 2131755082;
    public static final int abc_activitychooserview_choose_application = 2131755083;
    public static final int abc_capital_off = 2131755084;
    public static final int abc_capital_on = 2131755085;
    public static final int abc_font_family_body_1_material = 2131755086;
    public static final int abc_font_family_body_2_material = 2131755087;
    public static final int abc_font_family_button_material = 2131755088;
    public static final int abc_font_family_caption_material = 2131755089;
    public static final int abc_font_family_display_1_material = 2131755090;
    public static final int abc_font_family_display_2_material = 2131755091;
    public static final int abc_font_family_display_3_material = 2131755092;
    public static final int abc_font_family_display_4_material = 2131755093;
    public static final int abc_font_family_headline_material = 2131755094;
    public static final int abc_font_family_menu_material = 2131755095;
    public static final int abc_font_family_subhead_material = 2131755096;
    public static final int abc_font_family_title_material = 2131755097;
    public static final int abc_search_hint = 2131755108;
    public static final int abc_searchview_description_clear = 2131755109;
    public static final int abc_searchview_description_query = 2131755110;
    public static final int abc_searchview_description_search = 2131755111;
    public static final int abc_searchview_description_submit = 2131755112;
    public static final int abc_searchview_description_voice = 2131755113;
    public static final int abc_shareactionprovider_share_with = 2131755114;
    public static final int abc_shareactionprovider_share_with_application = 2131755115;
    public static final int abc_toolbar_collapse_description = 2131755116;
    /**
     * The mr_ fields form a run without gaps, from 2131756309 to 2131756329. The three entries
     * without initializers hold 2131756318, 2131756320 and 2131756329, all assigned in the static
     * block.
     */
    public static final int mr_button_content_description = 2131756309;
    public static final int mr_cast_button_connected = 2131756310;
    public static final int mr_cast_button_connecting = 2131756311;
    public static final int mr_cast_button_disconnected = 2131756312;
    public static final int mr_chooser_searching = 2131756313;
    public static final int mr_chooser_title = 2131756314;
    public static final int mr_controller_album_art = 2131756315;
    public static final int mr_controller_casting_screen = 2131756316;
    public static final int mr_controller_close_description = 2131756317;
    /**
     * Not a constant variable, unlike the fields around it. It cannot serve as a switch case label
     * or an annotation value, and callers read it at run time.
     */
    public static final int mr_controller_collapse_group;
    public static final int mr_controller_disconnect = 2131756319;
    public static final int mr_controller_expand_group;
    public static final int mr_controller_no_info_available = 2131756321;
    public static final int mr_controller_no_media_selected = 2131756322;
    public static final int mr_controller_pause = 2131756323;
    public static final int mr_controller_play = 2131756324;
    public static final int mr_controller_stop = 2131756325;
    public static final int mr_controller_stop_casting = 2131756326;
    public static final int mr_controller_volume_slider = 2131756327;
    public static final int mr_system_route_name = 2131756328;
    public static final int mr_user_route_category_name;
    /**
     * The last two fields stand alone at 2131756597 and 2131756631, well above the mr_ run.
     */
    public static final int search_menu_title = 2131756597;
    public static final int status_bar_notification_info_overflow = 2131756631;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each blank final must be assigned exactly once here, or the class does not compile. The
        // three values fill the slots left in the mr_ run.
        mr_controller_collapse_group = 2131756318;
        mr_controller_expand_group = 2131756320;
        mr_user_route_category_name = 2131756329;
    }
}
