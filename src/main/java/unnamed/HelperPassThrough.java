package unnamed;

import com.google.common.base.Function;
import com.quarirex.blelib.SBDDeviceCallbackHelper;

/**
 * Ignores the value it is given and yields the helper it was made with.
 */
public class HelperPassThrough implements Function<Object, SBDDeviceCallbackHelper> {
    public final SBDDeviceCallbackHelper helper;

    public HelperPassThrough(SBDDeviceCallbackHelper helper) {
        this.helper = helper;
    }

    @Override
    public SBDDeviceCallbackHelper apply(Object input) {
        return helper;
    }
}
