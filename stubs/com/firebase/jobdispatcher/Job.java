// Stand-in for Firebase JobDispatcher's Job (not served); written from the callers.
package com.firebase.jobdispatcher;

public final class Job implements JobParameters {

    /** The builder the job was built from (not to be changed afterwards). */
    private final Builder b;

    private Job(Builder builder) {
        this.b = builder;
    }

    @Override
    public String getService() {
        return b.service.getName();
    }

    @Override
    public String getTag() {
        return b.tag;
    }

    public JobTrigger getTrigger() {
        return b.trigger;
    }

    public boolean shouldReplaceCurrent() {
        return b.replaceCurrent;
    }

    /** @return the Constraint flags */
    public int[] getConstraints() {
        return b.constraints.clone();
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private JobTrigger trigger;
        private int lifetime = Lifetime.UNTIL_NEXT_BOOT;
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints.clone();
            return this;
        }

        public Job build() {
            // A missing trigger throws IllegalStateException here, while the library's builder
            // defaults to an immediate trigger and reports a missing service or tag as a
            // ValidationException.
            if (service == null || tag == null || trigger == null) {
                throw new IllegalStateException("A job needs a service, a tag and a trigger");
            }
            return new Job(this);
        }
    }
}
