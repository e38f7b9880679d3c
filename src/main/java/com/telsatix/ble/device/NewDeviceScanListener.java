/*
 * Callback contract for the outcomes of a new-device search; one onDeviceFound overload also
 * carries the found advertisement.
 */
package com.telsatix.ble.device;

import com.telsatix.ble.advertisement.Advertisement;

public interface NewDeviceScanListener
{

    void onDeviceFound();

    void onDeviceFound( Advertisement paramAdvertisement );

    void onDeviceNotSupported();

    void onWrongDeviceFound();

    void antitheftToolIsUnSold();

    void onSuccess();

    void onFailure();

}
