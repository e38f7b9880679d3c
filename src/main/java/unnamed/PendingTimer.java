package unnamed;

/**
 * Ends the tool's config mode when the time given after connecting has run out.
 */
public class PendingTimer extends ScreenTimer<DrillConfigFragment> {

    public PendingTimer(DrillConfigFragment fragment, long millisInFuture, long countDownInterval) {
        super(fragment, millisInFuture, countDownInterval);
    }

    @Override
    public void onEnd() {
        fragment.exitConfigMode();
    }
}
