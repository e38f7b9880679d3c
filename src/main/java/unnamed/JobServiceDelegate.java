/*
 * Declares how a background job handler processes scheduled jobs and intents, and reports which
 * API levels it supports.
 */
package unnamed;

import android.app.job.JobParameters;
import android.content.Intent;

/**
 * Interface for controlling background jobs.
 */
public interface JobServiceDelegate {

    void handleJob(JobParameters jobParameters, boolean rescheduleRequested);

    void handleIntent(final Intent intent);

    boolean isSupported(final int apiLevel);
}
