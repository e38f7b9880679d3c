/*
 * Stand-in for a laser distance meter: its primary service with the distance characteristic
 * (notifications "<D nnnn>" in millimetres when it measures, see measure), the battery level and
 * the device information; it needs no authentication.
 */
package stubs.ble;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SimulatedLdm extends SimulatedTool {
    public static final UUID PRIMARY = UUID.fromString("02a6c0d0-0451-4000-b000-fb3210111989");
    public static final UUID DISTANCE = UUID.fromString("02a6c0d1-0451-4000-b000-fb3210111989");
    public static final UUID BATTERY_LEVEL = uuid16(0x2A19);

    public volatile boolean buttonPushed;

    public SimulatedLdm(String address, int pti) {
        super(address, pti);
        characteristic(PRIMARY, DISTANCE, Role.INFO);
        characteristic(uuid16(0x180F), BATTERY_LEVEL, Role.INFO);
        values.put(BATTERY_LEVEL, new byte[]{87});
        deviceInfo("LDM99", "LD" + address.replace(":", "").substring(6), "4.2.0", "C", "4.2");
    }

    /** The user takes a measurement; subscribed links are notified of it. */
    public void measure(int millimetres) {
        announce(DISTANCE, ("<D " + millimetres + ">").getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    protected void status(byte[] r) {
        super.status(r);
        r[20] |= buttonPushed ? 0x40 : 0;
    }
}
