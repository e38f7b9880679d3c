/*
 * Round-trips a light's schedule between ScheduleModel and its byte form. Events added to a model
 * become entries through getSchedule, are saved to a simulated light through
 * LightScheduleOperation, and are read back into a fresh model with setSchedule. As assertEntry
 * reads it, each entry holds an unsigned little-endian start in epoch seconds, then a brightness
 * byte, then a flags byte. The second test pins the reference moment, so each chosen weekday
 * yields a start entry at its next occurrence plus an end entry, and an end earlier than its start
 * lands on the following day.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsatix.ble.BleHarness;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.operation.LightScheduleOperation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedLight;

/** A light's schedule as the schedule screen keeps it, and as the light stores it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleModelTest {
    private static final String PASSWORD = "PASS1234";
    /**
     * Seconds in a week, 7 × 86400 = 604800; the save operation takes it as its repetition adder.
     */
    private static final int WEEK = 7 * 24 * 60 * 60;
    /**
     * Only the first test starts the harness, and tearDown stops it only when it is set, so the
     * radio-free second test still tears down cleanly.
     */
    private BleHarness ble;

    @Before
    public void setUp() {
        // The simulated radio goes in before any light is added or the harness is started, and it
        // is shut down after every test.
        SimulatedAir.install();
    }

    @After
    public void tearDown() {
        if (ble != null) {
            ble.stop();
        }
        SimulatedAir.shutdown();
    }

    @Test
    public void aScheduleSavedOnTheLightReadsBackAsTheSameEvents() throws Exception {
        SimulatedLight light = SimulatedAir.add(new SimulatedLight("AA:BB:CC:01:00:02", 0x010001));
        light.commissioned = true;
        // The light starts commissioned with the same password that BleHarness.device is given
        // below.
        light.password = PASSWORD.getBytes(StandardCharsets.US_ASCII);
        ble = BleHarness.start();
        ble.service.commissionDevice(light.address);
        ble.service.requestUncommissionedScan_();
        ble.scanFor(light.address);
        Device device = BleHarness.device(light, PASSWORD);

        ScheduleModel written = new ScheduleModel();
        // Days are indexed from Sunday at 0, as the second test's Monday and Wednesday at 1 and 3
        // show. This is therefore a Monday-to-Friday event from 7:30 until endTime 17 × 60 = 1020
        // minutes past midnight, which is 17:00.
        written.addEvent(7, 30, new boolean[]{false, true, true, true, true, true, false}, true, 80, true).endTime = 17 * 60;
        // A Saturday-only event at 22:00. Although 100 is passed, it reports brightness 0, because
        // the read-back copy is compared equal to it and is then checked to be 0.
        written.addEvent(22, 0, new boolean[]{false, false, false, false, false, false, true}, false, 100, false);

        // the connector hands the light its schedule in 6-byte chunks
        byte[] schedule = written.getSchedule();
        ArrayList<byte[]> chunks = new ArrayList<>();
        // copyOfRange pads with zeros past the end, so a schedule whose length is not a multiple
        // of 6 gets a zero-filled last chunk.
        for (int i = 0; i < schedule.length; i += 6) {
            chunks.add(Arrays.copyOfRange(schedule, i, i + 6));
        }
        assertTrue(ble.runLegacy(new LightScheduleOperation.Builder().setService(ble.service).setDevice(device).setChunkedByte(chunks)
                .setRepetitionAdder(WEEK).setScheduleOperationType(LightScheduleOperation.SCHEDULE_SAVE).build(), light.address));
        // Saving must leave the light's schedule switched on.
        assertTrue(light.scheduleActive);

        LightScheduleOperation read = new LightScheduleOperation.Builder().setService(ble.service).setDevice(device)
                .setChunkedByte(new ArrayList<>()).setScheduleOperationType(LightScheduleOperation.SCHEDULE_READ).build();
        assertTrue(ble.runLegacy(read, light.address));
        ScheduleModel readBack = new ScheduleModel();
        readBack.setSchedule(read.getScheduleData());

        assertEquals(2, readBack.getEventCount());
        for (int i = 0; i < 2; i++) {
            ScheduleModel.ScheduleEvent expected = written.events.get(i);
            ScheduleModel.ScheduleEvent actual = readBack.getEvent(i);
            assertEquals(expected.getStartTime(), actual.getStartTime());
            assertEquals(expected.getEndTime(), actual.getEndTime());
            assertArrayEquals(expected.getDays(), actual.getDays());
            assertEquals(expected.getBrightness(), actual.getBrightness());
            assertEquals(expected.getRepeat(), actual.getRepeat());
            // Events rebuilt by setSchedule report isNew as false.
            assertFalse(actual.isNew());
        }
        // The Saturday event keeps brightness 0 through the save and the read.
        assertEquals(0, readBack.getEvent(1).getBrightness());
    }

    @Test
    public void eachDayStartsAtItsNextTimeAndAnEndAfterMidnightFallsOnTheNextDay() {
        Calendar now = Calendar.getInstance();
        // Noon on a Wednesday, with milliseconds cleared so that entry seconds compare exactly;
        // the weekday assertion guards the expected entries below.
        now.set(2026, Calendar.JANUARY, 7, 12, 0, 0);
        now.set(Calendar.MILLISECOND, 0);
        assertEquals(Calendar.WEDNESDAY, now.get(Calendar.DAY_OF_WEEK));

        ScheduleModel model = new ScheduleModel();
        // Monday and Wednesday, 10:00 to 02:00 the next morning
        model.addEvent(10, 0, new boolean[]{false, true, false, true, false, false, false}, true, 50, true).endTime = 2 * 60;
        // getSchedule takes the reference moment in milliseconds, so the entries do not depend on
        // the real clock.
        byte[] schedule = model.getSchedule(now.getTimeInMillis());

        // One event on two days gives a start entry and an end entry per day: 2 × 2 = 4.
        assertEquals(4 * ScheduleModel.ENTRY_LENGTH, schedule.length);
        assertEntry(schedule, 0, 2026, Calendar.JANUARY, 12, 10, 50, ScheduleModel.FLAG_START | ScheduleModel.FLAG_REPEAT);
        // The 02:00 end is earlier than the 10:00 start, so it falls on the Tuesday, with
        // brightness 0 and only the repeat flag.
        assertEntry(schedule, 1, 2026, Calendar.JANUARY, 13, 2, 0, ScheduleModel.FLAG_REPEAT);
        // today's 10:00 has passed, so Wednesday's first start is a week on
        assertEntry(schedule, 2, 2026, Calendar.JANUARY, 14, 10, 50, ScheduleModel.FLAG_START | ScheduleModel.FLAG_REPEAT);
        assertEntry(schedule, 3, 2026, Calendar.JANUARY, 15, 2, 0, ScheduleModel.FLAG_REPEAT);

        ScheduleModel readBack = new ScheduleModel();
        // Parsing the four entries folds the two days' start and end pairs back into a single
        // event with both days set.
        readBack.setSchedule(schedule);
        assertEquals(1, readBack.getEventCount());
        assertEquals(10 * 60, readBack.getEvent(0).getStartTime());
        assertEquals(2 * 60, readBack.getEvent(0).getEndTime());
        assertArrayEquals(new boolean[]{false, true, false, true, false, false, false}, readBack.getEvent(0).getDays());
    }

    private static void assertEntry(byte[] schedule, int index, int year, int month, int day, int hour, int brightness, int flags) {
        int offset = index * ScheduleModel.ENTRY_LENGTH;
        Calendar expected = Calendar.getInstance();
        expected.set(year, month, day, hour, 0, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // Masking with 0xFFFFFFFFL reads the four bytes as unsigned, so a seconds value past the
        // int range still compares correctly.
        long seconds = ByteBuffer.wrap(schedule, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
        // Entry seconds are local wall-clock times in the default time zone, since the expected
        // Calendar is built in it.
        assertEquals(expected.getTimeInMillis() / 1000, seconds);
        assertEquals(brightness, schedule[offset + 4]);
        assertEquals(flags, schedule[offset + 5]);
    }
}
