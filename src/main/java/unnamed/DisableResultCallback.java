package unnamed;

import android.os.CountDownTimer;

/**
 * Answer of one tool in the disable-all run; the run goes on with the next tool.
 */
public class DisableResultCallback extends EnableResultCallback {

    public DisableResultCallback(ToolListFragment fragment, CountDownTimer timer, ToolDevice device) {
        super(fragment, timer, device);
    }

    @Override
    public void next() {
        ToolListFragment.callDisableNextDevice(fragment);
    }

    @Override
    public boolean enables() {
        return false;
    }
}
