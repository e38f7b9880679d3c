/*
 * Adapts a remote map view delegate to local lifecycle calls and turns each RemoteException into
 * an unchecked RuntimeRemoteException. onCreate passes the state bundle through the delegate and
 * puts the delegate's view into the container, replacing whatever the container held. The view
 * field stays null until onCreate has run.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class MapViewWrapper2 implements MapLifecycleDelegate {

    public final ViewGroup container;

    public View view;

    public final MapViewDelegate delegate;

    public MapViewWrapper2(ViewGroup viewGroup, MapViewDelegate mapViewDelegate) {
        this.delegate = (MapViewDelegate) Preconditions.checkNotNull(mapViewDelegate);
        this.container = (ViewGroup) Preconditions.checkNotNull(viewGroup);
    }

    public final void getMapAsync(final OnMapReadyCallback onMapReadyCallback) {
        try {
            // The caller's callback is wrapped together with this instance before it is handed to
            // the delegate.
            this.delegate.getMapAsync(new MapReadyWrapper(this, onMapReadyCallback));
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

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            // The delegate gets a fresh bundle rather than the caller's object. State is copied
            // into it before the delegate's onCreate and copied back afterwards.
            Bundle bundle2 = new Bundle();
            BundleCopier.copy(bundle, bundle2);
            this.delegate.onCreate(bundle2);
            BundleCopier.copy(bundle2, bundle);
            this.view = (View) ObjectWrapper.unwrap(this.delegate.getView());
            // Clearing the container first leaves it holding only the delegate's current view,
            // even if onCreate runs again.
            this.container.removeAllViews();
            this.container.addView(this.view);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
