package com.quarirex.bledevicelib.devicedefinition;

/**
 * A characteristic of a service definition; absent numeric attributes are 0.
 */
public class CharacteristicDefinition {
    public String name;
    public String uuid;
    public int min;
    public int max;
    public int dflt;
    public int resolution;
    public int dataType;
}
