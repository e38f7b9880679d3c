/*
 * Turns a binder into a BitmapDescriptorFactoryDelegate: a null binder gives null, a local object
 * that already implements the interface for the descriptor string is returned directly, and any
 * other binder is wrapped in a BitmapDescriptorFactoryProxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class BitmapDescriptorFactoryStub extends RemoteStubBase implements BitmapDescriptorFactoryDelegate {
    public static BitmapDescriptorFactoryDelegate fromBinder(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        return queryLocalInterface instanceof BitmapDescriptorFactoryDelegate ? (BitmapDescriptorFactoryDelegate) queryLocalInterface : new BitmapDescriptorFactoryProxy(binder);
    }

    protected BitmapDescriptorFactoryStub() {
        super(null);
    }
}
