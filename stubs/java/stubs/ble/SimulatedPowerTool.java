/*
 * Stand-in for a battery pack, drill or impact driver, connector or tag: enable/disable, tether
 * and loan state (shown in its advertisement), identify, first pairing date, beacon, and for drills
 * the config mode (entered only after the tool's button is pressed, see pressButton) with its four
 * config tables (a table written as live data, its extra block too, is read back and kept by the
 * save), the save status 0xAA and the usage counters.
 */
package stubs.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

public class SimulatedPowerTool extends SimulatedTool {
    public enum Kind { BATTERY, DRILL, CONNECTOR, TAG }

    public final Kind kind;
    public volatile boolean enabled = true;
    public volatile int configState;
    public volatile int selectedTable;
    public final byte[][] configTables = new byte[4][];
    public final byte[][] configExtra = new byte[4][];
    public final byte[][] liveTables = new byte[4][];
    private final byte[][] liveExtra = new byte[4][];
    private volatile int liveTable;
    private volatile int saveStatus;

    public SimulatedPowerTool(String address, int pti, Kind kind) {
        super(address, pti);
        this.kind = kind;
        for (int i = 0; i < 4; i++) {
            configTables[i] = new byte[20];
            configExtra[i] = new byte[20];
            configTables[i][0] = (byte) i;
        }
    }

    private static String c(String n) {
        return "c374034f-4c74-bebe-8d47-76c39307c4" + n;
    }

    private static String p(String n) {
        return "669a0c20-0008-969e-e211-1980" + n + "c55e95";
    }

    private static String d(String n) {
        return "18ea82" + n + "-5b42-11e6-bdf4-0800200c9a66";
    }

    private static String k(String n) {
        return "11e5ba" + n + "-5e58-11e6-bdf4-0800200c9a66";
    }

    /** The pairing service shared by drills, tags, connectors and lights. */
    static void pairService(SimulatedTool tool) {
        String s = c("00");
        tool.characteristic(s, c("01"), Role.PAIRING_CONTROL).characteristic(s, c("02"), Role.COMMISSION)
                .characteristic(s, c("03"), Role.FIRST_PAIRING_DATE).characteristic(s, c("04"), Role.AUTH_PASSWORD)
                .characteristic(s, c("05"), Role.AUTH_STATUS).characteristic(s, c("08"), Role.BEACON_UUID)
                .characteristic(s, c("0a"), Role.CONNECTION_TIMEOUT).characteristic(s, c("0b"), Role.BEACON_CONTROL);
    }

    public static SimulatedPowerTool battery(String address, int pti) {
        SimulatedPowerTool t = new SimulatedPowerTool(address, pti, Kind.BATTERY);
        t.characteristic("669a0c20-0008-5c9f-e411-28b690ea9500", "669a0c20-0008-5c9f-e411-28b690ea9501", Role.PAIRING_CONTROL);
        String pair = p("50");
        t.characteristic(pair, p("52"), Role.AUTH_PASSWORD).characteristic(pair, p("54"), Role.AUTH_STATUS)
                .characteristic(pair, p("80"), Role.BEACON_UUID).characteristic(pair, p("81"), Role.BEACON_CONTROL);
        String tool = p("57");
        t.characteristic(tool, p("62"), Role.COMMISSION).characteristic(tool, p("58"), Role.ENABLE).characteristic(tool, p("5a"), Role.DATE_CODE)
                .characteristic(tool, p("5b"), Role.FIRST_PAIRING_DATE).characteristic(tool, p("5c"), Role.TIME)
                .characteristic(tool, p("5d"), Role.TETHER_CONFIG).characteristic(tool, p("5f"), Role.LOAN)
                .characteristic(tool, p("60"), Role.IDENTIFY).characteristic(tool, p("61"), Role.TETHER)
                .characteristic(tool, p("63"), Role.LOAN_START).characteristic(tool, p("64"), Role.LOAN_DURATION)
                .characteristic(tool, p("65"), Role.LOAN_NAME);
        t.values.put(UUID.fromString(p("5a")), "2024W07".getBytes());
        t.deviceInfo("DCB203BT", "BT" + address.replace(":", "").substring(6), "1.2.0", "C", "1.2");
        return t;
    }

    public static SimulatedPowerTool drill(String address, int pti) {
        SimulatedPowerTool t = new SimulatedPowerTool(address, pti, Kind.DRILL);
        pairService(t);
        String tool = d("90");
        t.characteristic(tool, d("91"), Role.ENABLE).characteristic(tool, d("94"), Role.IDENTIFY)
                .characteristic(tool, d("97"), Role.TETHER_CONFIG).characteristic(tool, d("98"), Role.TETHER)
                .characteristic(tool, d("99"), Role.LOAN).characteristic(tool, d("9a"), Role.LOAN_START)
                .characteristic(tool, d("9b"), Role.LOAN_DURATION).characteristic(tool, d("9d"), Role.LOAN_NAME)
                .characteristic(tool, d("9f"), Role.TIME).characteristic(tool, d("a0"), Role.CONFIG_ENABLE)
                .characteristic(tool, d("a1"), Role.CONFIG_GET).characteristic(tool, d("a2"), Role.CONFIG_DATA)
                .characteristic(tool, d("a3"), Role.CONFIG_SET).characteristic(tool, d("a9"), Role.CONFIG_DATA_2)
                .characteristic(tool, d("a5"), Role.INFO).characteristic(tool, d("a6"), Role.INFO)
                .characteristic(tool, d("a8"), Role.INFO)
                .characteristic(tool, "780d2837-72b9-1789-0c4d-b4a5b9a22a2c", Role.INFO)
                .characteristic(tool, "780d2838-72b9-1789-0c4d-b4a5b9a22a2c", Role.INFO);
        t.setCounters(120000, 5321, 17, new byte[]{0x01, 0x07}, new byte[]{0x0B});
        t.deviceInfo("DCD791", "DR" + address.replace(":", "").substring(6), "3.0.1", "D", "3.0");
        return t;
    }

    public static SimulatedPowerTool connector(String address, int pti) {
        SimulatedPowerTool t = new SimulatedPowerTool(address, pti, Kind.CONNECTOR);
        pairService(t);
        String tool = k("a0");
        t.characteristic(tool, k("a1"), Role.ENABLE).characteristic(tool, k("a3"), Role.IDENTIFY)
                .characteristic(tool, k("a4"), Role.TETHER_CONFIG).characteristic(tool, k("a5"), Role.TETHER)
                .characteristic(tool, k("a6"), Role.LOAN).characteristic(tool, k("a7"), Role.LOAN_START)
                .characteristic(tool, k("a8"), Role.LOAN_DURATION).characteristic(tool, k("aa"), Role.LOAN_NAME)
                .characteristic(tool, k("ac"), Role.TIME);
        t.deviceInfo("DCE040", "CN" + address.replace(":", "").substring(6), "1.0.4", "A", "1.0");
        return t;
    }

    public static SimulatedPowerTool tag(String address, int pti) {
        SimulatedPowerTool t = new SimulatedPowerTool(address, pti, Kind.TAG);
        pairService(t);
        t.characteristic("18ea0000-5b42-11e6-bdf4-0800200c9a66", "18ea0001-5b42-11e6-bdf4-0800200c9a66", Role.IDENTIFY);
        t.characteristic("18ea0000-5b42-11e6-bdf4-0800200c9a66", "780d283a-72b9-1789-0c4d-b4a5b9a22a2c", Role.DATE_CODE);
        t.values.put(UUID.fromString("780d283a-72b9-1789-0c4d-b4a5b9a22a2c"), "2023W40".getBytes());
        t.deviceInfo("DCE041", "TG" + address.replace(":", "").substring(6), "1.1.0", "A", "1.1");
        return t;
    }

    /** Usage counters of a drill: raw runtime (x0.005 h), trigger pulls, last shutdown, battery-interface versions. */
    public void setCounters(int runtime, int triggerPulls, int lastShutdown, byte[] sbsFirmware, byte[] sbsHardware) {
        values.put(UUID.fromString(d("a5")), le(runtime));
        values.put(UUID.fromString(d("a6")), le(triggerPulls));
        values.put(UUID.fromString(d("a8")), le(lastShutdown));
        values.put(UUID.fromString("780d2838-72b9-1789-0c4d-b4a5b9a22a2c"), sbsFirmware);
        values.put(UUID.fromString("780d2837-72b9-1789-0c4d-b4a5b9a22a2c"), sbsHardware);
    }

    static byte[] le(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** The user presses the tool's button while it waits to enter config mode. */
    public void pressButton() {
        if (configState == 1) {
            configState = 2;
        }
    }

    public boolean isTethered() {
        byte[] v = value(uuidOf(Role.TETHER));
        return v != null && v.length > 0 && v[0] != 0;
    }

    public boolean isLoaned() {
        byte[] v = value(uuidOf(Role.LOAN));
        return v != null && v.length > 0 && v[0] != 0;
    }

    /** Enable, tether and loan state in the family's status bytes of the scan record. */
    @Override
    protected void status(byte[] r) {
        super.status(r);
        switch (kind) {
            case DRILL:
                r[20] |= enabled ? 0x04 : 0;
                r[21] |= (isTethered() ? 0x40 : 0) | (isLoaned() ? 0x01 : 0);
                break;
            case TAG:
                r[20] |= enabled ? 0x04 : 0;
                r[21] |= (commissioned ? 0x80 : 0) | (isTethered() ? 0x40 : 0) | (isLoaned() ? 0x01 : 0);
                break;
            case CONNECTOR:
                r[23] |= enabled ? 0x04 : 0;
                r[24] |= (isTethered() ? 0x40 : 0) | (isLoaned() ? 0x01 : 0);
                break;
            default:
                break;
        }
    }

    @Override
    byte[] read(ShadowSimulatedGatt link, UUID characteristic) {
        Role role = roles.get(characteristic);
        if (role == Role.CONFIG_ENABLE) {
            return new byte[]{(byte) configState};
        }
        if (role == Role.CONFIG_DATA) {
            return (liveTables[selectedTable] != null ? liveTables[selectedTable] : configTables[selectedTable]).clone();
        }
        if (role == Role.CONFIG_DATA_2) {
            return (liveExtra[selectedTable] != null ? liveExtra[selectedTable] : configExtra[selectedTable]).clone();
        }
        if (role == Role.CONFIG_SET) {
            return new byte[]{(byte) saveStatus};
        }
        return super.read(link, characteristic);
    }

    @Override
    int write(ShadowSimulatedGatt link, UUID characteristic, byte[] value) {
        Role role = roles.get(characteristic);
        if (role == Role.CONFIG_ENABLE && configState != 0) {
            // leaving config mode needs no new authentication
            configState = value.length > 0 && value[0] == 0 ? 0 : configState;
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (role == Role.CONFIG_GET || role == Role.CONFIG_DATA || role == Role.CONFIG_DATA_2 || role == Role.CONFIG_SET) {
            return configState == 2 ? onWrite(link, characteristic, role, value) : BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        return super.write(link, characteristic, value);
    }

    @Override
    protected int onWrite(ShadowSimulatedGatt link, UUID characteristic, Role role, byte[] value) {
        switch (role) {
            case ENABLE:
                enabled = value.length > 0 && value[0] != 0;
                break;
            case CONFIG_ENABLE:
                configState = 1;
                break;
            case CONFIG_GET:
                selectedTable = value.length > 0 ? value[0] & 3 : 0;
                saveStatus = 0;
                break;
            case CONFIG_DATA:
                // live data for the table its first byte names
                liveTable = value.length > 0 ? value[0] & 3 : selectedTable;
                liveTables[liveTable] = value.clone();
                break;
            case CONFIG_DATA_2:
                liveExtra[liveTable] = value.clone();
                break;
            case CONFIG_SET: {
                int table = value.length > 0 ? value[0] & 3 : selectedTable;
                if (liveTables[table] != null) {
                    configTables[table] = liveTables[table];
                }
                if (liveExtra[table] != null) {
                    configExtra[table] = liveExtra[table];
                }
                saveStatus = 0xAA;
                break;
            }
            default:
                return super.onWrite(link, characteristic, role, value);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }
}
