/*
 * Checks the android-job scheduling path that the SDK's delayed work relies on. A JobCreator is
 * registered with JobManager and two jobs are scheduled under one tag, one carrying an extra and
 * one that is cancelled at once. The test thread then waits for the surviving job to run on the
 * library's thread. It checks the extra that job read, its delay from scheduling, and that the
 * cancelled id is gone.
 */
package io.pelradex.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduledJobTest {

    @Test
    public void scheduledJobRunsThroughItsCreatorAfterItsDelay() throws Exception {
        // Counted down inside onRunJob, so the test thread can block until the job has run on the
        // library's thread.
        final CountDownLatch ran = new CountDownLatch(1);
        final AtomicReference<String> extra = new AtomicReference<>();
        // Taken before scheduling, so ranAt minus this is at least the 200 ms start of the
        // execution window.
        final long scheduledAt = System.currentTimeMillis();
        final long[] ranAt = new long[1];

        JobManager.create(RuntimeEnvironment.getApplication()).addJobCreator(new JobCreator() {
            @Override
            public Job create(String tag) {
                // Returning null for any other tag leaves those tags to other creators.
                if (!"testJob".equals(tag))
                    return null;
                return new Job() {
                    @Override
                    protected Result onRunJob(Params params) {
                        extra.set(params.getExtras().getString("notificationTitle", null));
                        ranAt[0] = System.currentTimeMillis();
                        ran.countDown();
                        return Result.SUCCESS;
                    }
                };
            }
        });

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("notificationTitle", "Daily bonus");
        new JobRequest.Builder("testJob").setExecutionWindow(200, 5200).setExtras(extras).build().schedule();

        // Same tag but cancelled before its 300 ms window opens, so only the first job should
        // count the latch down.
        int cancelled = new JobRequest.Builder("testJob").setExecutionWindow(300, 5300).build().schedule();
        assertTrue(JobManager.instance().cancel(cancelled));

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("Daily bonus", extra.get());
        assertTrue(ranAt[0] - scheduledAt >= 200);
        // Waits past the cancelled job's 300 ms start; cancel then returning false shows its id is
        // no longer known to the manager.
        Thread.sleep(400);
        assertFalse(JobManager.instance().cancel(cancelled));
    }
}
