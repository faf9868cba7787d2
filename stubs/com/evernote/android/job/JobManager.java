// Stand-in for Evernote android-job's JobManager: keeps the job creators and runs each scheduled
// job on a background thread once its delay has passed.
package com.evernote.android.job;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class JobManager {

    private static volatile JobManager instance;

    private final Context context;
    private final List<JobCreator> jobCreators = new CopyOnWriteArrayList<>();
    private final Map<Integer, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();
    private final Map<Integer, String> scheduledTags = new ConcurrentHashMap<>();
    private final AtomicInteger nextJobId = new AtomicInteger(1);
    /**
     * Jobs live only in these in-memory maps and run on two daemon threads. Unlike android-job,
     * which stores its requests, nothing here outlives the process, and at most two jobs run at
     * once.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "JobManager");
        thread.setDaemon(true);
        return thread;
    });

    private JobManager(Context context) {
        this.context = context;
    }

    public static JobManager create(Context context) {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    instance = new JobManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return instance;
    }

    public void addJobCreator(JobCreator jobCreator) {
        jobCreators.add(jobCreator);
    }

    int schedule(final JobRequest request) {
        if (request.isUpdateCurrent()) {
            cancelAllForTag(request.getTag());
        }

        final int jobId = nextJobId.getAndIncrement();
        scheduledTags.put(jobId, request.getTag());
        scheduled.put(jobId, executor.schedule(new Runnable() {
            @Override
            public void run() {
                scheduled.remove(jobId);
                scheduledTags.remove(jobId);
                runJob(request);
            }
        }, Math.max(0, request.getStartMs()), TimeUnit.MILLISECONDS));
        return jobId;
    }

    public boolean cancel(int jobId) {
        ScheduledFuture<?> future = scheduled.remove(jobId);
        scheduledTags.remove(jobId);
        return future != null && future.cancel(false);
    }

    private void cancelAllForTag(String tag) {
        for (Map.Entry<Integer, String> entry : scheduledTags.entrySet()) {
            if (entry.getValue().equals(tag)) {
                cancel(entry.getKey());
            }
        }
    }

    private void runJob(JobRequest request) {
        for (JobCreator jobCreator : jobCreators) {
            Job job = jobCreator.create(request.getTag());
            if (job != null) {
                job.setContext(context);
                try {
                    // The returned Result is ignored and a thrown RuntimeException is only
                    // printed, so each request runs just once.
                    job.onRunJob(new Job.Params(request));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        System.out.println("JobManager: no JobCreator makes a job for tag " + request.getTag());
    }
}
