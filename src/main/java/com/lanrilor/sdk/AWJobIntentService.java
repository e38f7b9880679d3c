/*
 * Forwards each unit of JobIntentService work from onHandleWork to handleIntent, which is empty
 * here, after logging the instance. Subclasses override either method.
 */
package com.lanrilor.sdk;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

public class AWJobIntentService extends JobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Log.d("AW Background Service", "hanlde intent for " + this);
        handleIntent(intent);
    }

    @Deprecated
    public void handleIntent(Intent intent) {
    }
}
