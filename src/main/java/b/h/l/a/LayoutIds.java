/*
 * Maps layout names to fixed int ids, one public static final constant each, for code that needs a
 * layout id by name. Entries are sorted by name, and their values rise in the same order, though
 * not always by one. Every value is a compile-time constant, so Java copies it into each class
 * that reads it. Changing a number here therefore has no effect on callers that are already
 * compiled until they are rebuilt. The class holds no state and has no methods.
 */
package b.h.l.a;

/**
 * Layout resource ids.
 */
public final class LayoutIds {
    /**
     * The abc_ entries run without a gap from 2131558401 up to 2131558428, one more per name.
     */
    public static final int abc_action_bar_title_item = 2131558401;
    public static final int abc_action_bar_up_container = 2131558402;
    public static final int abc_action_menu_item_layout = 2131558403;
    public static final int abc_action_menu_layout = 2131558404;
    public static final int abc_action_mode_bar = 2131558405;
    public static final int abc_action_mode_close_item_material = 2131558406;
    public static final int abc_activity_chooser_view = 2131558407;
    public static final int abc_activity_chooser_view_list_item = 2131558408;
    public static final int abc_alert_dialog_button_bar_material = 2131558409;
    public static final int abc_alert_dialog_material = 2131558410;
    public static final int abc_alert_dialog_title_material = 2131558411;
    public static final int abc_cascading_menu_item_layout = 2131558412;
    public static final int abc_dialog_title_material = 2131558413;
    public static final int abc_expanded_menu_layout = 2131558414;
    public static final int abc_list_menu_item_checkbox = 2131558415;
    public static final int abc_list_menu_item_icon = 2131558416;
    public static final int abc_list_menu_item_layout = 2131558417;
    public static final int abc_list_menu_item_radio = 2131558418;
    public static final int abc_popup_menu_header_item_layout = 2131558419;
    public static final int abc_popup_menu_item_layout = 2131558420;
    public static final int abc_screen_content_include = 2131558421;
    public static final int abc_screen_simple = 2131558422;
    public static final int abc_screen_simple_overlay_action_mode = 2131558423;
    public static final int abc_screen_toolbar = 2131558424;
    public static final int abc_search_dropdown_item_icons_2line = 2131558425;
    public static final int abc_search_view = 2131558426;
    public static final int abc_select_dialog_material = 2131558427;
    public static final int abc_tooltip = 2131558428;
    /**
     * The numbering skips from 2131558428 to 2131558433 here, so an id cannot be derived from its
     * neighbour by adding one; each must be read from its own constant.
     */
    public static final int actions_popup_double_item = 2131558433;
    public static final int actions_popup_item = 2131558434;
    public static final int activity_milkshake_activation = 2131558438;
    public static final int activity_milkshake_loading = 2131558439;
    /**
     * The appkit_ ids are spaced apart (2131558459, 2131558465, 2131558467, 2131558469), and the
     * values between them are not assigned to any constant in this class.
     */
    public static final int appkit_error = 2131558459;
    public static final int appkit_navigation_spinner = 2131558465;
    public static final int appkit_spinner_view = 2131558467;
    public static final int appkit_toolbar = 2131558469;
    /**
     * Gaps widen from here, for example 2131558469 to 2131558571, while entries that share a
     * prefix mostly stay consecutive.
     */
    public static final int bottom_confirm_button = 2131558571;
    public static final int bottom_menu_item_view = 2131558572;
    public static final int bottom_menu_simple_item_view = 2131558573;
    public static final int bs_viewer_layout = 2131558581;
    public static final int circle_avatar_layout = 2131558706;
    /**
     * custom_dialog through date_picker_view_animator form one unbroken run, 2131558753 to
     * 2131558759.
     */
    public static final int custom_dialog = 2131558753;
    public static final int customisable_bottom_sheet_dialog = 2131558754;
    public static final int date_picker_dialog = 2131558755;
    public static final int date_picker_done_button = 2131558756;
    public static final int date_picker_header_view = 2131558757;
    public static final int date_picker_selected_date = 2131558758;
    public static final int date_picker_view_animator = 2131558759;
    public static final int default_header = 2131558763;
    /**
     * The design_ group is another unbroken run of fourteen ids, 2131558767 to 2131558780.
     */
    public static final int design_bottom_navigation_item = 2131558767;
    public static final int design_bottom_sheet_dialog = 2131558768;
    public static final int design_layout_snackbar = 2131558769;
    public static final int design_layout_snackbar_include = 2131558770;
    public static final int design_layout_tab_icon = 2131558771;
    public static final int design_layout_tab_text = 2131558772;
    public static final int design_menu_item_action_area = 2131558773;
    public static final int design_navigation_item = 2131558774;
    public static final int design_navigation_item_header = 2131558775;
    public static final int design_navigation_item_separator = 2131558776;
    public static final int design_navigation_item_subheader = 2131558777;
    public static final int design_navigation_menu = 2131558778;
    public static final int design_navigation_menu_item = 2131558779;
    public static final int design_text_input_password_icon = 2131558780;
    public static final int expand_button = 2131558836;
    /**
     * Values jump from 2131558836 to 2131559211 here, the widest step in the table, so
     * alphabetical neighbours can sit far apart numerically.
     */
    public static final int milkshake_search_view = 2131559211;
    public static final int modal_bottom_sheet = 2131559212;
    public static final int modal_dialog_bottom_sheet = 2131559213;
    public static final int modern_modal_dialog_bottom_sheet = 2131559214;
    public static final int modern_modal_dialog_toolbar_search = 2131559215;
    public static final int mtrl_layout_snackbar = 2131559230;
    public static final int mtrl_layout_snackbar_include = 2131559231;
    /**
     * The notification_ entries are fifteen consecutive ids, 2131559419 to 2131559433.
     */
    public static final int notification_action = 2131559419;
    public static final int notification_action_tombstone = 2131559420;
    public static final int notification_media_action = 2131559421;
    public static final int notification_media_cancel_action = 2131559422;
    public static final int notification_template_big_media = 2131559423;
    public static final int notification_template_big_media_custom = 2131559424;
    public static final int notification_template_big_media_narrow = 2131559425;
    public static final int notification_template_big_media_narrow_custom = 2131559426;
    public static final int notification_template_custom_big = 2131559427;
    public static final int notification_template_icon_group = 2131559428;
    public static final int notification_template_lines_media = 2131559429;
    public static final int notification_template_media = 2131559430;
    public static final int notification_template_media_custom = 2131559431;
    public static final int notification_template_part_chronometer = 2131559432;
    public static final int notification_template_part_time = 2131559433;
    public static final int popup_dialog_actions = 2131559530;
    /**
     * The preference_ ids are consecutive from 2131559554 to 2131559565, then skip 2131559566
     * before preference_recyclerview at 2131559567.
     */
    public static final int preference = 2131559554;
    public static final int preference_category = 2131559555;
    public static final int preference_category_material = 2131559556;
    public static final int preference_category_material_vk = 2131559557;
    public static final int preference_category_milkshake = 2131559558;
    public static final int preference_dialog_edittext = 2131559559;
    public static final int preference_dropdown = 2131559560;
    public static final int preference_dropdown_material = 2131559561;
    public static final int preference_information = 2131559562;
    public static final int preference_information_material = 2131559563;
    public static final int preference_list_fragment = 2131559564;
    public static final int preference_material = 2131559565;
    public static final int preference_recyclerview = 2131559567;
    public static final int preference_widget_checkbox = 2131559568;
    public static final int preference_widget_seekbar = 2131559569;
    public static final int preference_widget_seekbar_material = 2131559570;
    public static final int preference_widget_switch = 2131559571;
    public static final int preference_widget_switch_compat = 2131559572;
    /**
     * search_view_with_anim_start and the three select_dialog_ ids are consecutive, 2131559670 to
     * 2131559673.
     */
    public static final int search_view_with_anim_start = 2131559670;
    public static final int select_dialog_item_material = 2131559671;
    public static final int select_dialog_multichoice_material = 2131559672;
    public static final int select_dialog_singlechoice_material = 2131559673;
    public static final int support_simple_spinner_dropdown_item = 2131559784;
    public static final int time_header_label = 2131559794;
    public static final int time_picker_dialog = 2131559795;
    public static final int tip_bubble = 2131559796;
    public static final int tip_container = 2131559797;
    /**
     * toolbar, toolbar_modern_search_view and toolbar_white step by two (2131559804, 2131559806,
     * 2131559808), leaving the odd values between them unassigned here.
     */
    public static final int toolbar = 2131559804;
    public static final int toolbar_modern_search_view = 2131559806;
    public static final int toolbar_white = 2131559808;
    public static final int view_linktext = 2131559860;
    public static final int view_modern_search = 2131559862;
    public static final int view_rounded_search = 2131559871;
    public static final int view_text = 2131559881;
    public static final int view_tooltip = 2131559883;
    /**
     * The vk_alert_ ids are consecutive, 2131559889 to 2131559892, while the two vk_snackbar ids
     * follow after a gap.
     */
    public static final int vk_alert_dialog = 2131559889;
    public static final int vk_alert_dialog_button_bar = 2131559890;
    public static final int vk_alert_dialog_title = 2131559891;
    public static final int vk_alert_input = 2131559892;
    public static final int vk_snackbar = 2131559921;
    public static final int vk_snackbar_content = 2131559922;
    /**
     * The last two values, 2131560138 and 2131560157, are the highest in the table, so the
     * name-sorted order stays numerically ascending to the end.
     */
    public static final int vklib_actionslistview_entry = 2131560138;
    public static final int year_label_text_view = 2131560157;
}
