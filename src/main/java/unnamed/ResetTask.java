/*
 * Runnable that sets its ResetController's status to 0 through the static
 * ResetController.setStatus.
 */
package unnamed;

public final class ResetTask implements Runnable {
    public final ResetController owner;

    public ResetTask(ResetController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ResetController.setStatus(this.owner, 0);
    }
}
