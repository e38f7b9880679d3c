/*
 * Stand-in for the tools' side of bonding: a Robolectric shadow of BluetoothDevice that bonds and
 * unbonds a simulated tool (SimulatedTool) the way a real tool does, announcing each change with
 * the system's ACTION_BOND_STATE_CHANGED broadcast. Devices of no simulated tool behave as
 * Robolectric's own shadow.
 */
package stubs.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowSimulatedDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice realDevice;

    @Implementation
    @Override
    protected int getBondState() {
        SimulatedTool tool = SimulatedAir.tool(realDevice.getAddress());
        if (tool == null) {
            return super.getBondState();
        }
        return tool.bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
    }

    @Implementation
    @Override
    protected boolean createBond() {
        SimulatedTool tool = SimulatedAir.tool(realDevice.getAddress());
        if (tool == null) {
            return super.createBond();
        }
        SimulatedAir.radio(() -> {
            tool.bonded = true;
            announce(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean removeBond() {
        SimulatedTool tool = SimulatedAir.tool(realDevice.getAddress());
        if (tool == null) {
            return super.removeBond();
        }
        SimulatedAir.radio(() -> {
            tool.bonded = false;
            announce(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
        });
        return true;
    }

    private void announce(int state, int previous) {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, realDevice)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }
}
