/*
 * The landing screen for distance-meter measurements, with two buttons. Each button replaces the
 * content container with either the photo markup list or the measurement list and adds the change
 * to the back stack, so Back returns here. The four injected fields are filled in onCreate from
 * the application's component.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

/**
 * The start of the laser distance meter's work: the saved measurement groups or the saved photo
 * markups, each list opening over this screen.
 */
public class MeasurementHomeFragment extends Fragment implements View.OnClickListener {
    @Inject
    public AnalyticsLogger analyticsLogger;

    @Inject
    public AppSettings appSettings;

    @Inject
    public DeviceRepository deviceRepository;

    @Inject
    public ServiceConnector serviceConnector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before the view exists, so the fields are set by the time onCreateView
        // and the clicks run.
        ToolConnectApplication.getComponent(requireContext()).inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measurement_home, container, false);
        view.findViewById(R.id.home_measurements).setOnClickListener(this);
        view.findViewById(R.id.home_photo_markups).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any click other than the photo markups button, including the measurements button, opens
        // the measurement list.
        Fragment list = view.getId() == R.id.home_photo_markups ? new PhotoListFragment() : new MeasurementListFragment();
        // Goes through the parent fragment manager, which must own the ldm_home_content container;
        // each click builds a new list fragment.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.ldm_home_content, list)
                .addToBackStack(null)
                .commit();
    }
}
