// Stand-in for Firebase JobDispatcher's RetryStrategy (not served); written from the callers.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final int RETRY_POLICY_EXPONENTIAL = 1;
    public static final int RETRY_POLICY_LINEAR = 2;

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30, 3600);

    private final int policy;
    private final int initialBackoff;
    private final int maximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }

    public int getPolicy() {
        return policy;
    }

    /** @return seconds */
    public int getInitialBackoff() {
        return initialBackoff;
    }

    /** @return seconds */
    public int getMaximumBackoff() {
        return maximumBackoff;
    }
}
