/*
 * Relays the snackbar manager's events to the bar's static handler as messages, so the bar handles
 * them on that handler's thread.
 */
package unnamed;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Manager callback to forward events.
 */
public class SnackbarManagerCallback implements SnackbarQueue.Callback {
    public final BaseTransientBottomBar bar;

    public SnackbarManagerCallback(BaseTransientBottomBar bar) {
        this.bar = bar;
    }

    @Override
    public void onDismissed(int i) {
        // Message what 1 carries the dismissal code in arg1 and the bar as obj.
        BaseTransientBottomBar.handler.sendMessage(
                BaseTransientBottomBar.handler.obtainMessage(1, i, 0, this.bar));
    }

    @Override
    public void onShown() {
        // Message what 0 carries only the bar.
        BaseTransientBottomBar.handler.sendMessage(
                BaseTransientBottomBar.handler.obtainMessage(0, this.bar));
    }
}
