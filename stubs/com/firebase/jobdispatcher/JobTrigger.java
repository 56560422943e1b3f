// Stand-in for Firebase JobDispatcher's JobTrigger (not served); written from the callers.
package com.firebase.jobdispatcher;

public abstract class JobTrigger {

    JobTrigger() {
    }

    /** Run once between windowStart and windowEnd seconds from now (or from the last run). */
    public static final class ExecutionWindowTrigger extends JobTrigger {
        private final int windowStart;
        private final int windowEnd;

        ExecutionWindowTrigger(int windowStart, int windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
        }

        public int getWindowStart() {
            return windowStart;
        }

        public int getWindowEnd() {
            return windowEnd;
        }
    }
}
