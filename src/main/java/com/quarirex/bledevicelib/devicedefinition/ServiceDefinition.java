package com.quarirex.bledevicelib.devicedefinition;

import java.util.HashMap;

/**
 * A GATT service of a device definition; its UUID is lower case.
 */
public class ServiceDefinition {
    public String uuid;
    public String name;
    public HashMap<String, CharacteristicDefinition> characteristicsByName;
    public HashMap<String, CharacteristicDefinition> characteristicsByUUID;
}
