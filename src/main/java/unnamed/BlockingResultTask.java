/*
 * Runnable that reads the owner's storage value for the owner's settings key, stores it in a
 * shared AtomicReference, and wakes a thread waiting on that reference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class BlockingResultTask implements Runnable {
    public final RemoteQueryClient owner;
    public final AtomicReference result;

    public BlockingResultTask(RemoteQueryClient clientImpl, AtomicReference atomicReference) {
        this.owner = clientImpl;
        this.result = atomicReference;
    }

    @Override
    public final void run() {
        // notify needs the reference's monitor held. The finally block wakes the waiter even when
        // the read throws.
        synchronized (this.result) {
            try {
                this.result.set(this.owner.getStorage().read(this.owner.getSettings().getKey()));
            } finally {
                this.result.notify();
            }
        }
    }
}
