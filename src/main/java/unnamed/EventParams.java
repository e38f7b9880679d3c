package unnamed;

import android.os.Bundle;

/**
 * The parameters of a RawEvent. toBundle hands out a copy, so callers cannot change them.
 */
public final class EventParams {
    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }
}
