package unnamed;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * The app's start-up state, made by ToolConnectApplication before anything else. It is busy while
 * the app is starting: from init until the main thread is done with Application.onCreate.
 */
public class AppInitializer {
    public static AppInitializer instance;

    public final Application application;
    public volatile boolean busy;

    public AppInitializer(Application application) {
        this.application = application;
    }

    public static void init(Application application) {
        if (instance == null) {
            AppInitializer initializer = new AppInitializer(application);
            initializer.busy = true;
            new Handler(Looper.getMainLooper()).post(() -> initializer.busy = false);
            instance = initializer;
        }
    }

    public static AppInitializer getInstance(Context context) {
        if (instance == null) {
            init((Application) context.getApplicationContext());
        }
        return instance;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * The tool tracking service reports the tools seen together with the phone's location, so it
     * is needed only when the app may read the location.
     */
    public boolean isServiceRequired() {
        return ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
