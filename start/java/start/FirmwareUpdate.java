/*
 * The README's firmware update example: a caller of the BLE library that updates a simulated
 * drill's firmware through DfuManager, under Robolectric. Its driver reads the drill's versions
 * (device information, firmware revision) and sends the command that restarts the drill into its
 * DFU bootloader (Constants.DFU_DATA, after the password, on the drill's DFU command characteristic,
 * which the device definitions do not name). Its firmware package is made here in the form Nordic's
 * DFU library reads, a zip of manifest.json, the init packet and the image, and put where the library
 * keeps firmware files (OtaUtil.getFirmwarePath). It prints the update's progress to completion and
 * the version read back from the drill. Not a test: main runs it through JUnitCore.
 */
package start;

import android.app.Application;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.SBDDeviceManager;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.bledevicelib.requestresponse.OtaUtil;
import com.quarirex.blelib.Constants;
import com.quarirex.dfu.DfuManager;
import com.quarirex.dfu.SbdDfuService;
import com.quarirex.toolbox.BaseToolboxCustomAttrs;
import com.quarirex.toolbox.BleToolbox;
import com.quarirex.toolbox.BleToolboxDriver;
import com.quarirex.toolbox.BleToolboxManager;
import com.quarirex.toolbox.Firmware;
import com.quarirex.toolbox.Firmware.FirmwareFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.ble.SimulatedAir;
import stubs.ble.SimulatedDfu;
import stubs.ble.SimulatedPowerTool;

/**
 * Robolectric instruments the DFU library's internal package and replaces its archive input stream
 * with SimulatedDfu's shadow, so the whole update runs inside the simulation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "no.nordicsemi.android.dfu.internal", shadows = SimulatedDfu.ShadowArchiveInputStream.class)
public class FirmwareUpdate {
    /**
     * Service and characteristic of the drill's DFU command. SimulatedDfu is built on the same
     * pair, and enterNordicDFUMode looks the characteristic up through the GATT to write to it.
     */
    public static final UUID DRILL_SERVICE = UUID.fromString("18ea8290-5b42-11e6-bdf4-0800200c9a66");
    public static final UUID DFU_COMMAND = UUID.fromString("18ea82a4-5b42-11e6-bdf4-0800200c9a66");

    /**
     * Runs the example outside an IDE runner: prints each failure's stack trace, then exits with 0
     * on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(FirmwareUpdate.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void updateTheDrill() throws Exception {
        // The simulated radio, the drill and its DFU side are all set up before update is called.
        SimulatedAir.install();
        SimulatedPowerTool drill = SimulatedAir.add(SimulatedPowerTool.drill("AA:BB:CC:00:03:01", 0xFE0301));
        new SimulatedDfu(drill, DRILL_SERVICE, DFU_COMMAND);
        SimulatedDfu.hostServices();
        // The finally block tears down the device manager and the simulated radio even when the
        // update throws.
        try {
            update(drill.address, "3.1.0", System.out::println);
        } finally {
            SBDDeviceManager.destroyInstance(0);
            SimulatedAir.shutdown();
        }
    }

    /**
     * Finds the drill, adds it to a toolbox with this example's driver, updates it to the revision
     * through DfuManager and returns the version the drill reports afterwards.
     */
    public static String update(String address, String revision, Consumer<String> print) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The driver copies its password into every DrillAttrs it creates.
        DrillDriver driver = new DrillDriver("SECRET01");
        // The factory maps the definition found under PTI FE0301, the same digits the simulated
        // drill was created with, to this example's driver.
        BleToolboxManager<DrillAttrs> toolbox = new BleToolboxManager<>("ble_devices.json", app, manager -> {
            HashMap<DeviceDefinition, BleToolboxDriver> drivers = new HashMap<>();
            drivers.put(manager.getDeviceDefinitionByPTI("FE0301"), driver);
            return drivers;
        });
        // startup comes before any getInstance call, and the finally below shuts the toolbox down
        // whatever happens in between.
        toolbox.startup();
        try {
            AtomicReference<UserDevice<DrillAttrs>> found = new AtomicReference<>();
            toolbox.getInstance().startScan((device, result, stopper) -> {
                // compareAndSet keeps only the first matching device, so stopScan is called once
                // even if more results arrive before the scan actually stops.
                if (address.equals(device.getBleAddress()) && found.compareAndSet(null, device)) {
                    stopper.stopScan();
                }
            }, true);
            // Each turn advertises again until the scan callback has found the drill.
            SimulatedAir.runUntil(() -> {
                SimulatedAir.advertise();
                return found.get() != null;
            });
            UserDevice<DrillAttrs> drill = found.get();
            // The drill is added to the toolbox, and that is awaited before its versions are read.
            SimulatedAir.await(toolbox.getInstance().addDeviceToToolbox(drill));
            // Reads the revision through the driver and takes the NORDIC_APP entry of the returned
            // map.
            String before = SimulatedAir.await(driver.getFirmwareVersions(drill)).get(FirmwareFile.FIRMWARE_TYPE.NORDIC_APP).get();
            print.accept("drill " + address + " runs firmware " + before);

            String fileName = "drill-" + revision + ".zip";
            // The package is written under OtaUtil.getFirmwarePath with the same file name the
            // target Firmware below refers to; the image is 10,000 bytes.
            firmwarePackage(new File(OtaUtil.getFirmwarePath(app), fileName), revision, image(10_000));
            // Version 1 describes what the drill runs now and has no file. Version 2 carries the
            // new package and lists 1 among its supported versions.
            List<Firmware> firmwares = Arrays.asList(firmware(1, before, null, Collections.emptyList()),
                    firmware(2, revision, fileName, Collections.singletonList(1)));

            AtomicReference<String> outcome = new AtomicReference<>();
            DfuManager.registerProgressListener(app, new DfuManager.SBDDfuServiceProgressListener() {
                // Starts at -1 so that the first report always prints.
                private long shown = -1;

                @Override
                public void onProgress(double percent) {
                    // Progress is treated as a fraction and printed only when its whole percentage
                    // changes: 0.503 and 0.504 both round to 50, so only the first of them prints.
                    if (Math.round(percent * 100) != shown) {
                        shown = Math.round(percent * 100);
                        print.accept("progress " + shown + "%");
                    }
                }

                @Override
                public void onDone() {
                    // Both outcomes unregister the listener, so it does not stay registered after
                    // this update finishes.
                    outcome.set("done");
                    DfuManager.unregisterProgressListener(app, this);
                }

                @Override
                public void onError(String error) {
                    outcome.set("failed: " + error);
                    DfuManager.unregisterProgressListener(app, this);
                }
            });
            DfuManager.startDfu(app, toolbox, address, firmwares);
            // Pumps the simulated DFU exchange until onDone or onError has set the outcome.
            SimulatedDfu.serve(() -> outcome.get() != null, 60);
            print.accept("update " + outcome.get());
            // Any outcome other than done, including an error message, ends the example with an
            // exception.
            if (!"done".equals(outcome.get())) {
                throw new IllegalStateException("update " + outcome.get());
            }

            // The version is read again through the same driver to show what the drill reports
            // after the update.
            String after = SimulatedAir.await(driver.getFirmwareVersions(drill)).get(FirmwareFile.FIRMWARE_TYPE.NORDIC_APP).get();
            print.accept("drill " + address + " runs firmware " + after);
            return after;
        } finally {
            toolbox.shutdown();
        }
    }

    /**
     * Builds a Firmware with a single NORDIC_APP file at the given revision; fileName is null for
     * the version that has no package.
     */
    private static Firmware firmware(int version, String nordicApp, String fileName, List<Integer> supported) {
        FirmwareFile file = new FirmwareFile();
        file.setType(FirmwareFile.FIRMWARE_TYPE.NORDIC_APP);
        file.setVersion(new FirmwareFile.Version(nordicApp));
        file.setFileName(fileName);
        Firmware firmware = new Firmware();
        firmware.setVersion(version);
        firmware.setFirmwareFiles(Collections.singletonList(file));
        firmware.setSupportedFirmwareVersions(supported);
        return firmware;
    }

    private static byte[] image(int size) {
        // Deterministic filler where byte i is i × 31 + 7 truncated to 8 bits: 7, 38, 69 and so
        // on, and for i = 9 the value 286 becomes 30.
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) {
            image[i] = (byte) (i * 31 + 7);
        }
        return image;
    }

    /**
     * The zip Nordic's library reads: manifest.json naming the application's image and init packet.
     * The init packet, as the drill's bootloader reads it: image size, image CRC32, the revision.
     */
    static void firmwarePackage(File zip, String revision, byte[] image) throws Exception {
        // Creates the firmware folder if needed before the zip is written.
        zip.getParentFile().mkdirs();
        CRC32 crc = new CRC32();
        crc.update(image);
        byte[] text = revision.getBytes(StandardCharsets.US_ASCII);
        // Eight header bytes plus the revision text, so "3.1.0" gives a 13-byte init packet.
        byte[] init = new byte[8 + text.length];
        for (int i = 0; i < 4; i++) {
            // Both numbers are written low byte first: an image of 10,000 = 0x2710 bytes gives
            // 0x10, 0x27, 0x00, 0x00.
            init[i] = (byte) (image.length >> (8 * i));
            init[4 + i] = (byte) (crc.getValue() >> (8 * i));
        }
        System.arraycopy(text, 0, init, 8, text.length);
        // The bin_file and dat_file names must match the entry names written into the zip below.
        String manifest = "{\"manifest\": {\"application\": {\"bin_file\": \"drill.bin\", \"dat_file\": \"drill.dat\"}}}";
        // try-with-resources closes the zip stream, which writes its central directory, before the
        // file is ever read.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            String[] names = {"manifest.json", "drill.dat", "drill.bin"};
            byte[][] contents = {manifest.getBytes(StandardCharsets.UTF_8), init, image};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
    }

    /** What the toolbox keeps of the drill: its password. */
    public static class DrillAttrs extends BaseToolboxCustomAttrs {
        /**
         * Filled by createAttrsInstance and read back in enterNordicDFUMode.
         */
        public String password;
    }

    /** The example's driver of the drill: its versions and the command into its DFU bootloader. */
    public static class DrillDriver implements BleToolboxDriver<DrillAttrs> {
        private final String password;

        public DrillDriver(String password) {
            this.password = password;
        }

        @Override
        public Class<DrillAttrs> getAttrsClass() {
            return DrillAttrs.class;
        }

        @Override
        public DrillAttrs createAttrsInstance() {
            DrillAttrs attrs = new DrillAttrs();
            attrs.password = password;
            return attrs;
        }

        @Override
        public boolean advertisementReceived(UserDevice<DrillAttrs> device, ScanResult result, BleToolbox toolbox) {
            return false;
        }

        @Override
        public void preConnect(Context context, UserDevice<DrillAttrs> device, SBDBleDevice bleDevice, BleToolbox toolbox) {
        }

        @Override
        public FluentFuture<?> connected(UserDevice<DrillAttrs> device, SBDBleDevice bleDevice, BleToolbox toolbox) {
            // Completes at once, so the connection needs no further setup from this driver.
            return (FluentFuture<?>) Futures.immediateFuture(null);
        }

        @Override
        public void disconnected(UserDevice<DrillAttrs> device, BleToolbox toolbox) {
        }

        @Override
        public FluentFuture<Map<FirmwareFile.FIRMWARE_TYPE, FirmwareFile.Version>> getFirmwareVersions(UserDevice device) {
            // Waits for the connection future, reads device_info's firmware characteristic and
            // decodes it as UTF-8 into a NORDIC_APP version. Each step runs on the thread that
            // completed the one before it.
            SBDBleDevice drill = device.getSbdBleDevice();
            return drill.getConnectFuture(false)
                    .transformAsync(link -> drill.readCharacteristic("device_info", "firmware"), Constants.directExecutor)
                    .transform(value -> Collections.singletonMap(FirmwareFile.FIRMWARE_TYPE.NORDIC_APP,
                            new FirmwareFile.Version(new String(value, StandardCharsets.UTF_8))), Constants.directExecutor);
        }

        @Override
        public FluentFuture<Void> enterNordicDFUMode(UserDevice device) {
            // The steps run strictly in order, each after the previous write completes: pairing
            // control is set to 1, then the password is written, then the connection link is
            // fetched. The link's GATT is used to find the DFU command characteristic, which is
            // written with Constants.DFU_DATA. A failure at any step fails the returned future and
            // skips the remaining steps.
            SBDBleDevice drill = device.getSbdBleDevice();
            String password = ((DrillAttrs) device.getCustomAttrs()).password;
            return drill.writeCharacteristic("pair", "pairing_control_uuid", new byte[]{1})
                    .transformAsync(v -> drill.writeCharacteristic("pair", "auth_password", password.getBytes(StandardCharsets.US_ASCII)), Constants.directExecutor)
                    .transformAsync(v -> drill.getConnectFuture(false), Constants.directExecutor)
                    .transformAsync(link -> drill.writeCharacteristic(link,
                            link.getGatt().getService(DRILL_SERVICE).getCharacteristic(DFU_COMMAND), Constants.DFU_DATA), Constants.directExecutor);
        }

        @Override
        public FluentFuture<Void> doFirmwareUpdate(UserDevice device, FirmwareFile downloadedFile, SbdDfuService.SBDDfuProgressListener listener) {
            // the drill has no firmware but Nordic's application, which DfuManager sends itself
            return (FluentFuture<Void>) Futures.<Void>immediateFailedFuture(new UnsupportedOperationException(downloadedFile.getType().name()));
        }
    }
}
