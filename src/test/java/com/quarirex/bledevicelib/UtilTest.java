/*
 * Tests three Util helpers: parsing device definitions from JSON, retrying a task that returns a
 * future, and reading the product type code from a BLE scan record.
 */
package com.quarirex.bledevicelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleTimeoutError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void getDevicesRejectsMissingKeysButKeepsADeviceWithABadAdvertisement() throws Exception {
        // A missing alias makes the whole call throw JSONException, so no definitions come back at
        // all.
        try {
            Util.getDevices(new JSONObject("{\"devices\":[{\"service\":\"s\",\"name\":\"n\",\"services\":[]}]}"));
            fail("a device without alias must abort the parse");
        } catch (JSONException expected) {
        }

        // Keys are normalised: the padded PTI " fe0301 " is found as "fe0301", service ABCD as
        // "abcd" and characteristic EF01 as "ef01". An IS_CHARGING entry that is not an object
        // sets the advertisement to null but keeps the device.
        Util.DeviceMaps maps = Util.getDevices(new JSONObject("{\"devices\":[{\"pti_code\":\" fe0301 \",\"service\":\"s\","
                + "\"name\":\"n\",\"alias\":\"a\",\"services\":[{\"service\":\"ABCD\",\"name\":\"x\",\"characteristics\":"
                + "[{\"name\":\"c\",\"characteristic\":\"EF01\",\"max\":7}]}],"
                + "\"advertisement\":{\"PTI\":{\"bytes\":[2,10,9]},\"IS_CHARGING\":\"not an object\"}}]}"));
        DeviceDefinition d = maps.devicesByPTICode.get("fe0301");
        assertNull(d.advertisement);
        assertEquals(7, d.serviceByUUID.get("abcd").characteristicsByUUID.get("ef01").max);
    }

    @Test
    public void retriesOnlyTheGivenFailureAndOnlyAsOftenAsAllowed() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // The task fails with BleTimeoutError on calls 1 and 2 and succeeds on call 3. With a
        // limit of 3, the result is "done" after exactly 3 calls, so the timeout is treated as the
        // given BleError class.
        FluentFuture<String> ok = Util.retryingFutureTask(() -> calls.incrementAndGet() < 3
                ? FluentFuture.from(Futures.<String>immediateFailedFuture(new BleTimeoutError("busy")))
                : FluentFuture.from(Futures.immediateFuture("done")), 3, BleError.class);
        assertEquals("done", ok.get(5, TimeUnit.SECONDS));
        assertEquals(3, calls.get());

        calls.set(0);
        IllegalStateException other = new IllegalStateException("not a BLE error");
        try {
            // A failure outside BleError is not retried: there is one call, and the very same
            // exception object becomes the cause.
            Util.retryingFutureTask(() -> {
                calls.incrementAndGet();
                return FluentFuture.from(Futures.<String>immediateFailedFuture(other));
            }, 3, BleError.class).get(5, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException e) {
            assertSame(other, e.getCause());
            assertEquals(1, calls.get());
        }
    }

    @Test
    public void readsThePtiFromTheScanRecordInBothByteOrders() {
        // The record holds FE 03 01 at offsets 11 to 13 and 01 03 at offsets 18 and 19. Both
        // string readers must answer FE0301 and the int reader 0xFE0301.
        byte[] record = new byte[20];
        record[11] = (byte) 0xFE;
        record[12] = 0x03;
        record[13] = 0x01;
        record[18] = 0x01;
        record[19] = 0x03;
        assertEquals("FE0301", Util.getPTICodeString(record));
        assertEquals("FE0301", Util.getPTICodeStringNew(record));
        assertEquals(0xFE0301, Util.getPTICodeInt(record));
    }
}
