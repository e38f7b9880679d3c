/*
 * Holds a BleServiceConnector as an HtLightDevice listener and declares no methods of its own.
 */
package unnamed;

public class HostCallback implements HtLightDevice.HtLightDeviceListener {

    public final BleServiceConnector host;

    public HostCallback(final BleServiceConnector host) {
        this.host = host;
    }
}
