/*
 * Stand-in for the Nordic secure DFU bootloader of a simulated tool, and for the part of the
 * phone's system that runs the library's DFU services (Robolectric records a started service and
 * runs none). An authenticated link that writes the DFU command (Constants.DFU_DATA, first byte 4)
 * to the tool's command characteristic restarts the tool into its bootloader: its links drop and it
 * shows only Nordic's DFU service, whose control point answers what Nordic's DFU library asks for
 * one update: packet receipt notifications, select, create, checksum (offset and CRC32 of what the
 * bootloader holds) and execute, for the init command object and for the image's data objects sent
 * on the packet characteristic. Its init packet, as this bootloader reads it: the image's size and
 * CRC32 (4 bytes each, little endian), then the firmware revision the image carries. When the last
 * data object is executed and the image matches, the tool restarts into the new firmware: its links
 * drop and it reports that revision.
 * ShadowArchiveInputStream gives Nordic's zip reader the working directory of an app's process.
 */
package stubs.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.quarirex.dfu.NordicDfuService;
import com.quarirex.dfu.SbdDfuService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class SimulatedDfu {
    public static final UUID SERVICE = SimulatedTool.uuid16(0xFE59);
    public static final UUID CONTROL_POINT = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    public static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    static final Map<UUID, List<UUID>> TABLE = Collections.singletonMap(SERVICE, Arrays.asList(CONTROL_POINT, PACKET));
    /** The largest object the bootloader takes. */
    public static final int MAX_OBJECT = 4096;

    private static final int CREATE = 0x01, RECEIPTS = 0x02, CHECKSUM = 0x03, EXECUTE = 0x04, SELECT = 0x06, RESPONSE = 0x60;
    private static final int COMMAND_OBJECT = 1;
    private static final int SUCCESS = 0x01, NOT_SUPPORTED = 0x02, INSUFFICIENT_RESOURCES = 0x04, INVALID_OBJECT = 0x05,
            NOT_PERMITTED = 0x08, FAILED = 0x0A;

    private final SimulatedTool tool;
    /** The characteristic of the tool's application that takes the DFU command. */
    public final UUID command;
    /** Whether the tool runs its bootloader. */
    public volatile boolean running;
    private final ByteArrayOutputStream init = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int objectType, receipts, sinceReceipt, executed;
    private byte[] initCommand;

    /** Gives the tool a bootloader, and its application the DFU command characteristic in the service. */
    public SimulatedDfu(SimulatedTool tool, UUID service, UUID command) {
        this.tool = tool;
        this.command = command;
        tool.characteristic(service, command, SimulatedTool.Role.PROTECTED);
        tool.dfu = this;
    }

    /** An authenticated write of the command characteristic: the DFU command restarts the tool into its bootloader. */
    void commanded(byte[] value) {
        if (value.length > 0 && value[0] == 4) {
            SimulatedAir.radio(() -> restart(true));
        }
    }

    /** The tool restarts, its links dropping (the peer ended them, status 19). */
    private void restart(boolean bootloader) {
        for (ShadowSimulatedGatt link : tool.links) {
            tool.linkClosed(link);
            link.drop(19);
        }
        running = bootloader;
        init.reset();
        image.reset();
        initCommand = null;
        executed = 0;
        receipts = 0;
    }

    /** A write while the bootloader runs (radio thread); control point answers are notified after the write's own answer. */
    int write(UUID characteristic, byte[] value) {
        if (PACKET.equals(characteristic)) {
            ByteArrayOutputStream object = objectType == COMMAND_OBJECT ? init : image;
            object.write(value, 0, value.length);
            if (receipts > 0 && ++sinceReceipt == receipts) {
                sinceReceipt = 0;
                tool.announce(CONTROL_POINT, reply(CHECKSUM, SUCCESS, checksum(object)));
            }
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (!CONTROL_POINT.equals(characteristic) || value.length == 0) {
            return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
        }
        tool.announce(CONTROL_POINT, answer(value));
        return BluetoothGatt.GATT_SUCCESS;
    }

    private byte[] answer(byte[] request) {
        int op = request[0] & 0xFF;
        switch (op) {
            case RECEIPTS:
                receipts = request.length > 2 ? (request[1] & 0xFF) | (request[2] & 0xFF) << 8 : 0;
                sinceReceipt = 0;
                return reply(op, SUCCESS);
            case SELECT:
                return reply(op, SUCCESS, le(MAX_OBJECT), checksum(request.length > 1 && request[1] == COMMAND_OBJECT ? init : image));
            case CREATE: {
                if (request.length < 6) {
                    return reply(op, INVALID_OBJECT);
                }
                if (le(request, 2) > MAX_OBJECT) {
                    return reply(op, INSUFFICIENT_RESOURCES);
                }
                objectType = request[1];
                sinceReceipt = 0;
                if (objectType == COMMAND_OBJECT) {
                    init.reset();
                } else {
                    // an object not executed is dropped by the next one
                    byte[] kept = Arrays.copyOf(image.toByteArray(), executed);
                    image.reset();
                    image.write(kept, 0, kept.length);
                }
                return reply(op, SUCCESS);
            }
            case CHECKSUM:
                return reply(op, SUCCESS, checksum(objectType == COMMAND_OBJECT ? init : image));
            case EXECUTE:
                return execute();
            default:
                return reply(op, NOT_SUPPORTED);
        }
    }

    private byte[] execute() {
        if (objectType == COMMAND_OBJECT) {
            if (init.size() < 8) {
                return reply(EXECUTE, INVALID_OBJECT);
            }
            initCommand = init.toByteArray();
            image.reset();
            executed = 0;
            return reply(EXECUTE, SUCCESS);
        }
        if (initCommand == null) {
            return reply(EXECUTE, NOT_PERMITTED);
        }
        executed = image.size();
        int size = le(initCommand, 0);
        if (executed < size) {
            return reply(EXECUTE, SUCCESS);
        }
        CRC32 crc = new CRC32();
        crc.update(image.toByteArray());
        if (executed > size || (int) crc.getValue() != le(initCommand, 4)) {
            return reply(EXECUTE, FAILED);
        }
        byte[] revision = Arrays.copyOfRange(initCommand, 8, initCommand.length);
        // the answer goes out first, then the tool starts the new firmware
        SimulatedAir.radio(() -> SimulatedAir.radio(() -> {
            tool.values.put(SimulatedTool.uuid16(0x2A26), revision);
            restart(false);
        }));
        return reply(EXECUTE, SUCCESS);
    }

    /** Offset and CRC32 of what an object type holds. */
    private static byte[] checksum(ByteArrayOutputStream object) {
        CRC32 crc = new CRC32();
        crc.update(object.toByteArray());
        return concat(le(object.size()), le((int) crc.getValue()));
    }

    private static byte[] reply(int op, int status, byte[]... values) {
        byte[] reply = {RESPONSE, (byte) op, (byte) status};
        for (byte[] value : values) {
            reply = concat(reply, value);
        }
        return reply;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static byte[] le(int value) {
        return SimulatedPowerTool.le(value);
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    /**
     * The system's side of the library's DFU services: DfuManager's bind reaches an SbdDfuService,
     * as the system hands a bound service's binder to its caller.
     */
    public static void hostServices() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SbdDfuService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(),
                Robolectric.setupService(SbdDfuService.class).onBind(intent));
    }

    /**
     * Runs the main thread's tasks until the condition holds (fails after the given seconds); each
     * NordicDfuService start the library asks for meanwhile is run as the system runs it: the
     * service created and the intent handled on the service's own worker thread.
     */
    public static void serve(BooleanSupplier condition, int seconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        ComponentName nordic = new ComponentName(RuntimeEnvironment.getApplication(), NordicDfuService.class);
        while (!condition.getAsBoolean()) {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (nordic.equals(started.getComponent())) {
                    Robolectric.buildService(NordicDfuService.class, started).create().startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the firmware update did not end within " + seconds + " s");
            }
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Nordic's zip reader names each entry by its canonical path less the leading "/", which is the
     * entry's own name in an app's process, whose working directory is "/"; a JVM runs in the
     * project's directory. This shadow resolves the names against "/", as on the phone (for a run
     * with @Config(instrumentedPackages = "no.nordicsemi.android.dfu.internal", shadows = ...)).
     */
    @Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream", isInAndroidSdk = false)
    public static class ShadowArchiveInputStream {
        @Implementation
        protected String validateFilename(String filename, String intendedDir) throws IOException {
            return new File("/", filename).getCanonicalPath().substring(1);
        }
    }
}
