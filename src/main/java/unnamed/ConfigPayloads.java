package unnamed;

import com.telsatix.ble.BLEParameters;

/**
 * The two config payloads that put one of a drill's or impact driver's tables back to factory
 * settings: top speed, full LED brightness, a 10 s LED delay, bind-up and precision off, and for
 * honey-badger impact drivers the regular (0x11) mode with both speeds at the top. The second
 * payload is the default second-characteristic frame.
 */
public class ConfigPayloads {
    /**
     * Index 10 of ConfigUtil.delayTable, 10000 ms.
     */
    public static final int FACTORY_LED_DELAY_INDEX = 10;

    public static byte[] firstResetPayload(int table, int toolModel) {
        byte[] speed = ConfigUtil.speedBytesForTable(ConfigUtil.speedTableLength(toolModel), toolModel);
        byte[] brightness = ConfigUtil.brightnessBytes(100);
        byte[] ledDelay = ConfigUtil.delaySecondsBytes(FACTORY_LED_DELAY_INDEX);
        byte bindUp = ConfigUtil.encodeBindUpSbs(false);
        // 11 is the precision delay switched off
        byte precision = ConfigUtil.honeyBadgerByte(11);
        if (BLEParameters.isHoneyBadger(toolModel)) {
            return ConfigUtil.buildRegularConfig(table, 0x11, speed, speed, brightness, ledDelay, bindUp, precision);
        }
        return ConfigUtil.buildConfigData(table, speed, brightness, ledDelay, bindUp, precision);
    }

    public static byte[] secondResetPayload(int table, int toolModel) {
        return ConfigUtil.defaultConfigData();
    }
}
