package unnamed;

/**
 * The light's waiting time is over: its dialog is gone and the screen connects as on a normal
 * resume.
 */
public class TimeExpiredHandler implements LightControlFragment.TimeExpiredCallback {
    public final LightControlFragment fragment;

    public TimeExpiredHandler(LightControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onExpired() {
        fragment.timeExpiredCallback = null;
        fragment.handleConnected();
        fragment.startIdleTimer();
    }
}
