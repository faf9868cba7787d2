/*
 * Decides, for each event, whether to send it now or store it for later. When the device is
 * online, addJob sends the event through NetworkApi on an IO thread and then flushes every
 * persistence list kept by EventManager. When offline, non-heartbeat events are marked queued,
 * checked for duplicates against the stored lists and the recently sent events, then stored, and a
 * PersistJob is scheduled to send them once a network is connected. PersistJob.onRunJob drains the
 * lists in turn and waits on each batch. Persistence lists are numbered from 1, so loops over
 * 0..size-1 pass x+1.
 */
package io.pelradex.sdk.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NetworkJob {

    /**
     * When offline, heartbeat events are neither sent nor stored.
     */
    public void addJob(Context context, Event event, final EventActionListener actionListener) {
        LoggingUtil.v("Called NetworkJob.addJob(Trigger trigger, Event event, final EventActionListener actionListener)");
        boolean internetAvailable = NetworkUtil.isInternetAvailable(context);
        if (internetAvailable) {
            try {
                final NetworkApi networkApi = new NetworkApi(context, event, actionListener);
                // Work runs on the IO scheduler and results arrive on the main thread. An
                // InternalError raised while building or subscribing is printed, and the flush
                // below still runs.
                networkApi.sendEvent().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(networkApi.dataSenderObserver);
            } catch (InternalError e) {
                e.printStackTrace();
            }

            for(int x = 0; x < EventManager.getInstance(context).getPersistenceListSize(); x++) {
                if (!EventManager.getInstance(context).getPersistenceEventsList(x+1).isEmpty()) {
                    // The copy and the clear happen under the EventManager lock, so no event can
                    // be added between them and then cleared unsent. The copies are sent without a
                    // listener.
                    synchronized (EventManager.getInstance(context)) {
                        ArrayList<Event> persistenceEvent;
                        LoggingUtil.d("Flushing persistence event list!");
                        persistenceEvent = new ArrayList<>(EventManager.getInstance(context).getPersistenceEventsList(x+1));
                        EventManager.getInstance(context).clearPersistenceEventDataList(EventManager.getInstance(context).getPersistenceEventsList(x+1), x+1);
                        for (int i = 0; i < persistenceEvent.size(); i++) {
                            NetworkApi networkApi = new NetworkApi(context, persistenceEvent.get(i), null);
                            networkApi.sendEvent().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(networkApi.dataSenderObserver);
                        }
                    }
                }
            }
        } else if (!internetAvailable && !(event instanceof HeartbeatEvent)) {

            // This is set before the comparisons, so only stored events that are also queued can
            // match as duplicates.
            event.setQueued(true);
            boolean duplicate = false;
            int updateGameStateCount = 0;

            for(int x = 0; x < EventManager.getInstance(context).getPersistenceListSize(); x++) {
                ArrayList<Event> persistenceEvent = EventManager.getInstance(context).getPersistenceEventsList(x+1);
                for (int i = 0; i < persistenceEvent.size(); i++) {
                    // A duplicate has the same timestamp, queued flag and name. The break leaves
                    // only the current list, and that list is still saved back below.
                    if (event.getTimestamp() == persistenceEvent.get(i).getTimestamp() &&
                            event.isQueued() == persistenceEvent.get(i).isQueued() &&
                            event.getName().equals(persistenceEvent.get(i).getName())) {
                        duplicate = true;
                        LoggingUtil.d("Duplicate Event detected before scheduling: " + event.toString());
                        break;
                    }
                    else {
                        //Check if updateGameState event has already been queued to persistence
                        if(persistenceEvent.get(i).getName().equals("updateGameState") && event.getName().equals("updateGameState")) {
                            // The count is not reset per list, so the first updateGameState found
                            // in any list is kept and every later one, across all lists, is
                            // removed. This happens only when the new event is itself
                            // updateGameState.
                            updateGameStateCount++;

                            if(updateGameStateCount > 1) {
                                // Removing shifts the next element into index i, so i steps back
                                // to check it too.
                                persistenceEvent.remove(i--); //remove any duplicate updateGameState events right away (there should initially only be 1)
                            }
                        }

                    }
                }
                // Each list is saved back, so updateGameState removals are stored even when the
                // new event turns out to be a duplicate.
                EventManager.getInstance(context).savePersistenceEventsList(persistenceEvent, x+1);
            }

            // Recently sent events are compared on the same three fields, so an event already sent
            // is not stored again.
            for (int i = 0; i < EventManager.getInstance(context).getRecentSentEvents().list.size(); i++) {
                if (event.getTimestamp() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).getTimestamp() &&
                        event.isQueued() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).isQueued() &&
                        event.getName().equals(EventManager.getInstance(context).getRecentSentEvents().list.get(i).getName())) {
                    duplicate = true;
                    LoggingUtil.d("Duplicate Event detected in recent events: " + event.toString());
                }
            }

            if (duplicate == false) {
                EventManager.getInstance(context).addToPersistenceEventDataList(event);
                event.handleNetworkError(context);

                // Only the highest-numbered list is checked. A job is scheduled when that list
                // holds fewer than two events after the add, that is, when this event is the first
                // there.
                if(EventManager.getInstance(context).getPersistenceEventsList(EventManager.getInstance(context).getPersistenceListSize()).size() < 2) { //don't schedule jobs multiple times
                    PersistJob.scheduleJob();
                }
            }
        }
    }

    public static class PersistJob extends Job {

        public static final String TAG = "pelradexEvents";
        private Integer size;

        /**
         * The job may run from 10 seconds up to 10,000,000 ms (about 2.8 hours) after scheduling,
         * and only while a network is connected, since requirements are enforced. A scheduling
         * failure is logged and otherwise ignored.
         */
        public static void scheduleJob() {
            try {
                new JobRequest.Builder(PersistJob.TAG)
                        .setExecutionWindow(10000, 10000000)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true)
                        .build()
                        .schedule();
            }catch (Exception e) {
                LoggingUtil.e("Job could not be scheduled.");
            }
        }

        @Override
        @NonNull
        public Result onRunJob(@NonNull Params params) {

            try {
                // The number of lists is read once, so lists added during the run are left for a
                // later run.
                size = EventManager.getInstance(getContext()).getPersistenceListSize();
                synchronized (size) {
                    for(int x = 0; x < size; x++) {
                        ArrayList<Event> persistenceEvent = EventManager.getInstance(getContext()).getPersistenceEventsList(x+1);
                        if (!persistenceEvent.isEmpty()) {
                            ArrayList<Event> persistFlooding;
                            // Read and cleared under the EventManager's lock, so an event added
                            // meanwhile is not cleared unsent.
                            synchronized (EventManager.getInstance(getContext())) {
                                persistFlooding = new ArrayList<>(EventManager.getInstance(getContext()).getPersistenceEventsList(x+1));
                                EventManager.getInstance(getContext()).clearPersistenceEventDataList(persistenceEvent, x+1);
                            }
                            // There is one latch per list, sized to its events and handed to each
                            // NetworkApi. await returns when the latch reaches zero or after one
                            // minute, and an interrupt also ends the wait, so lists go out one
                            // after another with at most a minute's wait each.
                            CountDownLatch countDownLatch = new CountDownLatch(persistFlooding.size());
                            for (int i = 0; i < persistFlooding.size(); i++) {
                                NetworkApi networkApi = new NetworkApi(getContext(), persistFlooding.get(i), null);
                                networkApi.setCountDownLatch(countDownLatch);
                                networkApi.sendEvent().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(networkApi.dataSenderObserver);
                            }
                            try {
                                countDownLatch.await(1, TimeUnit.MINUTES);
                            } catch (InterruptedException interruptedException) {
                            }
                        }
                    }
                }
            } catch (RuntimeException runtimeException) {
                // Any runtime exception ends the run and reports failure to the job scheduler.
                // Otherwise the run reports success without checking the outcome of the
                // asynchronous sends.
                return Result.FAILURE;
            }

            return Result.SUCCESS;
        }
    }
}
