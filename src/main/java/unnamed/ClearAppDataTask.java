/*
 * Runs the intent service's clear-app-data dispatch on an AsyncTask worker thread, away from the
 * main thread. The task returns no result and defines no completion step.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanrilor.sdk.LanriLorSDKBaseIntentService;

/**
 * Handles a clear-app-data request of the intent service off the main thread.
 */
public class ClearAppDataTask extends AsyncTask<Void, Void, Void> {
    public final LanriLorSDKBaseIntentService service;
    public final Intent intent;

    public ClearAppDataTask(LanriLorSDKBaseIntentService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The service is passed as both of dispatchToService's first two arguments.
        LanriLorSDKBaseIntentService.dispatchToService(service, service, intent);
        return null;
    }
}
