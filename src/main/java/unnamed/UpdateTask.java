/*
 * Runnable that prepares the owner's UpdateController, flushes its queue, refreshes it and applies
 * one ServiceRequest, in that order.
 */
package unnamed;

public final class UpdateTask implements Runnable {
    public final ServiceRequest item;
    public final UpdateOwner owner;

    public UpdateTask(UpdateOwner owner, ServiceRequest item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // updateLastActionAndTime is called twice, and the first result only receives prepare.
        UpdateOwner.updateLastActionAndTime(this.owner).prepare();
        UpdateController controller = UpdateOwner.updateLastActionAndTime(this.owner);
        ServiceRequest item = this.item;
        controller.getQueue().flush();
        controller.refresh();
        // If this payload check fails, the flush and refresh have already run.
        Preconditions.checkNotEmpty(item.payload);
        controller.apply(item);
    }
}
