// Stand-in for Firebase JobDispatcher's JobService (not served); written from the callers.
// The dispatcher stand-in never starts it by itself; a test creates the service and calls onStartJob.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** @return true while work goes on in the background (then call jobFinished) */
    public abstract boolean onStartJob(JobParameters job);

    /** @return true to have the job run again */
    public abstract boolean onStopJob(JobParameters job);

    /** Reports that the work started by onStartJob is done; the stand-in keeps no record of it. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
