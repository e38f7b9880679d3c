package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A tool on the tool list map. The snippet holds the tool's index in the listed devices, which the
 * info window uses to find the tool again.
 */
public class ToolClusterItem implements ClusterItem {
    public final LatLng position;
    public final String snippet;
    public final String title;

    public ToolClusterItem(LatLng position, String snippet, String title) {
        this.position = position;
        this.snippet = snippet;
        this.title = title;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
