/*
 * Holds one BLE device's stored record: identity, firmware and hardware strings, dates,
 * provisioning tokens, connection flags and a caller-typed customAttrs payload, all as public
 * fields with plain getters and setters. The live SBDBleDevice is not stored here; getSbdBleDevice
 * asks the bleDeviceFactory callback for it and passes this record in. Records built through
 * createUserDevice(String) get a factory that always throws, so only records given a real factory
 * can reach a device object. setPtiCode normalizes its input, while the public fields can be
 * written directly with no checks.
 */
package com.quarirex.bledevicelib;

import com.quarirex.bledevicelib.requestresponse.RequestResponseDevice;
import com.quarirex.toolbox.BleToolboxDriver;

import java.util.Date;

public class UserDevice<T> {
    public int id;

    public String bleAddress;

    public String deviceLabel;


    /**
     * Stays "0" until setPtiCode runs; writing the public field directly skips the six-digit
     * normalization that setPtiCode applies.
     */
    public String ptiCode = "0";

    public String uniqueCode = "0";


    public String advName;
    public String categories;
    public String features;
    public String uuidString;
    public String cloudId;
    public String imageName;

    public String firmwareId;
    public String hardwareId;
    public String modelName;
    public String manufacturerName;
    public String serialId;


    public Date createDate;
    public Date updateDate;
    public Date lastConnectDate;

    /**
     * Boxed, so it is null until setProvisioned is called; callers that unbox isProvisioned() into
     * a boolean get a NullPointerException in that state.
     */
    public Boolean provisioned;

    /**
     * Starts at 1 for every new record; setDirtyInd stores any int without checking it.
     */
    public int dirtyInd = 1;

    public String systemId;

    public RequestResponseDevice.ProvisioningTokens tokens;

    /**
     * Milliseconds as returned by Date.getTime; getLastSeen overwrites it with the current time
     * whenever connected is true, so it stays 0 only while never set and never read while
     * connected.
     */
    public long lastSeen;

    public boolean connected;

    public T customAttrs;

    public boolean inToolbox = false;

    public BleToolboxDriver<T> driver = null;

    /**
     * The factory is stored as given, including null; a null factory makes getSbdBleDevice throw
     * "Device has been destroyed" until setBleDeviceFactory supplies one.
     */
    public UserDevice(LazySBDBleDevice bleDeviceFactory) {
        this.bleDeviceFactory = bleDeviceFactory;
        connected = false;
    }

    /**
     * Has the same shape as LazySBDBleDevice.getSBDBleDevice, so it works as a method reference
     * factory; it ignores its argument and always throws, so any device using it fails on every
     * getSbdBleDevice call.
     */
    public static SBDBleDevice unavailableSbdBleDevice(UserDevice u) {
        throw new RuntimeException("THIS OBJECT CAME FROM THE DATABASE DIRECTLY, DO NOT ATTEMPTTO USE ITS SBDBLEDEVICE");
    }

    /**
     * Called on each getSbdBleDevice, so the factory decides whether a device object is created,
     * cached or rejected; setting it to null makes the record report itself as destroyed.
     */
    public LazySBDBleDevice bleDeviceFactory;

    // Normalizes a hex PTI code to six upper-case hex digits (lowest 24 bits).
    public static String completePTI(String pti) {
        // Parses as base-16, keeps the low 24 bits and pads to six upper-case digits: "1a2"
        // becomes "0001A2", "1234567" becomes "234567"; null or non-hex text, or a value above
        // 7FFFFFFF, throws NumberFormatException.
        return String.format("%06X", Integer.valueOf(Integer.parseInt(pti, 16) & 0xffffff));
    }

    /**
     * Returns the raw UserDevice type, so the T of customAttrs and driver is unchecked for callers
     * of this factory.
     */
    public static UserDevice createUserDevice(LazySBDBleDevice bleDeviceFactory){
        return new UserDevice(bleDeviceFactory );
    }

    public String getAdvName() {
        return advName;
    }

    public String getBleAddress() {
        return bleAddress;
    }

    public String getCategories() {
        return categories;
    }

    public String getCloudId() {
        return cloudId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public T getCustomAttrs() {
        return customAttrs;
    }

    public String getDeviceLabel() {
        return deviceLabel;
    }

    public int getDirtyInd() {
        return dirtyInd;
    }

    public BleToolboxDriver<T> getDriver() {
        return driver;
    }

    public String getFeatures() {
        return features;
    }

    public String getFirmwareId() {
        return firmwareId;
    }

    public String getHardwareId() {
        return hardwareId;
    }
    public int getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public Date getLastConnectDate() {
        return lastConnectDate;
    }

    public long getLastSeen() {
        // Reading has a side effect: while connected, lastSeen is reset to now, so a connected
        // device always reports the time of the call.
        if (isConnected()){
            this.lastSeen = new Date().getTime();
        }
        return lastSeen;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getSerialId() {
        return serialId;
    }

    public String getSystemId() {
        return systemId;
    }

    public RequestResponseDevice.ProvisioningTokens getTokens() {
        return tokens;
    }

    public String getPtiCode() {
        return ptiCode;
    }

    /**
     * Stores the normalized form from completePTI, so "abc" is kept as "000ABC"; invalid hex
     * throws before the field changes.
     */
    public void setPtiCode(String pti) {
        this.ptiCode = completePTI(pti);
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUuidString() {
        return uuidString;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isInToolbox() {
        return inToolbox;
    }


    public void setAdvName(String advName) {
        this.advName = advName;
    }

    public void setBleAddress(String bleAddress) {
        this.bleAddress = bleAddress;
    }

    public void setBleDeviceFactory(LazySBDBleDevice bleDeviceFactory) {
        this.bleDeviceFactory = bleDeviceFactory;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }
    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * Writes the same field as setIsConnected; both exist side by side and either one changes what
     * getLastSeen does.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public void setCustomAttrs(T customAttrs) {
        this.customAttrs = customAttrs;
    }

    public void setDeviceLabel(String deviceLabel) {
        this.deviceLabel = deviceLabel;
    }

    public void setDirtyInd(int isDirty) {
        this.dirtyInd = isDirty;
    }

    public void setDriver(BleToolboxDriver<T> driver) {
        this.driver = driver;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public void setFirmwareId(String firmwareId) {
        this.firmwareId = firmwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setInToolbox(boolean inToolbox) {
        this.inToolbox = inToolbox;
    }


    public void setIsConnected(boolean connected) {
        this.connected = connected;
    }

    public void setLastConnectDate(Date lastConnectDate) {
        this.lastConnectDate = lastConnectDate;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setProvisioned(Boolean isProvisioned) {
        this.provisioned = isProvisioned;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setTokens(RequestResponseDevice.ProvisioningTokens tokens) {
        this.tokens = tokens;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public void setUuidString(String uuidString) {
        this.uuidString = uuidString;
    }

    public Boolean isProvisioned() {
        return provisioned;
    }

    /**
     * The field is copied into a local first, so the null check and the call use the same
     * reference even if the field is changed meanwhile.
     */
    public SBDBleDevice getSbdBleDevice(){
        LazySBDBleDevice bleDeviceFactory = this.bleDeviceFactory;
        if (bleDeviceFactory == null){
            throw new RuntimeException("Device has been destroyed");
        }
        return bleDeviceFactory.getSBDBleDevice(this);
    }

   public static UserDevice createUserDevice(String mac){
        // The placeholder factory guarantees that a record made from only a MAC address can never
        // yield an SBDBleDevice; setBleDeviceFactory must be called first.
        LazySBDBleDevice bleDeviceFactory = UserDevice::unavailableSbdBleDevice;
        UserDevice device = createUserDevice(bleDeviceFactory);
        device.setBleAddress(mac);
        return device;
    }

   /**
    * The factory receives the record it serves, so one instance can be shared by many UserDevice
    * objects.
    */
   public interface LazySBDBleDevice{
        SBDBleDevice getSBDBleDevice(UserDevice target);
    }
}
