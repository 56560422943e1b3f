// Stand-in for Firebase JobDispatcher's Constraint (not served); written from the callers.
package com.firebase.jobdispatcher;

/** Flags for Job.Builder.setConstraints. */
public final class Constraint {

    public static final int ON_UNMETERED_NETWORK = 1;
    public static final int ON_ANY_NETWORK = 2;
    public static final int DEVICE_CHARGING = 4;
    public static final int DEVICE_IDLE = 8;

    private Constraint() {
    }
}
