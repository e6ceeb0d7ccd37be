/*
 * Declares a final class whose only members are public static final int constants: one id per
 * string resource name, which other code reads by field name instead of writing the raw number.
 * The class has no methods and keeps no state beyond these constants, so there is no call order to
 * follow. Each field is a static final primitive set from a literal, so Java treats it as a
 * compile-time constant and copies its value into every class that reads it. A changed value
 * therefore reaches a caller only after that caller is recompiled.
 */
package app.res;

// String resource ids.
public final class ResourceIds2 {
    // @formatter:off
    public static final int api_login_web                                     = 2131755779;
    /**
     * api_login_web_callback holds 2131755780, one more than api_login_web on the line above.
     * Nothing in this class relies on that adjacency, so either value can change without the
     * other.
     */
    public static final int api_login_web_callback                            = 2131755780;
    /**
     * Declaration order does not follow value order. This run skips 2131755781, which belongs to
     * api_register further down, so a field's value cannot be worked out from its position or its
     * neighbours.
     */
    public static final int api_register_web                                  = 2131755782;
    public static final int api_register_web_callback                         = 2131755783;
    public static final int api_report_error                                  = 2131755784;
    /**
     * Every field here is a compile-time constant, so each can serve as a case label in a switch.
     * If two constants used in the same switch held the same value, that switch would fail to
     * compile.
     */
    public static final int login_page_loaded                                 = 2131756257;
    public static final int login_page_oauth2                                 = 2131756258;
    public static final int sign_up_agree_to_terms                            = 2131756608;
    /**
     * action_sign_up holds 2131755137, far from the values on the lines around it. Code refers to
     * each constant by its field name, so moving lines within this class changes nothing at run
     * time.
     */
    public static final int action_sign_up                                    = 2131755137;
    public static final int prompt_sur_name                                   = 2131756552;
    public static final int autodesk                                          = 2131755811;
    public static final int action_login                                      = 2131755134;
    public static final int register_page_loaded                              = 2131756564;
    public static final int login_failed                                      = 2131756255;
    /**
     * The pref_ constants are only int ids. This class stores no preference data itself; it
     * supplies nothing but the number.
     */
    public static final int pref_user_token                                   = 2131756486;
    public static final int pref_user_token_expires_in                        = 2131756487;
    /**
     * auth_type and the constant after it are ordinary int fields like the rest. Their place among
     * the token and preference ids does not make them behave differently.
     */
    public static final int auth_type                                         = 2131755808;
    public static final int authenticator_one_account_allowed                 = 2131755810;
    public static final int pref_oauth2_token                                 = 2131756466;
    /**
     * Each name with and without the _date suffix holds its own value. For example,
     * pref_oauth2_expires_in is 2131756461 and pref_oauth2_expires_in_date is 2131756462, so
     * swapping one for the other in calling code would silently pick a different resource.
     */
    public static final int pref_oauth2_expires_in                            = 2131756461;
    public static final int pref_oauth2_refresh_token                         = 2131756465;
    public static final int pref_oauth2_expires_in_date                       = 2131756462;
    public static final int pref_oauth2_refresh_expires_in                    = 2131756463;
    public static final int pref_oauth2_refresh_expires_in_date               = 2131756464;
    /**
     * pref_refresh_token_expires_in_date (2131756469) is declared before
     * pref_refresh_token_expires_in (2131756468). The reversed line order has no effect because
     * each field is read by name.
     */
    public static final int pref_refresh_token_expires_in_date                = 2131756469;
    public static final int pref_refresh_token_expires_in                     = 2131756468;
    public static final int pref_user_token_expires_in_date                   = 2131756488;
    public static final int pref_user_first_name                              = 2131756481;
    public static final int pref_user_last_name                               = 2131756483;
    /**
     * localHostAlias is camelCase while its neighbours use underscores. Java accepts both.
     * Renaming this field, or any other here, breaks every source reference to the old name at
     * compile time, so all references must change together.
     */
    public static final int localHostAlias                                    = 2131756250;
    public static final int pref_user_avatar                                  = 2131756479;
    public static final int api_wip2_migration                                = 2131755785;
    public static final int pref_user_email                                   = 2131756480;
    public static final int pref_user_id                                      = 2131756482;
    public static final int pref_user_login_actions                           = 2131756484;
    public static final int pref_user_refresh_actions                         = 2131756485;
    /**
     * api_login_url, api_login and api_register sit apart from the other api_ fields above, even
     * though their values are close to them. Grouping in this file is for reading only.
     */
    public static final int api_login_url                                     = 2131755778;
    public static final int api_login                                         = 2131755777;
    public static final int api_register                                      = 2131755781;
    public static final int api_file_open_by_link                             = 2131755774;
    public static final int api_file_open_public_link                         = 2131755775;
    public static final int api_file_open_public_viewer_link                  = 2131755776;
    public static final int create_first_project_name                         = 2131755974;
    public static final int created_by_name                                   = 2131755976;
    public static final int enable_filter_hub                                 = 2131756030;
    public static final int pref_single_hub                                   = 2131756474;
    /**
     * The notification constants from here down are declared in no particular value order. Code
     * that picks among them must name the exact field it wants, not step through them.
     */
    public static final int status_bar_notification_info_overflow             = 2131756631;
    public static final int new_content_notification_success_descripion       = 2131756343;
    public static final int post_message_notification_failure_title           = 2131756426;
    public static final int post_message_notification_posting_description     = 2131756427;
    public static final int post_message_notification_posting_title           = 2131756428;
    public static final int post_message_notification_success_title           = 2131756429;
    /**
     * pref_gcm_registration_app_version (2131756444) is declared after pref_gcm_registration_id
     * (2131756445). The two ids are separate and cannot be swapped.
     */
    public static final int pref_gcm_registration_id                          = 2131756445;
    public static final int pref_gcm_registration_app_version                 = 2131756444;
    public static final int pref_is_first_session                             = 2131756450;
    public static final int pref_last_update_remind_timestamp                 = 2131756453;
    public static final int pref_last_version_code                            = 2131756454;
    public static final int pref_flurry_enabled                               = 2131756443;
    public static final int force_login_session_expired_title                 = 2131756094;
    /**
     * The field name is the identifier that other code compiles against, so its spelling must be
     * kept exactly in every reference.
     */
    public static final int force_login_session_expired_descriptoion          = 2131756093;
    public static final int server_error                                      = 2131756600;
    public static final int upload_file_failed_retry                          = 2131756690;
    public static final int upload_file_retry_failed                          = 2131756701;
    public static final int download_file_tap_notification_to_retry           = 2131756017;
    public static final int no_enough_space_for_downloading                   = 2131756354;
    /**
     * Long names push the value past the aligned column. The formatter-off marker above keeps this
     * layout as written, so reformatting will not realign or wrap these lines.
     */
    public static final int translation_status_file_notification_translation_failure = 2131756650;
    public static final int translation_status_file_notification_translation_success = 2131756651;
    public static final int mobile_upload                                     = 2131756307;
    public static final int prompt_name                                       = 2131756550;
    public static final int force_login_please_wait                           = 2131756092;
    public static final int new_content_notification_failure_descripion       = 2131756342;
    public static final int translation_file_notification_translation_ready_description = 2131756649;
    /**
     * general_error_message and general_error_message_try_again_later are separate ids, 2131756100
     * and 2131756101. Choosing one over the other is left to the caller.
     */
    public static final int general_error_message                             = 2131756100;
    public static final int general_error_message_try_again_later             = 2131756101;
    /**
     * pref_analytics_id and pref_subscription_products are plain ints like every other pref_
     * field. This class does not group them apart from the rest.
     */
    public static final int pref_analytics_id                                 = 2131756432;
    public static final int pref_subscription_products                        = 2131756476;
    public static final int offline_notification_title                        = 2131756394;
    public static final int upload_file_notification_title                    = 2131756698;
    public static final int upload_file_notification_processing_file_description = 2131756695;
    public static final int upload_file_notification_processing_file_title    = 2131756696;
    public static final int upload_file_notification_failure_title            = 2131756693;
    public static final int upload_file_notification_file_already_exists      = 2131756694;
    public static final int upload_file_notification_success_title            = 2131756697;
    public static final int upload_file_notification_translation_ready_title  = 2131756700;
    public static final int upload_file_notification_translation_ready_description = 2131756699;
    /**
     * The double underscore is part of the field name. A reference written with a single
     * underscore will not compile against it.
     */
    public static final int upload_file_notification__translation_failed_title = 2131756692;
    public static final int upload_file_notification__translation_failed_description = 2131756691;
    /**
     * The eight data_date_message_ constants here and the eight offline_date_message_ constants
     * below share suffixes but not values. For example, _today is 2131755978 in this set and
     * 2131756375 in the offline set, so code switching between the two sets must choose by prefix.
     */
    public static final int data_date_message_today                           = 2131755978;
    public static final int data_date_message_yesterday                       = 2131755984;
    /**
     * The _plural and _singular suffixes mark separate ids (2131755979 and 2131755980 here).
     * Picking the right one for a count is left to the calling code, not to this class.
     */
    public static final int data_date_message_up_to_one_hr_plural             = 2131755979;
    public static final int data_date_message_up_to_one_hr_singular           = 2131755980;
    public static final int data_date_message_up_to_one_min                   = 2131755981;
    /**
     * data_date_message_up_to_two_weeks (2131755983) is declared before up_to_one_year
     * (2131755982). Line order here does not match value order.
     */
    public static final int data_date_message_up_to_two_weeks                 = 2131755983;
    public static final int data_date_message_up_to_one_year                  = 2131755982;
    public static final int data_date_message_more_than_one_year              = 2131755977;
    public static final int offline_date_message_today                        = 2131756375;
    public static final int offline_date_message_yesterday                    = 2131756381;
    public static final int offline_date_message_up_to_one_hr_plural          = 2131756376;
    public static final int offline_date_message_up_to_one_hr_singular        = 2131756377;
    public static final int offline_date_message_up_to_one_min                = 2131756378;
    public static final int offline_date_message_up_to_two_weeks              = 2131756380;
    public static final int offline_date_message_up_to_one_year               = 2131756379;
    public static final int offline_date_message_more_than_one_year           = 2131756374;
    /**
     * Each activity_date_message_ name has a _long twin one value higher. For example, _yesterday
     * is 2131755162 and _yesterday_long is 2131755163. Code that needs the other form must name
     * the twin field, not add one to the id.
     */
    public static final int activity_date_message_yesterday                   = 2131755162;
    public static final int activity_date_message_yesterday_long              = 2131755163;
    public static final int activity_date_message_up_to_two_weeks             = 2131755160;
    public static final int activity_date_message_up_to_two_weeks_long        = 2131755161;
    public static final int activity_date_message_up_to_seven_days_plural     = 2131755154;
    public static final int activity_date_message_up_to_seven_days_plural_long = 2131755155;
    public static final int activity_date_message_up_to_seven_days_singular   = 2131755156;
    public static final int activity_date_message_up_to_seven_days_singular_long = 2131755157;
    public static final int activity_date_message_up_to_three_weeks           = 2131755158;
    public static final int activity_date_message_up_to_three_weeks_long      = 2131755159;
    public static final int activity_date_message_up_to_one_day_plural        = 2131755144;
    public static final int activity_date_message_up_to_one_day_plural_long   = 2131755145;
    public static final int activity_date_message_up_to_one_day_singular      = 2131755146;
    public static final int activity_date_message_up_to_one_day_singular_long = 2131755147;
    public static final int activity_date_message_up_to_one_hr_plural         = 2131755148;
    public static final int activity_date_message_up_to_one_hr_plural_long    = 2131755149;
    public static final int activity_date_message_up_to_one_hr_singular       = 2131755150;
    public static final int activity_date_message_up_to_one_hr_singular_long  = 2131755151;
    public static final int activity_date_message_up_to_one_min               = 2131755152;
    public static final int activity_date_message_up_to_one_min_long          = 2131755153;
    /**
     * The over_three_weeks pair (2131755142 and 2131755143) has the lowest values in this group,
     * yet it is declared near the end.
     */
    public static final int activity_date_message_over_three_weeks            = 2131755142;
    public static final int activity_date_message_over_three_weeks_long       = 2131755143;
    /**
     * activity_event_start_time_end_time_connector has no _long twin, unlike the
     * activity_date_message_ fields above it.
     */
    public static final int activity_event_start_time_end_time_connector      = 2131755164;
    /**
     * display_show_a360_drive_toggle and pref_show_a360_drive are two distinct ids, 2131756011 and
     * 2131756471. This class does not link them.
     */
    public static final int display_show_a360_drive_toggle                    = 2131756011;
    public static final int pref_show_a360_drive                              = 2131756471;

    /**
     * Blank lines split the constants into blocks for reading only. Every block belongs to the
     * same class and namespace, so a field name may appear only once in the whole file; the
     * compiler rejects a second field with the same name.
     */
    public static final int abc_action_bar_home_description               = 2131755078;
    public static final int abc_action_bar_up_description                 = 2131755079;
    public static final int abc_action_menu_overflow_description          = 2131755080;
    public static final int abc_action_mode_done                          = 2131755081;
    public static final int abc_activity_chooser_view_see_all             = 2131755082;
    public static final int abc_activitychooserview_choose_application    = 2131755083;
    public static final int abc_search_hint                               = 2131755108;
    public static final int abc_searchview_description_clear              = 2131755109;
    public static final int abc_searchview_description_query              = 2131755110;
    public static final int abc_searchview_description_search             = 2131755111;
    public static final int abc_searchview_description_submit             = 2131755112;
    public static final int abc_searchview_description_voice              = 2131755113;
    public static final int abc_shareactionprovider_share_with            = 2131755114;
    public static final int abc_shareactionprovider_share_with_application = 2131755115;
    public static final int abc_toolbar_collapse_description              = 2131755116;
    /**
     * abc_capital_off and abc_capital_on are separate ids, 2131755084 and 2131755085, not a
     * boolean. The caller chooses which one to use.
     */
    public static final int abc_capital_off                               = 2131755084;
    public static final int abc_capital_on                                = 2131755085;
    public static final int abc_font_family_body_1_material               = 2131755086;
    public static final int abc_font_family_body_2_material               = 2131755087;
    public static final int abc_font_family_button_material               = 2131755088;
    public static final int abc_font_family_caption_material              = 2131755089;
    public static final int abc_font_family_display_1_material            = 2131755090;
    public static final int abc_font_family_display_2_material            = 2131755091;
    public static final int abc_font_family_display_3_material            = 2131755092;
    public static final int abc_font_family_display_4_material            = 2131755093;
    public static final int abc_font_family_headline_material             = 2131755094;
    public static final int abc_font_family_menu_material                 = 2131755095;
    public static final int abc_font_family_subhead_material              = 2131755096;
    public static final int abc_font_family_title_material                = 2131755097;
    /**
     * The abc_menu_ shortcut label constants are consecutive ints from 2131755098 to 2131755106,
     * with abc_prepend_shortcut_label following at 2131755107. This class never iterates over
     * them, and each is still meant to be read by name.
     */
    public static final int abc_menu_alt_shortcut_label                   = 2131755098;
    public static final int abc_menu_ctrl_shortcut_label                  = 2131755099;
    public static final int abc_menu_delete_shortcut_label                = 2131755100;
    public static final int abc_menu_enter_shortcut_label                 = 2131755101;
    public static final int abc_menu_function_shortcut_label              = 2131755102;
    public static final int abc_menu_meta_shortcut_label                  = 2131755103;
    public static final int abc_menu_shift_shortcut_label                 = 2131755104;
    public static final int abc_menu_space_shortcut_label                 = 2131755105;
    public static final int abc_menu_sym_shortcut_label                   = 2131755106;
    public static final int abc_prepend_shortcut_label                    = 2131755107;
    /**
     * search_menu_title sits in the abc_ block but has no abc_ prefix. Its value, 2131756597, is
     * far from its neighbours.
     */
    public static final int search_menu_title                             = 2131756597;
    /**
     * By name, the analytics_ constants fall into event names, keys and values. This class links
     * none of them, so which key goes with which value is decided wherever they are used.
     */
    public static final int analytics_event_name_screen_sign_in            = 2131755265;
    public static final int analytics_event_name_screen_sign_up            = 2131755266;
    public static final int analytics_event_name_auth_forgot_password      = 2131755179;
    public static final int analytics_event_name_auth_sign_out             = 2131755181;
    public static final int analytics_event_name_debug_missing_2d_lmv_info = 2131755213;
    public static final int analytics_event_name_invite_to_project         = 2131755233;
    public static final int analytics_key_attempts_count                   = 2131755342;
    public static final int analytics_key_activity_type                    = 2131755339;
    public static final int analytics_key_request_notify                   = 2131755424;
    public static final int analytics_key_step                             = 2131755438;
    /**
     * The analytics_key_super_property_ and analytics_key_user_property_ constants are distinct
     * ids even where their suffixes match. For example, _language is 2131755442 as a super
     * property and 2131755470 as a user property.
     */
    public static final int analytics_key_super_property_autodesk_app      = 2131755439;
    public static final int analytics_key_super_property_first_session     = 2131755440;
    public static final int analytics_key_super_property_full_version_code = 2131755441;
    public static final int analytics_key_super_property_language          = 2131755442;
    public static final int analytics_key_super_property_platform          = 2131755443;
    public static final int analytics_key_super_property_viewer            = 2131755444;
    public static final int analytics_key_user_property_buzzsaw_user       = 2131755462;
    public static final int analytics_key_user_property_comment_count      = 2131755463;
    public static final int analytics_key_user_property_ever_logged_in     = 2131755465;
    public static final int analytics_key_user_property_identity           = 2131755468;
    public static final int analytics_key_user_property_invite_count       = 2131755469;
    public static final int analytics_key_user_property_language           = 2131755470;
    public static final int analytics_key_user_property_offline_count      = 2131755471;
    public static final int analytics_key_user_property_offline_opened_count = 2131755472;
    public static final int analytics_key_user_property_open_files_count   = 2131755473;
    public static final int analytics_key_user_property_open_samples_count = 2131755474;
    public static final int analytics_key_user_property_reply_count        = 2131755475;
    public static final int analytics_key_user_property_share_count        = 2131755476;
    public static final int analytics_key_user_property_sign_up            = 2131755477;
    public static final int analytics_key_user_property_timpestamp         = 2131755480;
    public static final int analytics_key_user_property_upload_files_count = 2131755481;
    /**
     * analytics_value_ constants are declared across several blocks rather than in one run.
     * Searching by prefix, not by position, finds all of them.
     */
    public static final int analytics_value_action_auth_signup             = 2131755494;
    public static final int analytics_value_activity_type_event            = 2131755497;
    public static final int analytics_value_activity_type_file             = 2131755498;
    public static final int analytics_value_activity_type_link             = 2131755499;
    public static final int analytics_value_activity_type_message          = 2131755500;
    public static final int analytics_value_activity_type_multiple         = 2131755501;
    public static final int analytics_value_activity_type_update           = 2131755502;
    public static final int analytics_value_activity_type_wiki             = 2131755503;
    public static final int analytics_value_search_source_folder           = 2131755655;
    public static final int analytics_value_search_source_root             = 2131755657;
    public static final int analytics_value_search_type_data               = 2131755659;
    public static final int analytics_value_search_type_project            = 2131755660;
    public static final int analytics_value_source_login                   = 2131755685;
    public static final int analytics_value_step_extended_info             = 2131755713;
    public static final int analytics_value_step_manifest                  = 2131755715;
    public static final int analytics_value_step_metadata                  = 2131755716;
    public static final int analytics_value_super_property_platform        = 2131755725;
    public static final int analytics_value_type_account_manager           = 2131755741;
    public static final int analytics_value_type_manual                    = 2131755746;
    /**
     * analytics_value_failed (2131755556), analytics_value_status_failure (2131755709) and
     * analytics_event_name_auth_sign_in_failed (2131755180) are three separate ids with no link
     * between them in this class.
     */
    public static final int analytics_value_failed                         = 2131755556;
    public static final int analytics_event_name_auth_sign_in_failed       = 2131755180;
    public static final int analytics_event_name_create_new_project        = 2131755189;
    public static final int analytics_value_request_source_upload          = 2131755648;
    public static final int analytics_value_request_source_open            = 2131755647;
    public static final int analytics_event_name_notification_sent         = 2131755252;
    public static final int analytics_value_search_source_buzzsaw          = 2131755654;
    public static final int analytics_value_search_source_fusion           = 2131755656;
    public static final int analytics_value_search_source_a360             = 2131755652;
    public static final int analytics_value_search_source_unknown          = 2131755658;
    public static final int analytics_key_source                           = 2131755435;
    public static final int analytics_value_source_sign_up                 = 2131755698;
    public static final int analytics_key_type                             = 2131755458;
    public static final int analytics_value_type_auto                      = 2131755742;
    public static final int analytics_key_error_code                       = 2131755367;
    public static final int analytics_key_initial_status                   = 2131755385;
    public static final int analytics_key_status                           = 2131755437;
    public static final int analytics_key_translation_time                 = 2131755454;
    public static final int analytics_key_time                             = 2131755447;
    public static final int analytics_key_size                             = 2131755432;
    /**
     * The five analytics_value_size_ ids do not follow their size order: big is 2131755665, empty
     * 2131755666, huge 2131755667, medium 2131755668 and small 2131755669. Comparing the ids
     * numerically would not rank sizes.
     */
    public static final int analytics_value_size_empty                     = 2131755666;
    public static final int analytics_value_size_big                       = 2131755665;
    public static final int analytics_value_size_small                     = 2131755669;
    public static final int analytics_value_size_medium                    = 2131755668;
    public static final int analytics_value_size_huge                      = 2131755667;
    public static final int analytics_event_name_authenticate              = 2131755183;
    public static final int analytics_key_action                           = 2131755338;
    public static final int analytics_value_action_auth_login              = 2131755493;
    public static final int analytics_key_migration_hub_count              = 2131755403;
    /**
     * The migration keys come in count and list forms. For example, _count_success_files is
     * 2131755402 and _success_files is 2131755405, so each form has its own id.
     */
    public static final int analytics_key_migration_count_success_files    = 2131755402;
    public static final int analytics_key_migration_success_files          = 2131755405;
    public static final int analytics_key_migration_missing_files          = 2131755404;
    public static final int analytics_key_migration_count_missing_files    = 2131755401;
    public static final int analytics_event_name_debug_v2_file_migration   = 2131755219;
    public static final int analytics_event_name_debug_wip2_file_migration = 2131755222;
    public static final int analytics_key_final_translation_status         = 2131755376;
    public static final int analytics_key_extension                        = 2131755370;
    /**
     * analytics_mime_type has no key_ or value_ part in its name, unlike the analytics_ fields
     * around it, but it is declared the same way.
     */
    public static final int analytics_mime_type                            = 2131755489;
    public static final int analytics_key_size_actual                      = 2131755433;
    public static final int analytics_key_time_actual                      = 2131755448;
    public static final int analytics_key_translation_time_actual          = 2131755455;
    public static final int analytics_key_translator                       = 2131755456;
    public static final int analytics_key_triggered_translation            = 2131755457;
    public static final int analytics_value_viewer_firefly                 = 2131755764;
    public static final int analytics_value_viewer_lmv                     = 2131755765;
    public static final int analytics_event_name_time_pull_translation     = 2131755292;
    public static final int analytics_value_status_success                 = 2131755712;
    public static final int analytics_value_status_failure                 = 2131755709;
    /**
     * The download_result_ constants run from 2131756020 to 2131756025 in declaration order.
     * download_file_too_large (2131756018) comes just before them but is a separate id.
     */
    public static final int download_file_too_large                        = 2131756018;
    public static final int download_result_failed                         = 2131756020;
    public static final int download_result_finished_successful            = 2131756021;
    public static final int download_result_not_found                      = 2131756022;
    public static final int download_result_paused                         = 2131756023;
    public static final int download_result_pending                        = 2131756024;
    public static final int download_result_running                        = 2131756025;
    public static final int analytics_key_user_property_a360_drive_enabled = 2131755461;
    /**
     * analytics_value_yes and analytics_value_no are two int ids, 2131755771 and 2131755630, not a
     * boolean. Passing the wrong one produces no compile error.
     */
    public static final int analytics_value_yes                            = 2131755771;
    public static final int analytics_value_no                             = 2131755630;
    public static final int analytics_key_user_property_employee           = 2131755464;
    public static final int analytics_key_user_property_fusion_user        = 2131755467;
    public static final int analytics_key_user_property_subscription       = 2131755479;
    public static final int analytics_value_subscription_type_enterprise   = 2131755721;
    public static final int analytics_value_subscription_type_free         = 2131755722;
    public static final int analytics_value_subscription_type_team         = 2131755723;
    /**
     * analytics_value_na (2131755625) and analytics_value_extension_na (2131755555) are different
     * ids, so code must pick the one that matches its key.
     */
    public static final int analytics_value_na                             = 2131755625;
    public static final int analytics_value_extension_na                   = 2131755555;
    public static final int analytics_value_search_source_a360_drive       = 2131755653;
    public static final int analytics_value_notification_type_translation_completed = 2131755631;
    public static final int analytics_value_type_token_expired             = 2131755754;

    /**
     * Each Action_ name joins a service name and a method name with underscores. Here they are
     * still only int constants; nothing in this class ties one to any service or method.
     */
    public static final int Action_AccountService_activeDirectoryLogin     = 2131755008;
    public static final int Action_AccountService_forgotPassword           = 2131755009;
    public static final int Action_AccountService_getAnalyticsId           = 2131755010;
    public static final int Action_AccountService_getLoginUrl              = 2131755011;
    public static final int Action_AccountService_login                    = 2131755012;
    public static final int Action_AccountService_logout                   = 2131755013;
    public static final int Action_AccountService_refresh                  = 2131755014;
    public static final int Action_AccountService_register                 = 2131755015;
    /**
     * Action_ActivitiesService_AddComment and Action_FileCommentsService_addComment differ in case
     * and prefix. They hold 2131755016 and 2131755036 and cannot be swapped.
     */
    public static final int Action_ActivitiesService_AddComment            = 2131755016;
    public static final int Action_ActivitiesService_DeleteLocalActivity   = 2131755017;
    public static final int Action_ActivitiesService_getActivitiesByProject = 2131755018;
    public static final int Action_ActivitiesService_getActivitiesByUser   = 2131755019;
    public static final int Action_ActivitiesService_getSingleActivity     = 2131755020;
    public static final int Action_AnalyticsService                        = 2131755021;
    public static final int Action_ConfigService_getConfig                 = 2131755022;
    public static final int Action_ConfigService_getHealthStatus           = 2131755023;
    public static final int Action_ConfigService_getSubscriptionsProducts  = 2131755024;
    public static final int Action_DataMigrationService_migrate_version_data = 2131755025;
    public static final int Action_DownloadFileService_cancelDownload      = 2131755026;
    public static final int Action_DownloadFileService_downloadFile        = 2131755027;
    public static final int Action_DownloadFileService_downloadOfflineFile = 2131755028;
    public static final int Action_DownloadFileService_downloadSheet       = 2131755029;
    public static final int Action_DownloadFileService_finishDownload      = 2131755030;
    public static final int Action_DownloadFileService_getFileManifest     = 2131755031;
    public static final int Action_DownloadFileService_processSheets       = 2131755032;
    public static final int Action_DownloadFileService_refreshSheet        = 2131755033;
    public static final int Action_DownloadFileService_trigger_translation = 2131755034;
    public static final int Action_ExternalLoginService_login              = 2131755035;
    public static final int Action_FileCommentsService_addComment          = 2131755036;
    public static final int Action_FileCommentsService_addReply            = 2131755037;
    public static final int Action_FileCommentsService_deleteComment       = 2131755038;
    public static final int Action_FileCommentsService_deleteReply         = 2131755039;
    public static final int Action_FileCommentsService_downloadSvgs        = 2131755040;
    public static final int Action_FileCommentsService_getComments         = 2131755041;
    public static final int Action_FileTranslationUpdatesService_requestState = 2131755042;
    public static final int Action_GcmService_handleServerRegistration     = 2131755043;
    public static final int Action_GcmService_receiveMessage               = 2131755044;
    public static final int Action_HubService_getDefaultHub                = 2131755045;
    public static final int Action_HubService_getExtendedHub               = 2131755046;
    public static final int Action_HubService_getHubsList                  = 2131755047;
    /**
     * Values jump from 2131755047 on the line above to 2131755052 here. No constant in this class
     * holds the values in between, so a loop over that numeric range would hit ids with no field
     * here.
     */
    public static final int Action_PreferenceService_getDrivePreference    = 2131755052;
    public static final int Action_PreferenceService_setDrivePreference    = 2131755053;
    public static final int Action_ProjectService_invite                   = 2131755054;
    public static final int Action_SearchStorageService_search             = 2131755055;
    public static final int Action_StorageActionsService_deleteFile        = 2131755056;
    public static final int Action_StorageActionsService_reportFileView    = 2131755057;
    public static final int Action_StorageService_createFolder             = 2131755058;
    public static final int Action_StorageService_downloadFile             = 2131755059;
    public static final int Action_StorageService_editPublicLinkMetaData   = 2131755060;
    public static final int Action_StorageService_folderById               = 2131755061;
    public static final int Action_StorageService_foldersByProjectId       = 2131755062;
    public static final int Action_StorageService_getFileInformation       = 2131755063;
    public static final int Action_StorageService_getProjects              = 2131755064;
    public static final int Action_StorageService_getPublicLinkData        = 2131755065;
    public static final int Action_StorageService_getPublicLinkMetaData    = 2131755066;
    public static final int Action_StorageService_getPublicViewerLinkInfo  = 2131755067;
    public static final int Action_StorageService_getViewablePackageLink   = 2131755068;
    public static final int Action_StorageService_refresh_download_data    = 2131755069;
    public static final int Action_StorageService_shareItem                = 2131755070;
    /**
     * Action_UploadFileService_uploadFileRequest is the only Action_ field for that service. Its
     * value, 2131755071, continues the mostly consecutive Action_ run.
     */
    public static final int Action_UploadFileService_uploadFileRequest     = 2131755071;
    public static final int Action_WikiService_getWikiByProject            = 2131755072;

    /**
     * The three Server constants are not column-aligned, and the formatter-off marker keeps them
     * as written. Their declaration order (Nova, CAD, UnitTest) differs from their value order:
     * CAD is 2131755075, Nova 2131755076 and UnitTest 2131755077.
     */
    public static final int ServerNova = 2131755076;
    public static final int ServerCAD = 2131755075;
    public static final int ServerUnitTest = 2131755077;
    // @formatter:on
}
