package unnamed;

import com.quarirex.toolbox.Firmware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FirmwareListHelper {
    /**
     * A new list, newest firmware (highest version) first; the given list is left as it is.
     */
    public static List<Firmware> orderedCopy(List<Firmware> firmwares) {
        List<Firmware> copy = new ArrayList<>(firmwares);
        Collections.sort(copy, new Comparator<Firmware>() {
            @Override
            public int compare(Firmware a, Firmware b) {
                return Integer.compare(b.getVersion(), a.getVersion());
            }
        });
        return copy;
    }
}
