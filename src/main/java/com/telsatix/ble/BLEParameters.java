/*
 * Holds the Bluetooth Low Energy GATT characteristic UUIDs for each device family, the numeric
 * product type indexes, and static helpers that turn a type index into the UUID, model prefix or
 * capability flag to use. Predicates such as isTag, isDrillPTI, isImpactPTI, isConnectorPTI,
 * isLight and isHTLight classify a type either by an explicit list of the int constants below or
 * by a range object in TCConstants. Each get...UUID selector asks those predicates in a fixed
 * order, returns the first family that matches, and otherwise falls back to a generic PWR_TOOL or
 * default constant. Many families share UUID string values, so different branches often return
 * equal UUIDs. Apart from the names map filled once at class load and one mutable timestamp field,
 * every member is a constant or a stateless static method, so calls need no particular order.
 */
package com.telsatix.ble;

import com.telsatix.ble.support.TCConstants;

import java.util.HashMap;
import java.util.UUID;

/**
 * All members are static and no method reads instance state, so callers use the class without
 * creating an object.
 */
public class BLEParameters {

    /***********************************************************************************************
                                            CHARACTERISTIC
     **********************************************************************************************/

    public static final UUID INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * Write to this to get the power tool to command the collector to pair.
     */
    public static final UUID PAIRING_SERVICE_CONTROL_UUID_DEF = UUID.fromString("669a0c20-0008-5c9f-e411-28b690ea9501");
    /**
     * Read the 8 byte AuthenticationPasswordDeviceValue from the Power Tool, which can be sent
     * to the cloud and requested for verification.
     */
    public static final UUID AUTH_PASSWORD_UUID_DEF           = UUID.fromString("669a0c20-0008-969e-e211-198052c55e95");

    /**
     * Generic status counterpart of AUTH_PASSWORD_UUID_DEF; getAuthStatus returns it for any type
     * matching none of the tag, drill, impact, connector, light or HT light checks.
     */
    public static final UUID AUTH_STATUS_UUID_DEF           = UUID.fromString("669a0c20-0008-969e-e211-198054c55e95");
    /**
     * Default of getDateCodeUUID. That selector has no connector or HT light branch, so those
     * types reach this value together with every unmatched type.
     */
    public static final UUID PWR_TOOL_DATE_CODE_UUID_DEF           = UUID.fromString("669a0c20-0008-969e-e211-19805ac55e95");

    /**
     * Read only endpoint; will return a META_DATA_INTERFACE struct with the date of first pairing if the power tool is paired . Else, it will return all zeros (meaning no time because there has yet to be a first pairing).
     */

    public static final UUID PWR_TOOL_FIRST_PAIRING_DATE_UUID_DEF           = UUID.fromString("669a0c20-0008-969e-e211-19805bc55e95");

    /**
     * Write only endpoint; will return success if time is successfully synchronized
     */
    public static final UUID PWR_TOOL_TIME_UUID_DEF           = UUID.fromString("669a0c20-0008-969e-e211-19805cc55e95");

    /**
     * RemoteControlConfig r/w Exposure of the RemoteControlConfig struct.
     */
    public static final UUID PWR_TOOL_TETHER_CONFIG_UUID_DEF           = UUID.fromString("669a0c20-0008-969e-e211-19805dc55e95");

    /**
     * RemoteControl r/w Exposure of the RemoteControl struct (for tools).
     */
    public static final UUID PWR_TOOL_TETHER_UUID_DEF           = UUID.fromString("669a0c20-0008-969e-e211-198061c55e95");
    /**
     * Enable Power Tool
     */
    public static final UUID PWR_TOOL_PACK_ENABLE_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-198058c55e95");

    /**
     * Loan Status (Exposure of the BorrowedFrom struct)
     */
    public static final UUID PWR_TOOL_LOAN_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-19805fc55e95");

    /**
     * Locate
     */

    public static final UUID PWR_TOOL_LOCATE_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-198060c55e95");

    /**
     * Serial Number (Exposure of the Commission struct)
     */

    public static final UUID PWR_TOOL_COMMISSION_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-198062c55e95");

    /**
     * Loan Start Time (Exposure of the BorrowTime struct)
     */
    public static final UUID PWR_TOOL_LOAN_START_TIME_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-198063c55e95");

    /**
     * Loan Duration (Exposure of Access Duration)
     */
    public static final UUID PWR_TOOL_LOAN_DURATION_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-198064c55e95");

    /**
     * Loan Name (Exposure of Access Name)
     */
    public static final UUID PWR_TOOL_LOAN_NAME_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-198065c55e95");

    /**
     * Beacon Characteristic
     */
    public static final UUID PWR_TOOL_BEACON_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-198080c55e95");

    /**
     * iBeacon control characteristic
     */
    public static final UUID PWR_TOOL_BEACON_CONTROL_UUID_DEF = UUID.fromString("669a0c20-0008-969e-e211-198081c55e95");

    // Info
    public static final UUID GATT_MODEL_NUMBER_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    /**
     * Standard characteristics built on the Bluetooth base UUID. sNamesMap registers these same
     * strings, so getName(GATT_SERIAL_NUMBER_UUID) returns SMART_BATTERY_SERIAL_NUMBER_UUID rather
     * than the raw UUID text.
     */
    public static final UUID GATT_SERIAL_NUMBER_UUID = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID GATT_FIRMWARE_REVISION_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID GATT_HARDWARE_REVISION_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");

    // Pairing
    /**
     * Write to this characteristic, will return success as long as call executes successfully.
     */
    public static final UUID DRILL_PAIRING_CONTROL_UUID = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c401");
    /**
     * Read the 8 byte AuthenticationPasswordDeviceValue from the Power Tool, which can be sent
     * to the cloud and requested for verification.
     */
    public static final UUID DRILL_AUTH_PASSWORD       = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c404");
    /**
     * Shared by tags, drill and impact types and connectors through getAuthStatus.
     * AREA_LIGHT_AUTH_STATUS parses from the same string, so light types get an equal UUID as
     * well.
     */
    public static final UUID DRILL_AUTH_STATUS       = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c405");
    /**
     * Read only endpoint; will return a META_DATA_INTERFACE struct with the date of first pairing if the tool is paired . Else, it will return all zeros (meaning no time because there has yet to be a first pairing).
     */
    public static final UUID DRILL_FIRST_PAIRING_DATE = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c403");
    /**
     * Write to this characteristic, will return success if locking the tool pairing has succeeded, else return an error
     */
    public static final UUID DRILL_COMMISSION_UUID = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c402");

    /**
     * getBaconUUID returns this for tags, drill and impact types and connectors.
     * AREA_LIGHT_BEACON_UUID parses from the same string, so light types get an equal value too.
     */
    public static final UUID DRILL_BEACON_UUID = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c408");

    /**
     * Written in upper case, but UUID.fromString reads hex digits without regard to case. This
     * therefore equals TAG_BEACON_CONTROL_UUID_DEF and CONNECTOR_BEACON_CONTROL_UUID_DEF, and its
     * toString prints lower case.
     */
    public static final UUID DRILL_BEACON_CONTROL_UUID_DEF = UUID.fromString("C374034F-4C74-BEBE-8D47-76C39307C40B");

    // Connection Timeout
    public static final UUID DRILL_CONNECTION_TIMEOUT    = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c40a");

    // Tool Configurations
    public static final UUID DRILL_ENABLE_UUID_DEF = UUID.fromString("18ea8291-5b42-11e6-bdf4-0800200c9a66");

    /**
     * Returned by getLocateUUID for drill and impact types. That branch is tested after the tag
     * and connector branches, so a type matching either of those gets their UUID instead.
     */
    public static final UUID DRILL_LOCATE_UUID_DEF = UUID.fromString("18ea8294-5b42-11e6-bdf4-0800200c9a66");

    /**
     * The drill configuration UUIDs share one base and differ only in the first group. Each is
     * picked by a selector's drill/impact branch, and in every such selector that branch sits
     * after the isConnectorPTI check.
     */
    public static final UUID DRILL_TETHER_CONFIG_UUID_DEF = UUID.fromString("18ea8297-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_TETHER_UUID_DEF = UUID.fromString("18ea8298-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_LOAN_UUID_DEF = UUID.fromString("18ea8299-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_LOAN_START_TIME_UUID_DEF = UUID.fromString("18ea829a-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_LOAN_DURATION_UUID_DEF = UUID.fromString("18ea829b-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_LOAN_NAME_UUID_DEF = UUID.fromString("18ea829d-5b42-11e6-bdf4-0800200c9a66");
    /**
     * Selected by getTimeUUID_PTI for drill and impact types. Connectors get CONNECTOR_TIME_UUID
     * and every other type gets PWR_TOOL_TIME_UUID_DEF.
     */
    public static final UUID DRILL_TIME_UUID = UUID.fromString("18ea829f-5b42-11e6-bdf4-0800200c9a66");

    /**
     * No selector in this class returns these configuration UUIDs, so code reaches them only by
     * naming the constant directly.
     */
    public static final UUID DRILL_CONFIG_ENABLE = UUID.fromString("18ea82a0-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_CONFIG_GET_NV_TABLE = UUID.fromString("18ea82a1-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_CONFIG_DATA = UUID.fromString("18ea82a2-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_CONFIG_SET_NV_TABLE = UUID.fromString("18ea82a3-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_CONFIG_DATA_2 = UUID.fromString("18ea82a9-5b42-11e6-bdf4-0800200c9a66");

    public static final UUID DRILL_TOTAL_RUNTIME = UUID.fromString("18ea82a5-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DRILL_TRIGGER_PULLS = UUID.fromString("18ea82a6-5b42-11e6-bdf4-0800200c9a66");
    /**
     * The mixed-case hex group parses the same as lower case, so toString on this UUID yields an
     * all lower-case string, as getName expects.
     */
    public static final UUID DRILL_LAST_SHUTDOWN = UUID.fromString("18ea82A8-5b42-11e6-bdf4-0800200c9a66");

    // Static battery characteristics
    public static final UUID DRILL_SBS_HARDWARE_REVISION = UUID.fromString("780d2837-72b9-1789-0c4d-b4a5b9a22a2c");
    public static final UUID DRILL_SBS_FIRMWARE_REVISION = UUID.fromString("780d2838-72b9-1789-0c4d-b4a5b9a22a2c");

    // STATIC TAG CHARACTERISTICS
    public static final UUID TAG_DATE_CODE       = UUID.fromString("780d283a-72b9-1789-0c4d-b4a5b9a22a2c");
    /**
     * getLocateUUID checks isTag before any other family, so every tag, PTI_TAG_VI included, gets
     * this UUID.
     */
    public static final UUID TAG_LOCATE_UUID = UUID.fromString("18ea0001-5b42-11e6-bdf4-0800200c9a66");

    /**
     * Equal in value to DRILL_BEACON_CONTROL_UUID_DEF and CONNECTOR_BEACON_CONTROL_UUID_DEF.
     * Editing only one of the three strings would make getBaconControlUUID return different UUIDs
     * for tags, drills and connectors.
     */
    public static final UUID TAG_BEACON_CONTROL_UUID_DEF = UUID.fromString("C374034F-4C74-BEBE-8D47-76C39307C40B");

    // Connectors Characteristic UUIDs
    public static final UUID CONNECTOR_ENABLE_UUID_DEF = UUID.fromString("11e5baa1-5e58-11e6-bdf4-0800200c9a66");

    /**
     * getLocateUUID returns this for connector range types. It is tested after isTag, so a type
     * matching both checks gets TAG_LOCATE_UUID.
     */
    public static final UUID CONNECTOR_LOCATE_UUID_DEF = UUID.fromString("11e5baa3-5e58-11e6-bdf4-0800200c9a66");

    /**
     * Connector counterparts of the DRILL_* configuration UUIDs. Each selector tests
     * isConnectorPTI before the drill and impact lists, so connector types never reach the drill
     * values.
     */
    public static final UUID CONNECTOR_TETHER_CONFIG_UUID_DEF = UUID.fromString("11e5baa4-5e58-11e6-bdf4-0800200c9a66");
    public static final UUID CONNECTOR_TETHER_UUID_DEF = UUID.fromString("11e5baa5-5e58-11e6-bdf4-0800200c9a66");
    public static final UUID CONNECTOR_LOAN_UUID_DEF = UUID.fromString("11e5baa6-5e58-11e6-bdf4-0800200c9a66");
    public static final UUID CONNECTOR_LOAN_START_TIME_UUID_DEF = UUID.fromString("11e5baa7-5e58-11e6-bdf4-0800200c9a66");
    public static final UUID CONNECTOR_LOAN_DURATION_UUID_DEF = UUID.fromString("11e5baa8-5e58-11e6-bdf4-0800200c9a66");
    public static final UUID CONNECTOR_LOAN_NAME_UUID_DEF = UUID.fromString("11e5baaa-5e58-11e6-bdf4-0800200c9a66");

    public static final UUID CONNECTOR_BEACON_CONTROL_UUID_DEF = UUID.fromString("C374034F-4C74-BEBE-8D47-76C39307C40B");

    /**
     * getTimeUUID_PTI returns this only for types in the connector range.
     */
    public static final UUID CONNECTOR_TIME_UUID = UUID.fromString("11e5baac-5e58-11e6-bdf4-0800200c9a66");

    // HTAS_LIGHT_UUIDs
    public static final UUID HTAS_LIGHT_AUTH_PASSWORD = UUID.fromString("04C40793-C376-478D-BEBE-744C4F0374C3");
    /**
     * The HT light UUIDs are separate from the area light block. Each selector checks isLight
     * before isHTLight, so a type in both ranges would get the area light value.
     */
    public static final UUID HTAS_LIGHT_AUTH_STATUS = UUID.fromString("05C40793-C376-478D-BEBE-744C4F0374C3");
    /**
     * Write to this characteristic, will return success if locking the tool pairing has succeeded, else return an error
     */
    public static final UUID HTAS_LIGHT_COMMISSION_UUID = UUID.fromString("02C40793-C376-478D-BEBE-744C4F0374C3");
    public static final UUID HTAS_LIGHT_FIRST_PAIRING_DATE = UUID.fromString("03C40793-C376-478D-BEBE-744C4F0374C3");
    /**
     * getPairingControl returns this only when isHTLight matches and none of the earlier tag,
     * drill/impact, connector or light checks did.
     */
    public static final UUID HTAS_LIGHT_PAIRING_CONTROL_UUID = UUID.fromString("01C40793-C376-478D-BEBE-744C4F0374C3");

    // Connection Timeout
    public static final UUID HTAS_LIGHT_CONNECTION_TIMEOUT    = UUID.fromString("0AC40793-C376-478D-BEBE-744C4F0374C3");



    // AREA LIGHT UUIDs
    public static final UUID AREA_LIGHT_DATE_CODE_UUID = UUID.fromString("780d2839-72b9-1789-0c4d-b4a5b9a22a2d");
    /**
     * Same string as DRILL_PAIRING_CONTROL_UUID. The area light commission, beacon, first pairing
     * date, auth and timeout constants below also copy the matching DRILL_* values, so selectors
     * return equal UUIDs for lights and drills even though they take different branches.
     */
    public static final UUID AREA_LIGHT_PAIRING_CONTROL_UUID = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c401");
    /**
     * Write to this characteristic, will return success if locking the tool pairing has succeeded, else return an error
     */
    public static final UUID AREA_LIGHT_COMMISSION_UUID = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c402");

    public static final UUID AREA_LIGHT_BEACON_UUID = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c408");

    public static final UUID AREA_LIGHT_FIRST_PAIRING_DATE = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c403");
    public static final UUID AREA_LIGHT_AUTH_PASSWORD       = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c404");
    public static final UUID AREA_LIGHT_AUTH_STATUS       = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c405");
    public static final UUID AREA_LIGHT_CONNECTION_TIMEOUT    = UUID.fromString("c374034f-4c74-bebe-8d47-76c39307c40a");

    // Scheduling UUIDs
    public static final UUID AREA_LIGHT_SCHEDULE_ACTIVE = UUID.fromString("ef709a0c-2000-0837-a8e5-11708244c701");
    /**
     * The schedule UUIDs share one base and differ only in their final two hex digits. No selector
     * in this class returns them.
     */
    public static final UUID AREA_LIGHT_SCHEDULE_ID = UUID.fromString("ef709a0c-2000-0837-a8e5-11708244c702");
    public static final UUID AREA_LIGHT_SCHEDULE_EVENT = UUID.fromString("ef709a0c-2000-0837-a8e5-11708244c703");
    public static final UUID AREA_LIGHT_SCHEDULE_ADDER = UUID.fromString("ef709a0c-2000-0837-a8e5-11708244c704");
    public static final UUID AREA_LIGHT_SCHEDULE_VALIDATE = UUID.fromString("ef709a0c-2000-0837-a8e5-11708244c706");

    public static final UUID AREA_LIGHT_SCHEDULE_VALID = UUID.fromString("ef709a0c-2000-0837-a8e5-11708244c707");

    public static final UUID AREA_LIGHT_SCHEDULE_CLEAR = UUID.fromString("ef709a0c-2000-0837-a8e5-11708244c708");

    /**
     * Same string as PWR_TOOL_TIME_UUID_DEF. getTimeUUID_PTI has no light branch, and for light
     * types it returns that generic value, which equals this one anyway.
     */
    public static final UUID AREA_LIGHT_TIME = UUID.fromString("669a0c20-0008-969e-e211-19805cc55e95");
    public static final UUID AREA_LIGHT_VIRTUAL_BUTTON = UUID.fromString("669a0c20-0008-969e-e211-1980a1c55e95");

    /**
     * Same string as PWR_TOOL_LOCATE_UUID_DEF. The light branch of getLocateUUID therefore returns
     * a UUID equal to that method's default.
     */
    public static final UUID AREA_LIGHT_IDENTIFY_UUID = UUID.fromString("669a0c20-0008-969e-e211-198060c55e95");
    public static final UUID AREA_LIGHT_KEYBOARD_UUID = UUID.fromString("669a0c20-0008-969e-e211-1980a0c55e95");
    public static final UUID AREA_LIGHT_ECO_MODE = UUID.fromString("669a0c20-0008-969e-e211-1980a5c55e95");
    public static final UUID AREA_LIGHT_INTENSITY_BOTH = UUID.fromString("669a0c20-0008-969e-e211-1980a3c55e95");
    public static final UUID AREA_LIGHT_STATE = UUID.fromString("669a0c20-0008-969e-e211-1980a2c55e95");

    // HTAS light UUIDs
    public static final UUID HTAS_LIGHT_INTENSITY = UUID.fromString("02A20621-5A9B-CCFD-E202-24411FFF5612");
    public static final UUID HTAS_LIGHT_VIRTUAL_BUTTON = UUID.fromString("01A20621-5A9B-CCFD-E202-24411FFF5612");
    /**
     * getLocateUUID returns this for HT light types, but only after the tag, connector,
     * drill/impact and light checks have all failed.
     */
    public static final UUID HTAS_LIGHT_IDENTIFY_UUID = UUID.fromString("03A20621-5A9B-CCFD-E202-24411FFF5612");


    // Battery Info
    public static final UUID BATTERY_SERVICE_UUID= UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Bluetooth battery service and its battery level characteristic. Neither is a
     * key in sNamesMap, so getName returns their raw lower-case strings.
     */
    public static final UUID BATTERY_SERVICE_CHAR_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    // Lower-case UUID string -> readable characteristic name
    public static HashMap<String, String> sNamesMap = new HashMap<String, String>();
    static {
        // Smart batteries
        sNamesMap.put("00ba299c-4e1b-4b97-9565-1e15ad852d85", "SMART_BATTERY_SERVICE_UUID");
        // Keys must be lower case, because getName lowercases its argument before the lookup and
        // an upper-case key here would never match. A repeated key would silently replace the
        // earlier label.
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba01", "SMART_BATTERY_REGISTER_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba02", "SMART_BATTERY_ADVERTISEMENT_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba03", "SMART_BATTERY_MANUAL_DISABLE_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba04", "SMART_BATTERY_COMMISSION_COMPLETE");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba05", "SMART_BATTERY_LOCATE_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba06", "SMART_BATTERY_USB_CONTROL_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba07", "SMART_BATTERY_IBEACON_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba08", "SMART_BATTERY_BUTTON_STATUS_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba09", "SMART_BATTERY_CHARGE_INSERTIONS_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba0a", "SMART_BATTERY_TIME_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba0b", "SMART_BATTERY_REGISTRATION_NAME_UUID");
        sNamesMap.put("852d85ad-151e-6595-974b-1b4e9c29ba0c", "SMART_BATTERY_COMMISSION_DATE_UUID");
        // These standard Bluetooth entries carry SMART_BATTERY labels. getName therefore returns
        // those labels for device information UUIDs whatever the device type. For example,
        // getName(INFO_SERVICE_UUID) gives SMART_BATTERY_DEVICE_INFO_UUID.
        sNamesMap.put("0000180a-0000-1000-8000-00805f9b34fb", "SMART_BATTERY_DEVICE_INFO_UUID"); // 0x180a
        sNamesMap.put("00002a24-0000-1000-8000-00805f9b34fb", "SMART_BATTERY_MODEL_NUMBER_UUID"); // 0x2a24
        sNamesMap.put("00002a25-0000-1000-8000-00805f9b34fb", "SMART_BATTERY_SERIAL_NUMBER_UUID"); // 0x2a25
        sNamesMap.put("00002a26-0000-1000-8000-00805f9b34fb", "SMART_BATTERY_FIRMWARE_REV_UUID"); // 0x2a26
        sNamesMap.put("00002a27-0000-1000-8000-00805f9b34fb", "SMART_BATTERY_HARDWARE_REV_UUID"); // 0x2a27
        // No UUID constant in this class has this value; it appears only as a name lookup key.
        sNamesMap.put("00002a2d-0000-1000-8000-00805f9b34fb", "SMART_BATTERY_MFG_DATECODE_UUID"); // 0x2a2d
        sNamesMap.put("20039a0c-2008-6e11-00fe-92f0c91059aa", "GOB_SERVICE_UUID");
        sNamesMap.put("20039a0c-2008-6e11-00fe-92f0c91059ab", "GOB_HEARTBEAT_CONTROL_UUID");
        sNamesMap.put("20039a0c-2008-6e11-00fe-92f0c91059c0", "GOB_PAIRING_CONTROL_UUID");

    }

    /**
     * UUID.toString already yields lower-case hex, and the String overload lowercases it again
     * with no effect. A null uuid throws NullPointerException at the toString call.
     */
    public static String getName(UUID uuid) {
        return getName(uuid.toString());
    }
    /**
     * Returns the label when the lowercased argument is a key of sNamesMap, and otherwise returns
     * the lowercased argument itself, so the caller always gets a printable string. For example,
     * "00002A25-0000-1000-8000-00805F9B34FB" is lowercased and maps to
     * SMART_BATTERY_SERIAL_NUMBER_UUID, while the unlisted battery level UUID comes back as its
     * lower-case text. A null argument throws NullPointerException at toLowerCase.
     */
    public static String getName(String uuid) {
        String name = uuid.toLowerCase();
        if (sNamesMap.containsKey(name)) {
            return sNamesMap.get(name);
        }
        return name;
    }

    /**
     * Checks run top to bottom and the first match wins. Tags, drill and impact types and
     * connectors all get DRILL_AUTH_PASSWORD. Light types get AREA_LIGHT_AUTH_PASSWORD, which
     * parses from the same string. HT lights get their own UUID, and any type matching none of
     * these falls back to AUTH_PASSWORD_UUID_DEF.
     */
    public static UUID getAuthPass(int type) {
        if (isTag(type)) {
            return DRILL_AUTH_PASSWORD;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_AUTH_PASSWORD;
        }
        if (isConnectorPTI(type)) {
            return DRILL_AUTH_PASSWORD;
        }
        if (isLight(type)) {
            return AREA_LIGHT_AUTH_PASSWORD;
        }
        if (isHTLight(type)) {
            return HTAS_LIGHT_AUTH_PASSWORD;
        }
        return AUTH_PASSWORD_UUID_DEF;
    }

    /**
     * Follows getAuthPass branch for branch, so a type's password and status characteristics
     * always come from the same family block.
     */
    public static UUID getAuthStatus(int type) {
        if (isTag(type)) {
            return DRILL_AUTH_STATUS;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_AUTH_STATUS;
        }
        if (isConnectorPTI(type)) {
            return DRILL_AUTH_STATUS;
        }
        if (isLight(type)) {
            return AREA_LIGHT_AUTH_STATUS;
        }
        if (isHTLight(type)) {
            return HTAS_LIGHT_AUTH_STATUS;
        }
        return AUTH_STATUS_UUID_DEF;
    }

    /**
     * Has no light or HT light branch, so those types fall through to
     * PWR_TOOL_BEACON_CONTROL_UUID_DEF. Tags, drills, impacts and connectors all resolve to one
     * shared, equal value.
     */
    public static UUID getBaconControlUUID(int type) {
        if (isTag(type)) {
            return TAG_BEACON_CONTROL_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_BEACON_CONTROL_UUID_DEF;
        }
        if (isConnectorPTI(type)) {
            return CONNECTOR_BEACON_CONTROL_UUID_DEF;
        }
        return PWR_TOOL_BEACON_CONTROL_UUID_DEF;
    }

    /**
     * Tags, drill and impact types and connectors get DRILL_BEACON_UUID, and lights get the equal
     * AREA_LIGHT_BEACON_UUID. HT lights have no branch, so they, like every unmatched type, get
     * PWR_TOOL_BEACON_UUID_DEF.
     */
    public static UUID getBaconUUID(int type) {
        if (isTag(type)) {
            return DRILL_BEACON_UUID;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_BEACON_UUID;
        }
        if (isConnectorPTI(type)) {
            return DRILL_BEACON_UUID;
        }
        if (isLight(type)) {
            return AREA_LIGHT_BEACON_UUID;
        }
        return PWR_TOOL_BEACON_UUID_DEF;
    }

    /**
     * Uses the same family order as getAuthPass and defaults to PWR_TOOL_COMMISSION_UUID_DEF. The
     * area light result equals the drill result in value.
     */
    public static UUID getCommissionUUID(int type) {
        if (isTag(type)) {
            return DRILL_COMMISSION_UUID;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_COMMISSION_UUID;
        }
        if (isConnectorPTI(type)) {
            return DRILL_COMMISSION_UUID;
        }
        if (isLight(type)) {
            return AREA_LIGHT_COMMISSION_UUID;
        }
        if (isHTLight(type)) {
            return HTAS_LIGHT_COMMISSION_UUID;
        }
        return PWR_TOOL_COMMISSION_UUID_DEF;
    }

    /**
     * Returns a string key rather than a UUID, chosen by isBattery alone. Battery range types and
     * PTI_DCB205BTS_NA get "power_tool", and every other type gets "pair".
     */
    public static String getCommissionUUIDNEW(int type) {
        if (isBattery(type)) {
            return "power_tool";
        }
        return "pair";
    }

    /**
     * Adds a fixed 8000 ms to the wall clock. The 8L literal makes the product a long before the
     * addition. For example, a clock reading of 1,000,000 ms returns 1,008,000.
     */
    public static long getCurrentTimeMillis_DelayFive() {
        long currentTime = System.currentTimeMillis();
        currentTime += 1000 * 8L;
        return currentTime;
    }

    /**
     * Tags and drill/impact types share TAG_DATE_CODE, and lights get AREA_LIGHT_DATE_CODE_UUID.
     * Connectors and HT lights have no branch and return the default.
     */
    public static UUID getDateCodeUUID(int type) {
        if (isTag(type)) {
            return TAG_DATE_CODE;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return TAG_DATE_CODE;
        }
        if (isLight(type)) {
            return AREA_LIGHT_DATE_CODE_UUID;
        }
        return PWR_TOOL_DATE_CODE_UUID_DEF;
    }

    /**
     * Connectors are tested first, then the drill and impact lists. Tags, lights and any other
     * type get PWR_TOOL_PACK_ENABLE_UUID_DEF.
     */
    public static UUID getEnableUUID(int type) {
        if (isConnectorPTI(type)) {
            return CONNECTOR_ENABLE_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_ENABLE_UUID_DEF;
        }
        return PWR_TOOL_PACK_ENABLE_UUID_DEF;
    }

    /**
     * Uses the same order and families as getAuthPass. The area light result is equal in value to
     * DRILL_FIRST_PAIRING_DATE.
     */
    public static UUID getFirstPairDateUUID(int type) {
        if (isTag(type)) {
            return DRILL_FIRST_PAIRING_DATE;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_FIRST_PAIRING_DATE;
        }
        if (isConnectorPTI(type)) {
            return DRILL_FIRST_PAIRING_DATE;
        }
        if (isLight(type)) {
            return AREA_LIGHT_FIRST_PAIRING_DATE;
        }
        if (isHTLight(type)) {
            return HTAS_LIGHT_FIRST_PAIRING_DATE;
        }
        return PWR_TOOL_FIRST_PAIRING_DATE_UUID_DEF;
    }

    /**
     * The four loan selectors share one shape: connector range first, then the drill and impact
     * lists, else the generic PWR_TOOL loan constant. Tags and lights have no branch and get the
     * generic value.
     */
    public static UUID getLoanDurationUUID_PTI(int type) {
        if (isConnectorPTI(type)) {
            return CONNECTOR_LOAN_DURATION_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_LOAN_DURATION_UUID_DEF;
        }
        return PWR_TOOL_LOAN_DURATION_UUID_DEF;
    }

    public static UUID getLoanNameUUID_PTI(int type) {
        if (isConnectorPTI(type)) {
            return CONNECTOR_LOAN_NAME_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_LOAN_NAME_UUID_DEF;
        }
        return PWR_TOOL_LOAN_NAME_UUID_DEF;
    }

    public static UUID getLoanStartTimeUUID_PTI(int type) {
        if (isConnectorPTI(type)) {
            return CONNECTOR_LOAN_START_TIME_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_LOAN_START_TIME_UUID_DEF;
        }
        return PWR_TOOL_LOAN_START_TIME_UUID_DEF;
    }

    public static UUID getLoanUUID_PTI(int type) {
        if (isConnectorPTI(type)) {
            return CONNECTOR_LOAN_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_LOAN_UUID_DEF;
        }
        return PWR_TOOL_LOAN_UUID_DEF;
    }

    /**
     * Tags are checked before connectors, drills and lights. For example, PTI_TAG_VI passes isTag
     * and returns TAG_LOCATE_UUID. A light type returns AREA_LIGHT_IDENTIFY_UUID, which is equal
     * in value to the default PWR_TOOL_LOCATE_UUID_DEF.
     */
    public static UUID getLocateUUID(int type) {
        if (isTag(type)) {
            return TAG_LOCATE_UUID;
        }
        if (isConnectorPTI(type)) {
            return CONNECTOR_LOCATE_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_LOCATE_UUID_DEF;
        }
        if (isLight(type)) {
            return AREA_LIGHT_IDENTIFY_UUID;
        }
        if (isHTLight(type)) {
            return HTAS_LIGHT_IDENTIFY_UUID;

        }
        return PWR_TOOL_LOCATE_UUID_DEF;
    }

    /**
     * Maps a type to a model-name prefix. It checks battery, rotary laser, connector,
     * drill/impact, tag, area or compact light and HT light in that order, and returns "NONE" when
     * nothing matches. The drill branch relies on TCConstants ranges plus six explicit DRILL_*
     * constants, not on the isDrillPTI list. Its result DRILL_IMPACT_MODEL is one of the
     * substrings isDrill looks for, so isDrill accepts it. Because batteries are tested first,
     * PTI_DCB205BTS_NA yields BATTERY even if another range also holds it.
     */
    public static String getModelNumberFromPTI(int type) {
        if (TCConstants.BATTERY_TYPE_RANGE.inTypeRange(type)
                || type == BLEParameters.PTI_DCB205BTS_NA) {
            return BLEParameters.BATTERY;
        }

        if (TCConstants.ROTARY_LASER_TYPE_RANGE.inTypeRange(type)) {
            return BLEParameters.ROTARY_LASER;
        }

        if (TCConstants.CONNECTOR_TYPE_RANGE.inTypeRange(type)) {
            return BLEParameters.CONNECTOR;
        }

        if (TCConstants.DRILL_TYPE_RANGE.inTypeRange(type)
                || TCConstants.IMPACT_TYPE_RANGE.inTypeRange(type)
                || TCConstants.SIX_KG_HAMMER_TYPE_RANGE.inTypeRange(type)
                || TCConstants.ANTITHEFT_DRILL_TYPE_RANGE.inTypeRange(type)
                || TCConstants.ANTITHEFT_IMPACT_TYPE_RANGE.inTypeRange(type)
                || DRILL_DCD997C == type
                || DRILL_DCD997C_EU == type
                || DRILL_DCD792_NA == type
                || DRILL_DCD792_EU == type
                || DRILL_DCF888_NA == type
                || DRILL_DCF888_EU == type
        ) {
            return BLEParameters.DRILL_IMPACT_MODEL;
        }

        if (TCConstants.TAG_TYPE_RANGE.inTypeRange(type)) {
            return BLEParameters.TAG_MODEL;
        }

        if (TCConstants.AREA_LIGHT_TYPE_RANGE.inTypeRange(type)
                || TCConstants.COMPACT_LIGHT_TYPE_RANGE.inTypeRange(type)) {
            return BLEParameters.LED_LIGHT;
        }

        if (TCConstants.HTAS_LIGHT_TYPE_RANGE.inTypeRange(type)) {
            return BLEParameters.HT_LED_LIGHT;
        }

        return "NONE";
    }

    /**
     * Uses the same family order as getAuthPass. The area light value parses from the same string
     * as DRILL_PAIRING_CONTROL_UUID, so only HT lights and unmatched types get a different UUID.
     */
    public static UUID getPairingControl(int type) {

        if (isTag(type)) {
            return DRILL_PAIRING_CONTROL_UUID;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_PAIRING_CONTROL_UUID;
        }
        if (isConnectorPTI(type)) {
            return DRILL_PAIRING_CONTROL_UUID;
        }
        if (isLight(type)) {
            return AREA_LIGHT_PAIRING_CONTROL_UUID;
        }
        if (isHTLight(type)) {
            return HTAS_LIGHT_PAIRING_CONTROL_UUID;
        }
        return PAIRING_SERVICE_CONTROL_UUID_DEF;
    }

    /**
     * String-key counterpart of getPairingControl, selected by isBattery. Batteries get
     * "pairing_service" and all other types get "pair", the same fallback as getCommissionUUIDNEW.
     */
    public static String getPairingControlNew(int type) {
        if (isBattery(type)) {
            return "pairing_service";
        }
        return "pair";
    }

    /**
     * Only connectors and drill/impact types get dedicated tether configuration UUIDs; all other
     * types use PWR_TOOL_TETHER_CONFIG_UUID_DEF.
     */
    public static UUID getTetherConfigUUID(int type) {
        if (isConnectorPTI(type)) {
            return CONNECTOR_TETHER_CONFIG_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_TETHER_CONFIG_UUID_DEF;
        }
        return PWR_TOOL_TETHER_CONFIG_UUID_DEF;
    }

    public static UUID getTetherUUID(int type) {
        if (isConnectorPTI(type)) {
            return CONNECTOR_TETHER_UUID_DEF;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_TETHER_UUID_DEF;
        }
        return PWR_TOOL_TETHER_UUID_DEF;
    }

    public static UUID getTimeUUID_PTI(int type) {
        if (isConnectorPTI(type)) {
            return CONNECTOR_TIME_UUID;
        }
        if (isDrillPTI(type) || isImpactPTI(type) || isHammerSixKg(type)) {
            return DRILL_TIME_UUID;
        }
        return PWR_TOOL_TIME_UUID_DEF;
    }

    /**
     * Tests membership in a fixed list. Together with is3GearDrill it splits the seventeen
     * isDrillPTI types with no overlap: seven here and ten there. A drill constant added to
     * isDrillPTI but to neither list makes both methods return false for it.
     */
    public static boolean is2GearDrill(int type) {
        return type == PTI_DRILL_DRIVER_FE0301
                || type == PTI_DRILL_HAMMER_DRILL_FE0303
                || type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0311
                || type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0313
                || type == DRILL_DCD792_NA
                || type == DRILL_DCD792_EU
                || type == PTI_DRILL_CORDLESS_HAMMER_DRIVER_DCD792S_NA;
    }

    /**
     * Holds the other ten isDrillPTI types. No impact type appears in either gear list, so both
     * methods return false for impacts.
     */
    public static boolean is3GearDrill(int type) {
        return type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0314
                || type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0304
                || type == PTI_DRILL_PREMIUM_DRIVER_FE0302
                || type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0312
                || type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997C_NA
                || type == DRILL_DCD997C
                || type == DRILL_DCD997C_EU
                || type == PTI_DRILL_CORDLESS_PREMIUM_DRIVER_WBINDUO_DCD992T2_EU
                || type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997T2_EU
                || type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997CS_NA;
    }

    /**
     * Three of the four are drill or impact types. The fourth, PTI_DCB205BTS_NA, is also treated
     * as a battery by isBattery.
     */
    public static boolean isAnAntitheftTool(int type) {
        return type == PTI_DRILL_CORDLESS_IMPACTOR_DCF888S_NA
                || type == PTI_DRILL_CORDLESS_HAMMER_DRIVER_DCD792S_NA
                || type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997CS_NA
                || type == PTI_DCB205BTS_NA;
    }

    /**
     * PTI_DCB205BTS_NA is compared by value, so it counts as a battery even if BATTERY_TYPE_RANGE
     * excludes it.
     */
    public static boolean isBattery(int type) {

        if (TCConstants.BATTERY_TYPE_RANGE.inTypeRange(type)
                || type == BLEParameters.PTI_DCB205BTS_NA) {
            return true;
        }

        return false;
    }

    /**
     * Range-based, unlike the drill and impact predicates. isHTASLib instead matches only the
     * single PTI_CONNECTOR value.
     */
    public static boolean isConnectorPTI(int type) {
        return TCConstants.CONNECTOR_TYPE_RANGE.inTypeRange(type);
    }

    /**
     * A case-sensitive substring test: a name containing DRILL_IMPACT_MODEL_2 or
     * DRILL_IMPACT_MODEL_3 anywhere matches, but a lower-case spelling does not. A null name
     * throws NullPointerException.
     */
    public static boolean isDrill(String name) {
        return name.contains(DRILL_IMPACT_MODEL)
                || name.contains(DRILL_IMPACT_MODEL_2)
                || name.contains(DRILL_IMPACT_MODEL_3);
    }

    /**
     * The union of the explicit drill and impact lists, 24 types in all. isResetSupported returns
     * false for exactly these 24 types.
     */
    public static boolean isDrillImpact(int type) {
        return isDrillPTI(type) || isImpactPTI(type);
    }

    /**
     * Range-based variant of isDrillImpact. It checks the NA and EU drill and impact ranges plus
     * twelve explicit constants. Types such as PTI_DRILL_DRIVER_FE0301 are not listed, so they
     * match only if one of the four ranges contains them.
     */
    public static boolean isDrillImpact2(int type) {
        return (TCConstants.DRILL_NA_TYPE_RANGE.inTypeRange(type))
                || (TCConstants.IMPACT_NA_TYPE_RANGE.inTypeRange(type))
                || TCConstants.DRILL_EU_TYPE_RANGE.inTypeRange(type) || TCConstants.IMPACT_EU_TYPE_RANGE.inTypeRange(type)
                || type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997C_NA || type == DRILL_DCD997C ||
                type == DRILL_DCD997C_EU || type == DRILL_DCD792_NA ||
                type == DRILL_DCD792_EU || type == PTI_DRILL_CORDLESS_PREMIUM_DRIVER_WBINDUO_DCD992T2_EU ||
                type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997T2_EU || type == PTI_DRILL_CORDLESS_IMPACTOR_DCF888S_NA ||
                type == DRILL_DCF888_NA || type == DRILL_DCF888_EU ||
                type == PTI_DRILL_CORDLESS_HAMMER_DRIVER_DCD792S_NA || type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997CS_NA;
    }

    /**
     * An explicit list of seventeen drill constants with no range check. A new drill type must be
     * added here and, for its gear count, to is2GearDrill or is3GearDrill.
     */
    public static boolean isDrillPTI(int type) {
        return type == PTI_DRILL_PREMIUM_DRIVER_FE0302 || type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0304 ||
                type == PTI_DRILL_HAMMER_DRILL_FE0303 || type == PTI_DRILL_DRIVER_FE0301 ||
                type == DRILL_DCD792_NA || type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0311 ||
                type == DRILL_DCD792_EU || type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0312 ||
                type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0313 || type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0314 ||
                type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997C_NA || type == DRILL_DCD997C ||
                type == DRILL_DCD997C_EU || type == PTI_DRILL_CORDLESS_PREMIUM_DRIVER_WBINDUO_DCD992T2_EU ||
                type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997T2_EU ||
                type == PTI_DRILL_CORDLESS_HAMMER_DRIVER_DCD792S_NA || type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997CS_NA;
    }

    /**
     * True for batteries, for the explicit drill and impact lists and for the connector range;
     * tags and lights are excluded.
     */
    public static boolean isEnableDisableAllSupported(int type) {
        return (isBattery(type) || isDrillImpact(type) || isConnectorPTI(type));
    }

    /**
     * Returns false for every input, PTI_6K_HAMMER_US and PTI_6K_HAMMER_EU included. The
     * isHammerSixKg clauses in the selectors therefore never change which UUID is returned.
     */
    public static boolean isHammerSixKg(int type) {
        // 6 kg hammers (PTI_6K_HAMMER_US, PTI_6K_HAMMER_EU) are not recognised yet
        return false;
    }

    /**
     * True only for the FE0402 and FE0412 mid-range impactor constants, both of which are also in
     * isImpactPTI.
     */
    public static boolean isHoneyBadger(int type) {
        return type == PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0402 || type == PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0412;
    }

    /**
     * Covers every isDrillPTI and isImpactPTI type, with FE0402 and FE0412 coming through
     * isHoneyBadger. It also matches all batteries via isBattery, the single PTI_CONNECTOR, both
     * tag constants and two area light constants. Other members of the connector, tag and light
     * ranges are not matched, and no rotary laser constant is listed.
     */
    public static boolean isHTASLib(int type) {
        return isHoneyBadger(type) || type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997C_NA ||
                type == PTI_DRILL_CORDLESS_PREMIUM_DRIVER_WBINDUO_DCD992T2_EU ||
                type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997T2_EU ||
                type == PTI_DRILL_CORDLESS_IMPACTOR_DCF888S_NA ||
                type == PTI_DRILL_CORDLESS_HAMMER_DRIVER_DCD792S_NA ||
                type == PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997CS_NA ||
                type == PTI_DRILL_DRIVER_FE0301 ||
                type == PTI_DRILL_IMPACTOR_FE0401 ||
                type == PTI_DRILL_HAMMER_DRILL_FE0303 ||
                type == PTI_AREA_LIGHT_DCL074_US ||
                type == PTI_AREA_LIGHT_DCL070 ||
                type == PTI_DRILL_CORDLESS_IMPACTOR_FE0411 ||
                isBattery(type) ||
                type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0304 ||
                type == BLEParameters.PTI_DRILL_PREMIUM_DRIVER_FE0302 ||
                type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0312 ||
                type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0313 ||
                type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0314 ||
                type == PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0311 ||
                type == PTI_CONNECTOR ||
                type == BLEParameters.PTI_TAG ||
                type == BLEParameters.PTI_TAG_VI ||
                type == BLEParameters.PTI_DCB205BTS_NA ||
                type == DRILL_DCD997C ||
                type == DRILL_DCD997C_EU ||
                type == DRILL_DCD792_NA ||
                type == DRILL_DCD792_EU ||
                type == DRILL_DCF888_NA ||
                type == DRILL_DCF888_EU;
    }

    /**
     * Range test only. Every selector that uses it checks it after isLight.
     */
    public static boolean isHTLight(int type) {
        return TCConstants.HTAS_LIGHT_TYPE_RANGE.inTypeRange(type);
    }

    /**
     * Seven explicit impact constants. Together with isDrillPTI, this list makes up isDrillImpact.
     */
    public static boolean isImpactPTI(int type) {
        return type == PTI_DRILL_IMPACTOR_FE0401 || type == PTI_DRILL_CORDLESS_IMPACTOR_FE0411 || type == PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0402 ||
            type == PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0412 || type == PTI_DRILL_CORDLESS_IMPACTOR_DCF888S_NA || type == DRILL_DCF888_NA ||
            type == DRILL_DCF888_EU;
    }

    public static boolean isLcBlem(int type) {
        return TCConstants.LCBLEM_TYPE_RANGE.inTypeRange(type);
    }

    public static boolean isLdm99(int type) {
        return TCConstants.LDM_TYPE_RANGE.inTypeRange(type);
    }

    /**
     * Area and compact light ranges together; getModelNumberFromPTI maps both of them to
     * LED_LIGHT.
     */
    public static boolean isLight(int type) {
        return TCConstants.AREA_LIGHT_TYPE_RANGE.inTypeRange(type) || TCConstants.COMPACT_LIGHT_TYPE_RANGE.inTypeRange(type);
    }

    /**
     * Returns exactly what isHTASLib returns for the same type.
     */
    public static boolean isPairingUsingHTAS(int type) {

        if (isHTASLib(type)) {
            return true;
        }
        return false;
    }

    /**
     * True for every type except the 24 in isDrillPTI and isImpactPTI, so it equals
     * !isDrillImpact(type). Tags, batteries, lights and unknown values all return true. A drill or
     * impact type added to those lists must also be added here to keep that equality.
     */
    public static boolean isResetSupported(int type) {
        return type != PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0311 && type != PTI_DRILL_DRIVER_FE0301 &&
                type != DRILL_DCD792_EU && type != DRILL_DCD792_NA &&
                type != PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0313 && type != PTI_DRILL_HAMMER_DRILL_FE0303 &&
                type != PTI_DRILL_PREMIUM_DRIVER_FE0302 && type != PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0312 &&
                type != PTI_DRILL_CORDLESS_PREMIUM_DRIVER_WBINDUO_DCD992T2_EU && type != PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0314 &&
                type != PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997T2_EU && type != PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0304 &&
                type != PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997C_NA && type != PTI_DRILL_CORDLESS_IMPACTOR_FE0411 &&
                type != PTI_DRILL_IMPACTOR_FE0401 && type != PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0412 &&
                type != PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0402 && type != PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997CS_NA &&
                type != PTI_DRILL_CORDLESS_HAMMER_DRIVER_DCD792S_NA && type != PTI_DRILL_CORDLESS_IMPACTOR_DCF888S_NA &&
                type != DRILL_DCD997C && type != DRILL_DCD997C_EU &&
                type != DRILL_DCF888_EU && type != DRILL_DCF888_NA;
    }

    public static boolean isRotaryLaser(int type) {
        return TCConstants.ROTARY_LASER_TYPE_RANGE.inTypeRange(type);
    }

    /**
     * PTI_TAG_VI is compared by value, so it counts as a tag in every selector even if
     * TAG_TYPE_RANGE excludes it.
     */
    public static boolean isTag(int type) {
        return TCConstants.TAG_TYPE_RANGE.inTypeRange(type) || isTagVI(type);
    }

    public static boolean isTagVI(int type) {
        return PTI_TAG_VI == (type);
    }

    /**
     * Only PTI_TAG_VI returns true; PTI_TAG and every other tag range member return false.
     */
    public static boolean requireBonding(int type) {
        return (type == PTI_TAG_VI);
    }

    /* Device Type constants */
    public static final String BATTERY = "DCB";
    /**
     * DRILL_IMPACT_MODEL, DRILL_IMPACT_MODEL_2 and DRILL_IMPACT_MODEL_3 are the three substrings
     * isDrill looks for. getModelNumberFromPTI returns only the first of them.
     */
    public static final String DRILL_IMPACT_MODEL = "TBD";
    public static final String DRILL_IMPACT_MODEL_2 = "DCD";
    public static final String DRILL_IMPACT_MODEL_3 = "DCF";
    public static final String DRILL = "DRILL";
    public static final String IMPACT = "IMPACT";
    public static final String IMPACT_WRENCH = "IMPACT WRENCH";
    public static final String LDM = "LDM";
    public static final String LOW_COST_BLEM = "BLEM";
    public static final String CONNECTOR = "CONNECTOR";
    /**
     * Differs from CONNECTOR only by letter case. String comparisons are case-sensitive, so the
     * two values never match each other.
     */
    public static final String CONNECTOR_2 = "Connector";
    public static final String LED_LIGHT = "DCL";
    public static final String HT_LED_LIGHT = "Light";
    public static final String ROTARY_LASER = "ROT";
    /**
     * Same value as ROTARY_LASER, and ROTARY_DETECTOR_MODEL_1 equals ROTARY_DETECTOR, so string
     * comparisons cannot tell either pair apart.
     */
    public static final String ROTARY_MODEL_1 = "ROT";
    public static final String ROTARY_DETECTOR = "RDT";
    public static final String ROTARY_DETECTOR_MODEL_1 = "RDT";
    public static final String TAG_MODEL = "DCE";
    /* Product Type Indexes Constants */
    public static final int PTI_DRILL_PREMIUM_DRIVER_FE0302 = 0x00FE0302;
    /**
     * Type indexes are compared with == throughout, so each value must stay distinct; the values
     * listed in this class are all distinct.
     */
    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0304 = 0x00FE0304;
    public static final int PTI_DRILL_HAMMER_DRILL_FE0303 = 0x00FE0303;
    public static final int PTI_DRILL_DRIVER_FE0301 = 0x00FE0301;
    /**
     * These two EU drill types are in isDrillPTI and is3GearDrill but not in the explicit list of
     * getModelNumberFromPTI. That method recognises them only if a drill range contains them.
     */
    public static final int PTI_DRILL_CORDLESS_PREMIUM_DRIVER_WBINDUO_DCD992T2_EU = 0x00FE0316;
    public static final int PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997T2_EU = 0x00FE0315;
    public static final int PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997CS_NA = 0x00FEF302;
    public static final int PTI_DRILL_CORDLESS_PREMIUM_HAMMER_WBINDUP_DCD997C_NA =  0x00FE0305;
    public static final int PTI_CONNECTOR = 0x00FE0101;
    public static final int PTI_TAG = 0x00FE0201;
    public static final int PTI_TAG_VI = 0x00FE0202;
    /**
     * Matched by value in isBattery, isAnAntitheftTool, isHTASLib and getModelNumberFromPTI.
     */
    public static final int PTI_DCB205BTS_NA = 0x00FE2001;
    public static final int PTI_ROTARY_DW080LG = 0x00FE0902;
    public static final int PTI_ROTARY_DW080LR = 0x00FE0901;
    public static final int PTI_ROTARY_DCE080LG = 0x00FE0904;
    public static final int PTI_ROTARY_DCE080LR = 0x00FE0903;
    /**
     * PTI_AREA_LIGHT_DCL070 and PTI_AREA_LIGHT_DCL074_US are named only in isHTASLib. Every other
     * method sees lights only through the light ranges.
     */
    public static final int PTI_AREA_LIGHT_DCL070 = 0x00010001;
    public static final int PTI_AREA_LIGHT_DCL074_US = 0x00FE0803;

        /**
         * Not final: a single static timestamp that starts at 0L. Any caller may overwrite it, and
         * every other caller then sees the new value.
         */
        public static long HTAS_BLE_LAST_MEASURE_TIME = 0L;

    public static final int PTI_DRILL_IMPACTOR_FE0401 = 0x00FE0401;

    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0311 = 0x00FE0311;
    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0312 = 0x00FE0312;
    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0313 = 0x00FE0313;
    public static final int PTI_DRILL_PREMIUM_HAMMER_DRILL_FE0314 = 0x00FE0314;

    public static final int PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0402 = 0x00FE0402;
    public static final int PTI_DRILL_CORDLESS_MID_RANGE_IMPACTOR_FE0412 = 0x00FE0412;
    public static final int PTI_DRILL_CORDLESS_IMPACTOR_FE0411 = 0x00FE0411;
    public static final int PTI_DRILL_CORDLESS_HAMMER_DRIVER_DCD792S_NA = 0x00FEF301;
    public static final int PTI_DRILL_CORDLESS_IMPACTOR_DCF888S_NA = 0x00FEF401;

    /**
     * isHammerSixKg never compares against these two values.
     */
    public static final int PTI_6K_HAMMER_US = 0x00FE0A01;
    public static final int PTI_6K_HAMMER_EU = 0x00FE0A11;

    /**
     * The DRILL_* indexes are matched by value in isDrillPTI or isImpactPTI, and also in
     * isDrillImpact2, isHTASLib, isResetSupported and getModelNumberFromPTI.
     */
    public static final int DRILL_DCD792_NA = 0x00FE1301;
    public static final int DRILL_DCD792_EU = 0x00FE1311;
    public static final int DRILL_DCD997C = 0x00FE1305;
    public static final int DRILL_DCD997C_EU = 0x00FE1315;
    public static final int DRILL_DCF888_NA = 0x00FE1402;
    public static final int DRILL_DCF888_EU = 0x00FE1411;

    public static final int GENERAL_UNPAIR_CONNECTION_ERROR = 0;
    public static final int AUTHTOKEN_UNPAIR_CONNECTION_ERROR= 1;
    public static final int BLUETOOTH_UNPAIR_CONNECTION_ERROR = 2;
    public static final int WEAK_WIFI_1_UNPAIR_CONNECTION_ERROR = 3;
    public static final int WEAK_WIFI_2_UNPAIR_CONNECTION_ERROR = 4;

    public static final int ALARM_HTAS_BLE_IDLE_TIMEOUT = 120000;
    public static final String CLIENT_TYPE = "ANDROID";
    public static final String MANUFACTURER = "TelsaTix";
    public static final String LOGOUT_ACTION = "logout";
}
