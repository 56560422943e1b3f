// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (not served); written from the callers.
// Nothing runs by itself: scheduled jobs are kept by tag, so a test can read one back and run its
// service (e.g. Robolectric.setupService(...).onStartJob(job)).
package com.firebase.jobdispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseJobDispatcher {

    public static final int CANCEL_RESULT_SUCCESS = 0;

    private static final Map<String, Job> SCHEDULED = new ConcurrentHashMap<>();

    public FirebaseJobDispatcher(Driver driver) {
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Keeps the job under its tag; an existing job with the tag stays unless the new one replaces it. */
    public void mustSchedule(Job job) {
        if (job.shouldReplaceCurrent()) {
            SCHEDULED.put(job.getTag(), job);
        } else {
            SCHEDULED.putIfAbsent(job.getTag(), job);
        }
    }

    public int cancel(String tag) {
        SCHEDULED.remove(tag);
        return CANCEL_RESULT_SUCCESS;
    }

    /** The job scheduled under the tag, or null. */
    public static Job getScheduledJob(String tag) {
        return SCHEDULED.get(tag);
    }
}
