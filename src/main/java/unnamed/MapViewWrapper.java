/*
 * Adapts a MapViewDelegate, whose calls can throw RemoteException, to MapLifecycle and hosts the
 * delegate's view inside a given container. Each call forwards to the delegate and rethrows any
 * RemoteException as the unchecked RuntimeRemoteException. onCreate must run before the view is
 * used, since only it fetches the view and attaches it.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class MapViewWrapper implements MapLifecycle {
    public final ViewGroup container;
    public final MapViewDelegate delegate;
    public View view;

    public MapViewWrapper(ViewGroup viewGroup, MapViewDelegate mapViewDelegate) {
        Preconditions.checkNotNull(mapViewDelegate);
        this.delegate = mapViewDelegate;
        Preconditions.checkNotNull(viewGroup);
        this.container = viewGroup;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            // The delegate works on a separate Bundle filled from the caller's bundle. Copying
            // back afterwards carries any state the delegate wrote into the caller's bundle.
            Bundle bundle2 = new Bundle();
            BundleCopier.copy(bundle, bundle2);
            this.delegate.onCreate(bundle2);
            BundleCopier.copy(bundle2, bundle);
            this.view = (View) ObjectWrapper.unwrap(this.delegate.getView());
            // The container is cleared first so it holds only the delegate's view, even if
            // onCreate runs again.
            this.container.removeAllViews();
            this.container.addView(this.view);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            this.delegate.onDestroy();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void getMapAsync(OnMapReadyCallback onMapReadyCallback) {
        try {
            // Before the callback reaches the delegate, it is wrapped together with this wrapper
            // in a MapReadyForwarder.
            this.delegate.getMapAsync(new MapReadyForwarder(this, onMapReadyCallback));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
