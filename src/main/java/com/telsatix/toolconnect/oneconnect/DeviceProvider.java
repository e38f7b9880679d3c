/*
 * Turns cloud Thing records into local device objects of several tool kinds and saves them, either
 * by queuing them for one batched save or by writing each one to the repository at once. Each load
 * method fills a new device from the Thing's plain fields. It then calls an updateShadowProperties
 * variant, which reads the JSON shadow if there is one and otherwise falls back to the Thing's own
 * fields, and which returns the stored device with the same MAC. If a stored device is found,
 * chosen local values are carried over and the device is saved as an update; if not, it is saved
 * as an insert. The static batch flag, userId and the two pending lists are shared by all callers,
 * and addDeviceToDB flushes the lists. Date helpers convert between epoch seconds and formatted
 * strings, and getShadowStatus works in the other direction, building a status object from a
 * device into a shadow document.
 */
package com.telsatix.toolconnect.oneconnect;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.device.Device;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.support.TCConstants;
import com.telsatix.toolconnect.oneconnect.vo.RotaryStatus;
import com.telsatix.toolconnect.oneconnect.vo.ThingDrillIot;
import com.telsatix.toolconnect.oneconnect.vo.ThingIot;
import com.telsatix.toolconnect.oneconnect.vo.ThingRotaryIot;
import com.telsatix.toolconnect.oneconnect.vo.drill.Status;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quarirex.oneconnect.android.aws.api.model.Thing;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.ToolDevice;
import unnamed.DeviceRepository;
import unnamed.ConnectorDevice;
import unnamed.JsonMapperFactory;
import unnamed.DrillDevice;
import unnamed.HtLightDevice;
import unnamed.FeatureDevice;
import unnamed.ConnectedToolDevice;
import unnamed.RotaryDevice;
import unnamed.TagDevice;

public class DeviceProvider {

    /**
     * When true, every load method except the rotary one appends to the pending lists and leaves
     * the repository alone until addDeviceToDB runs; when false, each device is written as soon as
     * it is built.
     */
    public static boolean batch = true;
    /**
     * A single formatter reused by every convertFPDToUnix call, unlike the other helpers, which
     * build a new formatter on each call.
     */
    public static SimpleDateFormat mmddyy_sdf = new SimpleDateFormat("MM/dd/yy");

    public DeviceProvider() {
    }

    /**
     * Stamped onto every device the load methods build; it stays an empty string until something
     * outside this class assigns it.
     */
    public static String userId = "";


    /**
     * Devices whose MAC already matched a stored device, held here while batch is true until
     * addDeviceToDB drains them.
     */
    public static ArrayList<Device> cloudUpdateDeviceList = new ArrayList<>();
    /**
     * Devices with no stored match, held here while batch is true until addDeviceToDB drains them.
     */
    public static ArrayList<Device> cloudInsertDeviceList = new ArrayList<>();

    /**
     * Hands both pending lists to the repository in one call and then empties them so the next
     * sync starts fresh. The clear runs only after saveDevices returns, so if the save throws, the
     * queued devices stay in the lists for a later call.
     */
    public static void addDeviceToDB(DeviceRepository repository) {
        repository.saveDevices(cloudInsertDeviceList, cloudUpdateDeviceList);
        cloudUpdateDeviceList.clear();
        cloudInsertDeviceList.clear();
    }


    /**
     * The device type is always the hammer catalog constant and never comes from the Thing. The
     * description argument is only used for new devices, because a stored match replaces it.
     */
    public static void loadHammerSixKgDevice(Thing thing, DeviceRepository repository, String description) {
        FeatureDevice hammerSixDevice = new FeatureDevice();

        hammerSixDevice.setUserId(userId);
        hammerSixDevice.setPassword(thing.getPassword());
        hammerSixDevice.setName(thing.getDisplayName());
        hammerSixDevice.setSerialNumber(thing.getSerialNumber());
        hammerSixDevice.setModelNumber(thing.getModelNumber());
        hammerSixDevice.setDeviceType(TCConstants.PRODUCT_TYPE_HAMMER_SIX_KG_CATALOG);
        hammerSixDevice.setLost(thing.getIsLost());
        hammerSixDevice.setDescription(description);
        hammerSixDevice.setThingName(thing.getThingName());
        hammerSixDevice.setFirmwareVersion(thing.getFirmwareVersion());
        hammerSixDevice.setHardwareRevision(thing.getHardwareVersion());
        hammerSixDevice.setSbsFirmwareVersion(thing.getSbsFirmwareVersion());
        hammerSixDevice.setSbsHardwareVersion(thing.getSbsHardwareVersion());

        // Fills the MAC, product type, location and, when a shadow exists, the status and loan
        // fields, then returns the stored device with that MAC, or null if there is none.
        ToolDevice existingDevice = updateShadowPropertiesHammerSixKg(hammerSixDevice, thing, repository);

        if (existingDevice != null) {
            // Stored local values win over the ones just taken from the cloud: a non-null stored
            // lastSeen replaces the shadow's lastSeen, and the description, temperature, LED state
            // and latitude are taken from the stored copy.
            String lastSeen = existingDevice.getLastSeen();
            if(lastSeen != null) hammerSixDevice.setLastSeen(lastSeen);
            hammerSixDevice.setDescription(existingDevice.getDescription());
            hammerSixDevice.setTemperature(existingDevice.getTemperature());
            hammerSixDevice.setStateOfChargeLEDsValue(existingDevice.getLedState());
            hammerSixDevice.setLatitudeValue(existingDevice.getLatitude());

            // Assumes the stored device with this MAC is a FeatureDevice; a stored device of
            // another class makes this cast throw ClassCastException.
            hammerSixDevice.setFeatureCount(((FeatureDevice) existingDevice).getFeatureCount());

            // An existing device goes to the update path and a new one to the insert path; batch
            // decides whether that means queuing or writing now.
            if (batch)
                cloudUpdateDeviceList.add(hammerSixDevice);
            else
                repository.updateDevice(hammerSixDevice);

        } else {
            if (batch)
                cloudInsertDeviceList.add(hammerSixDevice);
            else
                repository.addDevice(hammerSixDevice);
        }

        AndroidLog.e("IOT*", "Iot Hammer 6 Kg Data loaded**");
    }


    /**
     * Plain battery devices use the model number as their device type and keep the stored product
     * type and characteristic when a match exists.
     */
    public static void loadBatteryDevice(Thing thing, DeviceRepository repository, String description) {
        ToolDevice device = new ToolDevice();

        device.setPassword(thing.getPassword());
        device.setUserId(userId);
        device.setName(thing.getDisplayName());
        device.setSerialNumber(thing.getSerialNumber());
        device.setModelNumber(thing.getModelNumber());
        device.setDeviceType(thing.getModelNumber());

        device.setLost(thing.getIsLost());

        // Runs before description, thing name and version are set. None of those fields are
        // touched by the shadow step, so the order of these steps makes no difference to them.
        ToolDevice existingDevice = updateShadowProperties(device, thing, repository);

        // This description is kept only for a new device; when a stored match exists it is
        // overwritten again further down.
        device.setDescription(description);
        device.setThingName(thing.getThingName());
        device.setFirmwareVersion(thing.getFirmwareVersion());
        device.setHardwareRevision(thing.getHardwareVersion());

        if (existingDevice != null) {
            String lastseen = existingDevice.getLastSeen();
            if (lastseen != null) {
                device.setLastSeen(lastseen);
            }

            // The product type already parsed from the shadow or the Thing is replaced by the
            // stored one, so an existing device keeps its locally known type.
            device.setProductType(existingDevice.getProductType());
            device.setTemperature(existingDevice.getTemperature());
            device.setCharacteristic(existingDevice.getCharacteristic());
            device.setStateOfChargeLEDsValue(existingDevice.getLedState());
            device.setLatitudeValue(existingDevice.getLatitude());
            device.setDescription(existingDevice.getDescription());

            if (batch)
                cloudUpdateDeviceList.add(device);
            else
                repository.updateDevice(device);

        } else {
            if (batch)
                cloudInsertDeviceList.add(device);
            else
                repository.addDevice(device);
        }
    }

    /**
     * A match counts only if the stored device is a ConnectedToolDevice. A stored device with the
     * same MAC but of another class falls through to the insert path.
     */
    public static void loadLightDevice(Thing thing, DeviceRepository repository, String description) {
        ConnectedToolDevice device = new ConnectedToolDevice();

        device.setUserId(userId);
        device.setPassword(thing.getPassword());
        device.setName(thing.getDisplayName());
        device.setSerialNumber(thing.getSerialNumber());
        device.setModelNumber(thing.getModelNumber());
        device.setDeviceType(thing.getModelNumber());
        device.setLost(thing.getIsLost());
        device.setDescription(description);
        device.setThingName(thing.getThingName());
        device.setFirmwareVersion(thing.getFirmwareVersion());
        device.setHardwareRevision(thing.getHardwareVersion());

        ToolDevice existingDevice = updateShadowProperties(device, thing, repository);
        // The instanceof check guards the cast just below; any other stored class is treated as if
        // no device existed.
        if (existingDevice != null && existingDevice instanceof ConnectedToolDevice) {
            ConnectedToolDevice connectedToolDevice = (ConnectedToolDevice) existingDevice;
            String lastSeen = connectedToolDevice.getLastSeen();
            if (lastSeen != null) {
                device.setLastSeen(lastSeen);
            }

            // Light level, colour and mode come from the local copy, so settings changed on the
            // phone are not replaced by the cloud version.
            device.setLightLevel(connectedToolDevice.getLightLevel());
            device.setLightColor(connectedToolDevice.getLightColor());
            device.setProductType(connectedToolDevice.getProductType());
            device.setLightMode(connectedToolDevice.getLightMode());
            device.setCharacteristic(existingDevice.getCharacteristic());
            device.setDescription(existingDevice.getDescription());

            if (batch)
                cloudUpdateDeviceList.add(device);
            else
                repository.updateDevice(device);

        } else {
            if (batch)
                cloudInsertDeviceList.add(device);
            else
                repository.addDevice(device);
        }

        AndroidLog.e("IOT*", "Iot Light Data loaded**");
    }

    /**
     * Unlike most loaders, the device type comes from the Thing's own device type field rather
     * than from its model number.
     */
    public static void loadHTLightDevice(Thing thing, DeviceRepository repository, String description) {
        HtLightDevice device = new HtLightDevice();

        device.setUserId(userId);
        device.setPassword(thing.getPassword());
        device.setName(thing.getDisplayName());
        device.setSerialNumber(thing.getSerialNumber());
        device.setModelNumber(thing.getModelNumber());
        device.setDeviceType(thing.getDeviceType());
        device.setLost(thing.getIsLost());
        device.setDescription(description);
        device.setThingName(thing.getThingName());
        device.setFirmwareVersion(thing.getFirmwareVersion());
        device.setHardwareRevision(thing.getHardwareVersion());

        ToolDevice existingDevice = updateShadowProperties(device, thing, repository);
        // Only the product type, characteristic and description are carried over; lastSeen is not,
        // so the value set from the shadow (or none) stays in place.
        if (existingDevice != null && existingDevice instanceof HtLightDevice) {
            device.setProductType(existingDevice.getProductType());
            device.setCharacteristic(existingDevice.getCharacteristic());
            device.setDescription(existingDevice.getDescription());

            if (batch)
                cloudUpdateDeviceList.add(device);
            else
                repository.updateDevice(device);

        } else {
            if (batch)
                cloudInsertDeviceList.add(device);
            else
                repository.addDevice(device);
        }

        AndroidLog.e("IOT*", "Iot Light Data loaded**");
    }

    /**
     * No device type is set on tag devices here. The stored mode is carried over as the tag mode.
     */
    public static void loadTagDevice(Thing thing, DeviceRepository repository, String description) {
        TagDevice device = new TagDevice();

        device.setUserId(userId);
        device.setPassword(thing.getPassword());
        device.setName(thing.getDisplayName());
        device.setSerialNumber(thing.getSerialNumber());
        device.setModelNumber(thing.getModelNumber());
        device.setLost(thing.getIsLost());
        device.setDescription(description);
        device.setThingName(thing.getThingName());
        device.setFirmwareVersion(thing.getFirmwareVersion());
        device.setHardwareRevision(thing.getHardwareVersion());

        ToolDevice existingDevice = updateShadowProperties(device, thing, repository);
        if (existingDevice != null) {
            String lastSeen = existingDevice.getLastSeen();
            if (lastSeen != null) {
                device.setLastSeen(lastSeen);
            }

            device.setDescription(existingDevice.getDescription());
            device.setTemperature(existingDevice.getTemperature());
            // The stored device's generic mode value becomes the tag mode of the new object.
            device.setTagMode(existingDevice.getMode());

            if (batch)
                cloudUpdateDeviceList.add(device);
            else
                repository.updateDevice(device);

        } else {
            if (batch)
                cloudInsertDeviceList.add(device);
            else
                repository.addDevice(device);
        }

        AndroidLog.e("IOT*", "Iot Data loaded**");
    }

    /**
     * Drills and impacts use the drill shadow model, so the runtime, trigger-pull, shutdown and
     * backup-cell counters are filled before the stored values are merged in.
     */
    public static void loadDrillDevice(Thing thing, DeviceRepository repository, String description) {
        DrillDevice device = new DrillDevice();

        device.setUserId(userId);
        device.setPassword(thing.getPassword());
        device.setName(thing.getDisplayName());
        device.setSerialNumber(thing.getSerialNumber());
        device.setModelNumber(thing.getModelNumber());
        device.setDeviceType(thing.getModelNumber());
        device.setLost(thing.getIsLost());
        device.setDescription(description);
        device.setThingName(thing.getThingName());
        device.setFirmwareVersion(thing.getFirmwareVersion());
        device.setHardwareRevision(thing.getHardwareVersion());
        device.setSbsFirmwareVersion(thing.getSbsFirmwareVersion());
        device.setSbsHardwareVersion(thing.getSbsHardwareVersion());

        // Returns the stored device with this MAC. The cast further down assumes that device is a
        // DrillDevice.
        ToolDevice existingDevice = updateShadowPropertiesDrill(device, thing, repository);

        if (existingDevice != null) {
            String lastseen = existingDevice.getLastSeen();
            if (lastseen != null) {
                device.setLastSeen(lastseen);
            }

            device.setDescription(existingDevice.getDescription());
            device.setTemperature(existingDevice.getTemperature());
            device.setStateOfChargeLEDsValue(existingDevice.getLedState());
            device.setLatitudeValue(existingDevice.getLatitude());
            device.setChargeCycles(((DrillDevice) existingDevice).getChargeCycles());

            // The stored loan end date, loan name and longitude replace those just read from the
            // shadow, so a loan recorded locally survives the sync. The loan start date and loaned
            // flag still come from the shadow.
            device.setLoanEndDate(existingDevice.getLoanEndDate());
            device.setLoanName(existingDevice.getLoanName());
            device.setLongitude(existingDevice.getLongitude());

            if (batch)
                cloudUpdateDeviceList.add(device);
            else
                repository.updateDevice(device);

        } else {
            if (batch)
                cloudInsertDeviceList.add(device);
            else
                repository.addDevice(device);
        }

        AndroidLog.e("IOT*", "Iot Drill/Impact Data loaded**");
    }

    /**
     * The device type is always the literal ROT, whatever the Thing reports.
     */
    public static void loadRotaryLaserDevice(Thing thing, DeviceRepository repository, String description) {
        RotaryDevice device = new RotaryDevice();

        device.setUserId(userId);
        device.setPassword(thing.getPassword());
        device.setName(thing.getDisplayName());
        device.setSerialNumber(thing.getSerialNumber());
        device.setModelNumber(thing.getModelNumber());
        device.setDeviceType("ROT");
        device.setLost(thing.getIsLost());
        device.setDescription(description);
        device.setThingName(thing.getThingName());
        device.setFirmwareVersion(thing.getFirmwareVersion());
        device.setHardwareRevision(thing.getHardwareVersion());

        ToolDevice existingDevice = updateShadowPropertiesRotaryLaser(device, thing, repository);
        // Rotary lasers are always written directly, never batched
        if (existingDevice != null && existingDevice instanceof RotaryDevice) {
            // The stored rotary device's values are copied onto the new object before the update,
            // in place of the field-by-field carry-over that the other loaders use.
            RotaryDevice e = (RotaryDevice) existingDevice;
            device.copyFrom(e);
            repository.updateDevice(device);
        } else {
            repository.addDevice(device);
        }

        AndroidLog.e("IOT*", "Iot Rotary Data loaded**");
    }

    /**
     * Takes one of two paths depending on whether the Thing has a shadow. Without one, only the
     * product type, MAC and location come from the Thing's fields; with one, the JSON also
     * supplies connection, status and loan data. Either way the result is the repository lookup by
     * MAC.
     */
    public static ToolDevice updateShadowProperties(ToolDevice device, Thing thing, DeviceRepository repository) {

        if (thing.getShadow() == null) {

            // The product type arrives as a string; a non-numeric value throws
            // NumberFormatException, which is not caught here and propagates out of the load
            // method.
            device.setProductType(Integer.parseInt(thing.getProductType()));
            device.setMacAddress(thing.getMac().toUpperCase());
            if (thing.getLocation() != null) {
                // Unparsable coordinates are skipped silently. Longitude is parsed first, so if it
                // succeeds and latitude then fails, the device keeps the longitude but no
                // latitude.
                try {
                    if (thing.getLocation().getLongitude() != null)
                        device.setLongitude(Double.parseDouble(thing.getLocation().getLongitude()));
                    if (thing.getLocation().getLatitude() != null)
                        device.setLatitude(Double.parseDouble(thing.getLocation().getLatitude()));
                } catch (NumberFormatException e) {

                }

            }

            // The lookup uses the MAC exactly as the Thing reports it, while the device stores an
            // upper-cased copy.
            return repository.getDevice(thing.getMac());
        } else {
            // If the shadow JSON fails to parse, the helper returns null and the next line throws
            // NullPointerException.
            ThingIot shadow = convertShadowToString(thing.getShadow());

            device.setProductType(Integer.parseInt(shadow.getProductType()));
            device.setMacAddress(shadow.getMac().toUpperCase());
            device.setLongitude(shadow.getLocation().getLongitude());
            device.setLatitude(shadow.getLocation().getLatitude());
            device.setBeaconUuid(shadow.getConnection().getBeaconUuid());
            // The first-pair date is stored as an MM/dd/yy string and lastSeen as an MM-dd-yy h:mm
            // a string, both converted from epoch seconds; an unparsable value becomes an empty
            // string.
            device.setFirstPairDate(DeviceProvider.convertToDateWithoutTime(shadow.getConnection().getFirstPairDate()));
            device.setLastSeen(DeviceProvider.convertToDate(shadow.getConnection().getLastSeen()));
            device.setCharging(shadow.getStatus().isCharging());
            device.setEnabled(shadow.getStatus().getEnabled());
            device.setStateOfChargeLEDsValue(shadow.getStatus().getStateOfChargeLEDs());
            // Wrapping the value in Double and taking intValue drops the fraction toward zero, so
            // a temperature of 23.9 becomes 23 and -1.5 becomes -1. The voltage and use age are
            // cut the same way.
            device.setTemperature(new Double(shadow.getStatus().getTemperature()).intValue());
            device.setTethered(shadow.getStatus().isTethered());
            device.setVoltage(new Double(shadow.getStatus().getVoltage()).intValue());
            device.setUseAge(new Double(shadow.getStatus().getUseAge()).intValue());
            device.setChargePercentage(shadow.getStatus().getStateOfChargePercentage());

            try {
                // A loan is recorded only when a lend block exists and its name is neither Unknown
                // nor empty. The end date is parsed first, so if the start date fails to parse,
                // the end date and name are already set but loaned stays false. A null name or
                // date is swallowed by the catch.
                if (shadow.getLend() != null && !"Unknown".equals(shadow.getLend().getName()) && !shadow.getLend().getName().isEmpty()) {
                    device.setLoanEndDate(Long.parseLong(shadow.getLend().getEndDate()));
                    device.setLoanName(shadow.getLend().getName());
                    device.setLoanStartDate(Long.parseLong(shadow.getLend().getStartDate()));
                    device.setLoaned(true);
                }
            } catch (Exception e) {
                //Error Loaning
            }

            return repository.getDevice(shadow.getMac());
        }
    }

    /**
     * Same two paths as updateShadowProperties, but it also copies the thing name and reads the
     * drill shadow model, whose status adds usage counters.
     */
    public static ToolDevice updateShadowPropertiesDrill(DrillDevice device, Thing thing, DeviceRepository repository) {

        if (thing.getShadow() == null) {

            device.setProductType(Integer.parseInt(thing.getProductType()));
            device.setMacAddress(thing.getMac().toUpperCase());
            device.setThingName(thing.getThingName());

            if (thing.getLocation() != null) {
                try {
                    if (thing.getLocation().getLongitude() != null)
                        device.setLongitude(Double.parseDouble(thing.getLocation().getLongitude()));
                    if (thing.getLocation().getLatitude() != null)
                        device.setLatitude(Double.parseDouble(thing.getLocation().getLatitude()));
                } catch (NumberFormatException e) {

                }

            }

            return repository.getDevice(thing.getMac());
        } else {
            // Parsed as the drill shadow model; a parse failure yields null and the next line
            // throws.
            ThingDrillIot shadow = convertShadowToDrillString(thing.getShadow());

            device.setProductType(Integer.parseInt(shadow.getProductType()));
            device.setMacAddress(shadow.getMac().toUpperCase());
            device.setLongitude(shadow.getLocation().getLongitude());
            device.setLatitude(shadow.getLocation().getLatitude());
            device.setBeaconUuid(shadow.getConnection().getBeaconUuid());
            device.setFirstPairDate(DeviceProvider.convertToDateWithoutTime(shadow.getConnection().getFirstPairDate()));
            device.setLastSeen(DeviceProvider.convertToDate(shadow.getConnection().getLastSeen()));
            device.setCharging(shadow.getStatus().isCharging());
            device.setEnabled(shadow.getStatus().getEnabled());
            device.setStateOfChargeLEDsValue(shadow.getStatus().getStateOfChargeLEDs());
            device.setTemperature(new Double(shadow.getStatus().getTemperature()).intValue());
            device.setTethered(shadow.getStatus().isTethered());
            device.setVoltage(new Double(shadow.getStatus().getVoltage()).intValue());
            device.setUseAge(new Double(shadow.getStatus().getUseAge()).intValue());
            device.setChargePercentage(shadow.getStatus().getStateOfChargePercentage());

            try {
                if (shadow.getLend() != null && !"Unknown".equals(shadow.getLend().getName()) && !shadow.getLend().getName().isEmpty()) {
                    device.setLoanEndDate(Long.parseLong(shadow.getLend().getEndDate()));
                    device.setLoanName(shadow.getLend().getName());
                    device.setLoanStartDate(Long.parseLong(shadow.getLend().getStartDate()));
                    device.setLoaned(true);
                }
            } catch (Exception e) {
                //Error Loaning
            }

            // The drill status carries the extra counters that get written onto the DrillDevice.
            Status status = shadow.getStatus();

            device.setTotalRuntime(status.getTotalRuntime());
            device.setLastShutDown(status.getLastShutDown());
            device.setTotalTriggerPulls(status.getTotalTriggerPulls());
            device.setBackupCell(status.getBackupCell());

            return repository.getDevice(shadow.getMac());
        }
    }

    /**
     * Identical to the drill variant except for the device class it fills: the hammer reads the
     * same drill shadow model, so it also receives the runtime, trigger-pull, shutdown and
     * backup-cell values.
     */
    public static ToolDevice updateShadowPropertiesHammerSixKg(FeatureDevice device, Thing thing, DeviceRepository repository) {

        if (thing.getShadow() == null) {

            device.setProductType(Integer.parseInt(thing.getProductType()));
            device.setMacAddress(thing.getMac().toUpperCase());
            device.setThingName(thing.getThingName());

            if (thing.getLocation() != null) {
                try {
                    if (thing.getLocation().getLongitude() != null)
                        device.setLongitude(Double.parseDouble(thing.getLocation().getLongitude()));
                    if (thing.getLocation().getLatitude() != null)
                        device.setLatitude(Double.parseDouble(thing.getLocation().getLatitude()));
                } catch (NumberFormatException e) {

                }

            }

            return repository.getDevice(thing.getMac());
        } else {
            // Shares the drill shadow model, so any field the drill JSON lacks is left at its
            // default.
            ThingDrillIot shadow = convertShadowToDrillString(thing.getShadow());

            device.setProductType(Integer.parseInt(shadow.getProductType()));
            device.setMacAddress(shadow.getMac().toUpperCase());
            device.setLongitude(shadow.getLocation().getLongitude());
            device.setLatitude(shadow.getLocation().getLatitude());
            device.setBeaconUuid(shadow.getConnection().getBeaconUuid());
            device.setFirstPairDate(DeviceProvider.convertToDateWithoutTime(shadow.getConnection().getFirstPairDate()));
            device.setLastSeen(DeviceProvider.convertToDate(shadow.getConnection().getLastSeen()));
            device.setCharging(shadow.getStatus().isCharging());
            device.setEnabled(shadow.getStatus().getEnabled());
            device.setStateOfChargeLEDsValue(shadow.getStatus().getStateOfChargeLEDs());
            device.setTemperature(new Double(shadow.getStatus().getTemperature()).intValue());
            device.setTethered(shadow.getStatus().isTethered());
            device.setVoltage(new Double(shadow.getStatus().getVoltage()).intValue());
            device.setUseAge(new Double(shadow.getStatus().getUseAge()).intValue());
            device.setChargePercentage(shadow.getStatus().getStateOfChargePercentage());

            try {
                if (shadow.getLend() != null && !"Unknown".equals(shadow.getLend().getName()) && !shadow.getLend().getName().isEmpty()) {
                    device.setLoanEndDate(Long.parseLong(shadow.getLend().getEndDate()));
                    device.setLoanName(shadow.getLend().getName());
                    device.setLoanStartDate(Long.parseLong(shadow.getLend().getStartDate()));
                    device.setLoaned(true);
                }
            } catch (Exception e) {
                //Error Loaning
            }

            // The drill status counters are copied onto the FeatureDevice as well.
            Status status = shadow.getStatus();

            device.setTotalRuntime(status.getTotalRuntime());
            device.setLastShutDown(status.getLastShutDown());
            device.setTotalTriggerPulls(status.getTotalTriggerPulls());
            device.setBackupCell(status.getBackupCell());

            return repository.getDevice(shadow.getMac());
        }
    }

    /**
     * Like the other variants, but it reads the rotary shadow model, copies detector, device id
     * and event-count fields, and has no loan handling.
     */
    public static ToolDevice updateShadowPropertiesRotaryLaser(RotaryDevice device, Thing thing, DeviceRepository repository) {
        if (thing.getShadow() == null) {

            device.setProductType(Integer.parseInt(thing.getProductType()));
            device.setMacAddress(thing.getMac().toUpperCase());
            device.setThingName(thing.getThingName());

            if (thing.getLocation() != null) {
                try {
                    if (thing.getLocation().getLongitude() != null)
                        device.setLongitude(Double.parseDouble(thing.getLocation().getLongitude()));
                    if (thing.getLocation().getLatitude() != null)
                        device.setLatitude(Double.parseDouble(thing.getLocation().getLatitude()));
                } catch (NumberFormatException e) {

                }

            }

            return repository.getDevice(thing.getMac());
        } else {
            // Parsed as the rotary shadow model; a parse failure yields null and the next line
            // throws.
            ThingRotaryIot shadow = convertShadowToRotaryString(thing.getShadow());

            device.setProductType(Integer.parseInt(shadow.getProductType()));
            device.setMacAddress(shadow.getMac().toUpperCase());
            device.setLongitude(shadow.getLocation().getLongitude());
            device.setLatitude(shadow.getLocation().getLatitude());
            device.setBeaconUuid(shadow.getConnection().getBeaconUuid());
            device.setFirstPairDate(DeviceProvider.convertToDateWithoutTime(shadow.getConnection().getFirstPairDate()));
            device.setLastSeen(DeviceProvider.convertToDate(shadow.getConnection().getLastSeen()));
            device.setCharging(shadow.getStatus().isCharging());
            device.setEnabled(shadow.getStatus().getEnabled());
            device.setStateOfChargeLEDsValue(shadow.getStatus().getStateOfChargeLEDs());
            device.setTemperature(new Double(shadow.getStatus().getTemperature()).intValue());
            device.setTethered(shadow.getStatus().isTethered());
            device.setVoltage(new Double(shadow.getStatus().getVoltage()).intValue());
            device.setUseAge(new Double(shadow.getStatus().getUseAge()).intValue());
            device.setChargePercentage(shadow.getStatus().getStateOfChargePercentage());

            // Detector and device id fields exist only on the rotary shadow and are copied
            // straight across.
            device.setDetectorPti(shadow.getDetectorPti());
            device.setDetectorName(shadow.getDetectorName());
            device.setDetectorAddress(shadow.getDetectorAddress());
            device.setDeviceId(shadow.getDeviceId());

            // Drop and disturbance counts sit under the status block of the rotary shadow.
            device.setDropEvents(shadow.getStatus().getDropEvents());
            device.setDisturbanceEvents(shadow.getStatus().getDisturbanceEvents());

            return repository.getDevice(shadow.getMac());
        }
    }

    /**
     * Parses a shadow JSON string into the generic ThingIot model. Unknown JSON properties are
     * ignored, so extra shadow fields do not fail the parse. Any parse or IO error is printed and
     * null is returned.
     */
    public static ThingIot convertShadowToString(String shadow2) {
        ObjectMapper objectMapper = JsonMapperFactory.getObjectMapper();
        ThingIot shadowJson = null;
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            shadowJson = objectMapper.readValue(shadow2, ThingIot.class);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return shadowJson;
    }

    /**
     * Same as convertShadowToString, but it targets the drill shadow model that both drills and
     * the hammer use; it returns null on any parse error.
     */
    public static ThingDrillIot convertShadowToDrillString(String shadow2) {
        ObjectMapper objectMapper = JsonMapperFactory.getObjectMapper();
        ThingDrillIot shadowJson = null;
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            shadowJson = objectMapper.readValue(shadow2, ThingDrillIot.class);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return shadowJson;
    }

    /**
     * Same as convertShadowToString, but it targets the rotary shadow model; it returns null on
     * any parse error.
     */
    public static ThingRotaryIot convertShadowToRotaryString(String shadow2) {
        ObjectMapper objectMapper = JsonMapperFactory.getObjectMapper();
        ThingRotaryIot shadowJson = null;
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            shadowJson = objectMapper.readValue(shadow2, ThingRotaryIot.class);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return shadowJson;
    }

    /**
     * Treats the value as epoch seconds and multiplies by 1000 to get milliseconds. For example,
     * "86400" becomes 86,400,000 ms, which in a UTC default zone formats as 01-02-70 12:00 AM.
     * Null or non-numeric input is caught and gives an empty string.
     */
    public static String convertToDate(String value) {
        String dateString = "";
        try {
            Date dateObject = new Date(Long.parseLong(value) * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy h:mm a");
            dateString = sdf.format(dateObject);
        } catch (Exception e) {
        }
        return dateString;
    }

    /**
     * The same seconds-to-millis conversion as convertToDate but with a date-only pattern, so
     * "86400" gives 01/02/70 in UTC. Failures again return an empty string.
     */
    public static String convertToDateWithoutTime(String value) {
        String dateString = "";
        try {
            Date dateObject = new Date(Long.parseLong(value) * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
            dateString = sdf.format(dateObject);
            AndroidLog.d("*****FPD", dateString);
        } catch (Exception e) {

        }
        return dateString;
    }

    /**
     * Reverses the two formatters: a slash means the date-only pattern, otherwise the pattern with
     * time is used. Seconds are lost on the way out, so in UTC an input of "90" seconds formats as
     * 01-01-70 12:01 AM and converts back to 60. A null input throws NullPointerException from
     * contains.
     */
    public static String convertToUnix(String time) {

        String myFormat = "";
        if (time.contains("/"))
            myFormat = "MM/dd/yy";
        else
            myFormat = "MM-dd-yy h:mm a";

        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        Date dt;
        try {
            // A string that fits neither pattern makes the method print the error and return an
            // empty string.
            dt = sdf.parse(time);
        } catch (ParseException e2) {
            e2.printStackTrace();
            return "";
        }
        // Integer division drops the milliseconds to give whole epoch seconds in the default time
        // zone.
        long epoch = dt.getTime() / 1000;
        AndroidLog.d("convertToUnix ", time + "  ****> " + epoch);
        return Long.toString(epoch);
    }

    /**
     * Parses only MM/dd/yy with the shared static formatter, so the result is local midnight of
     * that day in epoch seconds; a parse failure returns an empty string.
     */
    public static String convertFPDToUnix(String time) {
        Date dt;
        try {
            dt = mmddyy_sdf.parse(time);
        } catch (ParseException e2) {
            e2.printStackTrace();
            return "";
        }
        long epoch = dt.getTime() / 1000;
        AndroidLog.d("IOT", "  ****> " + epoch);
        return Long.toString(epoch);
    }

    /**
     * Goes the other way from the load methods: it copies device readings into a new status object
     * and sets it on the given shadow document. The branch is chosen by product type code, and the
     * caller must pass the matching device subclass and shadow class, or the casts throw. A code
     * that matches no branch leaves the document unchanged.
     */
    public static void getShadowStatus(ToolDevice device, Object shadowDocument) {

        // Rotary lasers need a RotaryDevice for the event counts and a rotary shadow document.
        if (BLEParameters.isRotaryLaser(device.getProductTypeCode())) {
            RotaryDevice rotaryDevice = (RotaryDevice) device;
            RotaryStatus rotaryStatus = new RotaryStatus();
            rotaryStatus.setCharging(device.isCharging());
            rotaryStatus.setEnabled(device.getEnabled());
            // Health is always sent as 0.0 on every branch rather than read from the device.
            rotaryStatus.setHealth(0.0);
            rotaryStatus.setLost(device.isLost());
            rotaryStatus.setSOCPressed(device.isSOCPressed());
            rotaryStatus.setStateOfChargeLEDs(device.getStateOfChargeLEDs());
            rotaryStatus.setTemperature(device.getTemperatureReading());
            rotaryStatus.setTethered(device.isTethered());
            rotaryStatus.setVoltage(device.getVoltage());
            rotaryStatus.setUseAge(device.getUseAge());
            rotaryStatus.setStateOfChargePercentage(device.getChargePercentage());
            rotaryStatus.setLost(device.isLost());
            rotaryStatus.setIsLostDate(device.getIsLostDate());

            rotaryStatus.setDisturbanceEvents(rotaryDevice.getDisturbanceEvents());
            rotaryStatus.setDropEvents(rotaryDevice.getDropEvents());
            ((ThingRotaryIot) shadowDocument).setStatus(rotaryStatus);

        } else if (BLEParameters.isBattery(device.getProductTypeCode()) || BLEParameters.isConnectorPTI
                (device.getProductTypeCode())) {

            //Battery/Connector
            com.telsatix.toolconnect.oneconnect.vo.Status batteryStatus = new com.telsatix.toolconnect.oneconnect.vo.Status();
            // Batteries and connector PTIs share the generic status model and the generic ThingIot
            // document.
            batteryStatus.setCharging(device.isCharging());
            batteryStatus.setEnabled(device.getEnabled());
            batteryStatus.setHealth(0.0);
            batteryStatus.setLost(device.isLost());
            batteryStatus.setSOCPressed(device.isSOCPressed());
            batteryStatus.setStateOfChargeLEDs(device.getStateOfChargeLEDs());
            batteryStatus.setTemperature(device.getTemperatureReading());
            batteryStatus.setTethered(device.isTethered());
            batteryStatus.setVoltage(device.getVoltage());
            batteryStatus.setUseAge(device.getUseAge());
            batteryStatus.setStateOfChargePercentage(device.getChargePercentage());
            batteryStatus.setLost(device.isLost());
            batteryStatus.setIsLostDate(device.getIsLostDate());
            ((ThingIot) shadowDocument).setStatus(batteryStatus);
        } else if (BLEParameters.isDrillImpact(device.getProductTypeCode())) {
            //Drill/Impact
            DrillDevice drillDevice = (DrillDevice) device;
            // Drills and impacts add trigger pulls, last shutdown, total runtime and backup cell
            // from the DrillDevice.
            Status status = new Status();
            status.setCharging(device.isCharging());
            status.setEnabled(device.getEnabled());
            status.setHealth(0.0);

            status.setLost(device.isLost());
            status.setSOCPressed(device.isSOCPressed());
            status.setStateOfChargeLEDs(device.getStateOfChargeLEDs());
            status.setTemperature(device.getTemperatureReading());
            status.setTethered(device.isTethered());
            status.setVoltage(device.getVoltage());
            status.setUseAge(device.getUseAge());
            status.setStateOfChargePercentage(device.getChargePercentage());
            status.setTotalTriggerPulls(drillDevice.getTotalTriggerPulls());
            status.setLastShutDown(drillDevice.getLastShutDown());
            status.setTotalRuntime(drillDevice.getTotalRuntime());
            status.setBackupCell(drillDevice.getBackupCell());
            status.setLost(device.isLost());
            status.setIsLostDate(device.getIsLostDate());
            ((ThingDrillIot) shadowDocument).setStatus(status);
        }
    }

    /**
     * Connectors are merged like tags, except that the stored mode becomes the connector mode.
     */
    public static void loadConnectorDevice(Thing thing, DeviceRepository repository, String description) {
        ConnectorDevice device = new ConnectorDevice();

        device.setUserId(userId);
        device.setPassword(thing.getPassword());
        device.setName(thing.getDisplayName());
        device.setSerialNumber(thing.getSerialNumber());
        device.setModelNumber(thing.getModelNumber());
        device.setDeviceType(thing.getDeviceType());
        // This overwrites the Thing's device type set on the line above, so connectors are always
        // stored as CONNECTOR.
        device.setDeviceType("CONNECTOR");
        device.setLost(thing.getIsLost());
        device.setDescription(description);
        device.setThingName(thing.getThingName());
        device.setFirmwareVersion(thing.getFirmwareVersion());
        device.setHardwareRevision(thing.getHardwareVersion());

        ToolDevice existingDevice = updateShadowProperties(device, thing, repository);
        if (existingDevice != null) {
            String lastSeen = existingDevice.getLastSeen();
            if (lastSeen != null) {
                device.setLastSeen(lastSeen);
            }
            device.setDescription(existingDevice.getDescription());
            device.setTemperature(existingDevice.getTemperature());
            // The stored generic mode value is carried over as the connector mode.
            device.setConnectorMode(existingDevice.getMode());

            if (batch)
                cloudUpdateDeviceList.add(device);
            else
                repository.updateDevice(device);

        } else {
            if (batch)
                cloudInsertDeviceList.add(device);
            else
                repository.addDevice(device);
        }

        AndroidLog.e("IOT*", "Iot Battery Data loaded**");
    }
}
