/*
 * Maps color resource names to int constants, one public static final field per name, for code
 * that refers to a color by its constant. Values rise strictly in the same order as the names sort
 * as strings, so no two fields share a value. All of them lie above the largest boolean constant
 * (2131034127) and below the smallest drawable one (2131230727). As compile-time constants they
 * are copied into every class that reads them, so a changed value reaches those classes only after
 * they are recompiled.
 */
package app.res;

/**
 * color resource name to value mapping
 */
@SuppressWarnings("ALL")
public final class ColorResources {
/**
 * Dark and light variants sit on adjacent values: this one is 2131099648 and its light twin is
 * 2131099649, a step of one.
 */
public static final int abc_background_cache_hint_selector_material_dark = 2131099648;
public static final int abc_background_cache_hint_selector_material_light = 2131099649;
public static final int abc_btn_colored_borderless_text_material = 2131099650;
public static final int abc_btn_colored_text_material = 2131099651;
public static final int abc_color_highlight_material = 2131099652;
public static final int abc_hint_foreground_material_dark = 2131099653;
public static final int abc_hint_foreground_material_light = 2131099654;
public static final int abc_input_method_navigation_guard = 2131099655;
public static final int abc_primary_text_disable_only_material_dark = 2131099656;
public static final int abc_primary_text_disable_only_material_light = 2131099657;
public static final int abc_primary_text_material_dark = 2131099658;
public static final int abc_primary_text_material_light = 2131099659;
/**
 * The four search-url entries run from 2131099660 to 2131099663 in a row; the bare name sorts
 * before its suffixed forms, so it takes the lowest value.
 */
public static final int abc_search_url_text = 2131099660;
public static final int abc_search_url_text_normal = 2131099661;
public static final int abc_search_url_text_pressed = 2131099662;
public static final int abc_search_url_text_selected = 2131099663;
public static final int abc_secondary_text_material_dark = 2131099664;
public static final int abc_secondary_text_material_light = 2131099665;
public static final int abc_tint_btn_checkable = 2131099666;
public static final int abc_tint_default = 2131099667;
public static final int abc_tint_edittext = 2131099668;
public static final int abc_tint_seek_thumb = 2131099669;
public static final int abc_tint_spinner = 2131099670;
public static final int abc_tint_switch_track = 2131099671;
/**
 * The step from the previous field is three (2131099671 to 2131099674), so neighbouring fields do
 * not always differ by one, and one constant cannot be computed from another by adding an offset.
 */
public static final int accent_material_dark = 2131099674;
public static final int accent_material_light = 2131099675;
public static final int actionbar_background_color = 2131099678;
public static final int background_floating_material_dark = 2131099682;
public static final int background_floating_material_light = 2131099683;
public static final int background_material_dark = 2131099684;
public static final int background_material_light = 2131099685;
public static final int bright_foreground_disabled_material_dark = 2131099696;
public static final int bright_foreground_disabled_material_light = 2131099697;
public static final int bright_foreground_inverse_material_dark = 2131099698;
public static final int bright_foreground_inverse_material_light = 2131099699;
public static final int bright_foreground_material_dark = 2131099700;
public static final int bright_foreground_material_light = 2131099701;
public static final int button_material_dark = 2131099706;
public static final int button_material_light = 2131099707;
/**
 * A larger jump happens here, from 2131099707 for the button entry to 2131099790.
 */
public static final int dim_foreground_disabled_material_dark = 2131099790;
public static final int dim_foreground_disabled_material_light = 2131099791;
public static final int dim_foreground_material_dark = 2131099792;
public static final int dim_foreground_material_light = 2131099793;
public static final int error_color_material_dark = 2131099794;
public static final int error_color_material_light = 2131099795;
public static final int foreground_material_dark = 2131099802;
public static final int foreground_material_light = 2131099803;
public static final int highlighted_text_material_dark = 2131099814;
public static final int highlighted_text_material_light = 2131099815;
public static final int login_blue = 2131099821;
public static final int material_blue_grey_800 = 2131099825;
public static final int material_blue_grey_900 = 2131099826;
public static final int material_blue_grey_950 = 2131099827;
public static final int material_deep_teal_200 = 2131099828;
public static final int material_deep_teal_500 = 2131099829;
public static final int material_grey_100 = 2131099830;
public static final int material_grey_300 = 2131099831;
/**
 * The grey shades follow string order, not numeric order (100, 300, 50, 600), so material_grey_50
 * (2131099832) gets a larger value than material_grey_300 (2131099831).
 */
public static final int material_grey_50 = 2131099832;
public static final int material_grey_600 = 2131099833;
public static final int material_grey_800 = 2131099834;
public static final int material_grey_850 = 2131099835;
public static final int material_grey_900 = 2131099836;
/**
 * The four notification entries are consecutive, 2131099874 through 2131099877.
 */
public static final int notification_action_color_filter = 2131099874;
public static final int notification_background_circle_color = 2131099875;
public static final int notification_icon_bg_color = 2131099876;
public static final int notification_material_background_media_default_color = 2131099877;
public static final int primary_dark_material_dark = 2131099886;
public static final int primary_dark_material_light = 2131099887;
public static final int primary_material_dark = 2131099888;
public static final int primary_material_light = 2131099889;
public static final int primary_text_default_material_dark = 2131099890;
public static final int primary_text_default_material_light = 2131099891;
public static final int primary_text_disabled_material_dark = 2131099892;
public static final int primary_text_disabled_material_light = 2131099893;
public static final int ripple_material_dark = 2131099897;
public static final int ripple_material_light = 2131099898;
public static final int secondary_text_default_material_dark = 2131099900;
public static final int secondary_text_default_material_light = 2131099901;
public static final int secondary_text_disabled_material_dark = 2131099902;
public static final int secondary_text_disabled_material_light = 2131099903;
/**
 * The switch thumb entries come in three dark/light pairs, 2131099914 through 2131099919, and each
 * pair differs by one.
 */
public static final int switch_thumb_disabled_material_dark = 2131099914;
public static final int switch_thumb_disabled_material_light = 2131099915;
public static final int switch_thumb_material_dark = 2131099916;
public static final int switch_thumb_material_light = 2131099917;
public static final int switch_thumb_normal_material_dark = 2131099918;
public static final int switch_thumb_normal_material_light = 2131099919;
public static final int tooltip_background_dark = 2131099922;
/**
 * The tooltip pair closes the class, so 2131099923 is its largest value.
 */
public static final int tooltip_background_light = 2131099923;

}
