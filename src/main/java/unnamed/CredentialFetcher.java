package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.SplashActivity;

/**
 * Launch work of a signed-out start, run off the main thread. A signed-out user has no stored
 * cloud credentials to load, so the launch is finished at once: the splash screen hears so through
 * "ACTION_APPLICATION_LAUNCH_FINISHED" and moves on to the onboarding or the sign-in.
 */
public class CredentialFetcher implements Runnable {
    public final SplashActivity activity;
    public final Context context;

    public CredentialFetcher(SplashActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        AndroidLog.d("AWS", " >> signed out, no credentials to load");
        // Posted to the main thread, so it arrives after onResume has registered the receiver.
        new Handler(Looper.getMainLooper()).post(() -> BroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.telsatix.toolconnect.ACTION_APPLICATION_LAUNCH_FINISHED")));
    }
}
