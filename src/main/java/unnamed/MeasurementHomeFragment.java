package unnamed;

import androidx.fragment.app.Fragment;

import com.telsatix.ble.service.ServiceConnector;

import javax.inject.Inject;

public class MeasurementHomeFragment extends Fragment {
    @Inject
    public AnalyticsLogger analyticsLogger;

    @Inject
    public AppSettings appSettings;

    @Inject
    public DeviceRepository deviceRepository;

    @Inject
    public ServiceConnector serviceConnector;
}
