/*
 * Holds int resource id constants, named after string resources for download text and abc_
 * prefixed labels. Each field is a static final int with a constant initializer, so the compiler
 * copies its value into every class that uses it. A changed value therefore takes effect in those
 * classes only after they are recompiled. Ids like these fit anywhere a string resource id is
 * expected, such as the keys PrefsBase resolves through getString.
 */
package f.d.c.resources;

public final class DownloadResourceIds {
    /**
     * The abc_ values are consecutive in name order through abc_toolbar_collapse_description; no
     * two constants in this class share a value, and new entries should keep it that way.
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
    public static final int abc_menu_alt_shortcut_label = 2131755098;
    public static final int abc_menu_ctrl_shortcut_label = 2131755099;
    public static final int abc_menu_delete_shortcut_label = 2131755100;
    public static final int abc_menu_enter_shortcut_label = 2131755101;
    public static final int abc_menu_function_shortcut_label = 2131755102;
    public static final int abc_menu_meta_shortcut_label = 2131755103;
    public static final int abc_menu_shift_shortcut_label = 2131755104;
    public static final int abc_menu_space_shortcut_label = 2131755105;
    public static final int abc_menu_sym_shortcut_label = 2131755106;
    public static final int abc_prepend_shortcut_label = 2131755107;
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
     * The remaining constants sit in separate ranges, so each must be referenced by name and never
     * derived from a neighbour's value.
     */
    public static final int kilobytes_per_second = 2131756211;
    public static final int notification_download_complete = 2131756371;
    public static final int notification_download_failed = 2131756372;
    public static final int search_menu_title = 2131756597;
    /**
     * The state_ constants, one for each named state such as state_idle or
     * state_failed_sdcard_full, are consecutive in name order through
     * status_bar_notification_info_overflow.
     */
    public static final int state_completed = 2131756613;
    public static final int state_connecting = 2131756614;
    public static final int state_downloading = 2131756615;
    public static final int state_failed = 2131756616;
    public static final int state_failed_cancelled = 2131756617;
    public static final int state_failed_fetching_url = 2131756618;
    public static final int state_failed_sdcard_full = 2131756619;
    public static final int state_failed_unlicensed = 2131756620;
    public static final int state_fetching_url = 2131756621;
    public static final int state_idle = 2131756622;
    public static final int state_paused_by_request = 2131756623;
    public static final int state_paused_network_setup_failure = 2131756624;
    public static final int state_paused_network_unavailable = 2131756625;
    public static final int state_paused_roaming = 2131756626;
    public static final int state_paused_sdcard_unavailable = 2131756627;
    public static final int state_paused_wifi_disabled = 2131756628;
    public static final int state_paused_wifi_unavailable = 2131756629;
    public static final int state_unknown = 2131756630;
    public static final int status_bar_notification_info_overflow = 2131756631;
    /**
     * The time_remaining pair forms its own small range, apart from the state_ block.
     */
    public static final int time_remaining = 2131756640;
    public static final int time_remaining_notification = 2131756641;
}
