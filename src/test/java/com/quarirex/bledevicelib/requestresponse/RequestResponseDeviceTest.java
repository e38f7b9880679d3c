/*
 * Tests how RequestResponseDevice frames requests and parses replies, with no GATT link involved.
 * LoopbackDevice records each written frame and feeds the responder's replies straight back as
 * notifications. The tests cover a request signed with HMAC-SHA1, and a long request with a
 * two-byte length whose reply is split over two notifications. They also cover an error status and
 * an attempt to sign without a nonce.
 */
package com.quarirex.bledevicelib.requestresponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.tasks.BleSubTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestResponseDeviceTest {

    /** The device's own framing and parsing, with the GATT link replaced by a loop back to a responder. */
    static class LoopbackDevice extends RequestResponseDevice {
        /**
         * Frames in write order; the responder sees each frame and answers with zero or more
         * notification packets.
         */
        final List<byte[]> written = new ArrayList<>();
        final Function<byte[], List<byte[]>> responder;
        BleSubTask.CharacteristicCallback channel;

        LoopbackDevice(Function<byte[], List<byte[]>> responder) {
            super(new WeakReference<>(RuntimeEnvironment.getApplication()),
                    new DeviceDefinition("FE0901", "", "rotary", "", "", "", "", "", "", 0),
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), null);
            this.responder = responder;
        }

        @Override
        public FluentFuture<SBDBleDevice.SubNotifyRemover> subNotify(String service, String characteristic, BleSubTask.CharacteristicCallback callback) {
            // Keeps the callback instead of subscribing, and writeCharacteristic replies through
            // it, so the device must subscribe before it writes.
            channel = callback;
            return FluentFuture.from(Futures.immediateFuture(null));
        }

        @Override
        public FluentFuture<Void> writeCharacteristic(String service, String characteristic, byte[] data) {
            assertEquals("primary/requestresponse", service + "/" + characteristic);
            written.add(data);
            // Replies are delivered synchronously, before the write's future is returned, so the
            // parser sees them while the request is still pending.
            for (byte[] reply : responder.apply(data)) {
                channel.characteristicRead(reply);
            }
            return FluentFuture.from(Futures.immediateFuture(null));
        }
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void signsARequestAndReturnsTheReply() throws Exception {
        // The responder echoes the two command bytes, then status 0x80, length 2 and two data
        // bytes.
        LoopbackDevice device = new LoopbackDevice(frame -> Arrays.asList(bytes(frame[0], frame[1], 0x80, 2, 0x0A, 0x0B)));
        device.nonce = bytes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
        device.tokens = new RequestResponseDevice.ProvisioningTokens();
        device.tokens.userToken = bytes(9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9);

        byte[] reply = device.requestResponseRead(RotaryLaser.CMD_SET_SLOPE, bytes(0x11, 0x22), true).get(5, TimeUnit.SECONDS);
        // The reply is returned whole, header included.
        assertArrayEquals(bytes(0x07, 0x03, 0x80, 2, 0x0A, 0x0B), reply);

        byte[] frame = device.written.get(0);
        // Length 22 is the 2 data bytes plus the 20-byte HMAC-SHA1 tag, and flag byte 0 marks a
        // one-byte length.
        assertArrayEquals("code, length (data + 20 HMAC bytes), data", bytes(0x07, 0x03, 0x00, 22, 0x11, 0x22), Arrays.copyOf(frame, 6));
        // the payload goes reversed into the end of the nonce block before signing
        byte[] signed = device.nonce.clone();
        // XORing 0x11 into byte 15 and 0x22 into byte 14 puts the payload, reversed, into the end
        // of the nonce. The frame's tail must be the HMAC-SHA1 of that block keyed with the user
        // token.
        signed[15] ^= 0x11;
        signed[14] ^= 0x22;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(device.tokens.userToken, "HmacSHA1"));
        assertArrayEquals(mac.doFinal(signed), Arrays.copyOfRange(frame, 6, frame.length));
    }

    @Test
    public void joinsAReplySpreadOverSeveralNotificationsAndMarksLongLengths() throws Exception {
        // The first packet carries the header and 2 of the 6 announced data bytes, the second the
        // other 4, and the device joins them into one 10-byte reply.
        LoopbackDevice device = new LoopbackDevice(frame -> Arrays.asList(
                bytes(frame[0], frame[1], 0x80, 6, 1, 2), bytes(3, 4, 5, 6)));
        byte[] reply = device.requestResponseRead(RotaryLaser.CMD_READ_EVENT_HISTORY, new byte[300], false).get(5, TimeUnit.SECONDS);
        assertArrayEquals(bytes(0x11, 0x03, 0x80, 6, 1, 2, 3, 4, 5, 6), reply);

        byte[] frame = device.written.get(0);
        // A 300-byte payload needs flag 0x40 and a two-byte length, low byte first. The frame is 2
        // code bytes, the flag, 2 length bytes and 300 data bytes.
        assertEquals("two-byte length flag", 0x40, frame[2]);
        assertEquals(3 + 2 + 300, frame.length);
        assertEquals(301, (frame[3] & 0xFF) | (frame[4] & 0xFF) << 8);
    }

    @Test
    public void failsOnAnErrorReplyAndOnSigningWithoutNonce() throws Exception {
        // Status 0x81 instead of 0x80 makes the future fail with a BleError.
        LoopbackDevice device = new LoopbackDevice(frame -> Arrays.asList(bytes(frame[0], frame[1], 0x81, 0)));
        try {
            device.requestResponseRead(RotaryLaser.CMD_GET_STATUS, new byte[0], false).get(5, TimeUnit.SECONDS);
            fail("a reply without 0x80 is an error");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof BleError);
        }

        LoopbackDevice unsafe = new LoopbackDevice(frame -> new ArrayList<>());
        try {
            // No nonce was set, so a signed request fails before anything is written.
            unsafe.requestResponseRead(RotaryLaser.CMD_GET_STATUS, new byte[0], true).get(5, TimeUnit.SECONDS);
            fail("HMAC needs the nonce of a safe connect");
        } catch (ExecutionException e) {
            assertTrue(e.getCause().getMessage().contains("WITHOUT SAFE CONNECT"));
        }
        assertTrue(unsafe.written.isEmpty());
    }
}
