/*
 * Binder-style remote interface whose methods each build a CameraUpdate: fit bounds with padding,
 * centre a point at a zoom, zoom in, or set a zoom level. Every method can throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface MapCameraFactory extends IInterface {
    CameraUpdate newLatLngBounds(LatLngBounds latLngBounds, int padding) throws RemoteException;

    CameraUpdate newLatLngZoom(LatLng latLng, float zoom) throws RemoteException;

    CameraUpdate zoomIn() throws RemoteException;

    CameraUpdate zoomTo(float zoom) throws RemoteException;
}
