// Stand-in for Firebase JobDispatcher's JobParameters (not served); written from the callers.
package com.firebase.jobdispatcher;

public interface JobParameters {

    /** The class name of the JobService. */
    String getService();

    String getTag();
}
