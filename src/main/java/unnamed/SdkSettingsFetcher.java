package unnamed;

import com.lanrilor.sdk.LanriLorSDKException;

/**
 * Fetches the SDK settings from the anchor app and applies them: the SDK profile and the logging
 * settings.
 */
public class SdkSettingsFetcher {
    public final SdkManager sdkManager;

    private SdkSettingsFetcher(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    public static SdkSettingsFetcher create(SdkManager sdkManager) {
        return new SdkSettingsFetcher(sdkManager);
    }

    public void fetch() throws LanriLorSDKException {
        LogUtil.info("LanriLorSDK", "SDK profile: " + sdkManager.getSdkProfile());
        LoggingSettings settings = sdkManager.getLoggingSettings();
        LogUtil.setLogLevel(settings.isEnabled() ? settings.getLogLevel() : 7);
    }
}
