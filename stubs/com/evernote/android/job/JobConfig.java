// Stand-in for Evernote android-job's JobConfig. The stand-in JobManager runs every job on its own
// thread, so the choice of JobApi is accepted and not used.
package com.evernote.android.job;

public final class JobConfig {

    private JobConfig() {
    }

    public static void setApiEnabled(JobApi api, boolean enabled) {
    }
}
