/*
 * Acts as a client-side binder proxy for the maps camera-update factory. Each method obtains a
 * request parcel and writes its arguments in a fixed order. It then runs one transaction whose
 * numeric code selects the remote method, reads a strong binder from the reply, wraps it as an
 * ICameraUpdate and recycles the reply. The codes and argument order must match what the service
 * on the other side reads.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactoryProxy extends RemoteProxy
        implements MapCameraFactory {
    @Override
    public final ICameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.write(obtainParcel , bounds);
        obtainParcel.writeInt(padding);
        Parcel transact = transact(10, obtainParcel);
        ICameraUpdate asInterface = ICameraUpdate.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }


    @Override
    public final ICameraUpdate zoomIn() throws RemoteException {
        // This call has no arguments, so an empty parcel is sent.
        Parcel transact = transact(1, obtainParcel());
        ICameraUpdate asInterface = ICameraUpdate.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }

    @Override
    public final ICameraUpdate newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.write(obtainParcel , latLng);
        obtainParcel.writeFloat(zoom);
        Parcel transact = transact(9, obtainParcel);
        ICameraUpdate asInterface = ICameraUpdate.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }

    @Override
    public final ICameraUpdate zoomTo(float zoom) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeFloat(zoom);
        Parcel transact = transact(4, obtainParcel);
        ICameraUpdate asInterface = ICameraUpdate.Stub.asInterface(transact.readStrongBinder());
        transact.recycle();
        return asInterface;
    }


    public CameraUpdateFactoryProxy(final IBinder remote) {
        // The interface descriptor string is handed to RemoteProxy together with the binder.
        super(remote, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }
}
