/*
 * Stand-in for the phone's job scheduler where it hands work on: Robolectric's JobScheduler keeps
 * a job that JobIntentService.enqueueWork schedules, but drops the job's work item. This shadow
 * keeps each item's intent, so that a test can hand it to the job's service as the system does
 * when it runs the job (JobIntentService.onHandleWork).
 */
package stubs.mdm;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /** The work enqueued, oldest first. */
    public static final List<Intent> WORK = new CopyOnWriteArrayList<>();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        WORK.add(work.getIntent());
        return super.enqueue(job, work);
    }
}
