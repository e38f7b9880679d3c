package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.telsatix.toolconnect.R;

/**
 * Info window of a tool on the tool list map: name, address, last seen time and icon. The marker's
 * snippet is the tool's index for the InfoProvider; a cluster marker, which has none, shows only
 * its title.
 */
public class RhombusOverlayAdapter implements GoogleMap.InfoWindowAdapter {

    public interface InfoProvider {
        String getAddress(LatLng location);

        ToolDevice getDevice(int position);

        void setDeviceIcon(ImageView imageView, int modelId, String deviceType);
    }

    public final LayoutInflater inflater;
    public final InfoProvider infoProvider;

    public RhombusOverlayAdapter(LayoutInflater inflater, InfoProvider infoProvider) {
        this.inflater = inflater;
        this.infoProvider = infoProvider;
    }

    /**
     * The default window frame is kept; only its contents are made here.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = inflater.inflate(R.layout.custom_info_window, null);
        TextView name = view.findViewById(R.id.unlockWindowName);
        TextView time = view.findViewById(R.id.unlockWindowTime);
        TextView address = view.findViewById(R.id.unlockWindowAddress);
        ImageView image = view.findViewById(R.id.unlockWindowImage);

        String snippet = marker.getSnippet();
        if (snippet == null || snippet.isEmpty()) {
            name.setText(marker.getTitle());
            time.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            return view;
        }
        ToolDevice device = infoProvider.getDevice(Integer.parseInt(snippet));
        name.setText(device.getName());
        time.setText(device.getLastSeen());
        address.setText(infoProvider.getAddress(marker.getPosition()));
        infoProvider.setDeviceIcon(image, device.getModelId(), device.getDeviceType());
        return view;
    }
}
