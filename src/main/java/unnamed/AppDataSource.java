/*
 * A single shared instance builds a JSON string holding the package name and version name of the
 * app whose context SdkManager holds.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application data the SDK adds to a diagnostic upload: the app's package and version.
 */
public class AppDataSource {
    private static final AppDataSource instance = new AppDataSource();

    public static AppDataSource getInstance() {
        return instance;
    }

    public String getAppData() {
        Context context = SdkManager.getContext();
        JSONObject data = new JSONObject();
        try {
            // With no context, the result is "{}". If the package lookup or the JSON fails, the
            // failure is logged through LogUtil and the method returns whatever was put before it,
            // not an error.
            if (context != null) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                data.put("package", info.packageName).put("version", info.versionName);
            }
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            LogUtil.logError("Cannot read the app's package info", e);
        }
        return data.toString();
    }
}
