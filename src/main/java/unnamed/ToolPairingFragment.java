/*
 * A plain fragment with injected analyticsLogger and serviceConnector fields and no behavior of
 * its own.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.telsatix.ble.service.ServiceConnector;

import javax.inject.Inject;

public class ToolPairingFragment extends Fragment {
    @Inject
    public AnalyticsLogger analyticsLogger;

    @Inject
    public ServiceConnector serviceConnector;
}
