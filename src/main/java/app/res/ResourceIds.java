/*
 * Maps names to fixed int identifiers, each a public static final int field of one final class.
 * Most fields are constant variables whose values the compiler copies into every class that reads
 * them. The last two are blank finals set in a static initializer, so they are read from this
 * class at run time.
 */
package app.res;

/**
 * Being final, the class cannot be subclassed, and it declares no methods, so all it holds is the
 * field table and the static block at its end.
 */
public final class ResourceIds
{
	/**
	 * Each field with an initializer is a compile-time constant, so it can serve as a switch case
	 * label, and a changed value reaches only code that is recompiled against it. No two fields in
	 * this class share a value. From here to Action_SearchStorageService_search the values rise in
	 * declaration order, with one exception.
	 */
	public static final int action0 = 2131296267;
	public static final int action_bar = 2131296269;
	public static final int action_bar_activity_content = 2131296270;
	public static final int action_bar_container = 2131296271;
	public static final int action_bar_root = 2131296272;
	public static final int action_bar_spinner = 2131296273;
	public static final int action_bar_subtitle = 2131296274;
	public static final int action_bar_title = 2131296275;
	public static final int action_container = 2131296276;
	public static final int action_context_bar = 2131296277;
	public static final int action_divider = 2131296278;
	public static final int action_image = 2131296279;
	public static final int action_menu_divider = 2131296280;
	public static final int action_menu_presenter = 2131296281;
	public static final int action_mode_bar = 2131296282;
	public static final int action_mode_bar_stub = 2131296283;
	public static final int action_mode_close_button = 2131296284;
	public static final int action_text = 2131296285;
	public static final int actions = 2131296286;
	public static final int activity_chooser_view_content = 2131296296;
	public static final int add = 2131296332;
	public static final int alertTitle = 2131296335;
	public static final int async = 2131296348;
	public static final int blocking = 2131296357;
	public static final int bottom = 2131296363;
	public static final int buttonPanel = 2131296368;
	public static final int cancel_action = 2131296386;
	public static final int checkbox = 2131296406;
	public static final int chronometer = 2131296407;
	public static final int content = 2131296514;
	public static final int contentPanel = 2131296517;
	public static final int custom = 2131296529;
	public static final int customPanel = 2131296530;
	public static final int dataContent = 2131296533;
	public static final int dataCustomLoader = 2131296534;
	public static final int dataLoader = 2131296535;
	public static final int decor_content_parent = 2131296538;
	public static final int default_activity_button = 2131296539;
	public static final int edit_query = 2131296559;
	public static final int end = 2131296562;
	public static final int end_padder = 2131296563;
	public static final int expand_activities_button = 2131296569;
	public static final int expanded_menu = 2131296574;
	public static final int forever = 2131296600;
	public static final int group_divider = 2131296698;
	public static final int home = 2131296701;
	public static final int icon = 2131296708;
	public static final int icon_group = 2131296709;
	public static final int image = 2131296714;
	public static final int info = 2131296720;
	public static final int italic = 2131296790;
	public static final int labelStub = 2131296845;
	public static final int left = 2131296854;
	public static final int line1 = 2131296856;
	public static final int line3 = 2131296857;
	public static final int list = 2131296858;
	public static final int listItemFooterProgress = 2131296859;
	public static final int listMode = 2131296860;
	public static final int list_item = 2131296861;
	public static final int loader_comments = 2131296864;
	public static final int loader_last_update = 2131296865;
	public static final int loader_layers = 2131296866;
	public static final int loader_main = 2131296867;
	public static final int loader_parts = 2131296868;
	public static final int loader_properties = 2131296869;
	public static final int loader_sheets = 2131296871;
	public static final int media_actions = 2131296921;
	public static final int message = 2131296939;
	public static final int multiply = 2131296973;
	public static final int noDataLabel = 2131296992;
	public static final int none = 2131296993;
	public static final int normal = 2131296994;
	public static final int notification_background = 2131296996;
	public static final int notification_main_column = 2131296997;
	public static final int notification_main_column_container = 2131296998;
	public static final int parentPanel = 2131297003;
	public static final int progress_circular = 2131297029;
	public static final int progress_horizontal = 2131297030;
	public static final int radio = 2131297035;
	public static final int right = 2131297041;
	public static final int right_icon = 2131297042;
	public static final int right_side = 2131297044;
	public static final int screen = 2131297053;
	public static final int scrollIndicatorDown = 2131297055;
	public static final int scrollIndicatorUp = 2131297056;
	public static final int scrollView = 2131297057;
	public static final int search_badge = 2131297061;
	public static final int search_bar = 2131297062;
	public static final int search_button = 2131297063;
	public static final int search_close_btn = 2131297064;
	public static final int search_edit_frame = 2131297065;
	public static final int search_go_btn = 2131297066;
	public static final int search_mag_icon = 2131297067;
	public static final int search_plate = 2131297068;
	public static final int search_src_text = 2131297069;
	public static final int search_voice_btn = 2131297070;
	public static final int select_dialog_listview = 2131297073;
	public static final int shortcut = 2131297076;
	public static final int spacer = 2131297096;
	public static final int splash_button = 2131297101;
	public static final int split_action_bar = 2131297102;
	public static final int src_atop = 2131297103;
	public static final int src_in = 2131297104;
	public static final int src_over = 2131297105;
	public static final int start = 2131297107;
	public static final int status_bar_latest_event_content = 2131297109;
	public static final int submenuarrow = 2131297123;
	public static final int submit_area = 2131297124;
	public static final int tabMode = 2131297126;
	public static final int tag_transition_group = 2131297132;
	public static final int tag_unhandled_key_event_manager = 2131297133;
	public static final int tag_unhandled_key_listeners = 2131297134;
	public static final int text = 2131297139;
	public static final int text2 = 2131297141;
	public static final int textSpacerNoButtons = 2131297142;
	public static final int textSpacerNoTitle = 2131297143;
	public static final int time = 2131297155;
	public static final int title = 2131297157;
	public static final int titleDividerNoCustom = 2131297158;
	/**
	 * TAG_VIEW_HOLDER is that exception: its value is lower than that of action0, the first field,
	 * so it breaks the ascending run.
	 */
	public static final int TAG_VIEW_HOLDER = 2131296263;
	public static final int title_template = 2131297160;
	public static final int top = 2131297164;
	public static final int topPanel = 2131297165;
	public static final int uniform = 2131297174;
	public static final int up = 2131297176;
	public static final int wrap_content = 2131297302;
	/**
	 * This is the largest value in the class, well above the run that precedes it, and the only
	 * name starting with Action_.
	 */
	public static final int Action_SearchStorageService_search = 2131755055;

	/**
	 * These two have no initializer, so they are not constant expressions. Other classes read them
	 * at run time, which first runs this class's static initializer, and they cannot be used as
	 * switch case labels.
	 */
	public static final int tag_image_loader_handler_url;
	public static final int tag_image_loader_handler_checker;

	static {
		// Java requires each blank final static to be assigned exactly once in this block. Both
		// values fall just below tag_transition_group, and checker gets the lower value even
		// though url is declared first.
		tag_image_loader_handler_checker = 2131297130;
		tag_image_loader_handler_url = 2131297131;
	}
}
