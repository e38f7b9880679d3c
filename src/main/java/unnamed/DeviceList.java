package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tools the connector works with, one per MAC address, in the order they were added. Safe to
 * walk while another thread changes it (the refresh timer walks it).
 */
public class DeviceList implements Iterable<ToolDevice> {
    public final List<ToolDevice> devices = new CopyOnWriteArrayList<>();

    /** Adds the device, in place of one with the same MAC address. */
    public synchronized void add(ToolDevice device) {
        int index = indexOf(device.getMacAddress());
        if (index >= 0) {
            devices.set(index, device);
        } else {
            devices.add(device);
        }
    }

    public ToolDevice get(String macAddress) {
        for (ToolDevice device : devices) {
            if (macAddress != null && macAddress.equals(device.getMacAddress())) {
                return device;
            }
        }
        return null;
    }

    public boolean contains(String macAddress) {
        return get(macAddress) != null;
    }

    public synchronized void remove(ToolDevice device) {
        int index = indexOf(device.getMacAddress());
        if (index >= 0) {
            devices.remove(index);
        }
    }

    public void clear() {
        devices.clear();
    }

    public int size() {
        return devices.size();
    }

    private int indexOf(String macAddress) {
        for (int i = 0; i < devices.size(); i++) {
            if (macAddress != null && macAddress.equals(devices.get(i).getMacAddress())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator<ToolDevice> iterator() {
        return devices.iterator();
    }
}
