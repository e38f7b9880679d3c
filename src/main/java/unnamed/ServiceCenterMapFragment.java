/*
 * Shows the cloud's service centers as markers on a map. The centers are loaded through
 * ServiceCenterFragment.loadServiceCenters only once the map is ready, and each becomes a marker
 * titled with its name, with its address as the snippet. The fragment's lifecycle calls are
 * forwarded to the MapView.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quarirex.oneconnect.android.aws.api.model.ServiceCentersResponseDataItem;
import com.telsatix.toolconnect.R;

/**
 * "Find a service center" in the EU and ANZ regions: the cloud's service centers as markers on a
 * map, the camera fitted to them.
 */
public class ServiceCenterMapFragment extends Fragment {
    public MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_center_map, container, false);
        mapView = view.findViewById(R.id.service_center_map);
        // The MapView has to get onCreate with the saved state before it can show a map.
        mapView.onCreate(savedInstanceState);
        // Loading starts inside the map-ready callback, so the result always has a map to draw on;
        // loadServiceCenters delivers it only while the fragment is still added.
        mapView.getMapAsync(map -> ServiceCenterFragment.loadServiceCenters(this, items -> {
            // With no centers the bounds builder has no points, and build() would throw, so the
            // camera is left where it is.
            if (items.isEmpty()) {
                return;
            }
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            for (ServiceCentersResponseDataItem item : items) {
                LatLng position = new LatLng(item.getLatitude(), item.getLongitude());
                map.addMarker(new MarkerOptions().position(position).title(item.getName()).snippet(item.getAddress()));
                bounds.include(position);
            }
            // 48 is the padding in pixels kept between the fitted bounds and the map's edges.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 48));
        }));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
