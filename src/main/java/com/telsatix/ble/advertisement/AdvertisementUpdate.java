/*
 * Lets an implementer refresh its own state from one advertisement of subtype T.
 */
package com.telsatix.ble.advertisement;

public interface AdvertisementUpdate<T extends Advertisement>{
  void updateWithAdvertisementData(final T advertisement);
}
