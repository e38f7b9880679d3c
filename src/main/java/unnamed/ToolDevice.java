package unnamed;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;
import com.telsatix.ble.advertisement.BatteryAdvertisement;
import com.telsatix.ble.device.Device;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A tool of the app's toolbox: the BLE device with the state the app shows and keeps for it.
 * Fields are stored with the device (see DeviceRepository); transient ones are live state that a
 * reload starts afresh. The PTI of Device is the one product type index behind getModelId,
 * getProductType and their other names. Status text and code, the last-seen text, the signal and
 * the battery level are worked out from the stored values when asked for.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToolDevice extends Device {
    public static final int ENABLE_UNKNOWN = 0;
    public static final int ENABLED = 1;
    public static final int DISABLED = 2;
    public static final int LOCK_UNKNOWN = 0;
    public static final int UNLOCKED = 1;
    public static final int LOCKED = 2;
    public static final int CONNECTION_NONE = -1;
    public static final int CONNECTION_CONNECTING = 0;
    public static final int CONNECTION_CONNECTED = 1;

    public static final String STATUS_NONE = "0";
    public static final String STATUS_ENABLED = "1";
    public static final String STATUS_DISABLED = "2";
    public static final String STATUS_LOCKED = "3";
    public static final String STATUS_CONNECTED = "4";

    /** Bit of getAlertState per alert kind. */
    public static final int ALERT_LIGHT = 1;
    public static final int ALERT_SOUND = 2;
    public static final int ALERT_VIBRATION = 4;

    /** Number of signal readings the RSSI is averaged over. */
    public static final int READING_WINDOW = 4;

    /** Format of the last-seen text, as the cloud shadow converts it (DeviceProvider.convertToDate). */
    public static final String LAST_SEEN_FORMAT = "MM-dd-yy h:mm a";
    public static final String FIRST_PAIR_FORMAT = "MM/dd/yy";

    public interface DeviceListener {
        void onDeviceChanged(ToolDevice device);
    }

    public int enableStatus = ENABLE_UNKNOWN;
    public int lockStatus = LOCK_UNKNOWN;
    /** Unix seconds of the last change of the enable, lock or connection state. */
    public long statusTime;
    public String statusLabel;
    public String displayLabel;
    public boolean remoteShutOff;
    public boolean trickleMode;
    public boolean newlyPaired;
    public boolean updatePending;
    public boolean updated;

    /** Milliseconds of the last advertisement or connection, 0 when never seen. */
    public long lastSeenTime;
    public double latitude;
    public double longitude;

    public boolean lost;
    public long lostTime;
    public String loanedTo;
    public String loanedOnText;
    public String loanStatus;
    public long loanedOn;
    public long loanReturnTime;
    public boolean alert;

    public boolean charging;
    public boolean tethered;
    public boolean socPressed;
    public int stateOfChargeLEDs;
    public int chargePercentage;
    public int temperature;
    public int voltage;
    public int useAge;
    /** Tag mode of a tag, connector mode of a connector. */
    public boolean mode;

    public boolean lightEnabled;
    public boolean soundEnabled;
    public boolean vibrationEnabled;

    public transient boolean connected;
    public transient int connectionState = CONNECTION_NONE;
    public transient boolean inRange;
    public transient boolean updating;
    public transient int lastRssi;
    public transient int signalLevel;
    public transient int[] readings = new int[0];
    public transient AppSettings appSettings;
    public transient DeviceListener deviceListener;
    public transient Map<UUID, BleGattCharacteristic> characteristics = new ConcurrentHashMap<>();

    public ToolDevice() {
    }

    /** A tool passed in an Intent starts its live state afresh, as after a reload. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        connectionState = CONNECTION_NONE;
        readings = new int[0];
        characteristics = new ConcurrentHashMap<>();
    }

    /** A tool of the device's kind holding a copy of its fields. */
    public static ToolDevice fromDevice(Device device) {
        return copyFields(device, new ToolDevice());
    }

    public static <T extends Device> T copyFields(Device from, T to) {
        to.mDeviceId = from.mDeviceId;
        to.deviceType = from.deviceType;
        to.userId = from.userId;
        to.description = from.description;
        to.mModelNumber = from.mModelNumber;
        to.mSerialNumber = from.mSerialNumber;
        to.mFirmwareVersion = from.mFirmwareVersion;
        to.mHardwareRevision = from.mHardwareRevision;
        to.mDateCode = from.mDateCode;
        to.mBleFirmwareVersion = from.mBleFirmwareVersion;
        to.mBeaconUuid = from.mBeaconUuid;
        to.mFirstPairDate = from.mFirstPairDate;
        to.mMacAddress = from.mMacAddress;
        to.mDetectorAddress = from.mDetectorAddress;
        to.mDetectorName = from.mDetectorName;
        to.mDetectorPti = from.mDetectorPti;
        to.mDetectorFirmware = from.mDetectorFirmware;
        to.mDetectorHardware = from.mDetectorHardware;
        to.mDetectorBleFirmware = from.mDetectorBleFirmware;
        to.mPrimaryServiceUuid = from.mPrimaryServiceUuid;
        to.mLoaned = from.mLoaned;
        to.mName = from.mName;
        to.mPassword = from.mPassword;
        to.pti = from.pti;
        to.thingName = from.thingName;
        return to;
    }

    /** Stamps a newly paired tool: paired today and seen now. */
    public void initialize() {
        if (mFirstPairDate == null || mFirstPairDate.isEmpty()) {
            mFirstPairDate = new SimpleDateFormat(FIRST_PAIR_FORMAT, Locale.US).format(new Date());
        }
        lastSeenTime = System.currentTimeMillis();
    }

    public void setAppSettings(AppSettings settings) {
        this.appSettings = settings;
    }

    public void applySettings(AppSettings settings) {
        setAppSettings(settings);
    }

    public void setDeviceListener(DeviceListener listener) {
        this.deviceListener = listener;
    }

    public void notifyChanged() {
        if (deviceListener != null) {
            deviceListener.onDeviceChanged(this);
        }
    }

    /** Takes the readings a battery advertises. */
    public void updateWithAdvertisementData(BatteryAdvertisement advertisement) {
        setEnabled(advertisement.isEnabled());
        setLoaned(advertisement.isLoaned());
        charging = advertisement.isCharging();
        tethered = advertisement.isTethered();
        socPressed = advertisement.isSOCPushed();
        stateOfChargeLEDs = advertisement.getStateOfChargeLEDS();
        chargePercentage = advertisement.getStateOfChargePercentage();
        temperature = advertisement.getTemperature();
        useAge = advertisement.getUsage();
        seen(advertisement.getRssi());
        notifyChanged();
    }

    /** Records an advertisement's signal and the time it came. */
    public void seen(int rssi) {
        setInRange(true);
        setLastRssi(rssi);
        setRssi(rssi);
    }

    // ---- product type: the one PTI of Device

    public int getModelId() {
        return getPti();
    }

    public int getToolModel() {
        return getPti();
    }

    public int getProductId() {
        return getPti();
    }

    public int getProductType() {
        return getPti();
    }

    public int getProductTypeCode() {
        return getPti();
    }

    public int getProductTypeIndex() {
        return getPti();
    }

    public void setProductType(int productType) {
        setPti(productType);
    }

    public void setProductTypeIndex(int productTypeIndex) {
        setPti(productTypeIndex);
    }

    public boolean isPtiReady() {
        return getPti() != 0;
    }

    /** A list entry with no tool behind it. */
    public boolean isPlaceholder() {
        return getMacAddress() == null || getMacAddress().isEmpty();
    }

    // ---- enable, lock and connection state and the status worked out from them

    public int getEnableStatus() {
        return enableStatus;
    }

    public void setEnableStatus(int enableStatus) {
        if (this.enableStatus != enableStatus) {
            this.enableStatus = enableStatus;
            statusChanged();
        }
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        if (this.lockStatus != lockStatus) {
            this.lockStatus = lockStatus;
            statusChanged();
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        if (this.connectionState != connectionState) {
            this.connectionState = connectionState;
            statusChanged();
        }
    }

    public void resetConnectionState() {
        connected = false;
        setConnectionState(CONNECTION_NONE);
    }

    private void statusChanged() {
        statusTime = System.currentTimeMillis() / 1000L;
    }

    public boolean isEnabled() {
        return enableStatus != DISABLED;
    }

    public boolean getEnabled() {
        return isEnabled();
    }

    public void setEnabled(boolean enabled) {
        setEnableStatus(enabled ? ENABLED : DISABLED);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        if (connected) {
            lastSeenTime = System.currentTimeMillis();
        }
    }

    /** Locked first, then disabled or enabled, then connected; "0" when there is nothing to say. */
    public String getStatusCode() {
        if (lockStatus == LOCKED) {
            return STATUS_LOCKED;
        } else if (enableStatus == DISABLED) {
            return STATUS_DISABLED;
        } else if (enableStatus == ENABLED) {
            return STATUS_ENABLED;
        } else if (connectionState == CONNECTION_CONNECTED || connected) {
            return STATUS_CONNECTED;
        }
        return STATUS_NONE;
    }

    public String getStatusText() {
        switch (getStatusCode()) {
            case STATUS_LOCKED:
                return "Locked";
            case STATUS_DISABLED:
                return "Disabled";
            case STATUS_ENABLED:
                return "Enabled";
            case STATUS_CONNECTED:
                return "Connected";
            default:
                return "";
        }
    }

    public long getStatusTime() {
        return statusTime;
    }

    /**
     * Out of reach, the tool's status is the last one known (the list shows it with its time), and
     * the bulk actions, meant for the tools in range, pass the tool by.
     */
    public boolean hasStatusInfo() {
        return !isActive();
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public boolean isRemoteShutOff() {
        return remoteShutOff;
    }

    public void setRemoteShutOff(boolean remoteShutOff) {
        this.remoteShutOff = remoteShutOff;
    }

    public boolean isTrickleMode() {
        return trickleMode;
    }

    public void setTrickleMode(boolean trickleMode) {
        this.trickleMode = trickleMode;
    }

    // ---- presence, signal and last seen

    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (inRange) {
            lastSeenTime = System.currentTimeMillis();
        }
    }

    /** Bluetooth went off: out of range, and the signal readings are dropped. */
    public void markOutOfRange() {
        inRange = false;
        readings = new int[0];
    }

    public boolean isActive() {
        return inRange || connected;
    }

    /** Locating needs an enabled tool, */
    public boolean isLocateAllowed() {
        return isEnabled();
    }

    /** that is in range or connected. */
    public boolean isLocateActive() {
        return isActive();
    }

    /** Adds a signal reading, count times; the RSSI is the mean of the last READING_WINDOW. */
    public void addReading(int rssi, int count) {
        for (int i = 0; i < count; i++) {
            int keep = Math.min(readings.length, READING_WINDOW - 1);
            int[] next = new int[keep + 1];
            System.arraycopy(readings, readings.length - keep, next, 0, keep);
            next[keep] = rssi;
            readings = next;
        }
    }

    public void setRssi(int rssi) {
        addReading(rssi, 1);
    }

    /** Mean of the recent readings, -1 when there is none. */
    public int getRssi() {
        if (readings.length == 0) {
            return -1;
        }
        int sum = 0;
        for (int reading : readings) {
            sum += reading;
        }
        return Math.round((float) sum / readings.length);
    }

    public void setLastRssi(int lastRssi) {
        this.lastRssi = lastRssi;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    /**
     * Takes a signal reading and sets the level in bars, 0 at -120 dBm or below up to levels at
     * -40 dBm or above, from the mean of the recent readings.
     */
    public void updateSignalLevel(int rssi, int levels) {
        addReading(rssi, 1);
        int bars = (getRssi() + 120) * levels / 80;
        setSignalLevel(Math.max(0, Math.min(levels, bars)));
    }

    public int getGattConnectionCount() {
        return connected ? 1 : 0;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    /** The last-seen time as text, empty when the tool was never seen (as DeviceProvider.convertToDate gives a shadow's empty time). */
    public String getLastSeen() {
        if (lastSeenTime == 0) {
            return "";
        }
        return new SimpleDateFormat(LAST_SEEN_FORMAT, Locale.US).format(new Date(lastSeenTime));
    }

    /** Takes a last-seen text in LAST_SEEN_FORMAT; an empty or unreadable one means never seen. */
    public void setLastSeen(String lastSeen) {
        Date date = lastSeen == null ? null
                : new SimpleDateFormat(LAST_SEEN_FORMAT, Locale.US).parse(lastSeen, new ParsePosition(0));
        lastSeenTime = date == null ? 0 : date.getTime();
    }

    // ---- location

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLatitudeValue(double latitude) {
        setLatitude(latitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** The last known location as the map takes it. */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public LatLng getPosition() {
        return getLatLng();
    }

    // ---- lost and loaned

    public boolean isLost() {
        return lost;
    }

    public void setLost(boolean lost) {
        this.lost = lost;
    }

    /** The cloud's flag; a missing one counts as not lost. */
    public void setLost(Boolean lost) {
        setLost(lost != null && lost);
    }

    public void setLostTime(long lostTime) {
        this.lostTime = lostTime;
    }

    public long getIsLostDate() {
        return lostTime;
    }

    public String getLoanedTo() {
        return loanedTo;
    }

    public void setLoanedTo(String loanedTo) {
        this.loanedTo = loanedTo;
    }

    public String getLoanName() {
        return getLoanedTo();
    }

    public void setLoanName(String loanName) {
        setLoanedTo(loanName);
    }

    public String getLendName() {
        return getLoanedTo();
    }

    public long getLoanedOn() {
        return loanedOn;
    }

    public void setLoanedOn(long loanedOn) {
        this.loanedOn = loanedOn;
    }

    public void setLoanStartDate(long loanStartDate) {
        setLoanedOn(loanStartDate);
    }

    public String getStartDate() {
        return Long.toString(loanedOn);
    }

    public void setLoanReturnTime(long loanReturnTime) {
        this.loanReturnTime = loanReturnTime;
    }

    public long getLoanEndDate() {
        return loanReturnTime;
    }

    public void setLoanEndDate(long loanEndDate) {
        setLoanReturnTime(loanEndDate);
    }

    public long getEndDate() {
        return loanReturnTime;
    }

    public long getLoanDuration() {
        return loanReturnTime - loanedOn;
    }

    public void setLoanedOnText(String loanedOnText) {
        this.loanedOnText = loanedOnText;
    }

    public void setLoanStatus(String loanStatus) {
        this.loanStatus = loanStatus;
    }

    public boolean isAlert() {
        return alert;
    }

    // ---- battery and tool readings

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isTethered() {
        return tethered;
    }

    public void setTethered(boolean tethered) {
        this.tethered = tethered;
    }

    public boolean isSOCPressed() {
        return socPressed;
    }

    public int getStateOfChargeLEDs() {
        return stateOfChargeLEDs;
    }

    public int getLedState() {
        return getStateOfChargeLEDs();
    }

    public void setStateOfChargeLEDsValue(int stateOfChargeLEDs) {
        this.stateOfChargeLEDs = stateOfChargeLEDs;
    }

    public int getChargePercentage() {
        return chargePercentage;
    }

    public void setChargePercentage(int chargePercentage) {
        this.chargePercentage = chargePercentage;
    }

    /**
     * Battery level in percent: the advertised charge in tens of percent (10 is full), else the
     * charge LEDs (3 is full).
     */
    public int getBatteryLevel() {
        if (chargePercentage > 0) {
            return Math.min(100, chargePercentage * 10);
        }
        return Math.min(100, stateOfChargeLEDs * 100 / 3);
    }

    public int getTemperature() {
        return temperature;
    }

    public int getTemperatureReading() {
        return getTemperature();
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getUseAge() {
        return useAge;
    }

    public void setUseAge(int useAge) {
        this.useAge = useAge;
    }

    public boolean getMode() {
        return mode;
    }

    public boolean isPoweredOn() {
        return isConnected() || inRange;
    }

    // ---- alerts of a light

    public boolean isLightEnabled() {
        return lightEnabled;
    }

    public void setLightEnabled(boolean lightEnabled) {
        this.lightEnabled = lightEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public int getAlertState() {
        return (lightEnabled ? ALERT_LIGHT : 0) | (soundEnabled ? ALERT_SOUND : 0) | (vibrationEnabled ? ALERT_VIBRATION : 0);
    }

    // ---- characteristic values read from the tool

    /** The last value read of each characteristic, by uuid. */
    public Map<UUID, BleGattCharacteristic> getCharacteristic() {
        return characteristics;
    }

    /** Keeps the value read; true when it differs from the one kept before. */
    public boolean setCharacteristic(BleGattCharacteristic characteristic) {
        BleGattCharacteristic previous = characteristics.put(characteristic.getUuid(), characteristic);
        return previous == null || !Arrays.equals(previous.getValue(), characteristic.getValue());
    }

    public void setCharacteristic(Map<UUID, BleGattCharacteristic> values) {
        characteristics.putAll(values);
    }

    // ---- pairing and update flags

    public boolean isHighlighted() {
        return newlyPaired;
    }

    public void setNewlyPaired(boolean newlyPaired) {
        this.newlyPaired = newlyPaired;
    }

    public boolean wasPaired() {
        return getFirstPairDate() != null && !getFirstPairDate().isEmpty();
    }

    public void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
