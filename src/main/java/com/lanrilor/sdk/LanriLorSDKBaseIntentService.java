/*
 * Base for the app's intent service. Each message arrives as an intent whose message_type extra
 * picks a handler, and most handlers end in an abstract or empty callback that subclasses fill in.
 * Static helpers queue work on JobIntentService under a job id kept per service class in the
 * shared jobIds map. onHandleWork runs queued messages on the worker thread and fetches data from
 * SdkManager where a callback needs it, while onStartCommand takes clear_app_data starts off the
 * queue. handleClearAppData accepts a clear request locally or after a token check, then calls
 * onClearAppData.
 */
package com.lanrilor.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.lanrilor.sdk.shareddevice.ClearReasonCode;

import java.util.HashMap;
import java.util.Map;

import unnamed.ClearAppDataTask;
import unnamed.LoggingSettings;
import unnamed.LogUploader;
import unnamed.LogUtil;
import unnamed.PolicyResponse;
import unnamed.ProfileResponse;
import unnamed.SdkManager;
import unnamed.SdkSettingsFetcher;

public abstract class LanriLorSDKBaseIntentService extends AWJobIntentService {
    /**
     * Shared by every instance and touched only inside the synchronized getJobId; maps a service
     * class name to its job id.
     */
    public static Map<String, Integer> jobIds = new HashMap<>();
    /**
     * Next candidate job id; getJobId advances it past ids already present in jobIds.
     */
    public static int nextJobId = 10001;

    public abstract void onAnchorAppStatus(Context context, ProfileResponse profileResponse);

    public abstract void onAnchorAppUpgraded(Context context, boolean isUpgrade);

    /**
     * Static form of handleClearAppData that takes the service instance as an argument.
     */
    public static void dispatchToService(LanriLorSDKBaseIntentService service, Context context, Intent intent) {
        service.handleClearAppData(context, intent);
    }

    public abstract void onAppConfigReceived(Bundle bundle);

    public abstract void onApplicationProfile(Context context, String profileId, PolicyResponse policyResponse);

    /**
     * This hook and the other non-abstract ones below do nothing by default, unlike the abstract
     * callbacks subclasses must implement.
     */
    public void onAutoEnrollmentFinished(int status) {
    }

    public abstract void onClearAppData(Context context, ClearReasonCode clearReasonCode);

    public void onEnrollmentComplete(Context context, String broadcastedFrom) {
    }

    public void onOgUpdateStatus(Context context) {
    }

    public void onProfileBroadcast(Context context, String profileGroupType, String profileGroupUuid, boolean profileGroupStatus) {
    }

    /**
     * A LanriLorSDKException from either call is logged and not rethrown.
     */
    public final void fetchSdkSettings(Context context) {
        try {
            SdkSettingsFetcher.create(SdkManager.init(context)).fetch();
        } catch (LanriLorSDKException exception) {
            LogUtil.error("LanriLorSDK", "Error fetching and notification of SDK configuration settings", exception);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the message_type lookup and goes straight to JobIntentService.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Clear requests bypass the job queue: ClearAppDataTask takes the intent, and the method
        // returns 2 (START_NOT_STICKY) without calling super.
        if ("clear_app_data".equals(intent.getStringExtra("message_type"))) {
            new ClearAppDataTask(this, intent).execute(new Void[0]);
            return 2;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public final void handleClearAppData(Context context, Intent intent) {
        String messageType = intent.getStringExtra("message_type");
        String messageToken = intent.getStringExtra("message_token");
        // An intent without a message_type is ignored without any log.
        if (messageType != null) {
            // Local requests (is_local_broadcast true) skip the token check. Others must pass
            // SdkManager.isAllowed on message_token, and a LanriLorSDKException from init or the
            // check drops the request.
            boolean isValid = intent.getBooleanExtra("is_local_broadcast", false);
            if (!isValid) {
                try {
                    isValid = SdkManager.init(context).isAllowed(messageToken);
                } catch (LanriLorSDKException exception) {
                    LogUtil.error("LanriLorSDK", "Invalid Clear Message" + messageType);
                    return;
                }
                // Outside requests are tagged ANCHOR_APP here, replacing any reason the sender
                // supplied.
                intent.putExtra("clear_app_request_code", ClearReasonCode.ANCHOR_APP);
                LogUtil.debug("SDK CLEAR APP:", "app clear triggered by anchor app");
            } else {
                LogUtil.debug("SDK CLEAR APP:", "app clear triggered locally");
            }
            if (isValid) {
                // A valid request without need_clear_appdata set returns silently. A missing
                // reason becomes UNKNOWN and is written back into the intent.
                if (intent.getBooleanExtra("need_clear_appdata", false)) {
                    ClearReasonCode reasonCode = (ClearReasonCode) intent.getSerializableExtra("clear_app_request_code");
                    if (reasonCode == null) {
                        reasonCode = ClearReasonCode.UNKNOWN;
                        intent.putExtra("clear_app_request_code", reasonCode);
                    }
                    LogUtil.debug("SDK CLEAR APP:", "clear application data received calling onClearMethod in service");
                    // The stored enrolled anchor package name is overwritten before the subclass
                    // callback runs.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("awSdkEnrolledAnchorAppPkgName", "").apply();
                    onClearAppData(context, reasonCode);
                    return;
                }
                return;
            }
            // Only outside requests whose token check returned false reach this log.
            LogUtil.info("LanriLorSDK", "Intent: " + messageType + " dropped. Insufficient data to process");
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Runs on the JobIntentService worker thread; a LanriLorSDKException from any branch is
        // caught below and logged.
        if (intent != null) {
            try {
                Context context = getApplicationContext();
                String messageType = intent.getStringExtra("message_type");
                LogUtil.info("LanriLorSDK", "Received LanriLorSDKIntentService intent of messageType: " + messageType);
                // A null or empty message_type does nothing; unknown values are logged as invalid.
                if (!TextUtils.isEmpty(messageType)) {
                    switch (messageType) {
                        case "application_profile": {
                            String profileID = intent.getStringExtra("profile_id");
                            // The profile callback fires only for a non-empty profile_id, with the
                            // policy read from SdkManager at that moment.
                            if (profileID != null && profileID.length() > 0) {
                                onApplicationProfile(context, profileID, SdkManager.init(context).getPolicyResponse());
                            }
                            break;
                        }
                        case "com.lanrilor.intent.action.auto_enrollment_finished":
                            // Status 1 is passed every time; the intent carries no status of its
                            // own.
                            onAutoEnrollmentFinished(1);
                            break;
                        case "anchor_app_status":
                            onAnchorAppStatus(context, SdkManager.init(context).getProfileResponse());
                            break;
                        case "og_update_status":
                            onOgUpdateStatus(context);
                            break;
                        case "anchor_app_upgraded":
                            onAnchorAppUpgraded(context, intent.getBooleanExtra("is_anchorapp_upgrade", false));
                            break;
                        case "req_app_logs":
                            // Missing log_period or log_level extras default to 0, and a period of
                            // 0 selects the SdkManager upload in uploadAppLogs.
                            uploadAppLogs(context, intent.getIntExtra("log_period", 0), intent.getIntExtra("log_level", 0));
                            break;
                        case "sdk_profile_broadcast":
                            fetchSdkSettings(context);
                            break;
                        case "profile_broadcast": {
                            String profileGroupType = intent.getStringExtra("profileGroupType");
                            String profileGroupUuid = intent.getStringExtra("profileGroupUUID");
                            boolean profileGroupStatus = intent.getBooleanExtra("profileGroupStatus", false);
                            // Only an enabled LoggingSettingsV2 group changes LogUtil's level: the
                            // configured level when logging is on, otherwise the fixed 7. The
                            // subclass hook runs for every profile broadcast.
                            if (profileGroupType.equals("LoggingSettingsV2") && profileGroupStatus) {
                                LoggingSettings loggingSettings = SdkManager.init(context).getLoggingSettings();
                                if (loggingSettings.isEnabled()) {
                                    LogUtil.setLogLevel(loggingSettings.getLogLevel());
                                } else {
                                    LogUtil.setLogLevel(7);
                                }
                            }
                            onProfileBroadcast(context, profileGroupType, profileGroupUuid, profileGroupStatus);
                            break;
                        }
                        case "app_config_changed":
                            handleAppConfigChanged(context);
                            break;
                        case "enrollment_complete":
                            onEnrollmentComplete(context, intent.getStringExtra("broadcast_from"));
                            break;
                        case "clear_app_data":
                            handleClearAppData(context, intent);
                            break;
                        default:
                            LogUtil.error("LanriLorSDK", "Invalid Message" + messageType);
                            break;
                    }
                }
            } catch (LanriLorSDKException e) {
                LogUtil.error("LanriLorSDK", "LanriLorSDK Invalid Intent", e);
            }
        }
    }

    public final void handleAppConfigChanged(Context context) {
        try {
            onAppConfigReceived(SdkManager.init(context.getApplicationContext()).getSdkBundle());
        } catch (LanriLorSDKException e) {
            LogUtil.error("LanriLorSDK", "LanriLorSDK exception getting app configuration", e);
        }
    }

    /**
     * Diagnostic data is uploaded first once SdkManager.init succeeds. A timestamp of 0 then
     * uploads application logs through SdkManager; any other value turns on LogUtil uploads and
     * passes the timestamp and level to LogUploader.
     */
    public final void uploadAppLogs(Context context, int timestamp, int logLevel) {
        try {
            SdkManager sdkManager = SdkManager.init(getApplicationContext());
            LogUtil.info("LanriLorSDK", "Uploading Application Logs");
            sdkManager.uploadDiagnosticData();
            if (timestamp == 0) {
                sdkManager.uploadApplicationLogs();
                return;
            }
            LogUtil.setUploadEnabled(true);
            LogUploader.uploadLogs(context, timestamp, logLevel);
        } catch (LanriLorSDKException uploadAppLogException) {
            LogUtil.error("LanriLorSDK", "Error:", uploadAppLogException);
        }
    }

    /**
     * The class name is resolved by reflection; if no such class exists, the error is logged and
     * nothing is started.
     */
    public static void startServiceByName(Context context, Intent intent, String className) {
        intent.setClassName(context, className);
        try {
            startBackgroundService(context, intent, Class.forName(className));
        } catch (ClassNotFoundException e) {
            LogUtil.info("LanriLorSDK", "Unable to run intent Service", e);
        }
    }

    public static void startBackgroundService(Context context, Intent intent, Class<?> cls) {
        // JobIntentService needs one fixed job id for each service class, which getJobId supplies
        // from the shared map.
        intent.setClass(context, cls);
        String serviceName = cls.getName();
        int jobId = getJobId(serviceName);
        LogUtil.info("AWSDKIntentService", " start background service by class: " + serviceName);
        JobIntentService.enqueueWork(context, cls, jobId, intent);
    }

    // Assigns each service class a stable job id, skipping ids already taken.
    public static synchronized int getJobId(String cls) {
        // Example: with an empty map the first class gets 10001. A second class finds 10001 taken,
        // advances to 10002 and gets it. Asking again for the first class returns 10001 from the
        // map.
        if (!jobIds.containsKey(cls)) {
            while (jobIds.containsValue(nextJobId)) {
                nextJobId++;
            }
            jobIds.put(cls, nextJobId);
            return nextJobId;
        }
        return jobIds.get(cls).intValue();
    }
}
