/*
 * A ProjectsFragment fixed to type 3 whose analytics logger, device repository and BLE service
 * connector are filled in by the application's injection component while the fragment is created.
 */
package unnamed;

import android.os.Bundle;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

/**
 * The saved measurement groups.
 */
public class MeasurementListFragment extends ProjectsFragment {
    @Inject
    public AnalyticsLogger analyticsLogger;

    @Inject
    public DeviceRepository deviceRepository;

    @Inject
    public ServiceConnector serviceConnector;

    public MeasurementListFragment() {
        type = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate, so the three @Inject fields are still null
        // throughout the superclass's onCreate.
        ToolConnectApplication.getComponent(requireContext()).inject(this);
    }
}
