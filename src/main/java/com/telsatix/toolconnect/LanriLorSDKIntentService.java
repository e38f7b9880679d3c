/*
 * Receives the device-management SDK's callbacks through the base intent service and writes one
 * info line to the log for each. The profile response, configuration bundle and policy response
 * are not read; only the upgrade flag, profile id and clear reason are logged. Only a clear
 * request acts beyond logging.
 */
package com.telsatix.toolconnect;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.lanrilor.sdk.LanriLorSDKBaseIntentService;
import com.lanrilor.sdk.shareddevice.ClearReasonCode;

import unnamed.LogUtil;
import unnamed.PolicyResponse;
import unnamed.ProfileResponse;

/**
 * The intent service the device-management SDK's broadcast receiver forwards to
 * (&lt;package&gt;.LanriLorSDKIntentService). The app records the SDK's messages in the log, and
 * clears its data when asked to.
 */
public class LanriLorSDKIntentService extends LanriLorSDKBaseIntentService {
    private static final String TAG = "LanriLorSDKIntentService";

    @Override
    public void onAnchorAppStatus(Context context, ProfileResponse profileResponse) {
        LogUtil.info(TAG, "Anchor app status received");
    }

    @Override
    public void onAnchorAppUpgraded(Context context, boolean isUpgrade) {
        LogUtil.info(TAG, "Anchor app upgraded: " + isUpgrade);
    }

    @Override
    public void onAppConfigReceived(Bundle bundle) {
        LogUtil.info(TAG, "App configuration received");
    }

    @Override
    public void onApplicationProfile(Context context, String profileId, PolicyResponse policyResponse) {
        LogUtil.info(TAG, "Application profile received: " + profileId);
    }

    @Override
    public void onClearAppData(Context context, ClearReasonCode clearReasonCode) {
        // The reason is logged before the call, since clearing the app's user data also stops the
        // app's process.
        LogUtil.info(TAG, "Clear app data requested: " + clearReasonCode);
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }
}
