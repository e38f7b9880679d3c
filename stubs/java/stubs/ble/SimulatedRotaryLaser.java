/*
 * Stand-in for a rotary laser: request/response frames on primary/requestresponse (notifications
 * carry the replies), provisioning with the RSA commissioning token (this tool holds the private
 * key, stubs/resources/tool_private_key.pem) and HMAC-SHA1 signed commands, its status, settings
 * and disturbance events, event alerts framed by ':' on primary/alerts_sub, and its status on
 * primary/status_sub, notified when the app subscribes and whenever a command changes it.
 */
package stubs.ble;

import android.bluetooth.BluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SimulatedRotaryLaser extends SimulatedTool {
    public static final UUID PRIMARY = UUID.fromString("3d9e0000-6f4b-4a39-b2c4-1e5b8c7a9d10");
    public static final UUID REQUEST_RESPONSE = UUID.fromString("3d9e0001-6f4b-4a39-b2c4-1e5b8c7a9d10");
    public static final UUID ALERTS = UUID.fromString("3d9e0002-6f4b-4a39-b2c4-1e5b8c7a9d10");
    public static final UUID STATUS = UUID.fromString("3d9e0003-6f4b-4a39-b2c4-1e5b8c7a9d10");
    /** The factory commissioning token every tool accepts. */
    public static final byte[] FACTORY_TOKEN = new byte[16];

    private static final int OK = 0x80, REFUSED = 0x81;
    private final SecureRandom random = new SecureRandom();

    public volatile byte[] userToken;
    public volatile byte[] uid;
    private volatile byte[] nonce;
    private volatile boolean session;

    // status: placement, slope mode, angle code, rpm code, direction, alarm, slopes, temperature, coin cell, battery
    public volatile int placement, slopeMode, angleCode = 4, rpmCode = 2, direction, alarm;
    public volatile int xSlope, ySlope, temperature = 21, coinCellVoltage = 3000, battery = 80;
    public volatile boolean poweredOn = true;
    /** Recorded events: type, number, time, duration in seconds. */
    public final List<Object[]> events = new ArrayList<>();

    public SimulatedRotaryLaser(String address, int pti) {
        super(address, pti);
        characteristic(PRIMARY, REQUEST_RESPONSE, Role.OPEN);
        characteristic(PRIMARY, ALERTS, Role.OPEN);
        characteristic(PRIMARY, STATUS, Role.OPEN);
        deviceInfo("DW080LR", "RL" + address.replace(":", "").substring(6), "2.1.0", "B", "1.4");
    }

    @Override
    protected int onWrite(ShadowSimulatedGatt link, UUID characteristic, Role role, byte[] frame) {
        if (!REQUEST_RESPONSE.equals(characteristic) || frame.length < 4) {
            return BluetoothGatt.GATT_SUCCESS;
        }
        boolean twoByteLength = (frame[2] & 0x40) != 0;
        int start = twoByteLength ? 5 : 4;
        int length = twoByteLength ? ((frame[3] & 0xFF) | (frame[4] & 0xFF) << 8) - 1 : frame[3] & 0xFF;
        byte[] body = Arrays.copyOfRange(frame, start, Math.min(frame.length, start + length));
        byte[] reply = answer(frame[0], body);
        byte[] head = {frame[0], frame[1], (byte) (reply == null ? REFUSED : OK), (byte) (reply == null ? 0 : reply.length)};
        byte[] message = concat(head, reply == null ? new byte[0] : reply);
        // replies longer than a notification continue in further notifications of up to 20 bytes
        for (int i = 0; i < message.length; i += 20) {
            notifyValue(REQUEST_RESPONSE, Arrays.copyOfRange(message, i, Math.min(message.length, i + 20)));
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** The payload of the reply to a command, or null to refuse it. */
    private byte[] answer(byte command, byte[] body) {
        switch (command) {
            case 0x17: // nonce
                nonce = new byte[16];
                random.nextBytes(nonce);
                session = false;
                return nonce.clone();
            case 0x15: { // commission token: RSA(factory token | user token)
                byte[] tokens = decrypt(body);
                if (tokens == null || tokens.length != 32 || !Arrays.equals(Arrays.copyOf(tokens, 16), FACTORY_TOKEN)) {
                    return null;
                }
                userToken = Arrays.copyOfRange(tokens, 16, 32);
                uid = new byte[8];
                random.nextBytes(uid);
                commissioned = true;
                return uid.clone();
            }
            case 0x16: // user id
                return uid != null && Arrays.equals(uid, body) ? new byte[0] : null;
            case 0x18: // connect: HMAC of the nonce with the user token
                session = userToken != null && nonce != null && Arrays.equals(body, hmac(nonce, userToken));
                return session ? new byte[0] : null;
            case 0x19: { // decommission: RSA(user token) | HMAC(nonce, user token)
                if (body.length != 148 || userToken == null) {
                    return null;
                }
                byte[] token = decrypt(Arrays.copyOf(body, 128));
                if (!Arrays.equals(token, userToken) || !Arrays.equals(Arrays.copyOfRange(body, 128, 148), hmac(nonce, userToken))) {
                    return null;
                }
                userToken = null;
                uid = null;
                session = false;
                commissioned = false;
                return new byte[0];
            }
            default:
                return rotaryCommand(command, body);
        }
    }

    private byte[] rotaryCommand(byte command, byte[] body) {
        if (!session) {
            return null;
        }
        if (command == 0x01) { // status
            return statusFields(1, false);
        }
        if (command == 0x10) { // event counts
            return new byte[]{(byte) countEvents(0), (byte) countEvents(1)};
        }
        if (command == 0x11 && body.length >= 2) { // event history: type, index
            return event(body[0], body[1]);
        }
        if (command == 0x12 || command == 0x13) { // delete history, confirm the last event
            synchronized (events) {
                if (command == 0x12) {
                    events.clear();
                }
            }
            return new byte[0];
        }
        if (command == 0x06 && body.length == 1) { // power: the app sends it with a one-byte length, unsigned to switch on
            poweredOn = body[0] != 0;
            SimulatedAir.radio(this::notifyStatus);
            return new byte[0];
        }
        // the setters carry a signed value: the body is signed, so they need the HMAC
        if (body.length < 21) {
            return null;
        }
        byte[] value = Arrays.copyOf(body, body.length - 20);
        byte[] signature = Arrays.copyOfRange(body, body.length - 20, body.length);
        if (!Arrays.equals(signature, hmac(mix(value), userToken)) || value.length == 0) {
            return null;
        }
        switch (command) {
            case 0x02: slopeMode = value[0]; break;
            case 0x03: angleCode = value[0]; break;
            case 0x04: rpmCode = value[0]; break;
            case 0x05: direction = value[0]; break;
            case 0x06: poweredOn = value[0] != 0; break;
            case 0x07:
                if (value.length >= 4) {
                    xSlope = (short) ((value[0] & 0xFF) << 8 | (value[1] & 0xFF));
                    ySlope = (short) ((value[2] & 0xFF) << 8 | (value[3] & 0xFF));
                }
                break;
            default:
                return null;
        }
        SimulatedAir.radio(this::notifyStatus);
        return new byte[0];
    }

    @Override
    void subscribe(ShadowSimulatedGatt link, UUID characteristic, boolean on) {
        super.subscribe(link, characteristic, on);
        if (on && STATUS.equals(characteristic)) {
            SimulatedAir.radio(this::notifyStatus);
        }
    }

    /** Notifies the status on primary/status_sub. */
    private void notifyStatus() {
        notifyValue(STATUS, statusFields(2, true));
    }

    /** The status fields from byte at: the reply's (slopes raw) or the notification's (slopes as kept). */
    private byte[] statusFields(int at, boolean notification) {
        byte[] s = new byte[at + 17];
        s[at] = (byte) placement;
        s[at + 1] = (byte) slopeMode;
        s[at + 2] = (byte) angleCode;
        s[at + 3] = (byte) (poweredOn ? rpmCode : 0);
        s[at + 4] = (byte) direction;
        s[at + 5] = (byte) alarm;
        putShort(s, at + 6, notification ? xSlope : slopeToRaw(xSlope));
        putShort(s, at + 8, notification ? ySlope : slopeToRaw(ySlope));
        s[at + 12] = (byte) temperature;
        putShort(s, at + 13, coinCellVoltage);
        putShort(s, at + 15, battery);
        return s;
    }

    /** Records a disturbance (type 1) or drop (type 0) and alerts the subscribed app. */
    public void recordEvent(int type, Date time, int durationSeconds) {
        int number;
        synchronized (events) {
            number = events.size() + 1;
            events.add(new Object[]{type, number, time, durationSeconds});
        }
        String alert = ":" + type + "," + (countEvents(type) - 1) + ",1," + number + "," + utc(time) + "," + durationSeconds + ":";
        SimulatedAir.radio(() -> notifyValue(ALERTS, alert.getBytes(StandardCharsets.US_ASCII)));
    }

    private int countEvents(int type) {
        int n = 0;
        synchronized (events) {
            for (Object[] e : events) {
                if ((int) e[0] == type) {
                    n++;
                }
            }
        }
        return n;
    }

    private byte[] event(int type, int index) {
        int n = 0;
        synchronized (events) {
            for (Object[] e : events) {
                if ((int) e[0] == type && n++ == index) {
                    byte[] r = new byte[20];
                    r[0] = (byte) type;
                    r[1] = (byte) index;
                    r[3] = (byte) (int) e[1];
                    System.arraycopy(utc((Date) e[2]).getBytes(StandardCharsets.US_ASCII), 0, r, 4, 14);
                    putShort(r, 18, (int) e[3]);
                    return r;
                }
            }
        }
        return null;
    }

    /** The signed value mixed into the nonce as the app does: reversed into the end of the block. */
    private byte[] mix(byte[] value) {
        byte[] block = nonce.clone();
        for (int i = 0; i < value.length && i < 16; i++) {
            block[15 - i] ^= value[i];
        }
        return block;
    }

    private static int slopeToRaw(int percent) {
        return (int) Math.round(percent * 3600.0 * 5.7 / 10000);
    }

    private static String utc(Date time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 8);
        b[at + 1] = (byte) value;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static byte[] hmac(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static PrivateKey privateKey() throws Exception {
        try (InputStream in = SimulatedRotaryLaser.class.getResourceAsStream("/tool_private_key.pem")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            String pem = out.toString("US-ASCII");
            String base64 = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END"))
                    .replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
        }
    }
}
