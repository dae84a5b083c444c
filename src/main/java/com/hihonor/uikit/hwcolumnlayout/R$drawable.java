/*
 * Holds integer identifiers for drawable resources, one public static final int per name, so other
 * code can hand a drawable to the platform's resource lookups by field name instead of by a bare
 * number. The class has no state beyond these constants and cannot be instantiated, so there is no
 * call order to keep and nothing to set up first. Values climb down the file while the names run
 * alphabetically, but the sequence has gaps, so no identifier can be worked out from its
 * neighbour. Each field is a constant variable under Java rules, so classes that use one carry a
 * copy of its value rather than reading it from here at run time, and a changed value reaches them
 * only when they are rebuilt.
 */
package com.hihonor.uikit.hwcolumnlayout;

/**
 * Being final, with only a private constructor, the class serves purely as a namespace. An int
 * taken from it means nothing by itself; it is only useful when passed to a resource call such as
 * Resources.getDrawable or View.setBackgroundResource, which resolves it against the packaged
 * resources.
 */
public final class R$drawable {

    /**
     * The abc_ entries open the range at 0x7f080000, which is 2131230720 in decimal, the form a
     * log line or debugger usually prints. Adding the low part gives any later value, so
     * abc_btn_check_material at 0x7f080003 prints as 2131230723, and matching a logged number back
     * to a name goes through that sum.
     */
    public static final int abc_ab_share_pack_mtrl_alpha=0x7f080000;

    public static final int abc_action_bar_item_background_material=0x7f080001;

    public static final int abc_btn_borderless_material=0x7f080002;

    public static final int abc_btn_check_material=0x7f080003;

    public static final int abc_btn_check_material_anim=0x7f080004;

    public static final int abc_btn_check_to_on_mtrl_000=0x7f080005;

    public static final int abc_btn_check_to_on_mtrl_015=0x7f080006;

    public static final int abc_btn_colored_material=0x7f080007;

    public static final int abc_btn_default_mtrl_shape=0x7f080008;

    public static final int abc_btn_radio_material=0x7f080009;

    public static final int abc_btn_radio_material_anim=0x7f08000a;

    public static final int abc_btn_radio_to_on_mtrl_000=0x7f08000b;

    public static final int abc_btn_radio_to_on_mtrl_015=0x7f08000c;

    public static final int abc_btn_switch_to_on_mtrl_00001=0x7f08000d;

    public static final int abc_btn_switch_to_on_mtrl_00012=0x7f08000e;

    public static final int abc_cab_background_internal_bg=0x7f08000f;

    public static final int abc_cab_background_top_material=0x7f080010;

    public static final int abc_cab_background_top_mtrl_alpha=0x7f080011;

    public static final int abc_control_background_material=0x7f080012;

    public static final int abc_dialog_material_background=0x7f080013;

    public static final int abc_edit_text_material=0x7f080014;

    public static final int abc_ic_ab_back_material=0x7f080015;

    public static final int abc_ic_arrow_drop_right_black_24dp=0x7f080016;

    public static final int abc_ic_clear_material=0x7f080017;

    public static final int abc_ic_commit_search_api_mtrl_alpha=0x7f080018;

    public static final int abc_ic_go_search_api_material=0x7f080019;

    public static final int abc_ic_menu_copy_mtrl_am_alpha=0x7f08001a;

    public static final int abc_ic_menu_cut_mtrl_alpha=0x7f08001b;

    public static final int abc_ic_menu_overflow_material=0x7f08001c;

    public static final int abc_ic_menu_paste_mtrl_am_alpha=0x7f08001d;

    public static final int abc_ic_menu_selectall_mtrl_alpha=0x7f08001e;

    public static final int abc_ic_menu_share_mtrl_alpha=0x7f08001f;

    public static final int abc_ic_search_api_material=0x7f080020;

    public static final int abc_ic_star_black_16dp=0x7f080021;

    public static final int abc_ic_star_black_36dp=0x7f080022;

    public static final int abc_ic_star_black_48dp=0x7f080023;

    public static final int abc_ic_star_half_black_16dp=0x7f080024;

    public static final int abc_ic_star_half_black_36dp=0x7f080025;

    public static final int abc_ic_star_half_black_48dp=0x7f080026;

    public static final int abc_ic_voice_search_api_material=0x7f080027;

    public static final int abc_item_background_holo_dark=0x7f080028;

    public static final int abc_item_background_holo_light=0x7f080029;

    public static final int abc_list_divider_material=0x7f08002a;

    public static final int abc_list_divider_mtrl_alpha=0x7f08002b;

    public static final int abc_list_focused_holo=0x7f08002c;

    public static final int abc_list_longpressed_holo=0x7f08002d;

    public static final int abc_list_pressed_holo_dark=0x7f08002e;

    public static final int abc_list_pressed_holo_light=0x7f08002f;

    public static final int abc_list_selector_background_transition_holo_dark=0x7f080030;

    public static final int abc_list_selector_background_transition_holo_light=0x7f080031;

    public static final int abc_list_selector_disabled_holo_dark=0x7f080032;

    public static final int abc_list_selector_disabled_holo_light=0x7f080033;

    public static final int abc_list_selector_holo_dark=0x7f080034;

    public static final int abc_list_selector_holo_light=0x7f080035;

    public static final int abc_menu_hardkey_panel_mtrl_mult=0x7f080036;

    public static final int abc_popup_background_mtrl_mult=0x7f080037;

    public static final int abc_ratingbar_indicator_material=0x7f080038;

    public static final int abc_ratingbar_material=0x7f080039;

    public static final int abc_ratingbar_small_material=0x7f08003a;

    public static final int abc_scrubber_control_off_mtrl_alpha=0x7f08003b;

    public static final int abc_scrubber_control_to_pressed_mtrl_000=0x7f08003c;

    public static final int abc_scrubber_control_to_pressed_mtrl_005=0x7f08003d;

    public static final int abc_scrubber_primary_mtrl_alpha=0x7f08003e;

    public static final int abc_scrubber_track_mtrl_alpha=0x7f08003f;

    public static final int abc_seekbar_thumb_material=0x7f080040;

    public static final int abc_seekbar_tick_mark_material=0x7f080041;

    public static final int abc_seekbar_track_material=0x7f080042;

    public static final int abc_spinner_mtrl_am_alpha=0x7f080043;

    public static final int abc_spinner_textfield_background_material=0x7f080044;

    public static final int abc_switch_thumb_material=0x7f080045;

    public static final int abc_switch_track_mtrl_alpha=0x7f080046;

    public static final int abc_tab_indicator_material=0x7f080047;

    public static final int abc_tab_indicator_mtrl_alpha=0x7f080048;

    public static final int abc_text_cursor_material=0x7f080049;

    public static final int abc_text_select_handle_left_mtrl_dark=0x7f08004a;

    public static final int abc_text_select_handle_left_mtrl_light=0x7f08004b;

    public static final int abc_text_select_handle_middle_mtrl_dark=0x7f08004c;

    public static final int abc_text_select_handle_middle_mtrl_light=0x7f08004d;

    public static final int abc_text_select_handle_right_mtrl_dark=0x7f08004e;

    public static final int abc_text_select_handle_right_mtrl_light=0x7f08004f;

    public static final int abc_textfield_activated_mtrl_alpha=0x7f080050;

    public static final int abc_textfield_default_mtrl_alpha=0x7f080051;

    public static final int abc_textfield_search_activated_mtrl_alpha=0x7f080052;

    public static final int abc_textfield_search_default_mtrl_alpha=0x7f080053;

    public static final int abc_textfield_search_material=0x7f080054;

    public static final int abc_vector_test=0x7f080055;

    /**
     * This value is 0x7f080057, not 0x7f080056, even though it directly follows abc_vector_test at
     * 0x7f080055. A loop that steps by one from a known field would therefore reach a number that
     * no field here declares, and iteration over drawables has to go through the named fields
     * themselves.
     */
    public static final int btn_checkbox_checked_mtrl=0x7f080057;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation=0x7f080058;

    public static final int btn_checkbox_unchecked_mtrl=0x7f080059;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation=0x7f08005a;

    public static final int btn_radio_off_mtrl=0x7f08005b;

    public static final int btn_radio_off_to_on_mtrl_animation=0x7f08005c;

    public static final int btn_radio_on_mtrl=0x7f08005d;

    public static final int btn_radio_on_to_off_mtrl_animation=0x7f08005e;

    /**
     * The hwbutton_ group starts at 0x7f08007e, 32 above the 0x7f08005e that ends the btn_
     * entries, and then runs without a break to 0x7f0800d1. Suffixes such as _dark, _translucent,
     * _drawable, _disable_drawable and _pressed_layer each get their own constant, so choosing a
     * variant at run time means choosing a different field, never adjusting a number.
     */
    public static final int hwbutton_default_large_magic=0x7f08007e;

    public static final int hwbutton_default_large_magic_dark=0x7f08007f;

    public static final int hwbutton_default_large_magic_disable_drawable=0x7f080080;

    public static final int hwbutton_default_large_magic_disable_drawable_dark=0x7f080081;

    public static final int hwbutton_default_large_magic_disable_drawable_translucent=0x7f080082;

    public static final int hwbutton_default_large_magic_drawable=0x7f080083;

    public static final int hwbutton_default_large_magic_drawable_dark=0x7f080084;

    public static final int hwbutton_default_large_magic_drawable_translucent=0x7f080085;

    public static final int hwbutton_default_large_magic_pressed_layer=0x7f080086;

    public static final int hwbutton_default_large_magic_pressed_layer_dark=0x7f080087;

    public static final int hwbutton_default_large_magic_pressed_layer_translucent=0x7f080088;

    public static final int hwbutton_default_large_magic_translucent=0x7f080089;

    /**
     * Unlike the large and small sets, the plain default_magic set also has _blur entries at
     * 0x7f08008b, 0x7f08008c, 0x7f080092, 0x7f080093, 0x7f080095 and 0x7f080096. That makes it 18
     * values long, from 0x7f08008a to 0x7f08009b, against 12 for each size variant, so code that
     * switches among the sets cannot expect the same suffixes in each.
     */
    public static final int hwbutton_default_magic=0x7f08008a;

    public static final int hwbutton_default_magic_blur_dark=0x7f08008b;

    public static final int hwbutton_default_magic_blur_light=0x7f08008c;

    public static final int hwbutton_default_magic_dark=0x7f08008d;

    public static final int hwbutton_default_magic_disable_drawable=0x7f08008e;

    public static final int hwbutton_default_magic_disable_drawable_dark=0x7f08008f;

    public static final int hwbutton_default_magic_disable_drawable_translucent=0x7f080090;

    public static final int hwbutton_default_magic_drawable=0x7f080091;

    public static final int hwbutton_default_magic_drawable_blur=0x7f080092;

    public static final int hwbutton_default_magic_drawable_blur_dark=0x7f080093;

    public static final int hwbutton_default_magic_drawable_dark=0x7f080094;

    public static final int hwbutton_default_magic_drawable_pressed_blur=0x7f080095;

    public static final int hwbutton_default_magic_drawable_pressed_blur_dark=0x7f080096;

    public static final int hwbutton_default_magic_drawable_translucent=0x7f080097;

    public static final int hwbutton_default_magic_pressed_layer=0x7f080098;

    public static final int hwbutton_default_magic_pressed_layer_dark=0x7f080099;

    public static final int hwbutton_default_magic_pressed_layer_translucent=0x7f08009a;

    public static final int hwbutton_default_magic_translucent=0x7f08009b;

    public static final int hwbutton_default_small_magic=0x7f08009c;

    public static final int hwbutton_default_small_magic_dark=0x7f08009d;

    public static final int hwbutton_default_small_magic_disable_drawable=0x7f08009e;

    public static final int hwbutton_default_small_magic_disable_drawable_dark=0x7f08009f;

    public static final int hwbutton_default_small_magic_disable_drawable_translucent=0x7f0800a0;

    public static final int hwbutton_default_small_magic_drawable=0x7f0800a1;

    public static final int hwbutton_default_small_magic_drawable_dark=0x7f0800a2;

    public static final int hwbutton_default_small_magic_drawable_translucent=0x7f0800a3;

    public static final int hwbutton_default_small_magic_pressed_layer=0x7f0800a4;

    public static final int hwbutton_default_small_magic_pressed_layer_dark=0x7f0800a5;

    public static final int hwbutton_default_small_magic_pressed_layer_translucent=0x7f0800a6;

    public static final int hwbutton_default_small_magic_translucent=0x7f0800a7;

    public static final int hwbutton_emphasize_large_magic=0x7f0800a8;

    public static final int hwbutton_emphasize_large_magic_dark=0x7f0800a9;

    public static final int hwbutton_emphasize_large_magic_disable_drawable=0x7f0800aa;

    public static final int hwbutton_emphasize_large_magic_disable_drawable_dark=0x7f0800ab;

    public static final int hwbutton_emphasize_large_magic_disable_drawable_translucent=0x7f0800ac;

    public static final int hwbutton_emphasize_large_magic_drawable=0x7f0800ad;

    public static final int hwbutton_emphasize_large_magic_drawable_dark=0x7f0800ae;

    public static final int hwbutton_emphasize_large_magic_drawable_translucent=0x7f0800af;

    public static final int hwbutton_emphasize_large_magic_pressed_layer=0x7f0800b0;

    public static final int hwbutton_emphasize_large_magic_pressed_layer_dark=0x7f0800b1;

    public static final int hwbutton_emphasize_large_magic_pressed_layer_translucent=0x7f0800b2;

    public static final int hwbutton_emphasize_large_magic_translucent=0x7f0800b3;

    /**
     * The emphasize_ sets carry the same suffixes as the default_ large and small sets and have no
     * _blur entries. Each spans twelve consecutive values, for example emphasize_magic from
     * 0x7f0800b4 to 0x7f0800bf, so the plain emphasize set is six values shorter than its default_
     * counterpart.
     */
    public static final int hwbutton_emphasize_magic=0x7f0800b4;

    public static final int hwbutton_emphasize_magic_dark=0x7f0800b5;

    public static final int hwbutton_emphasize_magic_disable_drawable=0x7f0800b6;

    public static final int hwbutton_emphasize_magic_disable_drawable_dark=0x7f0800b7;

    public static final int hwbutton_emphasize_magic_disable_drawable_translucent=0x7f0800b8;

    public static final int hwbutton_emphasize_magic_drawable=0x7f0800b9;

    public static final int hwbutton_emphasize_magic_drawable_dark=0x7f0800ba;

    public static final int hwbutton_emphasize_magic_drawable_translucent=0x7f0800bb;

    public static final int hwbutton_emphasize_magic_pressed_layer=0x7f0800bc;

    public static final int hwbutton_emphasize_magic_pressed_layer_dark=0x7f0800bd;

    public static final int hwbutton_emphasize_magic_pressed_layer_translucent=0x7f0800be;

    public static final int hwbutton_emphasize_magic_translucent=0x7f0800bf;

    public static final int hwbutton_emphasize_small_magic=0x7f0800c0;

    public static final int hwbutton_emphasize_small_magic_dark=0x7f0800c1;

    public static final int hwbutton_emphasize_small_magic_disable_drawable=0x7f0800c2;

    public static final int hwbutton_emphasize_small_magic_disable_drawable_dark=0x7f0800c3;

    public static final int hwbutton_emphasize_small_magic_disable_drawable_translucent=0x7f0800c4;

    public static final int hwbutton_emphasize_small_magic_drawable=0x7f0800c5;

    public static final int hwbutton_emphasize_small_magic_drawable_dark=0x7f0800c6;

    public static final int hwbutton_emphasize_small_magic_drawable_translucent=0x7f0800c7;

    public static final int hwbutton_emphasize_small_magic_pressed_layer=0x7f0800c8;

    public static final int hwbutton_emphasize_small_magic_pressed_layer_dark=0x7f0800c9;

    public static final int hwbutton_emphasize_small_magic_pressed_layer_translucent=0x7f0800ca;

    public static final int hwbutton_emphasize_small_magic_translucent=0x7f0800cb;

    /**
     * The last hwbutton_ entries, 0x7f0800cc to 0x7f0800d1, have no _translucent forms, and of
     * them only the borderless selector and the pressed text button have a _dark partner. Code
     * that builds a name by appending _dark would find nothing for hwbutton_text_btn_default or
     * hwbutton_transparentmagic.
     */
    public static final int hwbutton_selector_borderless_magic=0x7f0800cc;

    public static final int hwbutton_selector_borderless_magic_dark=0x7f0800cd;

    public static final int hwbutton_text_btn_default=0x7f0800ce;

    public static final int hwbutton_text_btn_pressed=0x7f0800cf;

    public static final int hwbutton_text_btn_pressed_dark=0x7f0800d0;

    public static final int hwbutton_transparentmagic=0x7f0800d1;

    /**
     * This value jumps from 0x7f0800d1 to 0x7f080143, a step of 114. The progress bar drawables
     * are only a _dark pair, with no _translucent form, unlike most of the hwbutton_ entries
     * above.
     */
    public static final int hwprogressbar_horizontal_magic=0x7f080143;

    public static final int hwprogressbar_horizontal_magic_dark=0x7f080144;

    /**
     * Eight divider entries fill 0x7f0801cf to 0x7f0801d6, four names each followed by its _dark
     * form one value higher. The names spell the padding-free variant two ways, no_padding for the
     * bolded ones and nopadding for the plain ones, so a lookup by name has to use each spelling
     * exactly as declared.
     */
    public static final int magic_horizontal_bolded_divider=0x7f0801cf;

    public static final int magic_horizontal_bolded_divider_dark=0x7f0801d0;

    public static final int magic_horizontal_bolded_divider_no_padding=0x7f0801d1;

    public static final int magic_horizontal_bolded_divider_no_padding_dark=0x7f0801d2;

    public static final int magic_horizontal_divider=0x7f0801d3;

    public static final int magic_horizontal_divider_dark=0x7f0801d4;

    public static final int magic_horizontal_divider_nopadding=0x7f0801d5;

    public static final int magic_horizontal_divider_nopadding_dark=0x7f0801d6;

    /**
     * Six entries from 0x7f0801d7 to 0x7f0801dc form three pairs, each base name followed by its
     * _dark form one value above it. None of them has a _translucent form, unlike the hover
     * entries that follow.
     */
    public static final int magic_launchercard_public_btn=0x7f0801d7;

    public static final int magic_launchercard_public_btn_dark=0x7f0801d8;

    public static final int magic_launchercard_public_btn_disable_drawable=0x7f0801d9;

    public static final int magic_launchercard_public_btn_disable_drawable_dark=0x7f0801da;

    public static final int magic_launchercard_public_btn_drawable=0x7f0801db;

    public static final int magic_launchercard_public_btn_drawable_dark=0x7f0801dc;

    /**
     * The magicui_hovered entries give the plain, borderless, large and small shapes, each with
     * _dark and _translucent forms, except that the plain shape's own variants sort after the
     * others. They run consecutively from 0x7f0801dd to 0x7f0801e4 before the break noted next.
     */
    public static final int magicui_hovered=0x7f0801dd;

    public static final int magicui_hovered_borderless=0x7f0801de;

    public static final int magicui_hovered_borderless_dark=0x7f0801df;

    public static final int magicui_hovered_borderless_translucent=0x7f0801e0;

    public static final int magicui_hovered_dark=0x7f0801e1;

    public static final int magicui_hovered_large=0x7f0801e2;

    public static final int magicui_hovered_large_dark=0x7f0801e3;

    public static final int magicui_hovered_large_translucent=0x7f0801e4;

    /**
     * This jumps from 0x7f0801e4 to 0x7f0801e8, so three values between the large and small hover
     * entries are not declared here. The small and plain translucent entries then continue without
     * a break up to 0x7f0801eb.
     */
    public static final int magicui_hovered_small=0x7f0801e8;

    public static final int magicui_hovered_small_dark=0x7f0801e9;

    public static final int magicui_hovered_small_translucent=0x7f0801ea;

    public static final int magicui_hovered_translucent=0x7f0801eb;

    /**
     * The notification entries and the single notify_ entry run without a break from 0x7f0801ec to
     * 0x7f0801f7, twelve values for twelve fields. Their names sort together because notification
     * comes before notify alphabetically.
     */
    public static final int notification_action_background=0x7f0801ec;

    public static final int notification_bg=0x7f0801ed;

    public static final int notification_bg_low=0x7f0801ee;

    public static final int notification_bg_low_normal=0x7f0801ef;

    public static final int notification_bg_low_pressed=0x7f0801f0;

    public static final int notification_bg_normal=0x7f0801f1;

    public static final int notification_bg_normal_pressed=0x7f0801f2;

    public static final int notification_icon_background=0x7f0801f3;

    public static final int notification_template_icon_bg=0x7f0801f4;

    public static final int notification_template_icon_low_bg=0x7f0801f5;

    public static final int notification_tile_bg=0x7f0801f6;

    public static final int notify_panel_notification_icon_bg=0x7f0801f7;

    /**
     * The tooltip pair ends the class at 0x7f0801fc and 0x7f0801fd, after four undeclared values
     * above 0x7f0801f7. The last one, tooltip_frame_light, is the largest value here, 2131231229
     * in decimal, well below Integer.MAX_VALUE, so every field fits a positive int.
     */
    public static final int tooltip_frame_dark=0x7f0801fc;

    public static final int tooltip_frame_light=0x7f0801fd;

    /**
     * The empty private constructor stops outside code from creating an instance. Every member is
     * static, so nothing here needs an object, and the final modifier on the class also rules out
     * subclasses.
     */
    private R$drawable() {
    }
}
