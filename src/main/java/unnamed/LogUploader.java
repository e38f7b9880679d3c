package unnamed;

import android.content.Context;

/**
 * Answers the anchor app's request for the app's logs over a period: from now on messages at the
 * requested level are captured for the next upload.
 */
public final class LogUploader {
    private LogUploader() {
    }

    public static void uploadLogs(Context context, int timestamp, int logLevel) {
        if (!LogUtil.isInitialized()) {
            LogUtil.init(context);
        }
        LogUtil.setLogLevel(logLevel);
        LogUtil.setCapturing(true);
        LogUtil.info("LanriLorSDK", "Capturing logs for upload, requested at " + timestamp);
    }
}
