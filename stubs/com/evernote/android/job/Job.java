// Stand-in for Evernote android-job's Job: the work a JobCreator makes for a tag, run by JobManager.
package com.evernote.android.job;

import android.content.Context;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public abstract class Job {

    public enum Result {
        SUCCESS,
        FAILURE
    }

    public static final class Params {
        private final JobRequest request;

        Params(JobRequest request) {
            this.request = request;
        }

        public PersistableBundleCompat getExtras() {
            return request.getExtras();
        }
    }

    private Context context;

    void setContext(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected abstract Result onRunJob(Params params);
}
