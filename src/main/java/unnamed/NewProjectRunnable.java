/*
 * A Runnable that, when run, calls requestMeasure on the PhotomarkupDetailActivity it was built
 * with, holding a reference to that activity until the runnable is dropped.
 */
package unnamed;

import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;

/**
 * A markup just saved is loaded (request 10).
 */
public class NewProjectRunnable implements Runnable {
    public final PhotomarkupDetailActivity activity;

    public NewProjectRunnable(PhotomarkupDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestMeasure();
    }
}
