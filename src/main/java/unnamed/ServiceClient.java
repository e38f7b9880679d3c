package unnamed;

import com.telsatix.toolconnect.SplashActivity;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.htas.activities.CreatePhotoMarkupActivity;
import com.telsatix.toolconnect.oneconnect.OneConnectApiManager;
import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * The injection entry points reached through ToolConnectApplication.getServiceClient. Each inject
 * call fills the @Inject fields of its argument before it returns. The other names callers use
 * (addListener, register, registerListener) are the same injection.
 */
public interface ServiceClient {
    void inject(SplashActivity splashActivity);

    void inject(HomeActivity homeActivity);

    void inject(CreatePhotoMarkupActivity createPhotoMarkupActivity);

    void inject(OneConnectApiManager oneConnectApiManager);

    void inject(ToolControlFragment toolControlFragment);

    void inject(ToolListFragment toolListFragment);

    void inject(ToolDetailsFragment toolDetailsFragment);

    void inject(ToolLocationFragment toolLocationFragment);

    void inject(ScheduleFragment scheduleFragment);

    void inject(AlertSettingsFragment alertSettingsFragment);

    void inject(LightControlFragment lightControlFragment);

    void inject(AddToolFragment addToolFragment);

    void inject(DrillConfigFragment drillConfigFragment);

    void inject(ToolLiveConfigFragment toolLiveConfigFragment);

    void inject(RotarySettingsFragment rotarySettingsFragment);

    default void addListener(HomeActivity homeActivity) {
        inject(homeActivity);
    }

    /**
     * Runs while the manager's constructor is still executing, which reads the injected client
     * wrapper straight after.
     */
    default void register(OneConnectApiManager oneConnectApiManager) {
        inject(oneConnectApiManager);
    }

    default void register(DrillConfigFragment drillConfigFragment) {
        inject(drillConfigFragment);
    }

    default void registerListener(LightControlFragment lightControlFragment) {
        inject(lightControlFragment);
    }
}
