/*
 * Launch screen that records a deep-link target, injects its dependencies and decides which screen
 * to open next. onCreate parses the intent data and starts a countdown, plus a background
 * credential fetch when logged out. With no connection it navigates at once; otherwise it waits
 * for the launch-finished broadcast registered in onResume. navigateNext picks home,
 * authentication, country picker or terms of use from the login state and stored settings, and
 * navigatedInCreate keeps onResume from navigating a second time.
 */
package com.telsatix.toolconnect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.telsatix.ble.log.AndroidLog;
import com.telsatix.toolconnect.authentication.AuthenticationActivity;
import com.telsatix.toolconnect.home.HomeActivity;
import com.telsatix.toolconnect.localization.CountryPickerActivity;
import com.telsatix.toolconnect.localization.TermsOfUseActivity;

import javax.inject.Inject;

import unnamed.AccountRepository;
import unnamed.AppSettings;
import unnamed.BroadcastManager;
import unnamed.ConnectivityChecker;
import unnamed.CrashHandler;
import unnamed.LaunchBroadcastReceiver;
import unnamed.SdkManager;
import unnamed.CountdownTimer;
import unnamed.CredentialFetcher;

public class SplashActivity extends Activity {
    @Inject
    public AccountRepository session;

    @Inject
    public AppSettings userStore;

    public BroadcastReceiver launchReceiver;
    public SdkManager launchListener = null;
    public ProgressBar progressBar;
    public ConnectivityChecker connectivityChecker;
    private boolean navigatedInCreate = false;

    public static void startNavigation(SplashActivity activity) {
        activity.navigateNext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        Uri data = this.getIntent().getData();

        if (data != null) {
            String dataString = data.toString();
            // split drops trailing empty strings, so the last segment of "x/mac/AB12/" is "AB12".
            // The "/mac/" check wins when both markers appear.
            String[] items = dataString.split("/");
            String itemId = items[items.length-1];

            if (dataString.contains("/mac/")) {
                ToolConnectApplication.deepLinkMac = itemId;
            }
            else if (dataString.contains("/itemid/")) {
                ToolConnectApplication.deepLinkItemId = itemId;
            }
        }

        progressBar = findViewById(R.id.progress_circular_splash);
        connectivityChecker = ConnectivityChecker.getInstance(this);
        // Injection must come before startCountdown and navigateNext, which both read the injected
        // session.
        ToolConnectApplication.getServiceClient(this).inject(this);
        startCountdown();

        // Offline there is no launch broadcast to wait for, so the flow moves on at once and marks
        // the navigation for onResume.
        if (!connectivityChecker.isConnected()) {
            navigatedInCreate = true;
            navigateNext();
        }
        else {
            launchReceiver = new LaunchBroadcastReceiver(this);
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
    }

    public static ProgressBar getProgressBar(SplashActivity activity) {
        return activity.progressBar;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static SdkManager getLaunchListener(SplashActivity activity) {
        return activity.launchListener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // activity is in the foreground.
        BroadcastManager.getInstance(this)
                .unregisterReceiver(launchReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!connectivityChecker.isConnected()) {
            // The onResume that directly follows an offline onCreate only clears the flag, because
            // onCreate already navigated. Later offline resumes navigate again.
            if (navigatedInCreate) {
                navigatedInCreate = false;
            } else {
                navigateNext();
            }
        }
        else {
            BroadcastManager.getInstance(this)
                    .registerReceiver(launchReceiver, new IntentFilter("com.telsatix.toolconnect.ACTION_APPLICATION_LAUNCH_FINISHED"));
        }
    }

    public static SdkManager setLaunchListener(SplashActivity activity, SdkManager listener) {
        activity.launchListener = listener;
        return listener;
    }

    public final void navigateNext() {
        AndroidLog.d("Launch**", " ** " + session.isLoggedIn());
        progressBar.setProgress(progressBar.getMax());

        if (session.isLoggedIn()) {
            userStore.prepareSession();
            userStore.updateLaunchState();
            Intent nextIntent = new Intent(this, HomeActivity.class);
            Intent launchIntent = getIntent();

            // Extras of the launching intent are copied onto the next intent only when there is at
            // least one.
            if(launchIntent != null
                    && launchIntent.getExtras() != null
                    && !launchIntent.getExtras().isEmpty()){
                nextIntent.putExtras(launchIntent);
            }

            // NEW_TASK with CLEAR_TASK clears the existing task, so the splash screen is not left
            // behind even without finish.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(nextIntent);
        }
        else if (userStore.isCountrySet()
                && userStore.isTermsAccepted()
                && userStore.isOnboardingDone()) {
            // Reached only when logged out with country, terms and onboarding all done. is_auth is
            // added on top of any copied extras.
            Intent nextIntent = new Intent(this, AuthenticationActivity.class);
            Intent launchIntent = getIntent();

            if(launchIntent != null
                    && launchIntent.getExtras() != null
                    && !launchIntent.getExtras().isEmpty()){
                nextIntent.putExtras(launchIntent);
            }

            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            nextIntent.putExtra("is_auth", true);
            startActivity(nextIntent);
            finish();
        }
        else if(userStore.getCountry() == null) {
            // With no stored country, the terms and onboarding flags are reset too, so the whole
            // setup sequence restarts from the country picker.
            userStore.resetCountry();
            userStore.resetTerms();
            userStore.resetOnboarding();
            startActivity(new Intent(this, CountryPickerActivity.class));
            overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
            finish();
        }
        else {
            // Remaining case: a country value is stored, but the three setup checks above did not
            // all pass.
            startActivity(new Intent(this, TermsOfUseActivity.class));
            overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
            finish();
        }
    }

    public final void startCountdown() {
        // Credentials are fetched only for logged-out users. Exceptions thrown while starting the
        // thread are logged, and the countdown still starts.
        if (!session.isLoggedIn()) {
            try {
                fetchCredentials(this);

            } catch (Exception e) {
                AndroidLog.d("AWS"," >> "+e.getMessage());
            }
        }

        int[] delay = new int[]{10};
        new CountdownTimer(SplashActivity.this, 5000, 50, delay).start();
    }

    public final void fetchCredentials(final Context context) {
        // Runs CredentialFetcher on a new thread, so the work stays off the main thread.
        Thread thread = new Thread(new CredentialFetcher(this, context));
        thread.start();
    }
}
