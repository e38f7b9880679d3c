/*
 * Stand-in for a work light (compact DCL074 or area DCL070): its arrays, intensity, eco mode,
 * keyboard lock, identify, the state characteristic the app reads after a change, the text command
 * characteristic that receives the name the app gives the light, and its schedule (clear, time,
 * id, events, adder, validate, valid, active). It advertises its arrays and levels as they are.
 */
package stubs.ble;

import android.bluetooth.BluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SimulatedLight extends SimulatedTool {
    public static final UUID VIRTUAL_BUTTON = light("a1"), STATE = light("a2"), INTENSITY = light("a3"),
            COMMAND = light("a4"), ECO = light("a5"), KEYBOARD = light("a0");
    private static final String SCHEDULE = "ef709a0c-2000-0837-a8e5-11708244c7";

    public volatile boolean leftOn, rightOn, eco, keyboardLocked;
    /** The arrays' levels; a light is off at level 0, as it starts. */
    public volatile int leftIntensity, rightIntensity;
    public volatile String name;
    public volatile boolean scheduleValid, scheduleActive;
    public final ByteArrayOutputStream scheduleEvents = new ByteArrayOutputStream();

    private static UUID light(String n) {
        return UUID.fromString("669a0c20-0008-969e-e211-1980" + n + "c55e95");
    }

    private static UUID schedule(String n) {
        return UUID.fromString(SCHEDULE + n);
    }

    public SimulatedLight(String address, int pti) {
        super(address, pti);
        SimulatedPowerTool.pairService(this);
        UUID service = light("9f");
        characteristic(service, light("5c"), Role.TIME).characteristic(service, light("60"), Role.IDENTIFY)
                .characteristic(service, KEYBOARD, Role.PROTECTED).characteristic(service, VIRTUAL_BUTTON, Role.PROTECTED)
                .characteristic(service, STATE, Role.INFO).characteristic(service, INTENSITY, Role.PROTECTED)
                .characteristic(service, COMMAND, Role.PROTECTED).characteristic(service, ECO, Role.PROTECTED);
        UUID area = schedule("00");
        for (String n : new String[]{"01", "02", "03", "04", "06", "07", "08"}) {
            characteristic(area, schedule(n), n.equals("07") ? Role.INFO : Role.PROTECTED);
        }
        characteristic(area, UUID.fromString("780d2839-72b9-1789-0c4d-b4a5b9a22a2d"), Role.DATE_CODE);
        values.put(UUID.fromString("780d2839-72b9-1789-0c4d-b4a5b9a22a2d"), "2024W12".getBytes(StandardCharsets.UTF_8));
        deviceInfo(pti == 0x010001 ? "DCL070" : "DCL074", "LT" + address.replace(":", "").substring(6), "2.0.3", "B", "2.0");
    }

    @Override
    byte[] read(ShadowSimulatedGatt link, UUID characteristic) {
        if (STATE.equals(characteristic)) {
            return new byte[]{(byte) ((leftOn ? 1 : 0) | (rightOn ? 2 : 0) | (eco ? 4 : 0) | (keyboardLocked ? 8 : 0)),
                    (byte) leftIntensity, (byte) rightIntensity};
        }
        if (schedule("07").equals(characteristic)) {
            return new byte[]{(byte) (scheduleValid ? 1 : 0)};
        }
        if (schedule("03").equals(characteristic)) {
            return scheduleEvents.toByteArray();
        }
        return super.read(link, characteristic);
    }

    @Override
    protected int onWrite(ShadowSimulatedGatt link, UUID characteristic, Role role, byte[] value) {
        boolean on = value.length > 0 && value[0] != 0;
        if (VIRTUAL_BUTTON.equals(characteristic)) {
            // the virtual buttons: 1 the left array, 2 the right one, anything else both
            int button = value.length > 0 ? value[0] : 0;
            if (button != 2) {
                leftOn = !leftOn;
            }
            if (button != 1) {
                rightOn = !rightOn;
            }
        } else if (INTENSITY.equals(characteristic)) {
            leftIntensity = value.length > 0 ? value[0] & 0xFF : leftIntensity;
            rightIntensity = value.length > 1 ? value[1] & 0xFF : leftIntensity;
        } else if (ECO.equals(characteristic)) {
            eco = on;
        } else if (KEYBOARD.equals(characteristic)) {
            keyboardLocked = on;
        } else if (COMMAND.equals(characteristic)) {
            String command = new String(value, StandardCharsets.UTF_8);
            if (command.startsWith("NAME:")) {
                name = command.substring(5);
            }
        } else if (schedule("08").equals(characteristic)) {
            scheduleEvents.reset();
            scheduleValid = false;
            scheduleActive = false;
        } else if (schedule("03").equals(characteristic)) {
            scheduleEvents.write(value, 0, value.length);
        } else if (schedule("06").equals(characteristic)) {
            byte[] id = value(schedule("02"));
            scheduleValid = scheduleEvents.size() > 0 && id != null && (id[0] | id[id.length - 1]) != 0;
        } else if (schedule("01").equals(characteristic)) {
            scheduleActive = on && scheduleValid;
        } else {
            return super.onWrite(link, characteristic, role, value);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    @Override
    protected void status(byte[] r) {
        super.status(r);
        if (pti == 0x010001) {
            r[20] |= (identifyCount > 0 ? 0x04 : 0) | (eco ? 0x08 : 0) | (leftOn ? 0x10 : 0) | (rightOn ? 0x20 : 0)
                    | (keyboardLocked ? 0x02 : 0);
            r[22] = (byte) leftIntensity;
            r[23] = (byte) rightIntensity;
        } else {
            r[20] |= (leftOn ? 0x10 : 0) | (identifyCount > 0 ? 0x04 : 0);
            r[22] = (byte) leftIntensity;
            r[29] |= scheduleActive ? 0x80 : 0;
        }
    }
}
