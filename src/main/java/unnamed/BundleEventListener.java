package unnamed;

import android.os.Bundle;

/** Receives events whose data is carried in a {@link Bundle}. */
public interface BundleEventListener {

    /**
     * Called to deliver an event to this {@link BundleEventListener}
     *
     * @param eventKey the key for that event
     * @param eventData the actual data for the event as a {@link Bundle}
     */
    void onEvent(String eventKey, Bundle eventData);
}
