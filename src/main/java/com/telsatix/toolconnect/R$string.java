/*
 * Defines 1399 named int constants and nothing else: no methods, no instance state and no logic
 * beyond assigning each field a literal. The values run from 2131820544 to 2131821942, one per
 * field, so every name maps to its own number and no two names share one. Each field is public
 * static final and set from a literal, so Java treats each as a constant variable. Other classes
 * copy the number into their own compiled code, may use it as a switch case label, and reading it
 * never runs this class's initialisation. Nothing here depends on call order.
 */
package com.telsatix.toolconnect;

/**
 * Final, so it cannot be subclassed. With no constructor written, Java supplies a public
 * no-argument one, but an instance would carry no data because every member is static. Callers
 * compiled against these fields hold copies of the numbers. If a value here changes, any class
 * built against the old value keeps the old number until it is recompiled too.
 */
public final class R$string {
    /**
     * Base of the run. Each later field equals 2131820544 plus the number of fields above it. For
     * example, DEFAULT_API_ENDPOINT_ANZ, 29 fields below, holds 2131820544 + 29 = 2131820573.
     * Because each value is its own literal, renumbering one field moves no other. Keeping every
     * value distinct is up to whoever edits the list, since a repeated number would make two names
     * indistinguishable to any switch or comparison.
     */
    public static final int ACTIVATING_SCHEDULE = 2131820544;
    public static final int ACTIVATING_SCHEDULE_PROGRESS_MESSAGE = 2131820545;
    public static final int ASK_LOST_TOOL_RECOVER_CONFIRMATION_MESSAGE = 2131820546;
    /**
     * A mixed-case name inside the capitals-only stretch. Java identifiers are case-sensitive, so
     * every reference must use exactly this spelling. Its value 2131820547 lies between its
     * neighbours' 2131820546 and 2131820548 like the rest.
     */
    public static final int Audit_and_manage_your_tool_inventory = 2131820547;
    public static final int BRAND_TELSATIX_TEXT = 2131820548;
    /**
     * The BUTTON_LABEL_ group has nine fields, from CANCEL at 2131820549 to YES at 2131820557.
     * Their order follows spelling, not any button layout, so NO (2131820552) comes before OK
     * (2131820553) and YES is last. Code that picks a label by adding an offset to CANCEL would
     * get the wrong field.
     */
    public static final int BUTTON_LABEL_CANCEL = 2131820549;
    public static final int BUTTON_LABEL_DELETE = 2131820550;
    public static final int BUTTON_LABEL_MARKLOST = 2131820551;
    public static final int BUTTON_LABEL_NO = 2131820552;
    /**
     * BUTTON_LABEL_OK (2131820553) is not the same field as the lowercase ok (2131821565) or
     * ok_dialog_button further down. A comparison or switch case written against one of them never
     * matches the others.
     */
    public static final int BUTTON_LABEL_OK = 2131820553;
    public static final int BUTTON_LABEL_RECOVER = 2131820554;
    public static final int BUTTON_LABEL_SAVE = 2131820555;
    public static final int BUTTON_LABEL_UNPAIR = 2131820556;
    /**
     * Paired in meaning only by name with the lowercase yes (2131821939). As ints the two differ
     * by 1382, so code that stores one and later tests for the other will not see a match.
     */
    public static final int BUTTON_LABEL_YES = 2131820557;
    public static final int COMMISSIONING_TOOL_MESSAGE = 2131820558;
    /**
     * CONFIG_TIMEOUT (2131820559) and the lowercase config_timeout (2131820928) differ only in
     * letter case. Java treats them as two unrelated fields 369 apart. The same holds for
     * CONFIG_TIMEOUT_MESSAGE (2131820560) against config_timeout_message (2131820929).
     */
    public static final int CONFIG_TIMEOUT = 2131820559;
    public static final int CONFIG_TIMEOUT_MESSAGE = 2131820560;
    public static final int CONNECTING_MESSAGE = 2131820561;
    public static final int CONN_LOCK_MESSAGE = 2131820562;
    /**
     * CONTINUE (2131820563), continue_string (2131820957) and btn_continue_label (2131820864) are
     * three separate fields. Picking one at a call site fixes which number is passed, and a check
     * against another of them fails.
     */
    public static final int CONTINUE = 2131820563;
    public static final int CREATE_NEW_SCHEDULE_EVENT_LABEL = 2131820564;
    public static final int CREATE_SCHEDULE_EVENT_LABEL = 2131820565;
    public static final int CUSTOMIZED_MESSAGE = 2131820566;
    public static final int CUSTOMIZED_TEXT_MESSAGE = 2131820567;
    public static final int CUSTOMIZED_TITLE = 2131820568;
    public static final int ContactUs_EUANZ = 2131820569;
    public static final int ContactUs_NA = 2131820570;
    public static final int DEACTIVATING_SCHEDULE = 2131820571;
    public static final int DEACTIVATING_SCHEDULE_PROGRESS_MESSAGE = 2131820572;
    /**
     * The three suffixes ANZ, EU and US get adjacent values 2131820573, 2131820574 and 2131820575
     * in that spelling order. The same suffixes recur under the DEV_ and RELEASE_ prefixes. Each
     * prefix-suffix pairing is its own constant, so choosing a region and a build flavour means
     * naming the exact field; neither can be applied as an offset to another field.
     */
    public static final int DEFAULT_API_ENDPOINT_ANZ = 2131820573;
    public static final int DEFAULT_API_ENDPOINT_EU = 2131820574;
    public static final int DEFAULT_API_ENDPOINT_US = 2131820575;
    /**
     * The DEFAULT_ forms of the two URL names sit right after the DEFAULT_ endpoints, at
     * 2131820576 and 2131820577. Their RELEASE_ counterparts are 2131820636 and 2131820637, sixty
     * apart. No field in this class pairs them with a DEV_ URL, while the endpoint names have a
     * DEV_ form.
     */
    public static final int DEFAULT_FORGOT_PASSWORD_URL = 2131820576;
    public static final int DEFAULT_REGISTRATION_URL = 2131820577;
    /**
     * DEV_ endpoints hold 2131820578 to 2131820580. They sit five above the DEFAULT_ set only
     * because two URL fields fall between, so the gap between the groups is not a rule anything
     * can rely on.
     */
    public static final int DEV_API_ENDPOINT_ANZ = 2131820578;
    public static final int DEV_API_ENDPOINT_EU = 2131820579;
    public static final int DEV_API_ENDPOINT_US = 2131820580;
    /**
     * The DIALOG_CONNECT_ trio of FAILURE_MESSAGE, MESSAGE and TITLE is ordered by spelling:
     * FAILURE before MESSAGE before TITLE, at 2131820581 to 2131820583. A title therefore comes
     * after its message here, the reverse of reading order on screen.
     */
    public static final int DIALOG_CONNECT_FAILURE_MESSAGE = 2131820581;
    public static final int DIALOG_CONNECT_MESSAGE = 2131820582;
    public static final int DIALOG_CONNECT_TITLE = 2131820583;
    public static final int DIALOG_PRESS_BUTTON = 2131820584;
    /**
     * DISABLING_ALL and DISABLING_ALL_LIGHTS (2131820585, 2131820586) are adjacent because one
     * name is a prefix of the other. ENABLING_ALL and ENABLING_ALL_LIGHTS (2131820589, 2131820590)
     * follow the same pattern. The shorter name always precedes its longer extension in this file.
     */
    public static final int DISABLING_ALL = 2131820585;
    public static final int DISABLING_ALL_LIGHTS = 2131820586;
    public static final int EDIT_SCHEDULE_EVENT_LABEL = 2131820587;
    public static final int ENABLE_LOCATION_SERVICES_FOR_DEVICE_MESSAGE = 2131820588;
    public static final int ENABLING_ALL = 2131820589;
    public static final int ENABLING_ALL_LIGHTS = 2131820590;
    /**
     * The EU_ANZ_ helper texts are split into numbered parts. Find-service-center has three parts
     * (2131820591 to 2131820593), while forgot-password and registration have four each. Parts of
     * one group are consecutive, but adding one past the last part lands in the next group:
     * FIND_SERVICE_CENTER PART3 + 1 is 2131820594, which is FORGOT_PASSWORD PART1.
     */
    public static final int EU_ANZ_FIND_SERVICE_CENTER_MSG_PART1 = 2131820591;
    public static final int EU_ANZ_FIND_SERVICE_CENTER_MSG_PART2 = 2131820592;
    public static final int EU_ANZ_FIND_SERVICE_CENTER_MSG_PART3 = 2131820593;
    public static final int EU_ANZ_FORGOT_PASSWORD_STEPS_MSG_PART1 = 2131820594;
    public static final int EU_ANZ_FORGOT_PASSWORD_STEPS_MSG_PART2 = 2131820595;
    public static final int EU_ANZ_FORGOT_PASSWORD_STEPS_MSG_PART3 = 2131820596;
    public static final int EU_ANZ_FORGOT_PASSWORD_STEPS_MSG_PART4 = 2131820597;
    public static final int EU_ANZ_REGISTRATION_STEPS_MSG_PART1 = 2131820598;
    public static final int EU_ANZ_REGISTRATION_STEPS_MSG_PART2 = 2131820599;
    public static final int EU_ANZ_REGISTRATION_STEPS_MSG_PART3 = 2131820600;
    public static final int EU_ANZ_REGISTRATION_STEPS_MSG_PART4 = 2131820601;
    /**
     * EVENT_HAS_NO_DAYS_MESSAGE and EVENT_WITH_SAME_TIME_EXISTS_MESSAGE are separate fields,
     * 2131820602 and 2131820603. Code that reports both conditions has to name each one, since
     * neither value can be derived from the other.
     */
    public static final int EVENT_HAS_NO_DAYS_MESSAGE = 2131820602;
    public static final int EVENT_WITH_SAME_TIME_EXISTS_MESSAGE = 2131820603;
    /**
     * Three camel-case External names come right after the capitalised EVENT_ names and before
     * FLURRY_API_KEY. Each holds its own value, 2131820604 to 2131820606, and references must
     * match this mixed casing exactly.
     */
    public static final int ExternalFindServiceCenterHelp = 2131820604;
    public static final int ExternalForgotPasswordHelp = 2131820605;
    public static final int ExternalRegistrationHelp = 2131820606;
    public static final int FLURRY_API_KEY = 2131820607;
    /**
     * Several base names have an adjacent _MESSAGE field: INVALID_ADDRESS at 2131820608 with
     * 2131820609, and INVALID_ZIPCODE at 2131820611 with 2131820612. INVALID_LOCATION_OBTAINED, at
     * 2131820610 between them, has no _MESSAGE field in this class, so the pairing does not hold
     * for every name.
     */
    public static final int INVALID_ADDRESS = 2131820608;
    public static final int INVALID_ADDRESS_MESSAGE = 2131820609;
    public static final int INVALID_LOCATION_OBTAINED = 2131820610;
    public static final int INVALID_ZIPCODE = 2131820611;
    public static final int INVALID_ZIPCODE_MESSAGE = 2131820612;
    /**
     * LOADING_CURRENT_SCHEDULE has both a _MESSAGE and a _MESSAGE_FAIL extension, 2131820613 to
     * 2131820615. The failure text is a third, distinct field rather than a variant of the plain
     * message.
     */
    public static final int LOADING_CURRENT_SCHEDULE = 2131820613;
    public static final int LOADING_CURRENT_SCHEDULE_MESSAGE = 2131820614;
    public static final int LOADING_CURRENT_SCHEDULE_MESSAGE_FAIL = 2131820615;
    /**
     * LOADING_SCHEDULE_ERROR and its _MESSAGE field (2131820616, 2131820617) are separate from the
     * LOADING_CURRENT_SCHEDULE trio above. Code handling a schedule load has two sets of names to
     * choose from.
     */
    public static final int LOADING_SCHEDULE_ERROR = 2131820616;
    public static final int LOADING_SCHEDULE_ERROR_MESSAGE = 2131820617;
    public static final int LOADING_SERVICE_CENTER_MAP_MESSAGE = 2131820618;
    public static final int LOCATION_SERVICES_DISABLED = 2131820619;
    public static final int LOST_TOOL_FOUND_MESSAGE = 2131820620;
    public static final int LOST_TOOL_FOUND_TITLE = 2131820621;
    public static final int LOST_TOOL_RECOVER_ALERT_MESSAGE_2 = 2131820622;
    public static final int MAX_SCHEDULE_EVENTS_REACHED_MESSAGE = 2131820623;
    /**
     * MISSING_ADDRESS_ZIPCODE and its _MESSAGE extension (2131820624, 2131820625) follow the same
     * base-then-_MESSAGE pattern as the INVALID_ pairs. They form a distinct third pair.
     */
    public static final int MISSING_ADDRESS_ZIPCODE = 2131820624;
    public static final int MISSING_ADDRESS_ZIPCODE_MESSAGE = 2131820625;
    public static final int MY_LOCATION_NOT_AVAILABLE_ERROR_MESSAGE = 2131820626;
    public static final int MY_LOCATION_UNAVAILABLE = 2131820627;
    public static final int NETWORK_UNAVAILABLE_MESSAGE = 2131820628;
    public static final int NETWORK_UNAVAILABLE_TITLE = 2131820629;
    public static final int NO_VALID_ADDRESS_FOUND = 2131820630;
    public static final int RECOVERING_TOOL_MESSAGE = 2131820631;
    public static final int RECOVER_TOOL = 2131820632;
    /**
     * The RELEASE_ endpoint trio, 2131820633 to 2131820635, keeps the ANZ, EU, US order of the
     * DEFAULT_ and DEV_ sets. RELEASE_ANZ minus DEFAULT_ANZ is 60, while DEV_ANZ minus DEFAULT_ANZ
     * is 5. No fixed stride links the flavours, so each must be named directly.
     */
    public static final int RELEASE_API_ENDPOINT_ANZ = 2131820633;
    public static final int RELEASE_API_ENDPOINT_EU = 2131820634;
    public static final int RELEASE_API_ENDPOINT_US = 2131820635;
    public static final int RELEASE_FORGOT_PASSWORD_URL = 2131820636;
    public static final int RELEASE_REGISTRATION_URL = 2131820637;
    /**
     * ROTARY_OFF (2131820638) and the lowercase rotary_off (2131821666) are two fields that differ
     * only in case, 1028 apart. ROTARY_OFF has no capitalised ON partner, whereas rotary_on
     * (2131821667) exists in lowercase.
     */
    public static final int ROTARY_OFF = 2131820638;
    public static final int ROTARY_ROTATION_ANGLE = 2131820639;
    public static final int ROTARY_RPM = 2131820640;
    public static final int SCHEDULE_ACTIVATED_SUCCESS_MESSAGE = 2131820641;
    public static final int SCHEDULE_DEACTIVATED_SUCCESS_MESSAGE = 2131820642;
    /**
     * The two actions are ordered by spelling, so TURN_OFF (2131820643) sits one below TURN_ON
     * (2131820644). The lowercase turn_off and turn_on further down (2131821873, 2131821874) are
     * different fields again.
     */
    public static final int SCHEDULE_EVENT_ACTION_TURN_OFF = 2131820643;
    public static final int SCHEDULE_EVENT_ACTION_TURN_ON = 2131820644;
    /**
     * SCHEDULE_MODE_ERROR, SCHEDULE_MODE_ERROR_MESSAGE and SCHEDULE_MODE_SUCCESS occupy 2131820645
     * to 2131820647. The success field has no _MESSAGE extension, unlike the error field.
     */
    public static final int SCHEDULE_MODE_ERROR = 2131820645;
    public static final int SCHEDULE_MODE_ERROR_MESSAGE = 2131820646;
    public static final int SCHEDULE_MODE_SUCCESS = 2131820647;
    public static final int SELECT_EVENT_ACTION_LABEL = 2131820648;
    public static final int SELECT_EVENT_TIME_HINT = 2131820649;
    public static final int SELECT_EVENT_TRIGGER_LABEL = 2131820650;
    public static final int SELECT_REPEAT_ON_LABEL = 2131820651;
    public static final int SERVICE_CENTER_WEBVIEW = 2131820652;
    public static final int SERVICE_NOT_AVAILABLE = 2131820653;
    public static final int SETTING_TOOL_AS_RECOVERED_MESSAGE = 2131820654;
    /**
     * TOOL_CONNECT (2131820655), TOOL_CONNECT_STRING (2131820656) and the lowercase tool_connect
     * (2131821813) are three distinct fields. The first two are adjacent only because one name
     * extends the other.
     */
    public static final int TOOL_CONNECT = 2131820655;
    public static final int TOOL_CONNECT_STRING = 2131820656;
    public static final int TOOL_RECOVER_SUCCESS = 2131820657;
    public static final int TOOL_RECOVER_SUCCESS_MESSAGE = 2131820658;
    public static final int TOOL_RECOVER_UNSUCCESS_MESSAGE = 2131820659;
    public static final int TOOL_REMOVED_ASRECOVERED_SUCCESS_MESSAGE = 2131820660;
    /**
     * TURN_LIGHT_ON_OFF (2131820661) and its _HTAS-suffixed form (2131820662) are separate
     * constants. The same suffix convention shows up in other names across this class, always as
     * an extra field rather than a change to the base one.
     */
    public static final int TURN_LIGHT_ON_OFF = 2131820661;
    public static final int TURN_LIGHT_ON_OFF_HTAS = 2131820662;
    /**
     * A camel-case name placed after the TURN_LIGHT_ fields and before UNABLE_TO_. Its value
     * 2131820663 follows theirs directly, and references must use this exact mixed casing.
     */
    public static final int ToolManualHelp = 2131820663;
    /**
     * UNABLE_TO_ADD_EVENT, UNABLE_TO_DELETE_EVENT, UNABLE_TO_DELETE_EVENT_ERROR_MESSAGE and
     * UNABLE_TO_UPDATE_EVENT take 2131820664 to 2131820667. Only the delete case has a separate
     * error-message field.
     */
    public static final int UNABLE_TO_ADD_EVENT = 2131820664;
    public static final int UNABLE_TO_DELETE_EVENT = 2131820665;
    public static final int UNABLE_TO_DELETE_EVENT_ERROR_MESSAGE = 2131820666;
    public static final int UNABLE_TO_UPDATE_EVENT = 2131820667;
    public static final int UNPAIRING_TOOL_MESSAGE = 2131820668;
    public static final int UNPAIR_TOOL = 2131820669;
    public static final int UPDATING_MESSAGE = 2131820670;
    public static final int USER_FORGOT_PASSWORD_RECOVERY_LABEL = 2131820671;
    public static final int USER_REGISTRATION_PAGE1_LABEL = 2131820672;
    /**
     * Week days are ordered by spelling, not calendar: FRI 2131820673, MON 2131820674, SAT
     * 2131820675, SUN 2131820676, THU 2131820677, TUE 2131820678, WED 2131820679. Adding a day
     * offset to WEEK_DAY_MON does not give the next day: MON + 1 is SAT's value. Mapping a day
     * number to a field has to name each field explicitly.
     */
    public static final int WEEK_DAY_FRI = 2131820673;
    public static final int WEEK_DAY_MON = 2131820674;
    public static final int WEEK_DAY_SAT = 2131820675;
    public static final int WEEK_DAY_SUN = 2131820676;
    public static final int WEEK_DAY_THU = 2131820677;
    public static final int WEEK_DAY_TUE = 2131820678;
    public static final int WEEK_DAY_WED = 2131820679;
    /**
     * WRITE_N_ACTIVATE_SCHEDULE and its _CONFIRM_MESSAGE form (2131820680, 2131820681) stand apart
     * from the progress-style pairs. ACTIVATING_, DEACTIVATING_ and WRITING_SCHEDULE each have a
     * matching _PROGRESS_MESSAGE field one above them, the last pair being 2131820682 and
     * 2131820683.
     */
    public static final int WRITE_N_ACTIVATE_SCHEDULE = 2131820680;
    public static final int WRITE_N_ACTIVATE_SCHEDULE_CONFIRM_MESSAGE = 2131820681;
    public static final int WRITING_SCHEDULE = 2131820682;
    public static final int WRITING_SCHEDULE_PROGRESS_MESSAGE = 2131820683;
    /**
     * First lowercase-initial name, at 2131820684, 140 places above the base. Every field above
     * this one starts with a capital letter, and every field from here to the end starts
     * lowercase.
     */
    public static final int a_password_change_email_will_be_sent_to_your_email = 2131820684;
    /**
     * The abc_ prefix covers 27 consecutive fields, 2131820685 to 2131820711. Their values sit
     * among this class's own names with no gap. Nothing in the numbers separates them from the
     * rest, so the prefix is the only grouping mark.
     */
    public static final int abc_action_bar_home_description = 2131820685;
    public static final int abc_action_bar_up_description = 2131820686;
    public static final int abc_action_menu_overflow_description = 2131820687;
    public static final int abc_action_mode_done = 2131820688;
    public static final int abc_activity_chooser_view_see_all = 2131820689;
    public static final int abc_activitychooserview_choose_application = 2131820690;
    public static final int abc_capital_off = 2131820691;
    public static final int abc_capital_on = 2131820692;
    public static final int abc_menu_alt_shortcut_label = 2131820693;
    public static final int abc_menu_ctrl_shortcut_label = 2131820694;
    public static final int abc_menu_delete_shortcut_label = 2131820695;
    public static final int abc_menu_enter_shortcut_label = 2131820696;
    public static final int abc_menu_function_shortcut_label = 2131820697;
    public static final int abc_menu_meta_shortcut_label = 2131820698;
    public static final int abc_menu_shift_shortcut_label = 2131820699;
    public static final int abc_menu_space_shortcut_label = 2131820700;
    public static final int abc_menu_sym_shortcut_label = 2131820701;
    public static final int abc_prepend_shortcut_label = 2131820702;
    public static final int abc_search_hint = 2131820703;
    public static final int abc_searchview_description_clear = 2131820704;
    public static final int abc_searchview_description_query = 2131820705;
    public static final int abc_searchview_description_search = 2131820706;
    public static final int abc_searchview_description_submit = 2131820707;
    public static final int abc_searchview_description_voice = 2131820708;
    public static final int abc_shareactionprovider_share_with = 2131820709;
    public static final int abc_shareactionprovider_share_with_application = 2131820710;
    public static final int abc_toolbar_collapse_description = 2131820711;
    /**
     * ac_lost and ac_on (2131820712, 2131820713) come right after the abc_ run. They are unrelated
     * in value to no_ac (2131821547) and to the light_alert_lost_ac_ fields further down.
     */
    public static final int ac_lost = 2131820712;
    public static final int ac_on = 2131820713;
    /**
     * accept_eula and accept_terms (2131820714, 2131820715) are separate constants. decline_terms
     * (2131821002) sits far away because of its spelling, so accept and decline are not neighbours
     * in value.
     */
    public static final int accept_eula = 2131820714;
    public static final int accept_terms = 2131820715;
    public static final int access_forbidden = 2131820716;
    /**
     * The action_ names, 2131820717 to 2131820735, come before actions (2131820736) because an
     * underscore sorts before the letter s. action_add_tool (2131820718) is distinct from add_tool
     * (2131820783) and menu_title_add_tool (2131821485).
     */
    public static final int action_accept_invitation = 2131820717;
    public static final int action_add_tool = 2131820718;
    public static final int action_alert_cancel_message = 2131820719;
    public static final int action_alert_dont_allow_message = 2131820720;
    public static final int action_alert_ok_message = 2131820721;
    public static final int action_alerts_title = 2131820722;
    public static final int action_disableAll = 2131820723;
    public static final int action_enableAll = 2131820724;
    public static final int action_forgot_password = 2131820725;
    public static final int action_log_in_short = 2131820726;
    public static final int action_log_out = 2131820727;
    public static final int action_register = 2131820728;
    public static final int action_register_label = 2131820729;
    public static final int action_settings = 2131820730;
    public static final int action_sign_in = 2131820731;
    public static final int action_sign_in_short = 2131820732;
    public static final int action_sign_up_short = 2131820733;
    public static final int action_tool = 2131820734;
    public static final int action_version = 2131820735;
    public static final int actions = 2131820736;
    /**
     * The actions_help_screen_ prefix holds 35 fields, 2131820737 to 2131820771. Description
     * numbers run 1 to 6 per tool word, but not every word has every number: desc5 and desc6 exist
     * only for wrench, and desc1 has no battery field. Code building one of these names from a
     * number and a tool word can ask for a field that does not exist.
     */
    public static final int actions_help_screen_battery = 2131820737;
    public static final int actions_help_screen_connector = 2131820738;
    public static final int actions_help_screen_desc1_connector = 2131820739;
    public static final int actions_help_screen_desc1_drill = 2131820740;
    public static final int actions_help_screen_desc1_generic = 2131820741;
    public static final int actions_help_screen_desc1_light = 2131820742;
    public static final int actions_help_screen_desc1_tag = 2131820743;
    public static final int actions_help_screen_desc1_wrench = 2131820744;
    public static final int actions_help_screen_desc2_batt = 2131820745;
    public static final int actions_help_screen_desc2_connector = 2131820746;
    public static final int actions_help_screen_desc2_drill = 2131820747;
    public static final int actions_help_screen_desc2_light = 2131820748;
    public static final int actions_help_screen_desc2_wrench = 2131820749;
    public static final int actions_help_screen_desc3_batt = 2131820750;
    public static final int actions_help_screen_desc3_connector = 2131820751;
    public static final int actions_help_screen_desc3_drill = 2131820752;
    public static final int actions_help_screen_desc3_light = 2131820753;
    /**
     * An extra _dcl074 field follows desc3_light at 2131820754. The same suffix appears in
     * dcl074_light_off and dcl074_light_on (2131821000, 2131821001) and in
     * eco_mode_disable_message_dcl074 (2131821118), each as its own constant next to a base name.
     */
    public static final int actions_help_screen_desc3_light_dcl074 = 2131820754;
    public static final int actions_help_screen_desc3_rotary = 2131820755;
    public static final int actions_help_screen_desc3_wrench = 2131820756;
    public static final int actions_help_screen_desc4_batt = 2131820757;
    public static final int actions_help_screen_desc4_drill = 2131820758;
    public static final int actions_help_screen_desc4_light = 2131820759;
    public static final int actions_help_screen_desc4_rotary = 2131820760;
    public static final int actions_help_screen_desc4_wrench = 2131820761;
    public static final int actions_help_screen_desc5_wrench = 2131820762;
    public static final int actions_help_screen_desc6_wrench = 2131820763;
    public static final int actions_help_screen_drill = 2131820764;
    public static final int actions_help_screen_header = 2131820765;
    public static final int actions_help_screen_light = 2131820766;
    public static final int actions_help_screen_rotary = 2131820767;
    /**
     * row1 and row2 are numbered separately from the desc fields. row2 (2131820769) has no
     * counterpart in diagnostics_help_screen_, which stops at row1.
     */
    public static final int actions_help_screen_row1 = 2131820768;
    public static final int actions_help_screen_row2 = 2131820769;
    public static final int actions_help_screen_tag = 2131820770;
    public static final int actions_help_screen_wrench = 2131820771;
    /**
     * activate_schedule and activate_schedule_title (2131820772, 2131820773) are lowercase fields
     * unrelated in value to the capitalised ACTIVATING_SCHEDULE (2131820544).
     */
    public static final int activate_schedule = 2131820772;
    public static final int activate_schedule_title = 2131820773;
    public static final int add_a_unique_name = 2131820774;
    /**
     * add_detector has three extensions, _msg, _range and _rotary_range, taking 2131820775 to
     * 2131820778. The rotary form is a separate field rather than a parameter of
     * add_detector_range.
     */
    public static final int add_detector = 2131820775;
    public static final int add_detector_msg = 2131820776;
    public static final int add_detector_range = 2131820777;
    public static final int add_detector_rotary_range = 2131820778;
    public static final int add_new_plan_header = 2131820779;
    public static final int add_new_plan_project_msg = 2131820780;
    public static final int add_photo_option_label = 2131820781;
    public static final int add_to_existing_project = 2131820782;
    /**
     * add_tool heads four fields up to add_tool_message (2131820786): add_tool,
     * add_tool_connecting, add_tool_error and add_tool_message. The connecting, error and message
     * forms are distinct constants that must be named one by one.
     */
    public static final int add_tool = 2131820783;
    public static final int add_tool_connecting = 2131820784;
    public static final int add_tool_error = 2131820785;
    public static final int add_tool_message = 2131820786;
    public static final int add_user = 2131820787;
    public static final int adv_tapping_mode_label = 2131820788;
    public static final int advance_config_help = 2131820789;
    public static final int alert_history_title = 2131820790;
    public static final int alert_low_coin_cell = 2131820791;
    public static final int alert_me_when = 2131820792;
    public static final int alert_rotary_disturbed = 2131820793;
    public static final int alert_rotary_dropped = 2131820794;
    public static final int alerts = 2131820795;
    public static final int alerts_help_screen = 2131820796;
    public static final int alerts_help_screen_header = 2131820797;
    public static final int alerts_menu = 2131820798;
    public static final int all_disable = 2131820799;
    public static final int all_enable = 2131820800;
    public static final int all_lights_off = 2131820801;
    public static final int all_lights_on = 2131820802;
    public static final int all_tools = 2131820803;
    /**
     * app_name (2131820804) and app_version (2131820805) are adjacent. version (2131821905),
     * action_version (2131820735) and tool_versions (2131821866) are further, unrelated fields.
     */
    public static final int app_name = 2131820804;
    public static final int app_version = 2131820805;
    public static final int appbar_scrolling_view_behavior = 2131820806;
    public static final int apply = 2131820807;
    public static final int audit_description = 2131820808;
    public static final int audit_your_tools = 2131820809;
    public static final int auth_fail_message = 2131820810;
    public static final int auth_fail_title = 2131820811;
    public static final int auth_token_error = 2131820812;
    public static final int auth_wait = 2131820813;
    public static final int auto_flash_enabled_msg = 2131820814;
    public static final int aws_response_error = 2131820815;
    public static final int axis_setting_label = 2131820816;
    public static final int backup_cell_condition = 2131820817;
    public static final int backup_cell_label = 2131820818;
    public static final int bad_request = 2131820819;
    public static final int barcode_description = 2131820820;
    /**
     * battery_charge (2131820821) precedes battery_charge_percentage (2131820822), which precedes
     * battery_charged (2131820823). An underscore sorts before the letter d, so the longer
     * underscore name lands between the two shorter ones.
     */
    public static final int battery_charge = 2131820821;
    public static final int battery_charge_percentage = 2131820822;
    public static final int battery_charged = 2131820823;
    public static final int battery_charging = 2131820824;
    public static final int battery_disabled = 2131820825;
    /**
     * battery_info (2131820826) is followed by 12 model-suffixed variants up to 2131820838. A
     * suffix not in this set has no field, so code choosing a variant by suffix needs a fallback
     * to the plain battery_info.
     */
    public static final int battery_info = 2131820826;
    public static final int battery_info_BFDCB183B = 2131820827;
    public static final int battery_info_BFDCB203BT = 2131820828;
    public static final int battery_info_BIDCB183B = 2131820829;
    public static final int battery_info_BIDCB203BT = 2131820830;
    public static final int battery_info_BLDCB183B = 2131820831;
    public static final int battery_info_BLDCB203BT = 2131820832;
    public static final int battery_info_CFDCB204BT = 2131820833;
    public static final int battery_info_CIDCB204BT = 2131820834;
    public static final int battery_info_CLDCB204BT = 2131820835;
    public static final int battery_info_CNDCB184B = 2131820836;
    public static final int battery_info_FPDCB184B = 2131820837;
    public static final int battery_info_FPDCB205B = 2131820838;
    public static final int battery_strength = 2131820839;
    public static final int battery_strength_label = 2131820840;
    public static final int battery_total_runtime_place_holder = 2131820841;
    public static final int bind_up_control = 2131820842;
    /**
     * The ble_ prefix spans 2131820843 to 2131820851, and bluetooth_ names follow from 2131820853.
     * Permission text comes in two header-and-message pairs, ble_location_permission_ and
     * ble_permission_, each pair holding consecutive values.
     */
    public static final int ble_cancel_capture_msg = 2131820843;
    public static final int ble_connection_error = 2131820844;
    public static final int ble_init = 2131820845;
    public static final int ble_location_permission_header = 2131820846;
    public static final int ble_location_permission_msg = 2131820847;
    public static final int ble_not_supported = 2131820848;
    public static final int ble_permission_header = 2131820849;
    public static final int ble_permission_msg = 2131820850;
    public static final int ble_reconnect_msg = 2131820851;
    public static final int blem_info = 2131820852;
    public static final int bluetooth = 2131820853;
    public static final int bluetooth_connect_failed = 2131820854;
    public static final int bluetooth_connect_success = 2131820855;
    public static final int bluetooth_disabled_cancel = 2131820856;
    public static final int bluetooth_disabled_description = 2131820857;
    public static final int bluetooth_disabled_settings = 2131820858;
    public static final int bluetooth_disabled_title = 2131820859;
    public static final int bottom_sheet_behavior = 2131820860;
    public static final int bottom_sheet_cancel_button = 2131820861;
    public static final int bottom_sheet_scan_label = 2131820862;
    public static final int bottomsheet_action_expand_halfway = 2131820863;
    /**
     * The btn_ labels, 2131820864 to 2131820870, are separate from the capitalised BUTTON_LABEL_
     * set. not_now_label (2131821555) and btn_not_now_label (2131820867) are likewise two fields.
     */
    public static final int btn_continue_label = 2131820864;
    public static final int btn_discard_label = 2131820865;
    public static final int btn_enable_now_label = 2131820866;
    public static final int btn_not_now_label = 2131820867;
    public static final int btn_retry_label = 2131820868;
    public static final int btn_txt_im_done = 2131820869;
    public static final int btn_txt_save_and_exit = 2131820870;
    public static final int bullet = 2131820871;
    public static final int busy_msg = 2131820872;
    public static final int calculations_label = 2131820873;
    public static final int camera_not_ready = 2131820874;
    public static final int camera_permission_confirmation = 2131820875;
    public static final int camera_permission_declined = 2131820876;
    public static final int cancel_dialog_button = 2131820877;
    public static final int cancel_option_label = 2131820878;
    public static final int capture_a_photo_label = 2131820879;
    public static final int capture_label = 2131820880;
    public static final int capture_measurement_label = 2131820881;
    public static final int change_country = 2131820882;
    public static final int character_counter_content_description = 2131820883;
    public static final int character_counter_overflowed_content_description = 2131820884;
    public static final int character_counter_pattern = 2131820885;
    public static final int charge_percentage = 2131820886;
    public static final int check_update = 2131820887;
    public static final int chip_text = 2131820888;
    /**
     * The four choice_ fields, 2131820889 to 2131820892, run exit_no_save, save_existing_project,
     * save_new_project, save_without_project, which is spelling order. Mapping a chosen option
     * index to a field by adding to the first value only works if the options use this same order.
     */
    public static final int choice_exit_no_save = 2131820889;
    public static final int choice_save_existing_project = 2131820890;
    public static final int choice_save_new_project = 2131820891;
    public static final int choice_save_without_project = 2131820892;
    public static final int clear_cache = 2131820893;
    public static final int clear_text_end_icon_content_description = 2131820894;
    public static final int close = 2131820895;
    public static final int coin_cell = 2131820896;
    public static final int coin_cell_condition = 2131820897;
    public static final int com_crashlytics_android_build_id = 2131820898;
    /**
     * The common_google_play_services_ prefix covers 15 consecutive fields, 2131820899 to
     * 2131820913. Names here come as button, text and title triples for enable, install and
     * update. updating_text and wear_update_text have no title partner.
     */
    public static final int common_google_play_services_enable_button = 2131820899;
    public static final int common_google_play_services_enable_text = 2131820900;
    public static final int common_google_play_services_enable_title = 2131820901;
    public static final int common_google_play_services_install_button = 2131820902;
    public static final int common_google_play_services_install_text = 2131820903;
    public static final int common_google_play_services_install_title = 2131820904;
    public static final int common_google_play_services_notification_channel_name = 2131820905;
    public static final int common_google_play_services_notification_ticker = 2131820906;
    public static final int common_google_play_services_unknown_issue = 2131820907;
    public static final int common_google_play_services_unsupported_text = 2131820908;
    public static final int common_google_play_services_update_button = 2131820909;
    public static final int common_google_play_services_update_text = 2131820910;
    public static final int common_google_play_services_update_title = 2131820911;
    public static final int common_google_play_services_updating_text = 2131820912;
    public static final int common_google_play_services_wear_update_text = 2131820913;
    public static final int common_guarantee_message = 2131820914;
    public static final int common_open_on_phone = 2131820915;
    public static final int common_signin_button_text = 2131820916;
    public static final int common_signin_button_text_long = 2131820917;
    public static final int community_map = 2131820918;
    public static final int community_map_no_record = 2131820919;
    public static final int compact_light_label = 2131820920;
    /**
     * config_mode_1 to config_mode_3 (2131820921 to 2131820923) are followed by config_mode_home
     * (2131820924), since a letter sorts after the digits. mode_1 to mode_3 further down
     * (2131821489 to 2131821491) are a separate set.
     */
    public static final int config_mode_1 = 2131820921;
    public static final int config_mode_2 = 2131820922;
    public static final int config_mode_3 = 2131820923;
    public static final int config_mode_home = 2131820924;
    public static final int config_save = 2131820925;
    public static final int config_save_fail = 2131820926;
    public static final int config_start_error = 2131820927;
    /**
     * Lowercase twin of CONFIG_TIMEOUT. The two fields share a spelling apart from case and
     * nothing else, so tests must name whichever one the caller was given.
     */
    public static final int config_timeout = 2131820928;
    public static final int config_timeout_message = 2131820929;
    public static final int configuration_help_screen_rotary_direction_rpm = 2131820930;
    public static final int configuration_help_screen_rotary_rpm = 2131820931;
    public static final int configuration_help_screen_rotary_rpm_title = 2131820932;
    public static final int configuration_help_screen_rotary_scan_angle_title = 2131820933;
    public static final int configuration_help_screen_rotary_slope_title = 2131820934;
    public static final int configuration_help_screen_rotary_up_down_arrow = 2131820935;
    public static final int configure = 2131820936;
    /**
     * confirm (2131820937) begins a run of confirm_ names. Reclaim and uncommissioning each have a
     * message and title pair, message first by spelling. confirm_unparing_message (2131820945)
     * keeps its spelling as written, and references must match it exactly.
     */
    public static final int confirm = 2131820937;
    public static final int confirm_disable_tool = 2131820938;
    public static final int confirm_reclaim_message = 2131820939;
    public static final int confirm_reclaim_title = 2131820940;
    public static final int confirm_turn_off_tool = 2131820941;
    public static final int confirm_turn_on_tool = 2131820942;
    public static final int confirm_uncommissioning_message = 2131820943;
    public static final int confirm_uncommissioning_title = 2131820944;
    public static final int confirm_unparing_message = 2131820945;
    public static final int confirmation_message = 2131820946;
    public static final int confirmation_message_2 = 2131820947;
    public static final int connect_error = 2131820948;
    public static final int connected = 2131820949;
    public static final int connecting = 2131820950;
    public static final int connection_timeout = 2131820951;
    public static final int connector_enable_status = 2131820952;
    public static final int connector_info = 2131820953;
    public static final int connector_low_battery_for_ble = 2131820954;
    public static final int contact_us = 2131820955;
    public static final int content_activity_terms_of_use = 2131820956;
    public static final int continue_string = 2131820957;
    /**
     * The country_ prefix holds 34 fields, 2131820958 to 2131820991. These include two that are
     * not countries: country_changed_successfully and country_placeholder. A loop over the value
     * range from australia to united_states therefore also visits those two.
     */
    public static final int country_australia = 2131820958;
    public static final int country_austria = 2131820959;
    public static final int country_belgium = 2131820960;
    public static final int country_canada = 2131820961;
    /**
     * This field sits inside the country list by spelling. Its value 2131820962 is the fifth in
     * the run, so code that counts countries by position must step over it.
     */
    public static final int country_changed_successfully = 2131820962;
    public static final int country_czech_republic = 2131820963;
    public static final int country_denmark = 2131820964;
    public static final int country_finland = 2131820965;
    public static final int country_france = 2131820966;
    public static final int country_germany = 2131820967;
    public static final int country_greece = 2131820968;
    public static final int country_hungary = 2131820969;
    public static final int country_iceland = 2131820970;
    public static final int country_ireland = 2131820971;
    public static final int country_italy = 2131820972;
    public static final int country_liechtenstein = 2131820973;
    public static final int country_luxembourg = 2131820974;
    public static final int country_malta = 2131820975;
    public static final int country_mexico = 2131820976;
    public static final int country_monaco = 2131820977;
    public static final int country_netherlands = 2131820978;
    public static final int country_new_zealand = 2131820979;
    public static final int country_norway = 2131820980;
    /**
     * country_placeholder (2131820981) also falls inside the country run. The spellings around it,
     * including country_sanm_marino, are kept exactly as declared.
     */
    public static final int country_placeholder = 2131820981;
    public static final int country_poland = 2131820982;
    public static final int country_portugal = 2131820983;
    public static final int country_romania = 2131820984;
    public static final int country_sanm_marino = 2131820985;
    public static final int country_slovakia = 2131820986;
    public static final int country_spain = 2131820987;
    public static final int country_sweden = 2131820988;
    public static final int country_switzerland = 2131820989;
    public static final int country_united_kingdom = 2131820990;
    public static final int country_united_states = 2131820991;
    public static final int create_new_event_title = 2131820992;
    public static final int create_schedule_mult_lights_title = 2131820993;
    public static final int create_your_account = 2131820994;
    /**
     * Language names such as croatian, czech and danish are spread across the whole lowercase
     * section, not grouped, because each stands on its own spelling. english (2131821138),
     * english_australia and english_greatbritain are adjacent only through their shared prefix.
     */
    public static final int croatian = 2131820995;
    public static final int czech = 2131820996;
    public static final int danish = 2131820997;
    public static final int date = 2131820998;
    public static final int date_code = 2131820999;
    public static final int dcl074_light_off = 2131821000;
    public static final int dcl074_light_on = 2131821001;
    public static final int decline_terms = 2131821002;
    public static final int default_device_name = 2131821003;
    public static final int default_schedule_text = 2131821004;
    public static final int default_web_client_id = 2131821005;
    public static final int degrees_label = 2131821006;
    public static final int delete_button_msg = 2131821007;
    public static final int delete_confirmation = 2131821008;
    public static final int delete_device = 2131821009;
    public static final int delete_device_message = 2131821010;
    public static final int delete_option_label = 2131821011;
    public static final int delete_photo_option_label = 2131821012;
    public static final int demo = 2131821013;
    public static final int desc_nav_close = 2131821014;
    public static final int desc_nav_open = 2131821015;
    public static final int detector_not_added = 2131821016;
    public static final int detector_not_connected = 2131821017;
    /**
     * The device_alert_ prefix holds 17 fields. Seven names have both a _message and a _title
     * form, with the message one below the title, for example battery_charged at 2131821018 and
     * 2131821019. Three names, low_coin_cell, rotary_disturbed and rotary_dropped, have only a
     * _message field.
     */
    public static final int device_alert_battery_charged_message = 2131821018;
    public static final int device_alert_battery_charged_title = 2131821019;
    public static final int device_alert_device_disabled_message = 2131821020;
    public static final int device_alert_device_disabled_title = 2131821021;
    public static final int device_alert_lent_exp_message = 2131821022;
    public static final int device_alert_lent_exp_title = 2131821023;
    public static final int device_alert_low_battery_message = 2131821024;
    public static final int device_alert_low_battery_title = 2131821025;
    public static final int device_alert_low_charge_message = 2131821026;
    public static final int device_alert_low_charge_title = 2131821027;
    public static final int device_alert_low_coin_cell_message = 2131821028;
    public static final int device_alert_out_of_range_message = 2131821029;
    public static final int device_alert_out_of_range_title = 2131821030;
    public static final int device_alert_over_temperature_message = 2131821031;
    public static final int device_alert_over_temperature_title = 2131821032;
    public static final int device_alert_rotary_disturbed_message = 2131821033;
    public static final int device_alert_rotary_dropped_message = 2131821034;
    public static final int device_locate_fail = 2131821035;
    public static final int device_locate_success = 2131821036;
    public static final int device_not_supported = 2131821037;
    public static final int device_rotary_pairing_failed = 2131821038;
    public static final int device_updated_successfully = 2131821039;
    public static final int diagnostics = 2131821040;
    /**
     * The diagnostics_help_screen_ prefix holds 27 fields, 2131821041 to 2131821067. Here plain
     * desc1 to desc4 exist alongside tool-word forms, unlike the actions_help_screen_ group. Names
     * built from the same pieces in the two groups do not line up one to one.
     */
    public static final int diagnostics_help_screen_battery = 2131821041;
    public static final int diagnostics_help_screen_connector = 2131821042;
    public static final int diagnostics_help_screen_desc1 = 2131821043;
    public static final int diagnostics_help_screen_desc1_batt = 2131821044;
    public static final int diagnostics_help_screen_desc1_connector = 2131821045;
    public static final int diagnostics_help_screen_desc1_drill = 2131821046;
    public static final int diagnostics_help_screen_desc1_generic = 2131821047;
    public static final int diagnostics_help_screen_desc1_light = 2131821048;
    public static final int diagnostics_help_screen_desc1_rotary = 2131821049;
    public static final int diagnostics_help_screen_desc1_tag = 2131821050;
    public static final int diagnostics_help_screen_desc1_wrench = 2131821051;
    public static final int diagnostics_help_screen_desc2 = 2131821052;
    public static final int diagnostics_help_screen_desc2_generic = 2131821053;
    public static final int diagnostics_help_screen_desc2_wrench = 2131821054;
    public static final int diagnostics_help_screen_desc3 = 2131821055;
    public static final int diagnostics_help_screen_desc3_generic = 2131821056;
    public static final int diagnostics_help_screen_desc3_rotary = 2131821057;
    public static final int diagnostics_help_screen_desc3_wrench = 2131821058;
    public static final int diagnostics_help_screen_desc4 = 2131821059;
    public static final int diagnostics_help_screen_desc4_wrench = 2131821060;
    public static final int diagnostics_help_screen_drill = 2131821061;
    public static final int diagnostics_help_screen_header = 2131821062;
    public static final int diagnostics_help_screen_light = 2131821063;
    public static final int diagnostics_help_screen_rotary = 2131821064;
    public static final int diagnostics_help_screen_row1 = 2131821065;
    public static final int diagnostics_help_screen_tag = 2131821066;
    public static final int diagnostics_help_screen_wrench = 2131821067;
    /**
     * The dialog_ names, 2131821068 to 2131821078, share a prefix but mix titles, messages and
     * labels. dialog_title_missing_tool_name and dialog_message_missing_tool_name are nine apart
     * (2131821077 against 2131821070), so the pair is not adjacent.
     */
    public static final int dialog_first_project_msg = 2131821068;
    public static final int dialog_first_project_title = 2131821069;
    public static final int dialog_message_missing_tool_name = 2131821070;
    public static final int dialog_sorry_label = 2131821071;
    public static final int dialog_sure_header = 2131821072;
    public static final int dialog_title_error = 2131821073;
    public static final int dialog_title_filter = 2131821074;
    public static final int dialog_title_measure_again = 2131821075;
    public static final int dialog_title_measure_name = 2131821076;
    public static final int dialog_title_missing_tool_name = 2131821077;
    public static final int dialog_txt_add_measurement = 2131821078;
    public static final int dimensions_label = 2131821079;
    /**
     * disable (2131821080) leads a run to disable_tools_message (2131821085), and enable
     * (2131821132) leads a matching run later. The fail names are spelled differently,
     * disable_filed against enable_failed, so code pairing them by suffix will not find a match.
     */
    public static final int disable = 2131821080;
    public static final int disable_filed = 2131821081;
    public static final int disable_if_out_of_range = 2131821082;
    public static final int disable_success = 2131821083;
    public static final int disable_tools = 2131821084;
    public static final int disable_tools_message = 2131821085;
    public static final int discard_dialog_button = 2131821086;
    public static final int disconnected = 2131821087;
    public static final int dismiss_dialog_button = 2131821088;
    public static final int disturbance_history = 2131821089;
    public static final int disturbance_list = 2131821090;
    public static final int dont_save = 2131821091;
    public static final int download_mytool_list = 2131821092;
    public static final int drill_default = 2131821093;
    public static final int drill_home_only = 2131821094;
    public static final int drill_info = 2131821095;
    /**
     * drill_info_ has 11 variants with FE03 suffixes, 2131821096 to 2131821106, after the plain
     * drill_info at 2131821095. The numeric parts jump from 05 to 11, so no field exists for the
     * numbers in between.
     */
    public static final int drill_info_FE0301 = 2131821096;
    public static final int drill_info_FE0302 = 2131821097;
    public static final int drill_info_FE0303 = 2131821098;
    public static final int drill_info_FE0304 = 2131821099;
    public static final int drill_info_FE0305 = 2131821100;
    public static final int drill_info_FE0311 = 2131821101;
    public static final int drill_info_FE0312 = 2131821102;
    public static final int drill_info_FE0313 = 2131821103;
    public static final int drill_info_FE0314 = 2131821104;
    public static final int drill_info_FE0315 = 2131821105;
    public static final int drill_info_FE0316 = 2131821106;
    /**
     * drill_led_config_mins and drill_led_config_secs (2131821107, 2131821108) are two units of
     * one setting. Code showing minutes or seconds picks the field by unit.
     */
    public static final int drill_led_config_mins = 2131821107;
    public static final int drill_led_config_secs = 2131821108;
    public static final int drill_low_battery_for_ble = 2131821109;
    public static final int drill_setting_help_screen_msg = 2131821110;
    public static final int drop_history = 2131821111;
    public static final int drop_list = 2131821112;
    public static final int drop_list_time = 2131821113;
    public static final int duplicate_project_error1 = 2131821114;
    public static final int dutch = 2131821115;
    public static final int eco_mode = 2131821116;
    public static final int eco_mode_disable_message = 2131821117;
    public static final int eco_mode_disable_message_dcl074 = 2131821118;
    public static final int edit_delete_photo_message = 2131821119;
    public static final int edit_measurement_label = 2131821120;
    public static final int edit_name_error_hint = 2131821121;
    public static final int edit_name_exists_error_hint = 2131821122;
    public static final int edit_option_label = 2131821123;
    public static final int edit_photo_label = 2131821124;
    public static final int edit_photo_markup_label = 2131821125;
    public static final int edit_plan_label = 2131821126;
    public static final int edit_save = 2131821127;
    public static final int edit_tool_name = 2131821128;
    public static final int email = 2131821129;
    public static final int email_address_not_registered = 2131821130;
    public static final int email_contact_us = 2131821131;
    public static final int enable = 2131821132;
    public static final int enable_disable_action_label = 2131821133;
    public static final int enable_failed = 2131821134;
    public static final int enable_success = 2131821135;
    public static final int enable_tools = 2131821136;
    public static final int enable_tools_message = 2131821137;
    /**
     * english, english_australia and english_greatbritain hold 2131821138 to 2131821140. french
     * and french_canada, and spanish and spanish_mexico, follow the same pattern: a base field
     * immediately followed by its regional form.
     */
    public static final int english = 2131821138;
    public static final int english_australia = 2131821139;
    public static final int english_greatbritain = 2131821140;
    public static final int enter_address_zipcode_name_hint = 2131821141;
    public static final int enter_address_zipcode_name_label = 2131821142;
    public static final int enter_email = 2131821143;
    public static final int equal_name = 2131821144;
    /**
     * The error_ names run from 2131821145 to 2131821166. error_invalid_names is a separate field
     * from error_invalid_firstName and error_invalid_lastName, and it sorts after both because
     * those use capital N.
     */
    public static final int error_alert_label = 2131821145;
    public static final int error_ble_not_supported = 2131821146;
    public static final int error_bluetooth_not_supported = 2131821147;
    public static final int error_date_label = 2131821148;
    public static final int error_field_required = 2131821149;
    public static final int error_floor_plan_drawing = 2131821150;
    public static final int error_icon_content_description = 2131821151;
    public static final int error_incorrect_password = 2131821152;
    public static final int error_invalid_conf_password = 2131821153;
    public static final int error_invalid_email = 2131821154;
    public static final int error_invalid_firstName = 2131821155;
    public static final int error_invalid_lastName = 2131821156;
    public static final int error_invalid_names = 2131821157;
    public static final int error_invalid_password = 2131821158;
    public static final int error_invalid_phone = 2131821159;
    public static final int error_name_label = 2131821160;
    public static final int error_network_error = 2131821161;
    public static final int error_no_drawing = 2131821162;
    public static final int error_no_ldm_found = 2131821163;
    public static final int error_password_to_short = 2131821164;
    public static final int error_retry = 2131821165;
    public static final int error_time_label = 2131821166;
    public static final int eula = 2131821167;
    public static final int excellent = 2131821168;
    public static final int exit_drawing_message = 2131821169;
    public static final int exit_drawing_title = 2131821170;
    public static final int exit_lower_case_label = 2131821171;
    public static final int exit_photo_markup = 2131821172;
    public static final int exp_date = 2131821173;
    public static final int exposed_dropdown_menu_content_description = 2131821174;
    public static final int external_storage_write_error = 2131821175;
    public static final int fab_transformation_scrim_behavior = 2131821176;
    public static final int fab_transformation_sheet_behavior = 2131821177;
    /**
     * factory_reset_complete, _message and _title are consecutive at 2131821178 to 2131821180,
     * with complete first by spelling. reset_factory_label (2131821643) is unrelated in value.
     */
    public static final int factory_reset_complete = 2131821178;
    public static final int factory_reset_message = 2131821179;
    public static final int factory_reset_title = 2131821180;
    public static final int fair = 2131821181;
    public static final int faq_title = 2131821182;
    public static final int fcm_fallback_notification_channel_label = 2131821183;
    public static final int feedback_alert_confirm_message = 2131821184;
    public static final int feedback_alert_deny_message = 2131821185;
    public static final int feedback_alert_rate_title = 2131821186;
    public static final int feedback_alert_title = 2131821187;
    public static final int feedback_question = 2131821188;
    public static final int file_name_label = 2131821189;
    public static final int file_view_app_error = 2131821190;
    public static final int filter_hint_label = 2131821191;
    public static final int find_service_center = 2131821192;
    public static final int finish_selecting_country = 2131821193;
    public static final int finnish = 2131821194;
    public static final int firebase_database_url = 2131821195;
    /**
     * firmware_ver (2131821196) and firmware_version (2131821197) are two fields. So are
     * hardware_ver and hardware_version, and first_pair_date and first_pairing_date (2131821199,
     * 2131821200). Each near-duplicate holds its own number, so choosing the wrong spelling
     * silently selects the other entry.
     */
    public static final int firmware_ver = 2131821196;
    public static final int firmware_version = 2131821197;
    public static final int first_name = 2131821198;
    public static final int first_pair_date = 2131821199;
    public static final int first_pairing_date = 2131821200;
    public static final int flag_tool_as_lost_message = 2131821201;
    public static final int flash_disabled_msg = 2131821202;
    public static final int forced_flash_enabled_msg = 2131821203;
    /**
     * The forward_ timing names (2131821204 onward) mirror the reverse_ set that starts at
     * reverse_max_time (2131821647), 443 apart. reverse_ also has run-off names with no forward_
     * counterpart, so the two sets are not the same size.
     */
    public static final int forward_max_time = 2131821204;
    public static final int forward_min_time = 2131821205;
    public static final int forward_speed_help = 2131821206;
    public static final int forward_speed_help_message = 2131821207;
    public static final int forward_time = 2131821208;
    public static final int forward_toggle_text = 2131821209;
    public static final int french = 2131821210;
    public static final int french_canada = 2131821211;
    public static final int full_charge = 2131821212;
    public static final int full_label = 2131821213;
    public static final int full_percentage = 2131821214;
    public static final int gcm_defaultSenderId = 2131821215;
    public static final int gear = 2131821216;
    public static final int german = 2131821217;
    public static final int get_from_play_store = 2131821218;
    public static final int go_back = 2131821219;
    public static final int go_to_manual = 2131821220;
    public static final int good = 2131821221;
    public static final int google_api_key = 2131821222;
    public static final int google_app_id = 2131821223;
    public static final int google_crash_reporting_api_key = 2131821224;
    public static final int google_maps_key = 2131821225;
    public static final int google_storage_bucket = 2131821226;
    public static final int greek = 2131821227;
    public static final int guaranteed_tough_caps_all = 2131821228;
    public static final int hardware_ver = 2131821229;
    public static final int hardware_version = 2131821230;
    public static final int health = 2131821231;
    public static final int hello_blank_fragment = 2131821232;
    /**
     * help_actions_bullet_1 to _4 are consecutive at 2131821233 to 2131821236. help_diagnostics_
     * has no bullet fields, so the two help groups are built differently.
     */
    public static final int help_actions_bullet_1 = 2131821233;
    public static final int help_actions_bullet_2 = 2131821234;
    public static final int help_actions_bullet_3 = 2131821235;
    public static final int help_actions_bullet_4 = 2131821236;
    public static final int help_actions_desc = 2131821237;
    public static final int help_actions_main_title = 2131821238;
    public static final int help_diagnostics_close_title = 2131821239;
    public static final int help_diagnostics_desc = 2131821240;
    public static final int help_diagnostics_main_title = 2131821241;
    public static final int help_screen_bullet_point = 2131821242;
    public static final int hide_bottom_view_on_scroll_behavior = 2131821243;
    public static final int high_battery_temp_alert = 2131821244;
    public static final int high_tool_temp_alert = 2131821245;
    public static final int high_tool_temperature = 2131821246;
    public static final int high_tool_temperature_label = 2131821247;
    public static final int hint_add_file_name = 2131821248;
    public static final int hint_add_name = 2131821249;
    public static final int hint_text_tool_name = 2131821250;
    public static final int hint_text_tool_serial = 2131821251;
    public static final int hint_zip_code = 2131821252;
    public static final int honey_badger_infinite_label = 2131821253;
    public static final int hours = 2131821254;
    /**
     * The htas_ prefix covers 13 fields, 2131821255 to 2131821267, including htas_yes, which is a
     * separate constant from yes (2131821939). tool_name_htas_light and htas_light_desc sit
     * elsewhere by spelling.
     */
    public static final int htas_ble_ldm_scanning = 2131821255;
    public static final int htas_ble_ldmpairing = 2131821256;
    public static final int htas_delete_button_label = 2131821257;
    public static final int htas_folders = 2131821258;
    public static final int htas_ldm_info = 2131821259;
    public static final int htas_light_desc = 2131821260;
    public static final int htas_projects = 2131821261;
    public static final int htas_tab_ldm_label = 2131821262;
    public static final int htas_tab_projects_label = 2131821263;
    public static final int htas_tab_settings_label = 2131821264;
    public static final int htas_toolbar_back_label = 2131821265;
    public static final int htas_toolbar_goback_label = 2131821266;
    public static final int htas_yes = 2131821267;
    public static final int hungarian = 2131821268;
    public static final int icon_content_description = 2131821269;
    public static final int identify = 2131821270;
    public static final int impact_info = 2131821271;
    /**
     * impact_info_ has four FE04 variants after the plain impact_info (2131821271). Only 01, 02,
     * 11 and 12 exist, so other numbers fall back to nothing unless the caller handles them.
     */
    public static final int impact_info_FE0401 = 2131821272;
    public static final int impact_info_FE0402 = 2131821273;
    public static final int impact_info_FE0411 = 2131821274;
    public static final int impact_info_FE0412 = 2131821275;
    public static final int impact_time_help_message = 2131821276;
    /**
     * in_range, in_range_connected and in_range_label (2131821277 to 2131821279) are distinct.
     * out_of_range (2131821572) and out_range (2131821574) are two further fields with similar
     * meaning in name but different values.
     */
    public static final int in_range = 2131821277;
    public static final int in_range_connected = 2131821278;
    public static final int in_range_label = 2131821279;
    public static final int incorrect_password = 2131821280;
    public static final int instruction_manual = 2131821281;
    public static final int invalid_date_message = 2131821282;
    public static final int invalid_date_title = 2131821283;
    public static final int invalid_gallery_error_msg = 2131821284;
    /**
     * The iso_code_country_ prefix has 27 fields against 32 country fields. liechtenstein,
     * luxembourg, malta, monaco and sanm_marino have no iso_code_ counterpart. The distance
     * between partners also varies: australia is 2131821285 - 2131820958 = 327 apart,
     * united_states 2131821311 - 2131820991 = 320. Pairing must go by name, not offset.
     */
    public static final int iso_code_country_australia = 2131821285;
    public static final int iso_code_country_austria = 2131821286;
    public static final int iso_code_country_belgium = 2131821287;
    public static final int iso_code_country_canada = 2131821288;
    public static final int iso_code_country_czech_republic = 2131821289;
    public static final int iso_code_country_denmark = 2131821290;
    public static final int iso_code_country_finland = 2131821291;
    public static final int iso_code_country_france = 2131821292;
    public static final int iso_code_country_germany = 2131821293;
    public static final int iso_code_country_greece = 2131821294;
    public static final int iso_code_country_hungary = 2131821295;
    public static final int iso_code_country_iceland = 2131821296;
    public static final int iso_code_country_ireland = 2131821297;
    public static final int iso_code_country_italy = 2131821298;
    public static final int iso_code_country_mexico = 2131821299;
    public static final int iso_code_country_netherlands = 2131821300;
    public static final int iso_code_country_new_zealand = 2131821301;
    public static final int iso_code_country_norway = 2131821302;
    public static final int iso_code_country_poland = 2131821303;
    public static final int iso_code_country_portugal = 2131821304;
    public static final int iso_code_country_romania = 2131821305;
    public static final int iso_code_country_slovakia = 2131821306;
    public static final int iso_code_country_spain = 2131821307;
    public static final int iso_code_country_sweden = 2131821308;
    public static final int iso_code_country_switzerland = 2131821309;
    public static final int iso_code_country_united_kingdom = 2131821310;
    public static final int iso_code_country_united_states = 2131821311;
    public static final int italian = 2131821312;
    public static final int item_view_role_description = 2131821313;
    public static final int itensity = 2131821314;
    /**
     * The keyboard_ prefix holds 35 fields, 2131821315 to 2131821349, ordered by spelling rather
     * than numeric value. keyboard_1 (2131821316) is followed by keyboard_11_16, keyboard_13_16
     * and keyboard_15_16 before keyboard_1_16 (2131821320). A digit sorts before an underscore.
     */
    public static final int keyboard_0 = 2131821315;
    public static final int keyboard_1 = 2131821316;
    public static final int keyboard_11_16 = 2131821317;
    public static final int keyboard_13_16 = 2131821318;
    public static final int keyboard_15_16 = 2131821319;
    public static final int keyboard_1_16 = 2131821320;
    public static final int keyboard_1_2 = 2131821321;
    public static final int keyboard_1_32 = 2131821322;
    public static final int keyboard_1_4 = 2131821323;
    public static final int keyboard_1_8 = 2131821324;
    /**
     * keyboard_2 (2131821325) comes only after all the keyboard_1_ fractions, so the whole numbers
     * are not consecutive in value. Keys mapped by adding a digit to keyboard_0 would land on
     * fraction fields.
     */
    public static final int keyboard_2 = 2131821325;
    public static final int keyboard_3 = 2131821326;
    public static final int keyboard_3_4 = 2131821327;
    public static final int keyboard_3_8 = 2131821328;
    public static final int keyboard_4 = 2131821329;
    public static final int keyboard_5 = 2131821330;
    public static final int keyboard_5_16 = 2131821331;
    public static final int keyboard_5_8 = 2131821332;
    public static final int keyboard_6 = 2131821333;
    public static final int keyboard_7 = 2131821334;
    public static final int keyboard_7_16 = 2131821335;
    public static final int keyboard_7_8 = 2131821336;
    public static final int keyboard_8 = 2131821337;
    public static final int keyboard_9 = 2131821338;
    public static final int keyboard_9_16 = 2131821339;
    /**
     * The double underscore puts keyboard__3_16 (2131821340) after keyboard_9_16 (2131821339),
     * because an underscore sorts after every digit. The name must be written exactly this way to
     * reference it.
     */
    public static final int keyboard__3_16 = 2131821340;
    public static final int keyboard_dot = 2131821341;
    /**
     * keyboard_feet_hint, keyboard_inch_hint and the other keyboard_ non-digit names come last in
     * the group, from keyboard_dot (2131821341) onward, since letters sort after the underscore.
     */
    public static final int keyboard_feet_hint = 2131821342;
    public static final int keyboard_fraction_init = 2131821343;
    public static final int keyboard_inch_hint = 2131821344;
    public static final int keyboard_init_meter = 2131821345;
    public static final int keyboard_led = 2131821346;
    public static final int keyboard_led_lock = 2131821347;
    public static final int keyboard_zero_feet = 2131821348;
    public static final int keyboard_zero_inch = 2131821349;
    public static final int label_alert_low_coin_cell = 2131821350;
    public static final int label_convert_measurements = 2131821351;
    public static final int label_help = 2131821352;
    public static final int label_manual = 2131821353;
    public static final int label_off = 2131821354;
    public static final int label_on = 2131821355;
    public static final int label_rename_device = 2131821356;
    public static final int last_month_text = 2131821357;
    public static final int last_name = 2131821358;
    public static final int last_seen = 2131821359;
    public static final int last_seen_help_screen_msg = 2131821360;
    /**
     * last_shutdown (2131821361) is followed by six cause names up to last_shutdown_tool_fault
     * (2131821367). Code mapping a shutdown cause to one of these needs an explicit table, since
     * the order is by spelling.
     */
    public static final int last_shutdown = 2131821361;
    public static final int last_shutdown_bluetooth_disabled = 2131821362;
    public static final int last_shutdown_hot_pack = 2131821363;
    public static final int last_shutdown_hot_tool = 2131821364;
    public static final int last_shutdown_no_fault = 2131821365;
    public static final int last_shutdown_pack_discharge = 2131821366;
    public static final int last_shutdown_tool_fault = 2131821367;
    public static final int last_week_text = 2131821368;
    public static final int ldm_actions_capture_measurement_label = 2131821369;
    public static final int ldm_actions_create_photo_markup_label = 2131821370;
    public static final int ldm_actions_view_projects_label = 2131821371;
    public static final int ldm_disconnected = 2131821372;
    public static final int ldm_home_screen_label = 2131821373;
    public static final int ldm_name_hint = 2131821374;
    public static final int learn_more = 2131821375;
    public static final int led_brightness = 2131821376;
    public static final int led_brightness_help_message = 2131821377;
    public static final int led_delay = 2131821378;
    public static final int led_delay_help_message = 2131821379;
    public static final int led_help_title = 2131821380;
    public static final int led_light_on_time = 2131821381;
    /**
     * The lend prefix and its relatives span lend (2131821382) to lent_until (2131821408).
     * lend_to, lending_to, lent_to and lent_to_1 are four separate fields with similar names, each
     * holding its own value.
     */
    public static final int lend = 2131821382;
    public static final int lend_alert = 2131821383;
    public static final int lend_battery = 2131821384;
    public static final int lend_confirm_expire_label = 2131821385;
    public static final int lend_confirm_on_label = 2131821386;
    public static final int lend_confirm_to_label = 2131821387;
    public static final int lend_detail = 2131821388;
    public static final int lend_detail_label = 2131821389;
    public static final int lend_dialog_description = 2131821390;
    public static final int lend_dialog_title = 2131821391;
    public static final int lend_expiration = 2131821392;
    public static final int lend_fail = 2131821393;
    public static final int lend_hint_date = 2131821394;
    public static final int lend_hint_name = 2131821395;
    public static final int lend_hint_time = 2131821396;
    public static final int lend_ready_label = 2131821397;
    public static final int lend_success = 2131821398;
    public static final int lend_time_information_label = 2131821399;
    public static final int lend_to = 2131821400;
    public static final int lend_until = 2131821401;
    public static final int lending_help_screen_msg = 2131821402;
    public static final int lending_to = 2131821403;
    public static final int lent = 2131821404;
    public static final int lent_on = 2131821405;
    public static final int lent_to = 2131821406;
    public static final int lent_to_1 = 2131821407;
    public static final int lent_until = 2131821408;
    public static final int license_agreement_label = 2131821409;
    /**
     * light_alert_lost_ac_message and _title (2131821410, 2131821411) keep message before title,
     * as do light_connection_lock_ names. light_off and light_on are unrelated to
     * lights_off_result and lights_on_result, two apart at 2131821419.
     */
    public static final int light_alert_lost_ac_message = 2131821410;
    public static final int light_alert_lost_ac_title = 2131821411;
    public static final int light_connection_lock_message = 2131821412;
    public static final int light_connection_lock_title = 2131821413;
    public static final int light_ctrl = 2131821414;
    public static final int light_desc = 2131821415;
    public static final int light_locate_success = 2131821416;
    public static final int light_off = 2131821417;
    public static final int light_on = 2131821418;
    public static final int lights_off_result = 2131821419;
    public static final int lights_on_result = 2131821420;
    public static final int link_description = 2131821421;
    public static final int loan_expire_message = 2131821422;
    public static final int loan_expire_title = 2131821423;
    public static final int locate_tool = 2131821424;
    public static final int location_request_description = 2131821425;
    public static final int location_request_title = 2131821426;
    public static final int login_timeout_message = 2131821427;
    public static final int lost_tool_alert_message = 2131821428;
    public static final int lost_tool_alert_tite = 2131821429;
    public static final int lost_tool_text = 2131821430;
    public static final int low_batter_charge_alert = 2131821431;
    public static final int mail_image_label = 2131821432;
    public static final int malta = 2131821433;
    public static final int manual_measurement_error_msg = 2131821434;
    public static final int manual_measurement_msg = 2131821435;
    /**
     * The mark_tool_as_lost_ names, with mark_tool_as_recovered_successfully after them, run
     * 2131821436 to 2131821440. The recovered field is not a counterpart of any lost field by
     * position.
     */
    public static final int mark_tool_as_lost_message = 2131821436;
    public static final int mark_tool_as_lost_ok_message = 2131821437;
    public static final int mark_tool_as_lost_successfully = 2131821438;
    public static final int mark_tool_as_lost_title = 2131821439;
    public static final int mark_tool_as_recovered_successfully = 2131821440;
    /**
     * The material_ prefix covers 20 fields, 2131821441 to 2131821460, and the mtrl_ prefix 35
     * more from 2131821501. Both sit among this class's other names with no break in numbering.
     */
    public static final int material_clock_display_divider = 2131821441;
    public static final int material_clock_toggle_content_description = 2131821442;
    public static final int material_hour_selection = 2131821443;
    public static final int material_hour_suffix = 2131821444;
    public static final int material_minute_selection = 2131821445;
    public static final int material_minute_suffix = 2131821446;
    public static final int material_motion_easing_accelerated = 2131821447;
    public static final int material_motion_easing_decelerated = 2131821448;
    public static final int material_motion_easing_emphasized = 2131821449;
    public static final int material_motion_easing_linear = 2131821450;
    public static final int material_motion_easing_standard = 2131821451;
    public static final int material_slider_range_end = 2131821452;
    public static final int material_slider_range_start = 2131821453;
    public static final int material_timepicker_am = 2131821454;
    public static final int material_timepicker_clock_mode_description = 2131821455;
    public static final int material_timepicker_hour = 2131821456;
    public static final int material_timepicker_minute = 2131821457;
    public static final int material_timepicker_pm = 2131821458;
    public static final int material_timepicker_select_time = 2131821459;
    public static final int material_timepicker_text_input_mode_description = 2131821460;
    public static final int max_label = 2131821461;
    public static final int maximum_slope_value = 2131821462;
    public static final int maximum_tool_speed = 2131821463;
    /**
     * The md_ names are eight consecutive fields, 2131821464 to 2131821471. md_cancel_label
     * (2131821465) is distinct from cancel_option_label, cancel_dialog_button and
     * BUTTON_LABEL_CANCEL.
     */
    public static final int md_back_label = 2131821464;
    public static final int md_cancel_label = 2131821465;
    public static final int md_choose_label = 2131821466;
    public static final int md_custom_label = 2131821467;
    public static final int md_done_label = 2131821468;
    public static final int md_error_label = 2131821469;
    public static final int md_presets_label = 2131821470;
    public static final int md_storage_perm_error = 2131821471;
    public static final int measure_label = 2131821472;
    public static final int measurement_empty_msg = 2131821473;
    public static final int measurement_length_label = 2131821474;
    public static final int measurement_name = 2131821475;
    /**
     * The menu_ names, 2131821476 to 2131821485, are ordered by spelling, not by any menu layout.
     * Building a menu by stepping through these values would order items alphabetically.
     */
    public static final int menu_alerts = 2131821476;
    public static final int menu_contact_us = 2131821477;
    public static final int menu_faqs = 2131821478;
    public static final int menu_feedback = 2131821479;
    public static final int menu_home = 2131821480;
    public static final int menu_privacy_policy = 2131821481;
    public static final int menu_service_center = 2131821482;
    public static final int menu_settings = 2131821483;
    public static final int menu_terms_of_use = 2131821484;
    public static final int menu_title_add_tool = 2131821485;
    public static final int message = 2131821486;
    public static final int message_device_update_default = 2131821487;
    public static final int minimum_slope_value = 2131821488;
    public static final int mode_1 = 2131821489;
    public static final int mode_2 = 2131821490;
    public static final int mode_3 = 2131821491;
    public static final int mode_config_exit = 2131821492;
    public static final int mode_config_label = 2131821493;
    public static final int mode_config_label_2 = 2131821494;
    public static final int model_id = 2131821495;
    public static final int model_number = 2131821496;
    public static final int more_option_name_filter = 2131821497;
    public static final int more_option_new_folder = 2131821498;
    public static final int more_option_select = 2131821499;
    public static final int move_option_label = 2131821500;
    public static final int mtrl_badge_numberless_content_description = 2131821501;
    public static final int mtrl_chip_close_icon_content_description = 2131821502;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131821503;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131821504;
    public static final int mtrl_picker_a11y_next_month = 2131821505;
    public static final int mtrl_picker_a11y_prev_month = 2131821506;
    public static final int mtrl_picker_announce_current_selection = 2131821507;
    public static final int mtrl_picker_cancel = 2131821508;
    public static final int mtrl_picker_confirm = 2131821509;
    public static final int mtrl_picker_date_header_selected = 2131821510;
    public static final int mtrl_picker_date_header_title = 2131821511;
    public static final int mtrl_picker_date_header_unselected = 2131821512;
    public static final int mtrl_picker_day_of_week_column_header = 2131821513;
    public static final int mtrl_picker_invalid_format = 2131821514;
    public static final int mtrl_picker_invalid_format_example = 2131821515;
    public static final int mtrl_picker_invalid_format_use = 2131821516;
    public static final int mtrl_picker_invalid_range = 2131821517;
    public static final int mtrl_picker_navigate_to_year_description = 2131821518;
    public static final int mtrl_picker_out_of_range = 2131821519;
    public static final int mtrl_picker_range_header_only_end_selected = 2131821520;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821521;
    public static final int mtrl_picker_range_header_selected = 2131821522;
    public static final int mtrl_picker_range_header_title = 2131821523;
    public static final int mtrl_picker_range_header_unselected = 2131821524;
    public static final int mtrl_picker_save = 2131821525;
    public static final int mtrl_picker_text_input_date_hint = 2131821526;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821527;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821528;
    public static final int mtrl_picker_text_input_day_abbr = 2131821529;
    public static final int mtrl_picker_text_input_month_abbr = 2131821530;
    public static final int mtrl_picker_text_input_year_abbr = 2131821531;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821532;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821533;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821534;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821535;
    public static final int my_toolbox = 2131821536;
    public static final int name = 2131821537;
    public static final int nav_title_alert_log = 2131821538;
    public static final int network_error_title = 2131821539;
    public static final int new_file_name_label = 2131821540;
    public static final int new_folder = 2131821541;
    public static final int new_folder_name_label = 2131821542;
    public static final int new_plan_add_label = 2131821543;
    public static final int new_project_name_label = 2131821544;
    public static final int new_user = 2131821545;
    /**
     * no (2131821546) and yes (2131821939) are 393 apart. Code treating one as the other plus a
     * constant would break as soon as either is renumbered.
     */
    public static final int no = 2131821546;
    public static final int no_ac = 2131821547;
    public static final int no_account = 2131821548;
    public static final int no_battery = 2131821549;
    public static final int no_files_avaialable = 2131821550;
    public static final int no_folders_available = 2131821551;
    public static final int no_schedule = 2131821552;
    public static final int norwegian = 2131821553;
    public static final int not_lent = 2131821554;
    public static final int not_now_label = 2131821555;
    public static final int notes_label = 2131821556;
    public static final int notification_channel_bg_service = 2131821557;
    public static final int notification_channel_name_default = 2131821558;
    /**
     * The four notification_message_ names (2131821559 to 2131821562) are ordered above_threshold,
     * below_threshold, full, hot by spelling. Code choosing one for a reading must name each field
     * directly.
     */
    public static final int notification_message_above_threshold = 2131821559;
    public static final int notification_message_below_threshold = 2131821560;
    public static final int notification_message_full = 2131821561;
    public static final int notification_message_hot = 2131821562;
    public static final int ntwk_settings_dialog_button = 2131821563;
    public static final int off_label = 2131821564;
    public static final int ok = 2131821565;
    public static final int ok_buy_now = 2131821566;
    public static final int ok_dialog_button = 2131821567;
    public static final int onc_sec_label = 2131821568;
    public static final int or = 2131821569;
    public static final int or_label = 2131821570;
    public static final int our_location = 2131821571;
    public static final int out_of_range = 2131821572;
    public static final int out_of_range_alert = 2131821573;
    public static final int out_range = 2131821574;
    /**
     * The overwrite_profile_ prefix has six fields. The confirm form has _load, _overwrite and
     * _title extensions, while revert has only _title (2131821580), so the two groups are not the
     * same shape.
     */
    public static final int overwrite_profile_overwrite_confirm = 2131821575;
    public static final int overwrite_profile_overwrite_confirm_load = 2131821576;
    public static final int overwrite_profile_overwrite_confirm_overwrite = 2131821577;
    public static final int overwrite_profile_overwrite_confirm_title = 2131821578;
    public static final int overwrite_profile_revert_confirm = 2131821579;
    public static final int overwrite_profile_revert_confirm_title = 2131821580;
    public static final int pages_disables_tool_out_of_range = 2131821581;
    public static final int pair_switch_label = 2131821582;
    public static final int pairing_light_message = 2131821583;
    public static final int pairing_message = 2131821584;
    public static final int password = 2131821585;
    public static final int password_alert = 2131821586;
    public static final int password_toggle_content_description = 2131821587;
    /**
     * The path_password_ fields are four consecutive values, 2131821588 to 2131821591. Their names
     * sort eye, eye_mask_strike_through, eye_mask_visible, strike_through.
     */
    public static final int path_password_eye = 2131821588;
    public static final int path_password_eye_mask_strike_through = 2131821589;
    public static final int path_password_eye_mask_visible = 2131821590;
    public static final int path_password_strike_through = 2131821591;
    public static final int pause_max_time = 2131821592;
    public static final int pause_min_time = 2131821593;
    public static final int pause_time = 2131821594;
    public static final int pause_time_help_message = 2131821595;
    public static final int percentage_format = 2131821596;
    public static final int percentage_label = 2131821597;
    public static final int permission_rationale = 2131821598;
    public static final int permissions_description = 2131821599;
    public static final int phone = 2131821600;
    public static final int photo_attach_camera_label = 2131821601;
    public static final int photo_attach_gallery_label = 2131821602;
    public static final int photo_markup_label = 2131821603;
    public static final int plan_name_add_header = 2131821604;
    public static final int plan_name_dialog_header = 2131821605;
    /**
     * please_wait__ (2131821606) and please_wait_1 (2131821607) are two fields whose names differ
     * only after the shared prefix. References must use the exact spelling, including the doubled
     * underscore.
     */
    public static final int please_wait__ = 2131821606;
    public static final int please_wait_1 = 2131821607;
    public static final int polish = 2131821608;
    public static final int poor = 2131821609;
    public static final int portuguese = 2131821610;
    /**
     * power_led, power_off, power_on and power_on_rotary_confirm run 2131821611 to 2131821614,
     * with the _title form after at 2131821615. Here the confirm text comes before its title.
     */
    public static final int power_led = 2131821611;
    public static final int power_off = 2131821612;
    public static final int power_on = 2131821613;
    public static final int power_on_rotary_confirm = 2131821614;
    public static final int power_on_rotary_confirm_title = 2131821615;
    public static final int precision_drive_delay = 2131821616;
    public static final int precision_help_title = 2131821617;
    public static final int precision_label = 2131821618;
    public static final int precision_wrenc_help_message = 2131821619;
    public static final int precision_wrench_enable = 2131821620;
    public static final int precision_wrench_enable_new = 2131821621;
    public static final int precision_wrench_text = 2131821622;
    public static final int privacy_policy = 2131821623;
    public static final int privacy_policy_label = 2131821624;
    public static final int privacy_title = 2131821625;
    public static final int project_id = 2131821626;
    public static final int project_name_label = 2131821627;
    public static final int prompt_email = 2131821628;
    public static final int prompt_password = 2131821629;
    public static final int prompt_user_key = 2131821630;
    public static final int pulse_max = 2131821631;
    public static final int push_and_hold_fuel_gauge_prompt = 2131821632;
    public static final int push_and_hold_light_tc_button = 2131821633;
    public static final int reclaim = 2131821634;
    public static final int reclaim_battery = 2131821635;
    public static final int registered = 2131821636;
    public static final int registration_failed = 2131821637;
    public static final int remind_later = 2131821638;
    public static final int rename_option_label = 2131821639;
    public static final int repeat_password = 2131821640;
    public static final int replace_photo_option_label = 2131821641;
    public static final int reset = 2131821642;
    public static final int reset_factory_label = 2131821643;
    public static final int reset_password_confirmation_message = 2131821644;
    public static final int restore_txt = 2131821645;
    public static final int retry_dialog_button = 2131821646;
    /**
     * reverse_max_time starts the reverse_ run at 2131821647. It includes reverse_run_off_speed
     * and reverse_runoff_time_help_message, spelled differently, as two unrelated fields.
     */
    public static final int reverse_max_time = 2131821647;
    public static final int reverse_min_time = 2131821648;
    public static final int reverse_run_off_speed = 2131821649;
    public static final int reverse_runoff_time_help_message = 2131821650;
    public static final int reverse_speed_help = 2131821651;
    public static final int reverse_speed_help_message = 2131821652;
    public static final int reverse_time = 2131821653;
    public static final int reverse_toggle_text = 2131821654;
    public static final int revert = 2131821655;
    public static final int right_light_off = 2131821656;
    public static final int right_light_on = 2131821657;
    public static final int romanian = 2131821658;
    /**
     * The rotary_ prefix runs from rotary_ble_firmware_version (2131821659) to rotary_temp_label
     * (2131821670). The two laser screen labels with 18v and 20v suffixes are separate fields a
     * caller has to pick between.
     */
    public static final int rotary_ble_firmware_version = 2131821659;
    public static final int rotary_control = 2131821660;
    public static final int rotary_is_disturbed = 2131821661;
    public static final int rotary_is_dropped = 2131821662;
    public static final int rotary_laser_desc = 2131821663;
    public static final int rotary_laser_screen_label_18v = 2131821664;
    public static final int rotary_laser_screen_label_20v = 2131821665;
    /**
     * Lowercase twin of ROTARY_OFF, paired with rotary_on one above it at 2131821667. The
     * capitalised set has no ON counterpart.
     */
    public static final int rotary_off = 2131821666;
    public static final int rotary_on = 2131821667;
    public static final int rotary_profile_switch_failed = 2131821668;
    public static final int rotary_settings = 2131821669;
    public static final int rotary_temp_label = 2131821670;
    public static final int rotate_image_label = 2131821671;
    public static final int rpm = 2131821672;
    /**
     * run_off_max (2131821673), run_off_min (2131821674) and run_off_min_1 (2131821675) are three
     * fields. The _1 form follows its base name because the shorter name sorts first.
     */
    public static final int run_off_max = 2131821673;
    public static final int run_off_min = 2131821674;
    public static final int run_off_min_1 = 2131821675;
    public static final int russian = 2131821676;
    public static final int save = 2131821677;
    public static final int save_failed_other = 2131821678;
    public static final int save_image_label = 2131821679;
    public static final int save_mode = 2131821680;
    public static final int save_options = 2131821681;
    public static final int saved_success_label = 2131821682;
    public static final int sbs_firmware_version = 2131821683;
    public static final int sbs_hardware_version = 2131821684;
    public static final int scan_angle_configuration_html_text = 2131821685;
    public static final int scan_for_detector = 2131821686;
    public static final int scan_for_tool = 2131821687;
    public static final int scan_tool_message = 2131821688;
    public static final int scanning_for_tool = 2131821689;
    /**
     * The schedule_ names run from schedule_active (2131821690) to schedule_un_active
     * (2131821703). The active and inactive flags are thirteen apart, so one cannot be reached
     * from the other by a small offset.
     */
    public static final int schedule_active = 2131821690;
    public static final int schedule_event = 2131821691;
    public static final int schedule_help_screen = 2131821692;
    public static final int schedule_help_screen_desc1 = 2131821693;
    public static final int schedule_help_screen_desc2 = 2131821694;
    public static final int schedule_help_screen_desc3 = 2131821695;
    public static final int schedule_help_screen_desc4 = 2131821696;
    public static final int schedule_help_screen_header = 2131821697;
    public static final int schedule_led = 2131821698;
    public static final int schedule_lights_empty_list = 2131821699;
    public static final int schedule_lights_message = 2131821700;
    public static final int schedule_lights_result = 2131821701;
    public static final int schedule_process_message = 2131821702;
    public static final int schedule_un_active = 2131821703;
    public static final int search = 2131821704;
    public static final int search_community = 2131821705;
    public static final int search_menu_title = 2131821706;
    public static final int search_service_center = 2131821707;
    public static final int section_format = 2131821708;
    public static final int select_control_mode_text = 2131821709;
    public static final int select_days_of_week = 2131821710;
    public static final int select_mode = 2131821711;
    public static final int select_project_list_label = 2131821712;
    public static final int select_tool = 2131821713;
    public static final int select_your_country = 2131821714;
    public static final int send = 2131821715;
    public static final int serial_no = 2131821716;
    public static final int server_connection_error = 2131821717;
    public static final int server_error = 2131821718;
    public static final int server_no_response = 2131821719;
    public static final int service_center_title = 2131821720;
    public static final int service_error = 2131821721;
    public static final int set_country = 2131821722;
    public static final int set_country_detail = 2131821723;
    public static final int setting_metric = 2131821724;
    public static final int setting_metric2 = 2131821725;
    public static final int settings = 2131821726;
    public static final int settings_imperial_label = 2131821727;
    public static final int settings_metric_label = 2131821728;
    public static final int share_option_label = 2131821729;
    public static final int signal_strength = 2131821730;
    public static final int signal_strength_label = 2131821731;
    public static final int single_measure_confirm_msg = 2131821732;
    public static final int single_measure_delete_alert = 2131821733;
    public static final int site_manager = 2131821734;
    public static final int six_kg_hammer_info = 2131821735;
    /**
     * The slider_title_ prefix holds 12 fields, 2131821736 to 2131821747. Mixed-case parts such as
     * fSpeed and rSpeed sort before lowercase ones, so fSpeed comes first and rSpeed sits in the
     * middle.
     */
    public static final int slider_title_fSpeed = 2131821736;
    public static final int slider_title_forward_tapping_impact_time = 2131821737;
    public static final int slider_title_ft = 2131821738;
    public static final int slider_title_ft_after_impact = 2131821739;
    public static final int slider_title_ft_impact_time = 2131821740;
    public static final int slider_title_ft_pulse_time = 2131821741;
    public static final int slider_title_rSpeed = 2131821742;
    public static final int slider_title_reverse_tapping_impact_time = 2131821743;
    public static final int slider_title_rt = 2131821744;
    public static final int slider_title_rt_after_break = 2131821745;
    public static final int slider_title_tapping_mode = 2131821746;
    public static final int slider_title_tapping_pause_time = 2131821747;
    public static final int slope_configuration_html_text = 2131821748;
    public static final int slope_configuration_label = 2131821749;
    public static final int slope_settings_label = 2131821750;
    public static final int slovak = 2131821751;
    public static final int sm_photomarkup_storage_declined = 2131821752;
    public static final int some_tool_disable = 2131821753;
    public static final int some_tool_enable = 2131821754;
    public static final int spanish = 2131821755;
    public static final int spanish_mexico = 2131821756;
    public static final int specifications = 2131821757;
    public static final int speed_help_title = 2131821758;
    public static final int splash_title_bottom = 2131821759;
    public static final int status_bar_notification_info_overflow = 2131821760;
    public static final int status_label = 2131821761;
    public static final int strong = 2131821762;
    public static final int submit_dialog_button = 2131821763;
    public static final int submit_label = 2131821764;
    public static final int success = 2131821765;
    public static final int swedish = 2131821766;
    public static final int swipe_alert_message = 2131821767;
    public static final int sync_cache = 2131821768;
    /**
     * The five tab_text_ fields (2131821769 to 2131821773) are in spelling order: jobsite_list,
     * locator, more, toolbox, user_list. A tab index does not map to a value by addition unless
     * the tabs follow that order.
     */
    public static final int tab_text_jobsite_list = 2131821769;
    public static final int tab_text_locator = 2131821770;
    public static final int tab_text_more = 2131821771;
    public static final int tab_text_toolbox = 2131821772;
    public static final int tab_text_user_list = 2131821773;
    public static final int tag_info = 2131821774;
    public static final int tag_low_battery_for_ble = 2131821775;
    public static final int take_a_new_image_label = 2131821776;
    /**
     * The tapping_mode_ prefix includes both tapping_mode_label and tapping_mode_label_new
     * (2131821782, 2131821783). The same pattern appears with precision_wrench_enable and its _new
     * form, each a separate constant.
     */
    public static final int tapping_mode_alert = 2131821777;
    public static final int tapping_mode_enable_alert = 2131821778;
    public static final int tapping_mode_enable_msg = 2131821779;
    public static final int tapping_mode_help = 2131821780;
    public static final int tapping_mode_help_title = 2131821781;
    public static final int tapping_mode_label = 2131821782;
    public static final int tapping_mode_label_new = 2131821783;
    public static final int tapping_speed_help = 2131821784;
    /**
     * temp, temp_hot, temp_normal and the temperature_ names run 2131821785 to 2131821793.
     * temperature_unit and temperature_units are adjacent but distinct fields.
     */
    public static final int temp = 2131821785;
    public static final int temp_hot = 2131821786;
    public static final int temp_normal = 2131821787;
    public static final int temperature = 2131821788;
    public static final int temperature_high = 2131821789;
    public static final int temperature_na = 2131821790;
    public static final int temperature_type = 2131821791;
    public static final int temperature_unit = 2131821792;
    public static final int temperature_units = 2131821793;
    public static final int text_separator_or = 2131821794;
    public static final int there_are_currently_no_alerts = 2131821795;
    public static final int time = 2131821796;
    public static final int title_activity_maps = 2131821797;
    public static final int title_activity_project_detail = 2131821798;
    public static final int title_activity_registration = 2131821799;
    public static final int title_activity_tab_bar = 2131821800;
    public static final int title_activity_terms_of_use = 2131821801;
    public static final int title_device_update_default = 2131821802;
    /**
     * The five toast_ names run 2131821803 to 2131821807. toast_unable_unable_camera is spelled as
     * declared, and references must match it.
     */
    public static final int toast_delete_attached_failed = 2131821803;
    public static final int toast_delete_failed = 2131821804;
    public static final int toast_not_saved_yet = 2131821805;
    public static final int toast_nothing_to_delete = 2131821806;
    public static final int toast_unable_unable_camera = 2131821807;
    public static final int toc_title = 2131821808;
    public static final int today_text = 2131821809;
    public static final int tool_box_help_screen_msg = 2131821810;
    public static final int tool_common = 2131821811;
    public static final int tool_config_help_screen_header = 2131821812;
    /**
     * Lowercase twin of TOOL_CONNECT (2131820655), 1158 places higher. tool_connect_help and
     * tool_connect_help_header follow it as further fields.
     */
    public static final int tool_connect = 2131821813;
    public static final int tool_connect_help = 2131821814;
    public static final int tool_connect_help_header = 2131821815;
    public static final int tool_diagnostic = 2131821816;
    /**
     * tool_disable_ and tool_enable_ each come as fail, success, wait triples, 2131821817 to
     * 2131821822. Adding 3 to a disable field gives its enable partner only because the two
     * triples are adjacent and the same shape.
     */
    public static final int tool_disable_fail = 2131821817;
    public static final int tool_disable_success = 2131821818;
    public static final int tool_disable_wait = 2131821819;
    public static final int tool_enable_fail = 2131821820;
    public static final int tool_enable_success = 2131821821;
    public static final int tool_enable_wait = 2131821822;
    /**
     * The tool_list_fab_menu_heading prefix has 12 fields: the plain heading plus 11 tool suffixes
     * up to tracking_chip (2131821834). The suffix set differs from the tool_name_ set below,
     * which has no six_kg_hammer or tracking_chip form.
     */
    public static final int tool_list_fab_menu_heading = 2131821823;
    public static final int tool_list_fab_menu_heading_battery = 2131821824;
    public static final int tool_list_fab_menu_heading_connector = 2131821825;
    public static final int tool_list_fab_menu_heading_drill = 2131821826;
    public static final int tool_list_fab_menu_heading_impact = 2131821827;
    public static final int tool_list_fab_menu_heading_impact_wrench = 2131821828;
    public static final int tool_list_fab_menu_heading_ldm = 2131821829;
    public static final int tool_list_fab_menu_heading_led_light = 2131821830;
    public static final int tool_list_fab_menu_heading_rotary_laser = 2131821831;
    public static final int tool_list_fab_menu_heading_six_kg_hammer = 2131821832;
    public static final int tool_list_fab_menu_heading_tag = 2131821833;
    public static final int tool_list_fab_menu_heading_tracking_chip = 2131821834;
    public static final int tool_manager = 2131821835;
    public static final int tool_map_loading_address = 2131821836;
    /**
     * Each singular name sits one above its base. tool_name_battery is 2131821837 and
     * tool_name_battery_singular 2131821838, and the other six pairs hold the same way.
     * tool_name_htas_light, tool_name_impact_wrench, tool_name_lc_blem and tool_name_rotary_laser
     * have no _singular form.
     */
    public static final int tool_name_battery = 2131821837;
    public static final int tool_name_battery_singular = 2131821838;
    public static final int tool_name_connector = 2131821839;
    public static final int tool_name_connector_singular = 2131821840;
    public static final int tool_name_drill = 2131821841;
    public static final int tool_name_drill_singular = 2131821842;
    public static final int tool_name_htas_light = 2131821843;
    public static final int tool_name_impact = 2131821844;
    public static final int tool_name_impact_singular = 2131821845;
    public static final int tool_name_impact_wrench = 2131821846;
    public static final int tool_name_lc_blem = 2131821847;
    public static final int tool_name_ldm = 2131821848;
    public static final int tool_name_ldm_singular = 2131821849;
    public static final int tool_name_light = 2131821850;
    public static final int tool_name_light_singular = 2131821851;
    public static final int tool_name_rotary_laser = 2131821852;
    public static final int tool_name_tag = 2131821853;
    public static final int tool_name_tag_singular = 2131821854;
    public static final int tool_not_found = 2131821855;
    public static final int tool_not_found_description = 2131821856;
    public static final int tool_on_off = 2131821857;
    public static final int tool_setting_restore = 2131821858;
    public static final int tool_settings = 2131821859;
    public static final int tool_settings_bindup_error = 2131821860;
    public static final int tool_settings_precision_error = 2131821861;
    public static final int tool_speed = 2131821862;
    public static final int tool_speed_configuration = 2131821863;
    public static final int tool_unpair_message = 2131821864;
    public static final int tool_users = 2131821865;
    public static final int tool_versions = 2131821866;
    public static final int tool_warning = 2131821867;
    public static final int tool_warning_message = 2131821868;
    public static final int total_runtime = 2131821869;
    public static final int total_trigger_pulls = 2131821870;
    public static final int try_again = 2131821871;
    public static final int turkish = 2131821872;
    public static final int turn_off = 2131821873;
    public static final int turn_on = 2131821874;
    public static final int ukrainian = 2131821875;
    public static final int unauthorized = 2131821876;
    public static final int uncategorized_error = 2131821877;
    /**
     * unknow (2131821878) and unknown (2131821879) are two fields one apart. Each reference
     * selects its own number, so both spellings stay distinct.
     */
    public static final int unknow = 2131821878;
    public static final int unknown = 2131821879;
    /**
     * The unpair prefix covers unpair to unpair_rotary_no_detector, 2131821880 to 2131821888. The
     * three unpair_network_error names (plain, _2 and _message) are separate fields. UNPAIR_TOOL
     * and yes_unpair are elsewhere by spelling.
     */
    public static final int unpair = 2131821880;
    public static final int unpair_battery = 2131821881;
    public static final int unpair_dialog_text = 2131821882;
    public static final int unpair_dialog_title = 2131821883;
    public static final int unpair_led = 2131821884;
    public static final int unpair_network_error = 2131821885;
    public static final int unpair_network_error_2 = 2131821886;
    public static final int unpair_network_error_message = 2131821887;
    public static final int unpair_rotary_no_detector = 2131821888;
    public static final int unsave_message = 2131821889;
    public static final int unsave_title = 2131821890;
    public static final int unsaved_changes = 2131821891;
    public static final int unsold_antitheft_tool_error_message = 2131821892;
    public static final int unsold_antitheft_tool_error_title = 2131821893;
    public static final int update_fail = 2131821894;
    public static final int update_option_label = 2131821895;
    public static final int update_progress = 2131821896;
    public static final int update_tc = 2131821897;
    public static final int update_tools_network_error = 2131821898;
    public static final int upload_from_camera_roll = 2131821899;
    public static final int use_image_label = 2131821900;
    public static final int use_my_location = 2131821901;
    public static final int user_already_registered = 2131821902;
    public static final int user_email = 2131821903;
    public static final int value_empty_error = 2131821904;
    public static final int version = 2131821905;
    public static final int view_instruction_manuel = 2131821906;
    public static final int view_option_label = 2131821907;
    /**
     * The viewing_ names come in singular and plural pairs, but which comes first depends on
     * spelling. viewing_batteries (2131821910) precedes viewing_battery (2131821911), while
     * viewing_connector (2131821912) precedes viewing_connectors (2131821913). Code picking a form
     * by adding one to the other would be right for some tools and wrong for others.
     */
    public static final int viewing_all_tools_plural = 2131821908;
    public static final int viewing_all_tools_singular = 2131821909;
    public static final int viewing_batteries = 2131821910;
    public static final int viewing_battery = 2131821911;
    public static final int viewing_connector = 2131821912;
    public static final int viewing_connectors = 2131821913;
    public static final int viewing_drill = 2131821914;
    public static final int viewing_drills = 2131821915;
    public static final int viewing_impact = 2131821916;
    public static final int viewing_impacts = 2131821917;
    public static final int viewing_ldm = 2131821918;
    public static final int viewing_ldms = 2131821919;
    public static final int viewing_led_light = 2131821920;
    public static final int viewing_led_lights = 2131821921;
    public static final int viewing_tag = 2131821922;
    public static final int viewing_tags = 2131821923;
    public static final int week_wifi_connection_error = 2131821924;
    public static final int welcome_message = 2131821925;
    public static final int winner_label = 2131821926;
    public static final int winner_message_label = 2131821927;
    public static final int winner_register_later_label = 2131821928;
    public static final int winner_register_now_label = 2131821929;
    /**
     * The wrench_ names run 2131821930 to 2131821935. wrench_mode_alert, wrench_mode_enable_alert
     * and wrench_mode_enable_msg mirror the three tapping_mode_ alert names in shape but not in
     * value.
     */
    public static final int wrench_alert_title = 2131821930;
    public static final int wrench_max = 2131821931;
    public static final int wrench_mode_alert = 2131821932;
    public static final int wrench_mode_enable_alert = 2131821933;
    public static final int wrench_mode_enable_msg = 2131821934;
    public static final int wrench_off = 2131821935;
    public static final int wrong_device_selection = 2131821936;
    /**
     * x_axis (2131821937) and y_axis (2131821938) are adjacent. axis_setting_label, far above at
     * 2131820816, is a separate field.
     */
    public static final int x_axis = 2131821937;
    public static final int y_axis = 2131821938;
    public static final int yes = 2131821939;
    public static final int yes_unpair = 2131821940;
    public static final int yesterday_text = 2131821941;
    /**
     * Last value, 2131821942, which is 1398 above the base, giving 1399 fields in all. It is
     * 15661705 below Integer.MAX_VALUE (2147483647), so every value here is a positive int and
     * none overflows.
     */
    public static final int your_location = 2131821942;
}
