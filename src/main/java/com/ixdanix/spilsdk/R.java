package com.ixdanix.spilsdk;

public final class R {

    public static final class anim {
        public static final int decelerate_cubic = 2130968588;
        public static final int md_styled_slide_down_fast = 2130968589;
        public static final int md_styled_slide_down_normal = 2130968590;
        public static final int md_styled_slide_down_slow = 2130968591;
        public static final int md_styled_slide_up_fast = 2130968592;
        public static final int md_styled_slide_up_normal = 2130968593;
        public static final int md_styled_slide_up_slow = 2130968594;
        public static final int md_styled_zoom_in = 2130968595;
        public static final int md_styled_zoom_out = 2130968596;
        public static final int popup_enter = 2130968597;
        public static final int popup_exit = 2130968598;
    }

    public static final class attr {
        public static final int color_checked = 2130772254;
        public static final int color_tick = 2130772253;
        public static final int color_unchecked = 2130772255;
        public static final int color_unchecked_stroke = 2130772256;
        public static final int duration = 2130772251;
        public static final int md_background_color = 2130771973;
        public static final int md_btn_negative_selector = 2130771974;
        public static final int md_btn_neutral_selector = 2130771975;
        public static final int md_btn_positive_selector = 2130771976;
        public static final int md_btn_ripple_color = 2130771977;
        public static final int md_btn_stacked_selector = 2130771978;
        public static final int md_btnstacked_gravity = 2130771979;
        public static final int md_buttons_gravity = 2130771980;
        public static final int md_content_color = 2130771981;
        public static final int md_content_gravity = 2130771982;
        public static final int md_dark_theme = 2130771983;
        public static final int md_divider = 2130771984;
        public static final int md_divider_color = 2130771985;
        public static final int md_icon = 2130771986;
        public static final int md_icon_limit_icon_to_default_size = 2130771987;
        public static final int md_icon_max_size = 2130771988;
        public static final int md_item_color = 2130771989;
        public static final int md_items_gravity = 2130771990;
        public static final int md_link_color = 2130771991;
        public static final int md_list_selector = 2130771992;
        public static final int md_medium_font = 2130771993;
        public static final int md_negative_color = 2130771994;
        public static final int md_neutral_color = 2130771995;
        public static final int md_positive_color = 2130771996;
        public static final int md_regular_font = 2130771997;
        public static final int md_title_color = 2130771998;
        public static final int md_title_gravity = 2130771999;
        public static final int md_widget_color = 2130772000;
        public static final int md_reduce_padding_no_title_no_buttons = 2130772218;
        public static final int stroke_width = 2130772252;
    }

    public static final class color {
        public static final int backgroundColor = 2131427347;
        public static final int backgroundColorDark = 2131427348;
        public static final int colorPrimary = 2131427365;
        public static final int material_grey_900 = 2131427405;
        public static final int mb_blue = 2131427406;
        public static final int mb_blue_dark = 2131427407;
        public static final int mb_gray = 2131427408;
        public static final int md_btn_selected = 2131427409;
        public static final int md_btn_selected_dark = 2131427410;
        public static final int md_divider_black = 2131427411;
        public static final int md_divider_white = 2131427412;
        public static final int md_material_blue_600 = 2131427413;
        public static final int notification_message_black = 2131427416;
        public static final int notification_message_white = 2131427417;
        public static final int notification_title_black = 2131427418;
        public static final int notification_title_white = 2131427419;
        public static final int primary_material_dark = 2131427422;
        public static final int spilColor = 2131427434;
    }

    public static final class dimen {
        public static final int circular_progress_border = 2131230806;
        public static final int mb_corner_radius_2 = 2131230837;
        public static final int md_action_corner_radius = 2131230838;
        public static final int md_bg_corner_radius = 2131230839;
        public static final int md_button_frame_vertical_padding = 2131230840;
        public static final int md_button_height = 2131230841;
        public static final int md_button_inset_horizontal = 2131230842;
        public static final int md_button_inset_vertical = 2131230843;
        public static final int md_button_min_width = 2131230844;
        public static final int md_button_padding_frame_side = 2131230845;
        public static final int md_button_padding_horizontal = 2131230846;
        public static final int md_button_padding_horizontal_internalexternal = 2131230847;
        public static final int md_button_padding_vertical = 2131230848;
        public static final int md_button_textpadding_horizontal = 2131230849;
        public static final int md_button_textsize = 2131230850;
        public static final int md_content_padding_bottom = 2131230851;
        public static final int md_content_padding_top = 2131230852;
        public static final int md_content_textsize = 2131230853;
        public static final int md_dialog_frame_margin = 2131230854;
        public static final int md_dialog_horizontal_margin = 2131230855;
        public static final int md_dialog_max_width = 2131230856;
        public static final int md_dialog_vertical_margin = 2131230857;
        public static final int md_divider_height = 2131230858;
        public static final int md_icon_margin = 2131230859;
        public static final int md_icon_max_size = 2131230860;
        public static final int md_listitem_control_margin = 2131230861;
        public static final int md_listitem_height = 2131230862;
        public static final int md_listitem_margin_left = 2131230863;
        public static final int md_listitem_textsize = 2131230864;
        public static final int md_listitem_vertical_margin = 2131230865;
        public static final int md_listitem_vertical_margin_choice = 2131230866;
        public static final int md_neutral_button_margin = 2131230867;
        public static final int md_notitle_vertical_padding = 2131230868;
        public static final int md_notitle_vertical_padding_more = 2131230869;
        public static final int md_simplelistitem_padding_top = 2131230870;
        public static final int md_styled_dialog_header = 2131230732;
        public static final int md_styled_pic_size = 2131230733;
        public static final int md_styled_text_description = 2131230734;
        public static final int md_styled_text_title = 2131230735;
        public static final int md_title_frame_margin_bottom = 2131230871;
        public static final int md_title_frame_margin_bottom_less = 2131230872;
        public static final int md_title_textsize = 2131230873;
    }

    public static final class drawable {
        public static final int accept_button = 2130837587;
        public static final int custom_corners = 2130837637;
        public static final int md_btn_selected = 2130837644;
        public static final int md_btn_selected_dark = 2130837645;
        public static final int md_btn_selector = 2130837646;
        public static final int md_btn_selector_dark = 2130837647;
        public static final int md_btn_selector_ripple = 2130837648;
        public static final int md_btn_selector_ripple_dark = 2130837649;
        public static final int md_btn_shape = 2130837650;
        public static final int md_item_selected = 2130837651;
        public static final int md_item_selected_dark = 2130837652;
        public static final int md_selector = 2130837653;
        public static final int md_selector_dark = 2130837654;
        public static final int md_transparent = 2130837655;
        public static final int permission_deny_header = 2130837676;
        public static final int permission_header = 2130837678;
        public static final int privacy_policy_landscape = 2130837680;
        public static final int privacy_policy_portrait = 2130837682;
        public static final int warning_icon = 2130837687;
    }

    public static final class id {
        public static final int center = 2131492885;
        public static final int customNotificationLayout = 2131493025;
        public static final int end = 2131492886;
        public static final int main_content = 2131493125;
        public static final int md_buttonDefaultNegative = 2131493091;
        public static final int md_buttonDefaultNeutral = 2131493090;
        public static final int md_buttonDefaultPositive = 2131493092;
        public static final int md_content = 2131493086;
        public static final int md_contentScrollView = 2131493085;
        public static final int md_customViewFrame = 2131493089;
        public static final int md_icon = 2131493094;
        public static final int md_promptCheckbox = 2131493087;
        public static final int md_root = 2131493088;
        public static final int md_styled_dialog_custom_view = 2131493131;
        public static final int md_styled_dialog_description = 2131493130;
        public static final int md_styled_dialog_divider = 2131493132;
        public static final int md_styled_dialog_title = 2131493129;
        public static final int md_styled_header = 2131493127;
        public static final int md_styled_header_color = 2131493126;
        public static final int md_styled_header_pic = 2131493128;
        public static final int md_title = 2131493095;
        public static final int md_titleFrame = 2131493093;
        public static final int notificationAppIconImage = 2131493027;
        public static final int notificationImage = 2131493026;
        public static final int notificationMessage = 2131493029;
        public static final int notificationTitle = 2131493028;
        public static final int privacyPolicyAcceptButton = 2131493042;
        public static final int privacyPolicyAcceptButtonLayout = 2131493040;
        public static final int privacyPolicyAcceptCheckBox = 2131493041;
        public static final int privacyPolicyAcceptSaveSettingsLayout = 2131493065;
        public static final int privacyPolicyButtonLayout = 2131493035;
        public static final int privacyPolicyContainer = 2131493004;
        public static final int privacyPolicyDescription = 2131493038;
        public static final int privacyPolicyDescriptionView = 2131493032;
        public static final int privacyPolicyImage = 2131493031;
        public static final int privacyPolicyInfoDescription = 2131493034;
        public static final int privacyPolicyInfoOkButton = 2131493037;
        public static final int privacyPolicyInfoOkButtonLayout = 2131493036;
        public static final int privacyPolicyLayout = 2131493030;
        public static final int privacyPolicyLearnMoreButton = 2131493061;
        public static final int privacyPolicyPersonalisedAdsTextView = 2131493050;
        public static final int privacyPolicyPersonalisedContentTextView = 2131493047;
        public static final int privacyPolicyPersonalizedAdsCheckBox = 2131493049;
        public static final int privacyPolicyPersonalizedAdsLayout = 2131493048;
        public static final int privacyPolicyPersonalizedContentCheckBox = 2131493046;
        public static final int privacyPolicyPersonalizedContentLayout = 2131493045;
        public static final int privacyPolicyRememberSettingsCheckBox = 2131493052;
        public static final int privacyPolicyRememberSettingsLayout = 2131493051;
        public static final int privacyPolicyRememberSettingsTextView = 2131493053;
        public static final int privacyPolicySaveSettingsButton = 2131493064;
        public static final int privacyPolicySaveSettingsButtonLayout = 2131493063;
        public static final int privacyPolicySettings = 2131493039;
        public static final int privacyPolicySettingsDescription = 2131493060;
        public static final int privacyPolicySettingsLayout = 2131493043;
        public static final int privacyPolicySettingsTitle = 2131493044;
        public static final int privacyPolicySocialMediaCheckBox = 2131493058;
        public static final int privacyPolicySocialMediaLayout = 2131493057;
        public static final int privacyPolicySocialMediaTextView = 2131493059;
        public static final int privacyPolicyTermsButton = 2131493062;
        public static final int privacyPolicyUnderstandHowCheckBox = 2131493055;
        public static final int privacyPolicyUnderstandHowLayout = 2131493054;
        public static final int privacyPolicyUnderstandHowTextView = 2131493056;
        public static final int start = 2131492887;
        public static final int warningIcon = 2131493033;
    }

    public static final class layout {
        public static final int activity_privacy_policy = 2130903067;
        public static final int custom_notification = 2130903077;
        public static final int fragment_privacy_policy_info = 2130903078;
        public static final int fragment_privacy_policy_main = 2130903079;
        public static final int fragment_privacy_policy_settings = 2130903080;
        public static final int md_dialog_basic = 2130903083;
        public static final int md_dialog_basic_check = 2130903084;
        public static final int md_dialog_custom = 2130903085;
        public static final int md_stub_actionbuttons = 2130903086;
        public static final int md_stub_titleframe = 2130903087;
        public static final int style_dialog_header_icon = 2130903114;
        public static final int style_dialog_header_title = 2130903115;
    }

    public static final class string {
        public static final int app_name = 2131165252;
        public static final int contact_fragment_title = 2131165276;
        public static final int hello_blank_fragment = 2131165277;
        public static final int request_list_activity_title = 2131165282;
        public static final int support_activity_title = 2131165301;
    }

    public static final class style {
        public static final int MD_ActionButton = 2131296469;
        public static final int MD_ActionButtonStacked = 2131296471;
        public static final int MD_ActionButton_Text = 2131296470;
        public static final int MD_Dark = 2131296368;
        public static final int MD_Light = 2131296369;
        public static final int MD_WindowAnimation = 2131296472;
        public static final int MaterialStyledDialogs_Description = 2131296473;
        public static final int MaterialStyledDialogs_DialogAnimationFast = 2131296474;
        public static final int MaterialStyledDialogs_DialogAnimationNormal = 2131296475;
        public static final int MaterialStyledDialogs_DialogAnimationSlow = 2131296476;
        public static final int MaterialStyledDialogs_Divider = 2131296477;
        public static final int MaterialStyledDialogs_Title = 2131296478;
        public static final int MaterialStyledDialogs_TitleHeader = 2131296479;
        public static final int Theme_IAPTheme = 2131296564;
        public static final int Theme_MMTransparent = 2131296565;
        public static final int Theme_Transparent = 2131296566;
    }

    public static final class styleable {
        public static final int[] MDRootLayout = {R.attr.md_reduce_padding_no_title_no_buttons};
        public static final int MDRootLayout_md_reduce_padding_no_title_no_buttons = 0;
        public static final int[] SmoothCheckBox = {R.attr.duration, R.attr.stroke_width, R.attr.color_tick, R.attr.color_checked, R.attr.color_unchecked, R.attr.color_unchecked_stroke};
        public static final int SmoothCheckBox_color_checked = 3;
        public static final int SmoothCheckBox_color_tick = 2;
        public static final int SmoothCheckBox_color_unchecked = 4;
        public static final int SmoothCheckBox_color_unchecked_stroke = 5;
        public static final int SmoothCheckBox_duration = 0;
        public static final int SmoothCheckBox_stroke_width = 1;
    }

    public static final class xml {
        public static final int belvedere_attachment_storage = 2131034112;
        public static final int network_security_config = 2131034113;
    }
}
