/*
 * Holds int resource identifiers for drawables, one public static final constant per name, for
 * passing to platform calls that take a drawable ID, such as Resources.getDrawable or
 * ImageView.setImageResource. The class has no state and no behavior: the final modifier and the
 * private constructor leave it as a namespace of constants. Each field is a compile-time constant,
 * so javac copies its number into every class that reads it, and a caller keeps the value it was
 * compiled against. Code that uses these IDs must be rebuilt together with this class whenever the
 * numbers change, or it will ask for the wrong drawable.
 */
package com.hihonor.uikit.phone.hwcolumnlayout;

/**
 * Being final, the class cannot be subclassed, and its members are read statically by name, for
 * example R$drawable.notification_bg yields 2131231213 without any object being created.
 */
public final class R$drawable {

    /**
     * The empty private constructor keeps other classes from creating instances, which would carry
     * nothing because every member is static.
     */
    private R$drawable() {
    }

    /**
     * This first value, 2131230720, is the lowest in the class, and the values rise down the file.
     * Treat them as opaque handles rather than indexes: subtracting 2131230720 from the last
     * value, 2131231229, gives 509, yet fewer than 509 fields are declared, so an array sized or
     * indexed from these numbers would not line up with the fields.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230720;

    /**
     * Because the values strictly increase from field to field, no two fields share a number, so
     * they can all serve as case labels in one switch statement without a duplicate-label compile
     * error.
     */
    public static final int abc_action_bar_item_background_material = 2131230721;

    public static final int abc_btn_borderless_material = 2131230722;

    public static final int abc_btn_check_material = 2131230723;

    public static final int abc_btn_check_material_anim = 2131230724;

    /**
     * The numeric suffixes in these two names match nothing in the IDs themselves: 2131230725 and
     * 2131230726 are simply adjacent, so no frame count or position can be read from the value.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230725;

    public static final int abc_btn_check_to_on_mtrl_015 = 2131230726;

    public static final int abc_btn_colored_material = 2131230727;

    public static final int abc_btn_default_mtrl_shape = 2131230728;

    public static final int abc_btn_radio_material = 2131230729;

    public static final int abc_btn_radio_material_anim = 2131230730;

    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230731;

    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230732;

    /**
     * Here the suffixes 00001 and 00012 differ by eleven, but the IDs 2131230733 and 2131230734
     * differ by one, which again shows that name suffixes and ID offsets are unrelated.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230733;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230734;

    public static final int abc_cab_background_internal_bg = 2131230735;

    public static final int abc_cab_background_top_material = 2131230736;

    public static final int abc_cab_background_top_mtrl_alpha = 2131230737;

    public static final int abc_control_background_material = 2131230738;

    public static final int abc_dialog_material_background = 2131230739;

    public static final int abc_edit_text_material = 2131230740;

    public static final int abc_ic_ab_back_material = 2131230741;

    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230742;

    public static final int abc_ic_clear_material = 2131230743;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230744;

    public static final int abc_ic_go_search_api_material = 2131230745;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230746;

    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230747;

    public static final int abc_ic_menu_overflow_material = 2131230748;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230749;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230750;

    public static final int abc_ic_menu_share_mtrl_alpha = 2131230751;

    public static final int abc_ic_search_api_material = 2131230752;

    public static final int abc_ic_star_black_16dp = 2131230753;

    public static final int abc_ic_star_black_36dp = 2131230754;

    public static final int abc_ic_star_black_48dp = 2131230755;

    public static final int abc_ic_star_half_black_16dp = 2131230756;

    public static final int abc_ic_star_half_black_36dp = 2131230757;

    public static final int abc_ic_star_half_black_48dp = 2131230758;

    public static final int abc_ic_voice_search_api_material = 2131230759;

    public static final int abc_item_background_holo_dark = 2131230760;

    public static final int abc_item_background_holo_light = 2131230761;

    public static final int abc_list_divider_material = 2131230762;

    public static final int abc_list_divider_mtrl_alpha = 2131230763;

    public static final int abc_list_focused_holo = 2131230764;

    public static final int abc_list_longpressed_holo = 2131230765;

    public static final int abc_list_pressed_holo_dark = 2131230766;

    public static final int abc_list_pressed_holo_light = 2131230767;

    public static final int abc_list_selector_background_transition_holo_dark = 2131230768;

    public static final int abc_list_selector_background_transition_holo_light = 2131230769;

    public static final int abc_list_selector_disabled_holo_dark = 2131230770;

    public static final int abc_list_selector_disabled_holo_light = 2131230771;

    public static final int abc_list_selector_holo_dark = 2131230772;

    public static final int abc_list_selector_holo_light = 2131230773;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230774;

    public static final int abc_popup_background_mtrl_mult = 2131230775;

    public static final int abc_ratingbar_indicator_material = 2131230776;

    public static final int abc_ratingbar_material = 2131230777;

    public static final int abc_ratingbar_small_material = 2131230778;

    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230779;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230780;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230781;

    public static final int abc_scrubber_primary_mtrl_alpha = 2131230782;

    public static final int abc_scrubber_track_mtrl_alpha = 2131230783;

    public static final int abc_seekbar_thumb_material = 2131230784;

    public static final int abc_seekbar_tick_mark_material = 2131230785;

    public static final int abc_seekbar_track_material = 2131230786;

    public static final int abc_spinner_mtrl_am_alpha = 2131230787;

    public static final int abc_spinner_textfield_background_material = 2131230788;

    public static final int abc_switch_thumb_material = 2131230789;

    public static final int abc_switch_track_mtrl_alpha = 2131230790;

    public static final int abc_tab_indicator_material = 2131230791;

    public static final int abc_tab_indicator_mtrl_alpha = 2131230792;

    public static final int abc_text_cursor_material = 2131230793;

    public static final int abc_text_select_handle_left_mtrl_dark = 2131230794;

    public static final int abc_text_select_handle_left_mtrl_light = 2131230795;

    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230796;

    public static final int abc_text_select_handle_middle_mtrl_light = 2131230797;

    public static final int abc_text_select_handle_right_mtrl_dark = 2131230798;

    public static final int abc_text_select_handle_right_mtrl_light = 2131230799;

    public static final int abc_textfield_activated_mtrl_alpha = 2131230800;

    public static final int abc_textfield_default_mtrl_alpha = 2131230801;

    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;

    public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;

    public static final int abc_textfield_search_material = 2131230804;

    public static final int abc_vector_test = 2131230805;

    /**
     * The sequence skips a number at this point: abc_vector_test is 2131230805 and this field is
     * 2131230807, a step of two. Code that steps from one ID to the next by adding one would reach
     * 2131230806, which matches no field in this class.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230807;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230808;

    public static final int btn_checkbox_unchecked_mtrl = 2131230809;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230810;

    public static final int btn_radio_off_mtrl = 2131230811;

    public static final int btn_radio_off_to_on_mtrl_animation = 2131230812;

    public static final int btn_radio_on_mtrl = 2131230813;

    public static final int btn_radio_on_to_off_mtrl_animation = 2131230814;

    /**
     * A larger jump occurs here, from 2131230814 on the previous line to 2131230846, a difference
     * of 32. Iterating over a numeric range between two known IDs would therefore visit many
     * values that have no field here.
     */
    public static final int hwbutton_default_large_magic = 2131230846;

    public static final int hwbutton_default_large_magic_dark = 2131230847;

    public static final int hwbutton_default_large_magic_disable_drawable = 2131230848;

    public static final int hwbutton_default_large_magic_disable_drawable_dark = 2131230849;

    public static final int hwbutton_default_large_magic_disable_drawable_translucent = 2131230850;

    public static final int hwbutton_default_large_magic_drawable = 2131230851;

    public static final int hwbutton_default_large_magic_drawable_dark = 2131230852;

    public static final int hwbutton_default_large_magic_drawable_translucent = 2131230853;

    public static final int hwbutton_default_large_magic_pressed_layer = 2131230854;

    public static final int hwbutton_default_large_magic_pressed_layer_dark = 2131230855;

    public static final int hwbutton_default_large_magic_pressed_layer_translucent = 2131230856;

    public static final int hwbutton_default_large_magic_translucent = 2131230857;

    /**
     * Variant names do not sit at a fixed offset from their base name. This base value is
     * 2131230858 and its _dark variant is 2131230861, three apart, while the large base 2131230846
     * and its _dark variant 2131230847 are one apart. Look up each variant by its own field
     * instead of adding an offset to the base.
     */
    public static final int hwbutton_default_magic = 2131230858;

    public static final int hwbutton_default_magic_blur_dark = 2131230859;

    public static final int hwbutton_default_magic_blur_light = 2131230860;

    public static final int hwbutton_default_magic_dark = 2131230861;

    public static final int hwbutton_default_magic_disable_drawable = 2131230862;

    public static final int hwbutton_default_magic_disable_drawable_dark = 2131230863;

    public static final int hwbutton_default_magic_disable_drawable_translucent = 2131230864;

    public static final int hwbutton_default_magic_drawable = 2131230865;

    public static final int hwbutton_default_magic_drawable_blur = 2131230866;

    public static final int hwbutton_default_magic_drawable_blur_dark = 2131230867;

    public static final int hwbutton_default_magic_drawable_dark = 2131230868;

    public static final int hwbutton_default_magic_drawable_pressed_blur = 2131230869;

    public static final int hwbutton_default_magic_drawable_pressed_blur_dark = 2131230870;

    public static final int hwbutton_default_magic_drawable_translucent = 2131230871;

    public static final int hwbutton_default_magic_pressed_layer = 2131230872;

    public static final int hwbutton_default_magic_pressed_layer_dark = 2131230873;

    public static final int hwbutton_default_magic_pressed_layer_translucent = 2131230874;

    public static final int hwbutton_default_magic_translucent = 2131230875;

    /**
     * The small group follows the same naming layout as the large group above. Its base,
     * 2131230876, and its _dark variant, 2131230877, happen to be adjacent, but the preceding
     * group shows the spacing can differ, so nothing should depend on it.
     */
    public static final int hwbutton_default_small_magic = 2131230876;

    public static final int hwbutton_default_small_magic_dark = 2131230877;

    public static final int hwbutton_default_small_magic_disable_drawable = 2131230878;

    public static final int hwbutton_default_small_magic_disable_drawable_dark = 2131230879;

    public static final int hwbutton_default_small_magic_disable_drawable_translucent = 2131230880;

    public static final int hwbutton_default_small_magic_drawable = 2131230881;

    public static final int hwbutton_default_small_magic_drawable_dark = 2131230882;

    public static final int hwbutton_default_small_magic_drawable_translucent = 2131230883;

    public static final int hwbutton_default_small_magic_pressed_layer = 2131230884;

    public static final int hwbutton_default_small_magic_pressed_layer_dark = 2131230885;

    public static final int hwbutton_default_small_magic_pressed_layer_translucent = 2131230886;

    public static final int hwbutton_default_small_magic_translucent = 2131230887;

    /**
     * Every field is public static final, so a caller that wants the emphasize form of a button
     * reads this constant directly. Nothing in this class maps a default field to its emphasize
     * counterpart; any such choice lives in the code that reads these IDs.
     */
    public static final int hwbutton_emphasize_large_magic = 2131230888;

    public static final int hwbutton_emphasize_large_magic_dark = 2131230889;

    public static final int hwbutton_emphasize_large_magic_disable_drawable = 2131230890;

    public static final int hwbutton_emphasize_large_magic_disable_drawable_dark = 2131230891;

    public static final int hwbutton_emphasize_large_magic_disable_drawable_translucent = 2131230892;

    public static final int hwbutton_emphasize_large_magic_drawable = 2131230893;

    public static final int hwbutton_emphasize_large_magic_drawable_dark = 2131230894;

    public static final int hwbutton_emphasize_large_magic_drawable_translucent = 2131230895;

    public static final int hwbutton_emphasize_large_magic_pressed_layer = 2131230896;

    public static final int hwbutton_emphasize_large_magic_pressed_layer_dark = 2131230897;

    public static final int hwbutton_emphasize_large_magic_pressed_layer_translucent = 2131230898;

    public static final int hwbutton_emphasize_large_magic_translucent = 2131230899;

    public static final int hwbutton_emphasize_magic = 2131230900;

    public static final int hwbutton_emphasize_magic_dark = 2131230901;

    public static final int hwbutton_emphasize_magic_disable_drawable = 2131230902;

    public static final int hwbutton_emphasize_magic_disable_drawable_dark = 2131230903;

    public static final int hwbutton_emphasize_magic_disable_drawable_translucent = 2131230904;

    public static final int hwbutton_emphasize_magic_drawable = 2131230905;

    public static final int hwbutton_emphasize_magic_drawable_dark = 2131230906;

    public static final int hwbutton_emphasize_magic_drawable_translucent = 2131230907;

    public static final int hwbutton_emphasize_magic_pressed_layer = 2131230908;

    public static final int hwbutton_emphasize_magic_pressed_layer_dark = 2131230909;

    public static final int hwbutton_emphasize_magic_pressed_layer_translucent = 2131230910;

    public static final int hwbutton_emphasize_magic_translucent = 2131230911;

    public static final int hwbutton_emphasize_small_magic = 2131230912;

    public static final int hwbutton_emphasize_small_magic_dark = 2131230913;

    public static final int hwbutton_emphasize_small_magic_disable_drawable = 2131230914;

    public static final int hwbutton_emphasize_small_magic_disable_drawable_dark = 2131230915;

    public static final int hwbutton_emphasize_small_magic_disable_drawable_translucent = 2131230916;

    public static final int hwbutton_emphasize_small_magic_drawable = 2131230917;

    public static final int hwbutton_emphasize_small_magic_drawable_dark = 2131230918;

    public static final int hwbutton_emphasize_small_magic_drawable_translucent = 2131230919;

    public static final int hwbutton_emphasize_small_magic_pressed_layer = 2131230920;

    public static final int hwbutton_emphasize_small_magic_pressed_layer_dark = 2131230921;

    public static final int hwbutton_emphasize_small_magic_pressed_layer_translucent = 2131230922;

    public static final int hwbutton_emphasize_small_magic_translucent = 2131230923;

    /**
     * Both borderless selector fields sit next to each other, 2131230924 and 2131230925. That
     * adjacency is a property of this listing only, and a caller choosing between them should name
     * the field it wants.
     */
    public static final int hwbutton_selector_borderless_magic = 2131230924;

    public static final int hwbutton_selector_borderless_magic_dark = 2131230925;

    /**
     * These text button fields run from 2131230926 to 2131230928, and hwbutton_transparentmagic
     * follows at 2131230929, the last value before the next jump.
     */
    public static final int hwbutton_text_btn_default = 2131230926;

    public static final int hwbutton_text_btn_pressed = 2131230927;

    public static final int hwbutton_text_btn_pressed_dark = 2131230928;

    public static final int hwbutton_transparentmagic = 2131230929;

    /**
     * The IDs jump again here, from 2131230929 to 2131231043, a gap of 114. As at the earlier
     * gaps, the numbers between have no field in this class.
     */
    public static final int hwprogressbar_horizontal_magic = 2131231043;

    public static final int hwprogressbar_horizontal_magic_dark = 2131231044;

    /**
     * Another gap: from 2131231044 on the previous line to 2131231183, a difference of 139. The
     * divider fields that follow run contiguously up to 2131231190.
     */
    public static final int magic_horizontal_bolded_divider = 2131231183;

    public static final int magic_horizontal_bolded_divider_dark = 2131231184;

    public static final int magic_horizontal_bolded_divider_no_padding = 2131231185;

    public static final int magic_horizontal_bolded_divider_no_padding_dark = 2131231186;

    public static final int magic_horizontal_divider = 2131231187;

    public static final int magic_horizontal_divider_dark = 2131231188;

    public static final int magic_horizontal_divider_nopadding = 2131231189;

    public static final int magic_horizontal_divider_nopadding_dark = 2131231190;

    /**
     * The launcher-card fields pair each name with a _dark twin one number higher, for example
     * _drawable at 2131231195 and _drawable_dark at 2131231196. That holds only for the pairs
     * shown here and is not a rule the class enforces.
     */
    public static final int magic_launchercard_public_btn = 2131231191;

    public static final int magic_launchercard_public_btn_dark = 2131231192;

    public static final int magic_launchercard_public_btn_disable_drawable = 2131231193;

    public static final int magic_launchercard_public_btn_disable_drawable_dark = 2131231194;

    public static final int magic_launchercard_public_btn_drawable = 2131231195;

    public static final int magic_launchercard_public_btn_drawable_dark = 2131231196;

    /**
     * Variant spacing in this hovered group is irregular: the base is 2131231197, its _dark form
     * is 2131231201 and its _translucent form is 2131231211, so the variants are spread across the
     * group rather than adjacent to their base.
     */
    public static final int magicui_hovered = 2131231197;

    public static final int magicui_hovered_borderless = 2131231198;

    public static final int magicui_hovered_borderless_dark = 2131231199;

    public static final int magicui_hovered_borderless_translucent = 2131231200;

    public static final int magicui_hovered_dark = 2131231201;

    public static final int magicui_hovered_large = 2131231202;

    public static final int magicui_hovered_large_dark = 2131231203;

    public static final int magicui_hovered_large_translucent = 2131231204;

    /**
     * The sequence skips from 2131231204 to 2131231208, a step of four, so the three values in
     * between have no field here.
     */
    public static final int magicui_hovered_small = 2131231208;

    public static final int magicui_hovered_small_dark = 2131231209;

    public static final int magicui_hovered_small_translucent = 2131231210;

    public static final int magicui_hovered_translucent = 2131231211;

    /**
     * Nothing in this class checks that an ID is valid. A wrong or stale number passed to
     * Resources.getDrawable fails only at lookup time, where the platform throws
     * Resources.NotFoundException for an ID it does not know.
     */
    public static final int notification_action_background = 2131231212;

    public static final int notification_bg = 2131231213;

    public static final int notification_bg_low = 2131231214;

    public static final int notification_bg_low_normal = 2131231215;

    public static final int notification_bg_low_pressed = 2131231216;

    public static final int notification_bg_normal = 2131231217;

    public static final int notification_bg_normal_pressed = 2131231218;

    public static final int notification_icon_background = 2131231219;

    public static final int notification_template_icon_bg = 2131231220;

    public static final int notification_template_icon_low_bg = 2131231221;

    public static final int notification_tile_bg = 2131231222;

    public static final int notify_panel_notification_icon_bg = 2131231223;

    /**
     * One more gap: 2131231223 on the previous line to 2131231228 here, a step of five, with no
     * fields for the four numbers between.
     */
    public static final int tooltip_frame_dark = 2131231228;

    /**
     * This is the highest value in the class, 2131231229. Because every field is a compile-time
     * constant, a new field added after it gains nothing in callers that are not recompiled.
     */
    public static final int tooltip_frame_light = 2131231229;
}
