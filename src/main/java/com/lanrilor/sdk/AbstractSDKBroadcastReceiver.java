/*
 * Turns incoming broadcasts into work for the app's own intent service, whose class name is the
 * package name plus .LanriLorSDKIntentService. onReceive maps an enrollment-complete broadcast
 * onto the generic SDK action. It sends SDK actions to that service, routing clear-app-data ones
 * through sendClearAppDataIntent, and gives every other action to handlePackageChange. That method
 * acts only on package add and remove events for packages SdkManager reports as enrolled. It
 * messages the service on removal, and it starts AnchorAppUpgradeRunnable on a new thread when an
 * add replaces an existing install.
 */
package com.lanrilor.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.lanrilor.sdk.shareddevice.ClearReasonCode;

import unnamed.AnchorAppUpgradeRunnable;
import unnamed.SdkManager;

public class AbstractSDKBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static form of sendAnchorAppUpgradeBroadcast that takes the receiver as an argument and only
     * forwards to it.
     */
    public static void notifyAnchorAppUpgraded(AbstractSDKBroadcastReceiver receiver, Context context, boolean isUpgraded) {
        receiver.sendAnchorAppUpgradeBroadcast(context, isUpgraded);
    }

    /**
     * Nothing is broadcast here: the intent is queued for this app's intent service, whose
     * onHandleWork reads the anchor_app_upgraded message type and the is_anchorapp_upgrade flag.
     */
    public final void sendAnchorAppUpgradeBroadcast(Context context, boolean isUpgraded) {
        Log.v("LanriLorSDK", "Send broadcast to inform apps about the AnchorApp upgrade. isUpgrade : " + isUpgraded);
        Intent intent = new Intent("com.lanrilor.sdk.INTENT_ANCHORAPP_UPGRADED");
        intent.putExtra("message_type", "anchor_app_upgraded");
        intent.putExtra("is_anchorapp_upgrade", isUpgraded);
        LanriLorSDKBaseIntentService.startServiceByName(context, intent, getServiceClassName(context));
    }

    /**
     * For package com.example the result is com.example.LanriLorSDKIntentService; if no class has
     * that name, startServiceByName logs the error and starts nothing.
     */
    public static final String getIntentServiceClassName(Context context) {
        return context.getPackageName() + ".LanriLorSDKIntentService";
    }

    public static final String getBroadcastAction(Context context) {
        return context.getPackageName() + ".airwatchsdk.BROADCAST";
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String receivedAction = intent.getAction();
        Log.v("LanriLorSDK", "Received broadcast for action:" + receivedAction);
        // The enrollment-complete action is rewritten as the generic SDK action with message_type
        // enrollment_complete, so isSdkAction accepts it and the service calls
        // onEnrollmentComplete.
        if ("com.lanrilor.enrollment.NOTIFYENROLLCOMPLETE".equals(receivedAction)) {
            intent.putExtra("message_type", "enrollment_complete").putExtra("broadcast_from", "com.lanrilor.androidagent");
            receivedAction = "com.lanrilor.sdk.BROADCAST";
        }
        // Every action outside the three SDK actions, including package events, goes to
        // handlePackageChange, which ignores anything but add and remove.
        if (!isSdkAction(context, receivedAction)) {
            handlePackageChange(context, intent);
            return;
        }
        String serviceToWakeClassName = getServiceClassName(context);
        // Marks the message as coming from outside the app, so handleClearAppData checks its
        // message_token through SdkManager before acting on it.
        intent.putExtra("is_local_broadcast", false);
        if ("clear_app_data".equals(intent.getStringExtra("message_type"))) {
            sendClearAppDataIntent(context.getApplicationContext(), intent);
        } else {
            LanriLorSDKBaseIntentService.startServiceByName(context, intent, serviceToWakeClassName);
        }
        Log.v("LanriLorSDK", "Delegated broadcast to IntentService: " + serviceToWakeClassName);
    }

    public static void sendClearAppDataIntent(Context mContext, Intent intent) {
        Log.d("LanriLorSDK", "sending intent to service to clear app data");
        intent.setClassName(mContext, mContext.getPackageName() + ".LanriLorSDKIntentService");
        intent.putExtra("need_clear_appdata", true);
        // From API 26 the clear intent starts directly as a foreground service, skipping the job
        // queue; older versions enqueue it like other work.
        if (Build.VERSION.SDK_INT >= 26) {
            mContext.startForegroundService(intent);
            return;
        }
        LanriLorSDKBaseIntentService.startServiceByName(mContext, intent, mContext.getPackageName() + ".LanriLorSDKIntentService");
    }

    public final String getServiceClassName(Context context) {
        return getIntentServiceClassName(context);
    }

    public final void handlePackageChange(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.PACKAGE_ADDED".equals(action) || "android.intent.action.PACKAGE_REMOVED".equalsIgnoreCase(action)) {
            // The package name is the data URI's scheme-specific part, e.g. com.example from
            // package:com.example.
            String packageName = intent.getData().getSchemeSpecificPart();
            boolean runUpgradeTask = false;
            boolean isReplacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
            Log.v("LanriLorSDK", "Handling package action intent. Package name: " + packageName + "; Action is: " + action + "; isReplacing: " + isReplacing);
            if (SdkManager.isEnrolledPackage(context, packageName)) {
                if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                    // Only an uninstall that is not part of an update reaches this branch; it
                    // sends upgraded=false and leaves runUpgradeTask false.
                    if (!isReplacing) {
                        sendAnchorAppUpgradeBroadcast(context, isReplacing);
                        runUpgradeTask = isReplacing;
                    }
                    if (!isReplacing && (packageName.equalsIgnoreCase("com.lanrilor.workspace") || packageName.equalsIgnoreCase("com.lanrilor.vmworkspace"))) {
                        String ourPackageName = context.getPackageName();
                        // Each workspace activity's name with _WS removed (Main_WS becomes Main)
                        // is set to state 1, enabled, with flag 1, do not kill the app. After
                        // that, a local clear request with reason ANCHOR_APP_UN_INSTALLED goes to
                        // the service.
                        for (ResolveInfo resolveInfo : AppIconHideService.queryWorkspaceActivities(context, ourPackageName)) {
                            context.getPackageManager().setComponentEnabledSetting(new ComponentName(ourPackageName, resolveInfo.activityInfo.name.replace("_WS", "")), 1, 1);
                        }
                        Intent intentCallServiceToClear = new Intent();
                        intentCallServiceToClear.putExtra("message_type", "clear_app_data");
                        intentCallServiceToClear.putExtra("need_clear_appdata", true);
                        intentCallServiceToClear.putExtra("is_local_broadcast", true);
                        intentCallServiceToClear.putExtra("clear_app_request_code", ClearReasonCode.ANCHOR_APP_UN_INSTALLED);
                        LanriLorSDKBaseIntentService.startServiceByName(context, intentCallServiceToClear, getServiceClassName(context));
                    }
                } else {
                    // For PACKAGE_ADDED the upgrade task runs only when the add replaces an
                    // existing install.
                    runUpgradeTask = isReplacing;
                }
                if (runUpgradeTask) {
                    new Thread(new AnchorAppUpgradeRunnable(this, context, isReplacing, action)).start();
                }
            }
        }
    }

    public final boolean isSdkAction(Context context, String receivedAction) {
        return receivedAction.equals(getBroadcastAction(context)) || receivedAction.equals("com.lanrilor.sdk.PROFILE_BROADCAST_ACTION") || receivedAction.equals("com.lanrilor.sdk.BROADCAST");
    }
}
