/*
 * Runs a remote query with the default setting and stores the result in a shared AtomicReference.
 * It then wakes one thread waiting on that reference, holding the reference's lock throughout.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SyncResultTask implements Runnable {

    public final AtomicReference resultHolder;
    public final RemoteQueryClient source;

    public SyncResultTask(RemoteQueryClient source, AtomicReference ref) {
        this.source = source;
        this.resultHolder = ref;
    }

    @Override
    public final void run() {
        synchronized(resultHolder) {
            try {
                resultHolder.set(source.getService().execute(source.getRequest().getQuery(), QueryConstants.DEFAULT_SETTING));
            } finally {
                // Placed in finally so a waiting thread is woken even when the query throws. In
                // that case the reference keeps its previous value.
                resultHolder.notify();
            }
        }
    }
}
