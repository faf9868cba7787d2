// Stand-in for Evernote android-job's JobRequest and its Builder: a job to run for a tag after a
// delay (the start of its execution window), scheduled on JobManager.
package com.evernote.android.job;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public final class JobRequest {

    public enum NetworkType {
        CONNECTED
    }

    public enum BackoffPolicy {
        EXPONENTIAL
    }

    private final String tag;
    private final long startMs;
    private final PersistableBundleCompat extras;
    private final boolean updateCurrent;

    private JobRequest(Builder builder) {
        tag = builder.tag;
        startMs = builder.startMs;
        extras = builder.extras;
        updateCurrent = builder.updateCurrent;
    }

    public String getTag() {
        return tag;
    }

    long getStartMs() {
        return startMs;
    }

    PersistableBundleCompat getExtras() {
        return extras;
    }

    boolean isUpdateCurrent() {
        return updateCurrent;
    }

    /**
     * @return The job id, which JobManager.cancel takes
     */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    public static final class Builder {
        private final String tag;
        private long startMs;
        private PersistableBundleCompat extras = new PersistableBundleCompat();
        private boolean updateCurrent;

        public Builder(String tag) {
            this.tag = tag;
        }

        /**
         * The job runs once startMs has passed; the stand-in does not wait for the end of the window.
         */
        public Builder setExecutionWindow(long startMs, long endMs) {
            this.startMs = startMs;
            return this;
        }

        // The stand-in runs each job once, when its delay has passed: the network requirement
        // and the backoff for a retry are accepted and not used.
        public Builder setRequiredNetworkType(NetworkType networkType) {
            return this;
        }

        public Builder setRequirementsEnforced(boolean requirementsEnforced) {
            return this;
        }

        public Builder setBackoffCriteria(long backoffMs, BackoffPolicy backoffPolicy) {
            return this;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            this.extras = extras;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
