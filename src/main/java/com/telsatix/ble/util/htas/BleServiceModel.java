package com.telsatix.ble.util.htas;

import java.util.UUID;

/**
 * A characteristic to read or subscribe to, with the service that holds it.
 */
public class BleServiceModel {
    public UUID serviceUuid;
    public UUID characteristicUuid;

    public BleServiceModel(UUID serviceUuid, UUID characteristicUuid) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
    }
}
