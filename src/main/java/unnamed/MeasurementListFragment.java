package unnamed;

import androidx.fragment.app.Fragment;

import com.telsatix.ble.service.ServiceConnector;

import javax.inject.Inject;

public class MeasurementListFragment extends Fragment {
    @Inject
    public AnalyticsLogger analyticsLogger;

    @Inject
    public DeviceRepository deviceRepository;

    @Inject
    public ServiceConnector serviceConnector;
}
