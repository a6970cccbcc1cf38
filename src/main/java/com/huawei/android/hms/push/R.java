package com.huawei.android.hms.push;

public final class R {
    public static final class color {
        public static final int upsdk_black = 2131099792;
        public static final int upsdk_blue_text_007dff = 2131099793;
        public static final int upsdk_category_button_select_pressed = 2131099794;
        public static final int upsdk_white = 2131099795;
    }

    public static final class dimen {
        public static final int upsdk_dialog_content_size = 2131165395;
        public static final int upsdk_dialog_subtitle_size = 2131165396;
    }

    public static final class drawable {
        public static final int upsdk_btn_emphasis_normal_layer = 2131230884;
        public static final int upsdk_cancel_normal = 2131230885;
        public static final int upsdk_cancel_pressed = 2131230886;
        public static final int upsdk_third_download_bg = 2131230887;
        public static final int upsdk_update_all_button = 2131230888;
    }

    public static final class id {
        public static final int action = 2131296262;
        public static final int appsize_textview = 2131296289;
        public static final int big_pic = 2131296299;
        public static final int cancel_imageview = 2131296308;
        public static final int content_layout = 2131296324;
        public static final int content_textview = 2131296325;
        public static final int divider = 2131296356;
        public static final int download_info_progress = 2131296358;
        public static final int hms_message_text = 2131296446;
        public static final int hms_progress_bar = 2131296447;
        public static final int hms_progress_text = 2131296448;
        public static final int icon = 2131296455;
        public static final int line1 = 2131296481;
        public static final int line3 = 2131296482;
        public static final int linear_buttons = 2131296483;
        public static final int linear_icons = 2131296484;
        public static final int name = 2131296500;
        public static final int name_layout = 2131296501;
        public static final int name_textview = 2131296502;
        public static final int right_btn = 2131296551;
        public static final int size = 2131296595;
        public static final int size_layout = 2131296596;
        public static final int small_btn = 2131296598;
        public static final int smallicon = 2131296599;
        public static final int status_bar_latest_event_content = 2131296613;
        public static final int text = 2131296623;
        public static final int third_app_dl_progress_text = 2131296631;
        public static final int third_app_dl_progressbar = 2131296632;
        public static final int third_app_warn_text = 2131296633;
        public static final int title = 2131296640;
        public static final int version = 2131296678;
        public static final int version_layout = 2131296679;
        public static final int version_textview = 2131296680;
    }

    public static final class layout {
        public static final int hms_download_progress = 2131427411;
        public static final int hwpush_buttons_layout = 2131427412;
        public static final int hwpush_icons_layout = 2131427413;
        public static final int hwpush_layout2 = 2131427414;
        public static final int hwpush_layout4 = 2131427415;
        public static final int hwpush_layout7 = 2131427416;
        public static final int hwpush_layout8 = 2131427417;
        public static final int upsdk_app_dl_progress_dialog = 2131427449;
        public static final int upsdk_ota_update_view = 2131427450;
    }

    public static final class string {
        public static final int connect_server_fail_prompt_toast = 2131689516;
        public static final int getting_message_fail_prompt_toast = 2131689519;
        public static final int hms_abort = 2131689520;
        public static final int hms_abort_message = 2131689521;
        public static final int hms_bindfaildlg_message = 2131689522;
        public static final int hms_bindfaildlg_title = 2131689523;
        public static final int hms_cancel = 2131689524;
        public static final int hms_check_failure = 2131689525;
        public static final int hms_check_no_update = 2131689526;
        public static final int hms_checking = 2131689527;
        public static final int hms_confirm = 2131689528;
        public static final int hms_download_failure = 2131689529;
        public static final int hms_download_no_space = 2131689530;
        public static final int hms_download_retry = 2131689531;
        public static final int hms_downloading = 2131689532;
        public static final int hms_downloading_loading = 2131689533;
        public static final int hms_downloading_new = 2131689534;
        public static final int hms_gamebox_name = 2131689535;
        public static final int hms_install = 2131689536;
        public static final int hms_install_message = 2131689537;
        public static final int hms_push_channel = 2131689538;
        public static final int hms_retry = 2131689539;
        public static final int hms_update = 2131689540;
        public static final int hms_update_message = 2131689541;
        public static final int hms_update_message_new = 2131689542;
        public static final int hms_update_title = 2131689543;
        public static final int no_available_network_prompt_toast = 2131689546;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131689563;
        public static final int third_app_dl_install_failed = 2131689564;
        public static final int third_app_dl_sure_cancel_download = 2131689565;
        public static final int upsdk_app_dl_installing = 2131689571;
        public static final int upsdk_app_download_info_new = 2131689572;
        public static final int upsdk_app_size = 2131689573;
        public static final int upsdk_app_version = 2131689574;
        public static final int upsdk_cancel = 2131689575;
        public static final int upsdk_checking_update_prompt = 2131689576;
        public static final int upsdk_choice_update = 2131689577;
        public static final int upsdk_detail = 2131689578;
        public static final int upsdk_install = 2131689579;
        public static final int upsdk_ota_app_name = 2131689580;
        public static final int upsdk_ota_cancel = 2131689581;
        public static final int upsdk_ota_force_cancel_new = 2131689582;
        public static final int upsdk_ota_notify_updatebtn = 2131689583;
        public static final int upsdk_ota_title = 2131689584;
        public static final int upsdk_update_check_no_new_version = 2131689585;
        public static final int upsdk_updating = 2131689586;
    }

    public static final class style {
        public static final int upsdkDlDialog = 2131755434;
    }
}
