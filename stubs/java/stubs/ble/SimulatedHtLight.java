/*
 * Stand-in for an HT light: it takes its password without a pairing-control write, switches on
 * ({01 00}) and off ({00 03}) through its virtual button, sets the intensity, identifies itself,
 * and notifies subscribed links of its on/off state and intensity.
 */
package stubs.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

public class SimulatedHtLight extends SimulatedTool {
    public static final UUID LIGHT = UUID.fromString("00a20621-5a9b-ccfd-e202-24411fff5612");
    public static final UUID VIRTUAL_BUTTON = UUID.fromString("01a20621-5a9b-ccfd-e202-24411fff5612");
    public static final UUID INTENSITY = UUID.fromString("02a20621-5a9b-ccfd-e202-24411fff5612");
    public static final UUID IDENTIFY = UUID.fromString("03a20621-5a9b-ccfd-e202-24411fff5612");

    public volatile boolean on;
    public volatile int intensity = 50;

    private static String h(String n) {
        return n + "c40793-c376-478d-bebe-744c4f0374c3";
    }

    public SimulatedHtLight(String address, int pti) {
        super(address, pti);
        needsPairingControl = false;
        String pair = h("00");
        characteristic(pair, h("01"), Role.PAIRING_CONTROL).characteristic(pair, h("02"), Role.COMMISSION)
                .characteristic(pair, h("03"), Role.FIRST_PAIRING_DATE).characteristic(pair, h("04"), Role.AUTH_PASSWORD)
                .characteristic(pair, h("05"), Role.AUTH_STATUS).characteristic(pair, h("0a"), Role.CONNECTION_TIMEOUT);
        characteristic(LIGHT, VIRTUAL_BUTTON, Role.PROTECTED).characteristic(LIGHT, INTENSITY, Role.PROTECTED)
                .characteristic(LIGHT, IDENTIFY, Role.IDENTIFY);
        deviceInfo("Light", "HT" + address.replace(":", "").substring(6), "1.3.0", "A", "1.3");
    }

    @Override
    byte[] read(ShadowSimulatedGatt link, UUID characteristic) {
        if (VIRTUAL_BUTTON.equals(characteristic)) {
            return new byte[]{(byte) (on ? 1 : 0), 0};
        }
        if (INTENSITY.equals(characteristic)) {
            return new byte[]{(byte) intensity};
        }
        return super.read(link, characteristic);
    }

    @Override
    protected int onWrite(ShadowSimulatedGatt link, UUID characteristic, Role role, byte[] value) {
        if (VIRTUAL_BUTTON.equals(characteristic)) {
            on = value.length > 0 && value[0] == 1;
            notifyValue(VIRTUAL_BUTTON, read(link, VIRTUAL_BUTTON));
        } else if (INTENSITY.equals(characteristic) && value.length > 0) {
            intensity = value[0] & 0xFF;
            notifyValue(INTENSITY, new byte[]{(byte) intensity});
        } else {
            return super.onWrite(link, characteristic, role, value);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    @Override
    protected void status(byte[] r) {
        super.status(r);
        r[21] = (byte) ((on ? 0x80 : 0) | (intensity & 0x7F));
    }
}
