package com.quarirex.bledevicelib.devicedefinition;

import java.util.HashMap;
import java.util.Objects;

/**
 * One device family of the definition JSON (see Util.getDevices): its identity, its GATT services
 * and, where given, the layout of its advertisement.
 */
public class DeviceDefinition {
    public final String ptiCode;
    public final String uuid;
    public final String name;
    public final String alias;
    public final String modelName;
    public final String imageName;
    public final String categoryIds;
    public final String features;
    public final String customClass;
    public final int operationThrottleDelay;

    public HashMap<String, ServiceDefinition> serviceByUUID;
    public HashMap<String, ServiceDefinition> serviceByName;
    public AdvertisementDefinition advertisement;
    public String instructionManual;

    public DeviceDefinition(String ptiCode, String uuid, String name, String alias, String modelName, String imageName,
                            String categoryIds, String features, String customClass, int operationThrottleDelay) {
        this.ptiCode = ptiCode;
        this.uuid = uuid;
        this.name = name;
        this.alias = alias;
        this.modelName = modelName;
        this.imageName = imageName;
        this.categoryIds = categoryIds;
        this.features = features;
        this.customClass = customClass;
        this.operationThrottleDelay = operationThrottleDelay;
    }

    /**
     * Definitions loaded again on a later start-up stand for the same family, so drivers keyed by
     * the old ones are replaced rather than kept twice.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceDefinition)) return false;
        DeviceDefinition that = (DeviceDefinition) o;
        return Objects.equals(ptiCode, that.ptiCode) && Objects.equals(uuid, that.uuid) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ptiCode, uuid, name);
    }
}
