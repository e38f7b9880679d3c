/*
 * Holds the string keys, numeric product-type codes and Bluetooth UUIDs that the rest of the
 * program compares against, plus two lookup methods. Product types are ints laid out in blocks
 * (0x0000xxxx for batteries, 0x0001xxxx, 0x00FDxxxx and 0x00FExxxx for other kinds), and related
 * codes are grouped by TypeRange objects built from a lower and an upper code. getCatalogFromIndex
 * and getDescriptionFromIndex map a single code to display text through switch statements and
 * return an empty string for any code they do not list. Everything is static and set once when the
 * class loads; the two methods keep no state between calls.
 */
package com.telsatix.ble.support;

import java.util.UUID;

public class TCConstants {
    /**
     * Three region code strings; these, like the other String keys below, matter only by their
     * exact text, so changing a value changes what every comparison against it matches.
     */
    public static final String ANZ_REGION_CODE = "ANZ";
    public static final String EU_REGION_CODE = "EU";
    public static final String NA_REGION_CODE = "NA";

    /**
     * Two distinct channel identifiers, one for background work and one for general notifications;
     * keeping them different keeps the two channels apart.
     */
    public static final String BG_NOTIFICATION_CHANNEL = "com.telsatix.ble.support.tc_bg_service";
    public static final String NOTIFICATION_CHANNEL = "com.telsatix.ble.support.tc_notification_channel";

    /** ToolConnect Specific Intents-related */
    public static final String BLE_ADDRESS_PARAM = "BLE_ADDRESS";
    /**
     * Open and close event names form a pair; a listener that registers for one and not the other
     * sees only half of a connection's life.
     */
    public static final String BLE_CONNECTION_OPEN = "BLE_CONNECTION_OPEN_EVENT";
    public static final String BLE_CONNECTION_CLOSE = "BLE_CONNECTION_CLOSE_EVENT";

    public static final String TOOL_TAG = "tool_tag";
    public static final String TOOL_TAG_URL = "tool_tag_url";

    /**
     * The value text differs from the constant name, so search for the literal when tracing where
     * this key is read or written.
     */
    public static final String USER_SELECTED_TOOL = "ToolConnect_AddingLdm";
    public static final String USER_TOOLS_NAMES = "ToolConnect_UserToolsNames";

    // LDM actions
    public static final String LDM_COMMAND_START = "LDM.CMD.START";
    /**
     * Action names that carry no prefix, unlike the start command above, so they match only on the
     * bare text.
     */
    public static final String LDM_OPERATION_STARTED = "OPERATION_STARTED";
    public static final String LDM_OPERATION_FINISHED = "OPERATION_FINISHED";
    public static final String LDM_DATA_OPERATION_FINISHED = "DATA_FINISHED";

    // LDM parameters
    public static final String LDM_BOOL_PARAM = "VAL1";
    /**
     * Parameter keys paired with the LDM actions: VAL1 under the boolean key, VAL2 under the data
     * key.
     */
    public static final String LDM_DATA_PARAM = "VAL2";

    /** BLE Library Constants-related part */
    public static final String BLE_LIB_TOOL_SERVICE                 = "tool_service";
    /**
     * Service keys: the tool entries below are looked up under one of these two names.
     */
    public static final String BLE_LIB_PAIR_SERVICE                 = "pairing_service";

    /**
     * Despite the _UUID suffix, these values are plain lookup keys, not UUID strings;
     * UUID.fromString would reject them.
     */
    public static final String BLE_LIB_SOFTWAREE_UUID               = "software_revision_uuid";
    public static final String BLE_LIB_FIRMWARE_UUID                = "firmware_revision_uuid";
    public static final String BLE_LIB_SERIAL_NUMBER_UUID           = "serial_number_uuid";
    public static final String BLE_LIB_BEACON_UUID                  = "beacon_uuid";
    public static final String BLE_LIB_HARDWARE_UUID                = "hardware_revision_uuid";
    public static final String BLE_LIB_MODEL_NUMBER_UUID            = "model_number_uuid";
    public static final String BLE_LIB_IDENTIFY_UUID                = "identify";
    public static final String BLE_LIB_AREA_LIGHT                   = "area_light";
    public static final String BLE_LIB_RECLAIM                      = "reclaim";
    public static final String BLE_LIB_LENT_UUID                    = "loan";
    public static final String BLE_LIB_AUTH_UUID                    = "auth_password";
    public static final String BLE_LIB_VIRTUAL_BUTTON               = "virtualButton";
    public static final String BLE_LIB_LIGHT                        = "light";
    public static final String BLE_LIB_LIGHT_TIME                   = "area_light_time";
    public static final String BLE_LIB_LENT_START_UUID              = "loan_start_time";
    public static final String BLE_LIB_LENT_TIME_UUID               = "loan_time";
    public static final String BLE_LIB_LENT_DURATION_UUID           = "loan_duration";
    public static final String BLE_LIB_ENABLE_UUID                  = "enable";
    public static final String BLE_LIB_LENT_NAME_UUID               = "loan_name";
    public static final String BLE_LIB_COMMISSION_UUID              = "commission_uuid";
    public static final String BLE_LIB_IDENTIFY_TAG                 = "tag";
    public static final String BLE_LIB_IDENTIFY_CONNECTOR           = "connector";
    public static final String BLE_LIB_PAIR                         = "pair";
    /**
     * The config group splits set and get into two keys, so a write and a read of the same setting
     * use different names.
     */
    public static final String BLE_LIB_TOOL_CONNECTION_TIMEOUT_UUID = "connection_timeout";
    public static final String BLE_LIB_TOOL_CONFIG_ENABLE_UUID      = "config_enable";
    public static final String BLE_LIB_TOOL_CONFIG_NAV_SET_UUID     = "config_nvset";
    public static final String BLE_LIB_TOOL_CONFIG_NAV_GET_UUID     = "config_nvget";
    public static final String BLE_LIB_TOOL_CONFIG_DATA_UUID        = "config_data";
    public static final String BLE_LIB_TOOL_CONFIG_DATA_EXTRA_UUID  = "config_data_extra";
    public static final String BLE_LIB_LIGHT_SCHEDULE_VALIDATE      = "schedule_validate";
    public static final String BLE_LIB_LIGHT_SCHEDULE_VALID         = "schedule_valid";
    public static final String BLE_LIB_TETHER_UUID                  = "tether_control";
    public static final String BLE_LIB_TETHER_CONFIG_UUID           = "tether_configuration";
    /**
     * Unlike the others this key ends in _def, so it does not share text with the earlier beacon
     * key.
     */
    public static final String BLE_LIB_BEACON_CONTROL_UUID          = "beacon_control_uuid_def";
    public static final String BLE_LIB_PAIRING_CONTROL_UUID         = "pairing_control_uuid";
    public static final String BLE_LIB_TOTAL_RUNTIME_UUID           = "total_runtime";
    public static final String BLE_LIB_ECO_MODE                     = "eco_mode";
    public static final String BLE_LIB_TRIGGER_PULL_UUID            = "total_trigger_pulls";
    public static final String BLE_LIB_DEVICE_INFO                  = "device_info";
    public static final String BLE_LIB_FIRST_PAIRING_DATE           = "first_pairing_date";
    public static final String BLE_LIB_LAST_SHUTDOWN_UUID           = "last_shutdown_update";
    public static final String BLE_LIB_INTENSITY                    = "intensity_both_sides";
    public static final String BLE_LIB_POWER_TOOL                   = "power_tool";

    public static final String BLE_LIB_LCBLEM_MANUFACTURER_UUID     = "manufacturer_name";
    /**
     * Four of these six values repeat earlier keys letter for letter (serial, hardware, firmware
     * and model number), so either constant reaches the same entry; manufacturer and system ID are
     * new.
     */
    public static final String BLE_LIB_LCBLEM_SERIAL_UUID           = "serial_number_uuid";
    public static final String BLE_LIB_LCBLEM_SYSTEM_UUID           = "system_id";
    public static final String BLE_LIB_LCBLEM_HARDWARE_UUID         = "hardware_revision_uuid";
    public static final String BLE_LIB_LCBLEM_FIRMWARE_UUID         = "firmware_revision_uuid";
    public static final String BLE_LIB_LCBLEM_MODEL_UUID            = "model_number_uuid";

    public static final String BLE_LIB_SBS_FIRMWARE_UUID            = "sbs_firmware_version";
    public static final String BLE_LIB_SBS_HARDWARE_UUID            = "sbs_hardware_version";

    public static final String BLE_LIB_SCHEDULE_ACTIVE              = "schedule_active";
    public static final String BLE_LIB_LIGHT_SCHEDULE_EVENT         = "schedule_event";
    public static final String BLE_LIB_LIGHT_SCHEDULE_ID            = "schedule_id";
    public static final String BLE_LIB_LIGHT_SCHEDULE_ADDER         = "schedule_adder";
    public static final String BLE_LIB_SCHEDULE_CLEAR               = "schedule_clear";

    public static final String BLE_LIB_READ_LENT_INFO               = "lent_info";

    /**
     * Two tag codes one apart; TAG_TYPE_RANGE below is built from the first code at both ends.
     */
    public static final int PRODUCT_TYPE_TAG                        = 0x00FE0201;
    public static final int PRODUCT_TYPE_TAG_VI                     = 0x00FE0202;

    /**
     * Connector bounds are 0xFF apart; the single named code 0x00FE0101 sits just above the lower
     * bound and is the only connector code given a catalog string.
     */
    public static final int PRODUCT_TYPE_CONNECTOR_MIN              = 0x00FE0100;
    public static final int PRODUCT_TYPE_CONNECTOR_FE0101           = 0x00FE0101;
    public static final int PRODUCT_TYPE_CONNECTOR_MAX              = 0x00FE01FF;

    /**
     * Battery codes are consecutive small integers from 0x01 to 0x18, 24 in all, and
     * BATTERY_TYPE_RANGE is built from the first and the last of them.
     */
    public static final int PRODUCT_TYPE_BATTERY_BIDCB203BT         = 0x00000001;
    public static final int PRODUCT_TYPE_BATTERY_BFDCB203BT         = 0x00000002;
    public static final int PRODUCT_TYPE_BATTERY_BLDCB203BT         = 0x00000003;
    public static final int PRODUCT_TYPE_BATTERY_CIDCB204BT         = 0x00000004;
    public static final int PRODUCT_TYPE_BATTERY_CFDCB204BT         = 0x00000005;
    public static final int PRODUCT_TYPE_BATTERY_CLDCB204BT         = 0x00000006;
    public static final int PRODUCT_TYPE_BATTERY_BIDCB183B          = 0x00000007;
    public static final int PRODUCT_TYPE_BATTERY_BFDCB183B          = 0x00000008;
    public static final int PRODUCT_TYPE_BATTERY_BLDCB183B          = 0x00000009;
    public static final int PRODUCT_TYPE_BATTERY_CNDCB184B          = 0x0000000A;
    public static final int PRODUCT_TYPE_BATTERY_FIDCB203BT         = 0x0000000B;
    public static final int PRODUCT_TYPE_BATTERY_FFDCB203BT         = 0x0000000C;
    public static final int PRODUCT_TYPE_BATTERY_FLDCB203BT         = 0x0000000D;
    public static final int PRODUCT_TYPE_BATTERY_GIDCB204BT         = 0x0000000E;
    public static final int PRODUCT_TYPE_BATTERY_GFDCB204BT         = 0x0000000F;
    public static final int PRODUCT_TYPE_BATTERY_GLDCB204BT         = 0x00000010;
    public static final int PRODUCT_TYPE_BATTERY_FIDCB183B          = 0x00000011;
    public static final int PRODUCT_TYPE_BATTERY_FFDCB183B          = 0x00000012;
    public static final int PRODUCT_TYPE_BATTERY_FLDCB183B          = 0x00000013;
    public static final int PRODUCT_TYPE_BATTERY_GNDCB184B          = 0x00000014;
    public static final int PRODUCT_TYPE_BATTERY_GPDCB184B          = 0x00000015;
    public static final int PRODUCT_TYPE_BATTERY_FPDCB205B          = 0x00000016;
    public static final int PRODUCT_TYPE_BATTERY_FPDCB184B          = 0x00000017;
    public static final int PRODUCT_TYPE_BATTERY_GPDCB205B          = 0x00000018;

    /**
     * Not final, so these fields can be reassigned; each code maps to one of a few shared strings,
     * and three codes share each value here.
     */
    public static String PRODUCT_TYPE_BATTERY_BIDCB203BT_CATALOG    = "DCB203BT";
    public static String PRODUCT_TYPE_BATTERY_BFDCB203BT_CATALOG    = "DCB203BT";
    public static String PRODUCT_TYPE_BATTERY_BLDCB203BT_CATALOG    = "DCB203BT";
    public static String PRODUCT_TYPE_BATTERY_CIDCB204BT_CATALOG    = "DCB204BT";
    public static String PRODUCT_TYPE_BATTERY_CFDCB204BT_CATALOG    = "DCB204BT";
    public static String PRODUCT_TYPE_BATTERY_CLDCB204BT_CATALOG    = "DCB204BT";
    public static String PRODUCT_TYPE_BATTERY_BIDCB183B_CATALOG     = "DCB183B";
    public static String PRODUCT_TYPE_BATTERY_BFDCB183B_CATALOG     = "DCB183B";
    public static String PRODUCT_TYPE_BATTERY_BLDCB183B_CATALOG     = "DCB183B";
    public static String PRODUCT_TYPE_BATTERY_CNDCB184B_CATALOG     = "DCB184B";
    public static String PRODUCT_TYPE_BATTERY_BFDCB205BT_CATALOG    = "DCB205BT";
    public static String PRODUCT_TYPE_BATTERY_BLDCB184B_CATALOG     = "DCB184B";

    /**
     * Descriptions follow the same sharing as the catalog strings: each text is returned for
     * several codes.
     */
    public static String PRODUCT_TYPE_BATTERY_BIDCB203BT_DESCRIPTION = "20V MAX* Battery (2 Ah)";
    public static String PRODUCT_TYPE_BATTERY_BFDCB203BT_DESCRIPTION = "20V MAX* Battery (2 Ah)";
    public static String PRODUCT_TYPE_BATTERY_BLDCB203BT_DESCRIPTION = "20V MAX* Battery (2 Ah)";
    public static String PRODUCT_TYPE_BATTERY_CIDCB204BT_DESCRIPTION = "20V MAX* Battery (4 Ah)";
    public static String PRODUCT_TYPE_BATTERY_CFDCB204BT_DESCRIPTION = "20V MAX* Battery (4 Ah)";
    public static String PRODUCT_TYPE_BATTERY_CLDCB204BT_DESCRIPTION = "20V MAX* Battery (4 Ah)";
    public static String PRODUCT_TYPE_BATTERY_BIDCB183B_DESCRIPTION = "18V XR Battery (2 Ah)";
    public static String PRODUCT_TYPE_BATTERY_BFDCB183B_DESCRIPTION = "18V XR Battery (2 Ah)";
    public static String PRODUCT_TYPE_BATTERY_BLDCB183B_DESCRIPTION = "18V XR Battery (2 Ah)";
    public static String PRODUCT_TYPE_BATTERY_CNDCB184B_DESCRIPTION = "18V XR Battery (5 Ah)";
    public static String PRODUCT_TYPE_BATTERY_FPDCB205B_DESCRIPTION = "20V MAX* Battery (5 Ah)";
    public static String PRODUCT_TYPE_BATTERY_FPDCB184B_DESCRIPTION = "18V XR  Battery (5 Ah)";

    /**
     * The area light codes sit in the 0x0001xxxx block, apart from the 0x00FExxxx block that most
     * other tools use.
     */
    public static final int PRODUCT_TYPE_AREA_LIGHT_DCL070          = 0x00010001;
    public static final int PRODUCT_TYPE_AREA_LIGHT_FUTURE          = 0x00010002;

    public static final int PRODUCT_TYPE_ROTARY_LASER_DW080LR       = 0x00FE0901;
    public static final int PRODUCT_TYPE_ROTARY_LASER_FUTURE        = 0x00FE0905;

    /**
     * The HT light bounds run from 0x00FE0801 to 0x00FE0805; the US compact light code 0x00FE0803
     * falls between them and the EU code 0x00FE0813 does not.
     */
    public static final int PRODUCT_TYPE_HT_LIGHT_MIN               = 0x00FE0801;
    public static final int PRODUCT_TYPE_HT_LIGHT_MAX               = 0x00FE0805;
    public static final int PRODUCT_TYPE_AREA_LIGHT_DCL074_US       = 0x00FE0803;
    public static final int PRODUCT_TYPE_AREA_LIGHT_DCL074_EU       = 0x00FE0813;

    /**
     * Several of these values equal constants declared under other names further down: 0x00FE0314
     * is also PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0314, and 0x00FE0412 is also both
     * PTI_DRILL_CORDLESS_IMPACTOR_FE0412 and PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0412.
     */
    public static final int PRODUCT_TYPE_DRILL_DCD791BT             = 0x00FE0301;
    public static final int PRODUCT_TYPE_DRILL_DCD796BT             = 0x00FE0303;
    public static final int PRODUCT_TYPE_DRILL_DCD997BT             = 0x00FE0314;
    public static final int PRODUCT_TYPE_DRILL_DCD991BT             = 0x00FE0302;
    public static final int PRODUCT_TYPE_DRILL_DCD996BT             = 0x00FE0304;
    public static final int PRODUCT_TYPE_IMPACT_DCD996BT            = 0x00FE0401;
    public static final int PRODUCT_TYPE_IMPACT_DCF896BT            = 0x00FE0412;

    /**
     * Same value as PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0402; it serves as the upper bound of
     * IMPACT_NA_TYPE_RANGE.
     */
    public static final int PRODUCT_TYPE_IMPACT_FE0402              = 0x00FE0402;

    public static final int PRODUCT_TYPE_LDM_MIN                     = 0x00FE0701;
    public static final int PRODUCT_TYPE_LDM_MAX                     = 0x00FE0705;

    /**
     * US and EU codes differ by 0x10 (0x00FE0A01 and 0x00FE0A11); both become the bounds of
     * SIX_KG_HAMMER_TYPE_RANGE and both map to the same catalog string.
     */
    public static final int PTI_6K_HAMMER_US                          = 0x00FE0A01;
    public static final int PTI_6K_HAMMER_EU                          = 0x00FE0A11;
    public static final int PTI_DRILL_CORDLESS_IMPACTOR_FE0411           = 0x00FE0411; // 16647185
    public static final int PTI_DRILL_CORDLESS_IMPACTOR_FE0412           = 0x00FE0412; // 16647186

    /**
     * Two more names for existing values, so a switch may use only one name per value: Java
     * rejects two case labels with equal constants, and getCatalogFromIndex already has cases for
     * 0x00FE0402 and 0x00FE0412.
     */
    public static final int PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0402 = 0x00FE0402; // 16647170
    public static final int PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0412 = 0x00FE0412; // 16647186

    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0311            = 0x00FE0311; // 16646929
    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0312            = 0x00FE0312; // 16646930
    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0313            = 0x00FE0313; // 16646931
    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0314            = 0x00FE0314; // 16646932
    /**
     * At 0x00FE0305 this code lies above DRILL_NA_TYPE_RANGE's upper code 0x00FE0304 and below
     * DRILL_EU_TYPE_RANGE's lower code 0x00FE0311, but within the bounds of DRILL_TYPE_RANGE;
     * getCatalogFromIndex treats it as one of the three codes for one shared catalog string.
     */
    public static final int PRODUCT_TYPE_VALID_MAX_LIMIT                     = 0x00FE0305; // 16646917

    /**
     * LCBLEM codes use the 0x00FD block, so the bounds 0x00FD0101 to 0x00FD0301 stay clear of
     * every 0x00FE code.
     */
    public static final int PRODUCT_TYPE_LCBLEM_MIN                  = 0x00FD0101;
    public static final int PRODUCT_TYPE_LCBLEM_MAX                  = 0x00FD0301;


    /**
     * The bounds are compile-time constants that the compiler inlines, so these objects get the
     * right values whatever order the fields are declared in; each range is built once, at class
     * load.
     */
    public static final TypeRange COMPACT_LIGHT_TYPE_RANGE  = new TypeRange(PRODUCT_TYPE_AREA_LIGHT_DCL074_US, PRODUCT_TYPE_AREA_LIGHT_DCL074_EU);
    public static final TypeRange AREA_LIGHT_TYPE_RANGE     = new TypeRange(PRODUCT_TYPE_AREA_LIGHT_DCL070, PRODUCT_TYPE_AREA_LIGHT_FUTURE);
    /**
     * The upper bound is the literal 0x00FE0316, the same value DRILL_EU_TYPE_RANGE ends on, so
     * this range's bounds cover both the NA range (0x00FE0301 to 0x00FE0304) and the EU range
     * (0x00FE0311 to 0x00FE0316).
     */
    public static final TypeRange DRILL_TYPE_RANGE          = new TypeRange(PRODUCT_TYPE_DRILL_DCD791BT, 0x00FE0316);
    /**
     * Built from 0x00FE0401 and 0x00FE0412, so its bounds cover both IMPACT_NA_TYPE_RANGE
     * (0x00FE0401 to 0x00FE0402) and IMPACT_EU_TYPE_RANGE (0x00FE0411 to 0x00FE0412).
     */
    public static final TypeRange IMPACT_TYPE_RANGE         = new TypeRange(PRODUCT_TYPE_IMPACT_DCD996BT, PTI_DRILL_CORDLESS_IMPACTOR_FE0412);
    public static final TypeRange CONNECTOR_TYPE_RANGE      = new TypeRange(PRODUCT_TYPE_CONNECTOR_MIN, PRODUCT_TYPE_CONNECTOR_MAX);
    public static final TypeRange BATTERY_TYPE_RANGE        = new TypeRange(PRODUCT_TYPE_BATTERY_BIDCB203BT, PRODUCT_TYPE_BATTERY_GPDCB205B);
    public static final TypeRange SIX_KG_HAMMER_TYPE_RANGE  = new TypeRange(PTI_6K_HAMMER_US, PTI_6K_HAMMER_EU);
    /**
     * Both ends are the first tag code, 0x00FE0201; the second tag code, 0x00FE0202, is not an end
     * of this range.
     */
    public static final TypeRange TAG_TYPE_RANGE            = new TypeRange(PRODUCT_TYPE_TAG,PRODUCT_TYPE_TAG);
    public static final TypeRange LDM_TYPE_RANGE            = new TypeRange(PRODUCT_TYPE_LDM_MIN, PRODUCT_TYPE_LDM_MAX);
    public static final TypeRange ROTARY_LASER_TYPE_RANGE   = new TypeRange(PRODUCT_TYPE_ROTARY_LASER_DW080LR, PRODUCT_TYPE_ROTARY_LASER_FUTURE);
    public static final TypeRange LCBLEM_TYPE_RANGE         = new TypeRange(PRODUCT_TYPE_LCBLEM_MIN, PRODUCT_TYPE_LCBLEM_MAX);
    public static final TypeRange DRILL_NA_TYPE_RANGE       = new TypeRange(PRODUCT_TYPE_DRILL_DCD791BT, PRODUCT_TYPE_DRILL_DCD996BT);
    public static final TypeRange DRILL_EU_TYPE_RANGE       = new TypeRange(PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0311, 0x00FE0316);
    public static final TypeRange IMPACT_NA_TYPE_RANGE      = new TypeRange(PRODUCT_TYPE_IMPACT_DCD996BT, PRODUCT_TYPE_IMPACT_FE0402);
    public static final TypeRange IMPACT_EU_TYPE_RANGE      = new TypeRange(PTI_DRILL_CORDLESS_IMPACTOR_FE0411,PTI_DRILL_CORDLESS_IMPACTOR_FE0412);
    public static final TypeRange HTAS_LIGHT_TYPE_RANGE     = new TypeRange(PRODUCT_TYPE_HT_LIGHT_MIN, PRODUCT_TYPE_HT_LIGHT_MIN);
    /**
     * The anti-theft codes use the 0x00FEFxxx block; 0x00FEF301, 0x00FEF302 and 0x00FEF401 each
     * have their own case in getCatalogFromIndex.
     */
    public static final TypeRange ANTITHEFT_DRILL_TYPE_RANGE  = new TypeRange(0x00FEF301, 0x00FEF302);
    public static final TypeRange ANTITHEFT_IMPACT_TYPE_RANGE = new TypeRange(0x00FEF401, 0x00FEF401);


    /**
     * Catalog strings for the non-battery codes; getCatalogFromIndex returns these fields for the
     * drill, impact and connector groups.
     */
    public static String PRODUCT_TYPE_DRILL_DCD792_CATALOG      = "DCD792";
    public static String PRODUCT_TYPE_DRILL_DCD992_CATALOG      = "DCD992";
    public static String PRODUCT_TYPE_DRILL_DCD797_CATALOG      = "DCD797";
    public static String PRODUCT_TYPE_DRILL_DCD997_CATALOG      = "DCD997";
    public static String PRODUCT_TYPE_DRILL_DCF888_CATALOG      = "DCF888";
    public static String PRODUCT_TYPE_DRILL_DCF896_CATALOG      = "DCF896";

    public static String PRODUCT_TYPE_HAMMER_SIX_KG_CATALOG     = "HAMMER";

    public static String PRODUCT_TYPE_CONNECTOR_DCE040_CATALOG  = "DCE040";
    public static String PRODUCT_TYPE_CONNECTOR_DCD997C_CATALOG = "DCD997C";
    /**
     * These two values contain a space, unlike the other catalog strings.
     */
    public static String PRODUCT_TYPE_CONNECTOR_DCD992T2_CATALOG = "DCD992 Type 2";
    public static String PRODUCT_TYPE_CONNECTOR_DCD997T2_CATALOG = "DCD997 Type 2";
    public static String PRODUCT_TYPE_IMPACT_DCF888S_CATALOG    = "DCF888S";
    public static String PRODUCT_TYPE_DRILL_DCD792S_CATALOG     = "DCD792S";
    public static String PRODUCT_TYPE_DRILL_DCD997CS_CATALOG    = "DCD997CS";
    public static String PRODUCT_TYPE_PTI_DCB205BTS_NA_CATALOG  = "DCB205BTS";

    /**
     * Maps a product-type code to its catalog string by grouping several codes on one return, with
     * no range checks: only exact matches count. For example 0x00000014 falls through together
     * with 0x0000000A and 0x00000015 and returns the same field as 0x0000000A. Any unlisted code,
     * including one inside a declared range, returns the empty string. Every label must be a
     * distinct compile-time constant.
     */
    public static String getCatalogFromIndex(int index) {
        switch (index) {
            // All 24 battery codes from 0x01 to 0x18 have a case here; each earlier code is paired
            // with a later one, such as 0x01 with 0x0B, that returns the same field.
            case PRODUCT_TYPE_BATTERY_BIDCB203BT:
            case PRODUCT_TYPE_BATTERY_FIDCB203BT:
                return PRODUCT_TYPE_BATTERY_BIDCB203BT_CATALOG;
            case PRODUCT_TYPE_BATTERY_BFDCB203BT:
            case PRODUCT_TYPE_BATTERY_FFDCB203BT:
                return PRODUCT_TYPE_BATTERY_BFDCB203BT_CATALOG;
            case PRODUCT_TYPE_BATTERY_BLDCB203BT:
            case PRODUCT_TYPE_BATTERY_FLDCB203BT:
                return PRODUCT_TYPE_BATTERY_BLDCB203BT_CATALOG;
            case PRODUCT_TYPE_BATTERY_CIDCB204BT:
            case PRODUCT_TYPE_BATTERY_GIDCB204BT:
                return PRODUCT_TYPE_BATTERY_CIDCB204BT_CATALOG;
            case PRODUCT_TYPE_BATTERY_CFDCB204BT:
            case PRODUCT_TYPE_BATTERY_GFDCB204BT:
                return PRODUCT_TYPE_BATTERY_CFDCB204BT_CATALOG;
            case PRODUCT_TYPE_BATTERY_CLDCB204BT:
            case PRODUCT_TYPE_BATTERY_GLDCB204BT:
                return PRODUCT_TYPE_BATTERY_CLDCB204BT_CATALOG;
            case PRODUCT_TYPE_BATTERY_BIDCB183B:
            case PRODUCT_TYPE_BATTERY_FIDCB183B:
                return PRODUCT_TYPE_BATTERY_BIDCB183B_CATALOG;
            case PRODUCT_TYPE_BATTERY_BFDCB183B:
            case PRODUCT_TYPE_BATTERY_FFDCB183B:
                return PRODUCT_TYPE_BATTERY_BFDCB183B_CATALOG;
            case PRODUCT_TYPE_BATTERY_BLDCB183B:
            case PRODUCT_TYPE_BATTERY_FLDCB183B:
                return PRODUCT_TYPE_BATTERY_BLDCB183B_CATALOG;
            case PRODUCT_TYPE_BATTERY_CNDCB184B:
            case PRODUCT_TYPE_BATTERY_GNDCB184B:
            case PRODUCT_TYPE_BATTERY_GPDCB184B:
                return PRODUCT_TYPE_BATTERY_CNDCB184B_CATALOG;
            // Returns a field separate from the one the 0x0A group returns, though both fields
            // hold the same text.
            case PRODUCT_TYPE_BATTERY_FPDCB184B:
                return PRODUCT_TYPE_BATTERY_BLDCB184B_CATALOG;
            // Codes 0x16 and 0x18 return a catalog field whose name carries a third prefix.
            case PRODUCT_TYPE_BATTERY_FPDCB205B:
            case PRODUCT_TYPE_BATTERY_GPDCB205B:
                return PRODUCT_TYPE_BATTERY_BFDCB205BT_CATALOG;
            case PTI_6K_HAMMER_US:
            case PTI_6K_HAMMER_EU:
                return PRODUCT_TYPE_HAMMER_SIX_KG_CATALOG;
            case PRODUCT_TYPE_CONNECTOR_FE0101:
                return PRODUCT_TYPE_CONNECTOR_DCE040_CATALOG;
            case PRODUCT_TYPE_DRILL_DCD791BT:
            case PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0311:
            // Bare hex labels in the 0x00FE13xx and 0x00FE14xx blocks have no named constant, so
            // they appear only in this switch.
            case 0x00FE1301:
            case 0x00FE1311:
                return PRODUCT_TYPE_DRILL_DCD792_CATALOG;
            case PRODUCT_TYPE_DRILL_DCD991BT:
            case PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0312:
                return PRODUCT_TYPE_DRILL_DCD992_CATALOG;
            case PRODUCT_TYPE_DRILL_DCD796BT:
            case PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0313:
                return PRODUCT_TYPE_DRILL_DCD797_CATALOG;
            case PRODUCT_TYPE_DRILL_DCD996BT:
            case PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0314:
                return PRODUCT_TYPE_DRILL_DCD997_CATALOG;
            case PTI_DRILL_CORDLESS_IMPACTOR_FE0412:
                return PRODUCT_TYPE_DRILL_DCF896_CATALOG;
            case PTI_DRILL_CORDLESS_IMPACTOR_FE0411:
            case PRODUCT_TYPE_IMPACT_DCD996BT:
            case 0x00FE1402:
            case 0x00FE1411:
                return PRODUCT_TYPE_DRILL_DCF888_CATALOG;
            // The constant named as a limit serves here as an ordinary case label for one specific
            // code.
            case PRODUCT_TYPE_VALID_MAX_LIMIT:
            case 0x00FE1305:
            case 0x00FE1315:
                return PRODUCT_TYPE_CONNECTOR_DCD997C_CATALOG;
            case PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0402:
                return PRODUCT_TYPE_DRILL_DCF896_CATALOG;
            // Codes 0x00FE0315 and 0x00FE0316 each map to a type-2 connector string; 0x00FE0316 is
            // also the upper bound of DRILL_TYPE_RANGE and DRILL_EU_TYPE_RANGE.
            case 0x00FE0315:
                return PRODUCT_TYPE_CONNECTOR_DCD997T2_CATALOG;
            case 0x00FE0316:
                return PRODUCT_TYPE_CONNECTOR_DCD992T2_CATALOG;
             // 0x00FE2001 is also a case in getDescriptionFromIndex, where it shares the
             // description of battery codes 0x16 and 0x18.
             case 0x00FE2001:
                    return PRODUCT_TYPE_PTI_DCB205BTS_NA_CATALOG;
            case 0x00FEF401:
                return PRODUCT_TYPE_IMPACT_DCF888S_CATALOG;
            case 0x00FEF301:
                return PRODUCT_TYPE_DRILL_DCD792S_CATALOG;
            case 0x00FEF302:
                return PRODUCT_TYPE_DRILL_DCD997CS_CATALOG;
            // The empty string, not null, marks an unknown code, so callers can test isEmpty
            // without a null check.
            default:
                return "";
        }
    }

    /**
     * Maps a code to a display description using the same grouping as getCatalogFromIndex, but
     * only for batteries: all 24 battery codes plus 0x00FE2001 have a case. Any tool code, such as
     * a drill, returns the empty string. For example 0x0000000E returns the same description as
     * 0x00000004.
     */
    public static String getDescriptionFromIndex(int index) {
        switch (index) {
            // This group comes first here but last in getCatalogFromIndex; case order does not
            // change the result, since each label is unique.
            case PRODUCT_TYPE_BATTERY_FPDCB205B:
            case PRODUCT_TYPE_BATTERY_GPDCB205B:
            case 0x00FE2001:
                return PRODUCT_TYPE_BATTERY_FPDCB205B_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_FPDCB184B:
                return PRODUCT_TYPE_BATTERY_FPDCB184B_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_BIDCB203BT:
            case PRODUCT_TYPE_BATTERY_FIDCB203BT:
                return PRODUCT_TYPE_BATTERY_BIDCB203BT_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_BFDCB203BT:
            case PRODUCT_TYPE_BATTERY_FFDCB203BT:
                return PRODUCT_TYPE_BATTERY_BFDCB203BT_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_BLDCB203BT:
            case PRODUCT_TYPE_BATTERY_FLDCB203BT:
                return PRODUCT_TYPE_BATTERY_BLDCB203BT_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_CIDCB204BT:
            case PRODUCT_TYPE_BATTERY_GIDCB204BT:
                return PRODUCT_TYPE_BATTERY_CIDCB204BT_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_CFDCB204BT:
            case PRODUCT_TYPE_BATTERY_GFDCB204BT:
                return PRODUCT_TYPE_BATTERY_CFDCB204BT_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_CLDCB204BT:
            case PRODUCT_TYPE_BATTERY_GLDCB204BT:
                return PRODUCT_TYPE_BATTERY_CLDCB204BT_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_BIDCB183B:
            case PRODUCT_TYPE_BATTERY_FIDCB183B:
                return PRODUCT_TYPE_BATTERY_BIDCB183B_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_BFDCB183B:
            case PRODUCT_TYPE_BATTERY_FFDCB183B:
                return PRODUCT_TYPE_BATTERY_BFDCB183B_DESCRIPTION;
            case PRODUCT_TYPE_BATTERY_BLDCB183B:
            case PRODUCT_TYPE_BATTERY_FLDCB183B:
                return PRODUCT_TYPE_BATTERY_BLDCB183B_DESCRIPTION;
            // Three codes (0x0A, 0x14 and 0x15) share one description here, matching the three-way
            // group in getCatalogFromIndex.
            case PRODUCT_TYPE_BATTERY_CNDCB184B:
            case PRODUCT_TYPE_BATTERY_GNDCB184B:
            case PRODUCT_TYPE_BATTERY_GPDCB184B:
                return PRODUCT_TYPE_BATTERY_CNDCB184B_DESCRIPTION;

            default:
                return "";
        }
    }

    /**
     * The string follows the Bluetooth base-UUID form, so it is the 16-bit value 0xFACE expanded
     * to full length. UUID.fromString runs at class load, and a malformed literal here or below
     * would make loading the class fail.
     */
    public static final UUID TELSATIX_FILTER_UUID = UUID.fromString("0000face-0000-1000-8000-00805f9b34fb");

    /**
     * The compact light's text command characteristic; the app sends it the name it shows for the
     * light, after the command prefix.
     */
    public static final UUID DCL074_UUID = UUID.fromString("669a0c20-0008-969e-e211-1980a4c55e95");
    public static final String DCL074_NAME_RECEIVED_COMMAND = "NAME:";

}
