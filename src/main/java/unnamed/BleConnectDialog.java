/*
 * Dialog fragment holding a ServiceConnector that BleConnectDialogInjector assigns.
 */
package unnamed;

import androidx.fragment.app.DialogFragment;

import com.telsatix.ble.service.ServiceConnector;

import javax.inject.Inject;

public class BleConnectDialog extends DialogFragment {
    @Inject
    public ServiceConnector serviceConnector;
}
