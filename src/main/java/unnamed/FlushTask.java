package unnamed;

/**
 * Code 1. Ends the save thread once the tasks posted before this one have run; later requests to
 * the same handler are dropped.
 */
public class FlushTask implements Runnable {
    public final UnlockedSaveHandler owner;

    public FlushTask(UnlockedSaveHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.thread.quitSafely();
    }
}
