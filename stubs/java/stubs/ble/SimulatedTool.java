/*
 * Stand-in for a BLE tool (battery, drill or impact driver, connector, tag, work light, HT light,
 * rotary laser, laser distance meter): its GATT table, its state, the scan record it advertises and
 * the way it answers reads, writes and subscriptions, as the tools' protocol goes: a pairing
 * control write then the password authenticate a link (an uncommissioned tool takes the password it
 * is given; a bonded tool needs no pairing-control write), protected writes of an unauthenticated link are refused with status 3, and every value
 * written is kept and read back. Family behaviour (lights, config tables, request/response) lives
 * in the subclasses of this package. Reached by the app through SimulatedAir.
 */
package stubs.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimulatedTool {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO = uuid16(0x180A);

    /** What a characteristic does for the tool; a write to a PROTECTED one needs an authenticated link. */
    public enum Role {
        PAIRING_CONTROL, AUTH_PASSWORD, AUTH_STATUS, COMMISSION, FIRST_PAIRING_DATE, BEACON_UUID, BEACON_CONTROL,
        CONNECTION_TIMEOUT, TIME, ENABLE, IDENTIFY, TETHER, TETHER_CONFIG, LOAN, LOAN_START, LOAN_DURATION,
        LOAN_NAME, DATE_CODE, INFO, PROTECTED, OPEN,
        CONFIG_ENABLE, CONFIG_GET, CONFIG_DATA, CONFIG_DATA_2, CONFIG_SET
    }

    public final String address;
    public final int pti;
    public volatile int rssi = -60;
    /** Out of range: it neither advertises nor answers. Not answering: it advertises but stays silent. */
    public volatile boolean inRange = true;
    public volatile boolean answering = true;
    /** A status other than 0 makes the tool refuse connections with it (e.g. 133). */
    public volatile int failConnection;
    public volatile boolean bonded;

    public volatile boolean commissioned;
    public volatile byte[] password;
    public volatile boolean pairingRequested;
    /** Whether a pairing-control write must precede the password (HT lights take the password alone). */
    protected boolean needsPairingControl = true;
    public volatile int identifyCount;

    final List<ShadowSimulatedGatt> links = new CopyOnWriteArrayList<>();
    public final Map<UUID, byte[]> values = new ConcurrentHashMap<>();
    final Map<UUID, Role> roles = new ConcurrentHashMap<>();
    final Map<UUID, List<UUID>> services = new LinkedHashMap<>();
    final Set<ShadowSimulatedGatt> authenticated = ConcurrentHashMap.newKeySet();
    final Map<ShadowSimulatedGatt, Set<UUID>> subscriptions = new ConcurrentHashMap<>();
    private ShadowSimulatedGatt armed;
    /** The tool's DFU bootloader (SimulatedDfu), if it has one; while it runs, the tool shows only Nordic's DFU service. */
    volatile SimulatedDfu dfu;

    public SimulatedTool(String address, int pti) {
        this.address = address;
        this.pti = pti;
    }

    public static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
    }

    /** Adds a characteristic to a service of the table, with the role it plays. */
    protected SimulatedTool characteristic(UUID service, UUID characteristic, Role role) {
        services.computeIfAbsent(service, s -> new ArrayList<>()).add(characteristic);
        roles.put(characteristic, role);
        return this;
    }

    protected SimulatedTool characteristic(String service, String characteristic, Role role) {
        return characteristic(UUID.fromString(service), UUID.fromString(characteristic), role);
    }

    /** The standard device information service, with the texts the tool reports. */
    protected SimulatedTool deviceInfo(String model, String serial, String firmware, String hardware, String software) {
        String[] texts = {model, serial, firmware, hardware, software};
        for (int i = 0; i < texts.length; i++) {
            UUID id = uuid16(0x2A24 + i);
            characteristic(DEVICE_INFO, id, Role.INFO);
            values.put(id, texts[i].getBytes(StandardCharsets.UTF_8));
        }
        return this;
    }

    public String text(UUID characteristic) {
        byte[] value = values.get(characteristic);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public byte[] value(UUID characteristic) {
        return characteristic == null ? null : values.get(characteristic);
    }

    public UUID uuidOf(Role role) {
        for (Map.Entry<UUID, Role> e : roles.entrySet()) {
            if (e.getValue() == role) {
                return e.getKey();
            }
        }
        return null;
    }

    /** A fresh copy of the GATT table for one link. */
    List<BluetoothGattService> gattServices() {
        List<BluetoothGattService> table = new ArrayList<>();
        Map<UUID, List<UUID>> running = dfu != null && dfu.running ? SimulatedDfu.TABLE : services;
        for (Map.Entry<UUID, List<UUID>> s : running.entrySet()) {
            BluetoothGattService service = new BluetoothGattService(s.getKey(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID id : s.getValue()) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id,
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(c);
            }
            table.add(service);
        }
        return table;
    }

    /** The value the tool answers a read with, or null when it has no such characteristic. */
    byte[] read(ShadowSimulatedGatt link, UUID characteristic) {
        Role role = roles.get(characteristic);
        if (role == null) {
            return null;
        }
        if (role == Role.AUTH_STATUS) {
            return new byte[]{(byte) (authenticated.contains(link) ? 1 : 0)};
        }
        if (role == Role.COMMISSION) {
            return new byte[]{(byte) (commissioned ? 1 : 0)};
        }
        if (role == Role.FIRST_PAIRING_DATE && !values.containsKey(characteristic)) {
            return new byte[4];
        }
        byte[] value = values.get(characteristic);
        return value == null ? new byte[0] : value.clone();
    }

    /** Runs a write of one link; the radio thread serves one request at a time. */
    int write(ShadowSimulatedGatt link, UUID characteristic, byte[] value) {
        if (dfu != null && dfu.running) {
            return dfu.write(characteristic, value);
        }
        Role role = roles.get(characteristic);
        if (role == null) {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        switch (role) {
            case PAIRING_CONTROL:
                armed = value.length == 0 || value[0] != 0 ? link : null;
                authenticated.remove(link);
                return BluetoothGatt.GATT_SUCCESS;
            case AUTH_PASSWORD:
                boolean ready = armed == link || !needsPairingControl || bonded;
                if (ready && (!commissioned || password == null)) {
                    password = value.clone();
                    authenticated.add(link);
                } else if (ready && Arrays.equals(password, value)) {
                    authenticated.add(link);
                } else {
                    authenticated.remove(link);
                }
                return BluetoothGatt.GATT_SUCCESS;
            case INFO:
            case AUTH_STATUS:
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
            case OPEN:
            case CONNECTION_TIMEOUT:
                values.put(characteristic, value.clone());
                return onWrite(link, characteristic, role, value);
            default:
                if (!authenticated.contains(link)) {
                    return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
                }
                values.put(characteristic, value.clone());
                return onWrite(link, characteristic, role, value);
        }
    }

    /** The tool's reaction to an accepted write; the value is already kept. */
    protected int onWrite(ShadowSimulatedGatt link, UUID characteristic, Role role, byte[] value) {
        switch (role) {
            case COMMISSION:
                commissioned = value.length > 0 && value[0] != 0;
                if (!commissioned) {
                    password = null;
                }
                break;
            case IDENTIFY:
                identifyCount++;
                break;
            case PROTECTED:
                if (dfu != null && characteristic.equals(dfu.command)) {
                    dfu.commanded(value);
                }
                break;
            default:
                break;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    void subscribe(ShadowSimulatedGatt link, UUID characteristic, boolean on) {
        Set<UUID> subscribed = subscriptions.computeIfAbsent(link, l -> ConcurrentHashMap.newKeySet());
        if (on) {
            subscribed.add(characteristic);
        } else {
            subscribed.remove(characteristic);
        }
    }

    /** The tool changes a value by itself and notifies the subscribed links. */
    public void announce(UUID characteristic, byte[] value) {
        SimulatedAir.radio(() -> notifyValue(characteristic, value));
    }

    /** Sends a notification to every link subscribed to the characteristic (radio thread). */
    protected void notifyValue(UUID characteristic, byte[] value) {
        values.put(characteristic, value.clone());
        for (ShadowSimulatedGatt link : links) {
            Set<UUID> subscribed = subscriptions.get(link);
            if (subscribed != null && subscribed.contains(characteristic)) {
                link.notifyChanged(characteristic, value);
            }
        }
    }

    /** Whether a link of the app listens to the characteristic's notifications. */
    public boolean isSubscribed(UUID characteristic) {
        for (ShadowSimulatedGatt link : links) {
            Set<UUID> subscribed = subscriptions.get(link);
            if (subscribed != null && subscribed.contains(characteristic)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a link of the app is open to the tool. */
    public boolean isLinked() {
        return !links.isEmpty();
    }

    void linkClosed(ShadowSimulatedGatt link) {
        links.remove(link);
        authenticated.remove(link);
        subscriptions.remove(link);
        if (armed == link) {
            armed = null;
        }
    }

    /** Leaves range (or comes back): links drop as the radio signal is lost (status 8). */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            SimulatedAir.radio(() -> {
                for (ShadowSimulatedGatt link : links) {
                    linkClosed(link);
                    link.drop(8);
                }
            });
        }
    }

    /**
     * The 31-byte scan record: flags, the 0xFACE service, then manufacturer data of company 0x00FE
     * with the PTI (bytes 11, 18, 19), the address reversed (12-17) and the family's status bytes.
     */
    public byte[] scanRecord() {
        byte[] r = new byte[31];
        byte[] head = {0x02, 0x01, 0x06, 0x03, 0x02, (byte) 0xCE, (byte) 0xFA, 0x17, (byte) 0xFF, (byte) 0xFE, 0x00};
        System.arraycopy(head, 0, r, 0, head.length);
        r[11] = (byte) (pti >> 16);
        r[18] = (byte) pti;
        r[19] = (byte) (pti >> 8);
        String[] mac = address.split(":");
        for (int i = 0; i < 6; i++) {
            r[17 - i] = (byte) Integer.parseInt(mac[i], 16);
        }
        status(r);
        return r;
    }

    /** Family status bytes of the scan record; by default the commissioned and pairing-mode bits. */
    protected void status(byte[] record) {
        if (commissioned) {
            record[20] |= (byte) 0x80;
        }
        if (pairingRequested) {
            record[22] |= 0x20;
        }
    }
}
