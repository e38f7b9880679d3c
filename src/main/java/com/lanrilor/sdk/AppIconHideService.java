/*
 * Hides or restores the app's launcher icon by changing component enabled states through
 * PackageManager. handleIntent compares the action, ignoring case, with the package name plus
 * .HIDE_ICON or .UNHIDE_ICON, e.g. com.example.HIDE_ICON; any other action does nothing. Hiding
 * disables this package's MAIN/LAUNCHER activities, and unhiding enables the components named
 * after its workspace activities. Requests arrive through the job queue or directly through
 * onStartCommand.
 */
package com.lanrilor.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class AppIconHideService extends AWJobIntentService {
    /**
     * Both queries return an empty list rather than null when PackageManager returns null, so
     * callers can loop without a check.
     */
    public static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        launcherIntent.setPackage(packageName);
        List<ResolveInfo> providerActivities = packageManager.queryIntentActivities(launcherIntent, 0);
        return providerActivities == null ? new ArrayList<>() : providerActivities;
    }

    public static List<ResolveInfo> queryWorkspaceActivities(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcherIntent = new Intent("android.intent.action.WORKSPACE_MAIN", null);
        launcherIntent.addCategory("android.intent.category.WORKSPACE_LAUNCHER");
        launcherIntent.setPackage(packageName);
        List<ResolveInfo> providerActivities = packageManager.queryIntentActivities(launcherIntent, 0);
        return providerActivities == null ? new ArrayList<>() : providerActivities;
    }

    @Override
    public void handleIntent(Intent intent) {
        String packageName = getApplicationContext().getPackageName();
        String hideIntent = packageName + ".HIDE_ICON";
        String unhideIntent = packageName + ".UNHIDE_ICON";
        // Returning here keeps getAction from being called on a null intent.
        if (intent == null) {
            return;
        }
        // Unhide enables, with state 1 and flag 1 (do not kill the app), each workspace activity's
        // name with _WS removed, e.g. Main_WS becomes Main.
        if (intent.getAction().equalsIgnoreCase(unhideIntent)) {
            for (ResolveInfo info : queryWorkspaceActivities(getApplicationContext(), packageName)) {
                getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, info.activityInfo.name.replace("_WS", "")), 1, 1);
            }
        } else if (intent.getAction().equalsIgnoreCase(hideIntent)) {
            // Hide sets state 2, disabled, on every MAIN/LAUNCHER activity in this package.
            for (ResolveInfo info : queryLauncherActivities(getApplicationContext(), packageName)) {
                getPackageManager().setComponentEnabledSetting(new ComponentName(packageName, info.activityInfo.name), 2, 1);
            }
        }
    }

    // The anchor app starts this service; JobIntentService queues such a start only below Android 8.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
