package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * The status callback an app registers with the anchor service (LanriLorSdkService.registerCallback).
 */
public interface StatusCallback extends IInterface {
    String DESCRIPTOR = "com.lanrilor.sdk.IStatusCallback";

    final class Stub {
        private Stub() {
        }

        /**
         * The callback behind a binder: the local object itself, or one that only carries the
         * remote binder.
         */
        public static StatusCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof StatusCallback ? (StatusCallback) local : () -> binder;
        }
    }
}
