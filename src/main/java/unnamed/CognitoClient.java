/*
 * Declares the graph's entry points. A caller passes itself to the matching inject overload, and
 * the graph sets that object's @Inject fields. Java chooses the overload from the argument's
 * static type, so each screen must be passed as its own declared class to reach its own method.
 * CognitoClientFactory.create builds the graph from an AppModule that wraps the application.
 * Inject calls need a graph that has already been built, and a screen's fields stay null until its
 * inject call has run.
 */
package unnamed;

import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;
import com.telsatix.toolconnect.authentication.RegistrationActivity;
import com.telsatix.toolconnect.htas.activities.LDMHomeActivity;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.fragments.RotaryLaserDiagnosticsContentFragment;
import com.telsatix.toolconnect.localization.CountryPickerActivity;
import com.telsatix.toolconnect.localization.EulaActivity;
import com.telsatix.toolconnect.localization.PrivacyPolicyActivity;
import com.telsatix.toolconnect.localization.TermsOfUseActivity;
import com.telsatix.toolconnect.trackingservice.ToolTrackingService;

/**
 * The object graph as the application holds it (ToolConnectApplication.cognitoClient, also
 * returned by getComponent): the ServiceClient entry points plus an inject method for every other
 * screen, dialog and service whose fields it fills. ToolConnectComponent is the implementation.
 */
public interface CognitoClient extends ServiceClient {
    /**
     * Fills the application's fields. Building the service connector here is what starts the
     * BLE service binding.
     */
    ToolConnectApplication injectApplication(ToolConnectApplication application);

    /**
     * The void form for the application; unlike injectApplication, it hands nothing back.
     */
    void inject(ToolConnectApplication toolConnectApplication);

    void inject(BottomSheet bottomSheet);

    void inject(HomeFragment homeFragment);

    void inject(ToolOverviewFragment toolOverviewFragment);

    void inject(ToolModeFragment toolModeFragment);

    void inject(ToolStatusFragment toolStatusFragment);

    void inject(ToolUsageFragment toolUsageFragment);

    void inject(ToolInfoFragment toolInfoFragment);

    void inject(ToolLockFragment toolLockFragment);

    void inject(ToolFirmwareFragment toolFirmwareFragment);

    void inject(ToolSettingsFragment toolSettingsFragment);

    void inject(ToolSpeedFragment toolSpeedFragment);

    void inject(ToolTimerFragment toolTimerFragment);

    void inject(ToolPresetFragment toolPresetFragment);

    void inject(ToolBatteryFragment toolBatteryFragment);

    void inject(ToolAlarmFragment toolAlarmFragment);

    void inject(ToolConfigFragment toolConfigFragment);

    void inject(ToolDiagnosticsFragment toolDiagnosticsFragment);

    void inject(ToolPairingFragment toolPairingFragment);

    void inject(ToolTrackingFragment toolTrackingFragment);

    void inject(ToolSecurityFragment toolSecurityFragment);

    void inject(BleConnectDialog bleConnectDialog);

    void inject(SaveConfigDialog saveConfigDialog);

    void inject(KitchenSinkDetailFragment kitchenSinkDetailFragment);

    /**
     * The country picker, EULA, privacy policy and terms activities all come from the localization
     * package imported above.
     */
    void inject(CountryPickerActivity countryPickerActivity);

    void inject(EulaActivity eulaActivity);

    void inject(ToolSupportFragment toolSupportFragment);

    void inject(ToolFeedbackFragment toolFeedbackFragment);

    void inject(RegionFragment regionFragment);

    void inject(AuthenticationActivity authenticationActivity);

    void inject(SignInFragment signInFragment);

    void inject(ToolHistoryFragment toolHistoryFragment);

    void inject(ToolRegistrationFragment toolRegistrationFragment);

    void inject(ToolSummaryFragment toolSummaryFragment);

    void inject(InstructionManualFragment instructionManualFragment);

    void inject(ToolTipsFragment toolTipsFragment);

    void inject(MeasurementListFragment measurementListFragment);

    void inject(MeasurementHomeFragment measurementHomeFragment);

    void inject(PhotoListFragment photoListFragment);

    void inject(MeasurementHistoryFragment measurementHistoryFragment);

    void inject(MeasurementUnitsFragment measurementUnitsFragment);

    /**
     * LDMHomeActivity and MeasurementDetailActivity come from the htas.activities package, not
     * from this one.
     */
    void inject(LDMHomeActivity ldmHomeActivity);

    void inject(PhotoMarkupFragment photoMarkupFragment);

    void inject(PhotoDetailFragment photoDetailFragment);

    void inject(ToolHelpFragment toolHelpFragment);

    void inject(MeasurementDetailActivity measurementDetailActivity);

    void inject(RegistrationActivity registrationActivity);

    void inject(ToolTrackingService toolTrackingService);

    /**
     * Not a screen: a network listener also receives its fields through this graph.
     */
    void inject(NetworkStateListener networkStateListener);

    void inject(DetectorListFragment detectorListFragment);

    void inject(DetectorSettingsFragment detectorSettingsFragment);

    void inject(LaserStatusFragment laserStatusFragment);

    void inject(LaserControlFragment laserControlFragment);

    void inject(LaserSettingsFragment laserSettingsFragment);

    void inject(PrivacyPolicyActivity privacyPolicyActivity);

    void inject(DetectorPairFragment detectorPairFragment);

    /**
     * This type comes from the htas.fragments package imported above, not from this package.
     */
    void inject(RotaryLaserDiagnosticsContentFragment rotaryLaserDiagnosticsContentFragment);

    void inject(AboutFragment aboutFragment);

    void inject(LanguageFragment languageFragment);

    void inject(LegalFragment legalFragment);

    void inject(TermsOfUseActivity termsOfUseActivity);

    void inject(RotaryLaserDetailsFragment rotaryLaserDetailsFragment);

    /**
     * A member of an interface, so it is implicitly public and static. Its private constructor
     * keeps it a holder of create.
     */
    final class CognitoClientFactory {
        private CognitoClientFactory() {
        }

        /**
         * A new graph for the application. Its providers are built lazily, on the first inject.
         */
        public static CognitoClient create(ToolConnectApplication application) {
            // Each call builds a separate graph around its own AppModule, so two calls give two
            // graphs whose values are kept apart.
            return ToolConnectComponent.builder().setModule(new AppModule(application)).build();
        }
    }
}
