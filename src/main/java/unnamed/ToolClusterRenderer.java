/*
 * Renders the tool list map's markers, giving each single tool the tool icon drawable in place of
 * the default marker, while the base renderer still draws the clusters.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.telsatix.toolconnect.R;

/**
 * Draws each tool of the tool list map with the tool marker icon.
 */
public class ToolClusterRenderer extends DefaultClusterRenderer<ToolClusterItem> {

    public ToolClusterRenderer(Context context, GoogleMap map, ClusterManager<ToolClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(ToolClusterItem item, MarkerOptions markerOptions) {
        // Set before the marker is added, so every individual tool shows the same icon whatever
        // its state.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.loc_icon_tool));
    }
}
