package io.pelradex.sdk.network;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import io.pelradex.sdk.pushnotifications.NotificationManager;

/**
 * Makes the SDK's jobs when the JobManager runs their tag: the job that sends the events queued
 * while offline, and the job that shows a scheduled local notification. It is the only creator the
 * application registers.
 */
public class NetworkJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        // Calling equals on the constant means a null tag needs no check.
        if (NetworkJob.PersistJob.TAG.equals(tag)) {
            return new NetworkJob.PersistJob();
        }
        if (NotificationManager.NotificationJob.TAG.equals(tag)) {
            return new NotificationManager.NotificationJob();
        }
        // Any other tag gets null, so no job is made for it here.
        return null;
    }
}
