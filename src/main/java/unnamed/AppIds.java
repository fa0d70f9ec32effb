/*
 * Int constants that identify string resources by id; LockLauncher passes themeFlag and key_intent
 * to Resources.getString to get the names of its Intent extras. The values are fixed literals, so
 * they stay correct only while they match the ids the resource build actually assigns to these
 * strings, and they must be updated together with the resources.
 */
package unnamed;

public final class AppIds {

    /**
     * Every field here is a compile-time constant, so the compiler copies its value into each
     * place that uses it, and code using a changed value has to be recompiled as well.
     */
    public static final class StringIds {

        /**
         * The abc_ ids go up by one from entry to entry, but the run stops at
         * abc_toolbar_collapse_description and the next id is not the following integer, so never
         * work out an id by adding an offset to a neighbouring one.
         */
        public static final int abc_action_bar_home_description = 2131492864;
        public static final int abc_action_bar_up_description = 2131492865;
        public static final int abc_action_menu_overflow_description = 2131492866;
        public static final int abc_action_mode_done = 2131492867;
        public static final int abc_activity_chooser_view_see_all = 2131492868;
        public static final int abc_activitychooserview_choose_application = 2131492869;
        public static final int abc_capital_off = 2131492870;
        public static final int abc_capital_on = 2131492871;
        public static final int abc_font_family_body_1_material = 2131492872;
        public static final int abc_font_family_body_2_material = 2131492873;
        public static final int abc_font_family_button_material = 2131492874;
        public static final int abc_font_family_caption_material = 2131492875;
        public static final int abc_font_family_display_1_material = 2131492876;
        public static final int abc_font_family_display_2_material = 2131492877;
        public static final int abc_font_family_display_3_material = 2131492878;
        public static final int abc_font_family_display_4_material = 2131492879;
        public static final int abc_font_family_headline_material = 2131492880;
        public static final int abc_font_family_menu_material = 2131492881;
        public static final int abc_font_family_subhead_material = 2131492882;
        public static final int abc_font_family_title_material = 2131492883;
        public static final int abc_search_hint = 2131492884;
        public static final int abc_searchview_description_clear = 2131492885;
        public static final int abc_searchview_description_query = 2131492886;
        public static final int abc_searchview_description_search = 2131492887;
        public static final int abc_searchview_description_submit = 2131492888;
        public static final int abc_searchview_description_voice = 2131492889;
        public static final int abc_shareactionprovider_share_with = 2131492890;
        public static final int abc_shareactionprovider_share_with_application = 2131492891;
        public static final int abc_toolbar_collapse_description = 2131492892;
        /**
         * From here the numbering has gaps (ble_not_supported and bluetooth_not_supported differ
         * by two, cancel and the next entry also by two), so each value has to be copied from the
         * resource table on its own.
         */
        public static final int ble_not_supported = 2131492899;
        public static final int bluetooth_not_supported = 2131492901;
        public static final int bluetooth_prompt_denied = 2131492903;
        public static final int cancel = 2131492906;
        /**
         * The common_ entries form one more run that goes up by one, from
         * common_google_play_services_enable_button through common_signin_button_text_long.
         */
        public static final int common_google_play_services_enable_button = 2131492908;
        public static final int common_google_play_services_enable_text = 2131492909;
        public static final int common_google_play_services_enable_title = 2131492910;
        public static final int common_google_play_services_install_button = 2131492911;
        public static final int common_google_play_services_install_text = 2131492912;
        public static final int common_google_play_services_install_title = 2131492913;
        public static final int common_google_play_services_notification_channel_name = 2131492914;
        public static final int common_google_play_services_notification_ticker = 2131492915;
        public static final int common_google_play_services_unknown_issue = 2131492916;
        public static final int common_google_play_services_unsupported_text = 2131492917;
        public static final int common_google_play_services_update_button = 2131492918;
        public static final int common_google_play_services_update_text = 2131492919;
        public static final int common_google_play_services_update_title = 2131492920;
        public static final int common_google_play_services_updating_text = 2131492921;
        public static final int common_google_play_services_wear_update_text = 2131492922;
        public static final int common_open_on_phone = 2131492923;
        public static final int common_signin_button_text = 2131492924;
        public static final int common_signin_button_text_long = 2131492925;
        public static final int connected = 2131492927;
        public static final int disconnected = 2131492928;
        public static final int invalid_att_lenght = 2131492929;
        public static final int key_expired = 2131492931;
        /**
         * Resolves to the text that LockLauncher.launch uses as the extra name for the lock key;
         * whoever reads the Intent must use the same resolved string, not this int.
         */
        public static final int key_intent = 2131492933;
        public static final int label_data = 2131492937;
        public static final int label_device_address = 2131492938;
        public static final int label_state = 2131492939;
        public static final int location_permission_denied = 2131492941;
        public static final int location_user_denied = 2131492942;
        public static final int lost_connection = 2131492945;
        public static final int no_data = 2131492946;
        public static final int ok = 2131492947;
        public static final int request_location = 2131492959;
        public static final int rssi_level = 2131492960;
        public static final int search_menu_title = 2131492962;
        public static final int status_bar_notification_info_overflow = 2131492963;
        /**
         * Resolves to the extra name under which LockLauncher passes the caller's light-status-bar
         * bit, which is 0 when the caller is not an Activity, when the API level is below 23, or
         * when reading the window fails.
         */
        public static final int themeFlag = 2131492965;
        public static final int title_devices = 2131492966;
        public static final int unknown_characteristic = 2131492968;
        public static final int unknown_device = 2131492969;
        public static final int unknown_service = 2131492970;
        public static final int write_not_permitted = 2131492971;

    }

}
