/*
 * A bottom sheet dialog whose @Inject fields are filled by CognitoClient.inject(BottomSheet) or by
 * BottomSheetInjector's setters. Until one of these runs, the fields hold null.
 */
package unnamed;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;

import javax.inject.Inject;

/**
 * A bottom sheet the component injects; its close button (DismissClickListener) dismisses it.
 */
public class BottomSheet extends BottomSheetDialogFragment {
    @Inject
    public AccountRepository accountRepository;
    @Inject
    public AnalyticsLogger analyticsLogger;
    @Inject
    public OneConnectApiManager apiManager;
    @Inject
    public AppSettings appSettings;
    @Inject
    public AuthService authService;
    @Inject
    public ToolConnectClientWrapper clientWrapper;
    @Inject
    public DeviceRepository deviceRepository;
    @Inject
    public ServiceConnector serviceConnector;

    /**
     * Takes the sheet as an argument, so a listener that holds only the sheet can close it.
     */
    public static void onDismissClick(BottomSheet sheet) {
        sheet.dismiss();
    }
}
