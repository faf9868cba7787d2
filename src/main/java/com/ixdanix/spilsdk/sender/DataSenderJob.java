package com.ixdanix.spilsdk.sender;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.EventManager;
import com.ixdanix.spilsdk.events.internal.HeartbeatEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * This class handles all the methods dealing with the actual sending of the event data to the Spil servers. 
 * 
 */
public class DataSenderJob {
    
    /**
     * Integer variable holding the latest size of the persistence events list
     */
    private Integer size;
    

    
    /**
     * This method checks if there is an active, working Internet connection and returns the result.
     * 
     * @param context Android's context object of the application. 
     * @return True if the connection is active and running, false otherwise
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = (cm == null) ? null : cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    } 

    /**
     * Sends the given event right away when a network connection is available and then
     * flushes any unsent events from the persistence lists. Without a connection the event
     * is stored in the persistence list and a {@linkplain PersistJob} is scheduled.
     * 
     * @param context App context object
     * @param event {@linkplain Event} object instance 
     * @param actionListener Event action listener which can be set after initiating {@linkplain DataSenderJob}
     *
     */
    public void addJob(Context context, Event event, final EventActionListener actionListener){
        LoggingUtil.v("Called DataSenderJob.addJob(Trigger trigger, Event event, final EventActionListener actionListener)");

            // A live network sends the event at once and then drains every persistence session,
            // since connectivity is back.
            if (isNetworkConnected(context)) {
                DataSender dataSender = new DataSender(context);
                // set Event object and ActionEvent Listener into sendJob
                dataSender.setEvent(event);
                dataSender.setActionListener(actionListener);

            try {
                dataSender.execute(); //This must be done on the UI-thread
            } catch (InternalError e) {
                e.printStackTrace();
            }

            size = EventManager.getInstance(context).getPersistenceListSize();

            // This locks on the boxed size value rather than on a shared object, so callers in
            // other instances that get a different Integer do not exclude each other.
            synchronized (size) {
                // iterate through persistence sessions
                for (int i = 0; i < size; i++) {

                    // Session indexes start at 1.
                    ArrayList<Event> persistenceEvents = EventManager.getInstance(context).getPersistenceEventsList(i + 1);
                    if (!persistenceEvents.isEmpty()) {

                        LoggingUtil.d("Flushing persistence event list!");

                        ArrayList<Event> persistenceEventsCopy = new ArrayList<>(persistenceEvents);

                        //clear the current list. We want to leave the persistent data on the file
                        EventManager.getInstance(context).clearPersistenceEventDataList(persistenceEvents, i + 1);

                        for (int j = 0; j < persistenceEventsCopy.size(); j++) {
                            DataSender persistenceSender = new DataSender(context);
                            persistenceSender.setEvent(persistenceEventsCopy.get(j));
                            persistenceSender.execute();
                        }
                    }
                }
            }

        } else if (!isNetworkConnected(context) && !(event instanceof HeartbeatEvent)) { // heartbeat events are not queued while offline
                event.setQueued(true);

                int count = 0;
                boolean isDuplicate = false;

                // iterate through persistence sessions
                for (int i = 0; i < EventManager.getInstance(context).getPersistenceListSize(); i++) {

                    ArrayList<Event> persistenceEvents = EventManager.getInstance(context).getPersistenceEventsList(i + 1);
                    for (int j = 0; j < persistenceEvents.size(); j++){

                        // An event counts as a duplicate when name, timestamp and the queued flag
                        // all match a stored one.
                        if(event.getTimestamp() == persistenceEvents.get(j).getTimestamp()  &&
                                event.isQueued() == persistenceEvents.get(j).isQueued() &&
                                event.getName().equals(persistenceEvents.get(j).getName())){

                            LoggingUtil.d("Duplicate Event detected before scheduling: "+ event.toString());
                            isDuplicate = true;
                            break;
                        }
                        else if(persistenceEvents.get(j).getName().equals("updateGameState")
                                && event.getName().equals("updateGameState")) {
                            count++;

                            // Once more than one stored updateGameState has been found across
                            // sessions, later ones are removed. The index steps back after a
                            // removal so the following element is checked too.
                            if(count > 1) {
                                // First persistence event matching condition found in each session and removed
                                persistenceEvents.remove(j);
                                j--;
                            }
                        }
                    }
                    EventManager.getInstance(context).savePersistenceEventsList(persistenceEvents, i + 1);
                }

                for (int i = 0; i < EventManager.getInstance(context).getRecentSentEvents().list.size(); i++){

                    if(event.getTimestamp() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).getTimestamp() &&
                            event.isQueued() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).isQueued() &&
                            event.getName().equals(EventManager.getInstance(context).getRecentSentEvents().list.get(i).getName())){

                        LoggingUtil.d("Duplicate Event detected in recent events: "+ event.toString());
                        isDuplicate = true;
                    }
                }
                if(!isDuplicate){

                    EventManager.getInstance(context).addToPersistenceEventDataList(event);
                    event.handleNetworkError(context);

                    int size = EventManager.getInstance(context).getPersistenceEventsList((EventManager.getInstance(context).getPersistenceListSize())).size();
                    // A job is scheduled only when this is the first event in the newest session,
                    // so a burst of offline events does not schedule repeated jobs.
                    if(size < 2) {
                        PersistJob.scheduleJob();
                    }

                }

            }
    }



    /**
     * Class implementing PersistJob with {@linkplain Job} class.
     * This job is scheduled when there is no internet connection and
     * it flushes all unsent events in the background.
     */
    public static class PersistJob extends Job {

        public final static String TAG = "spilEvents";

        private Integer size;

        @Override
        @NonNull
        protected Result onRunJob(@NonNull Params params) {

            Result result;

            try{
            size = EventManager.getInstance(getContext()).getPersistenceListSize();

            synchronized (size) {

                Handler uiHandler = new Handler(getContext().getMainLooper());

                // iterate through persistence sessions
                for (int i = 0; i < size; i++) {
                    final ArrayList<Event> persistenceEvents = EventManager.getInstance(getContext()).getPersistenceEventsList(i + 1);

                    if (!persistenceEvents.isEmpty()) {

                        final ArrayList<Event> persistenceEventsCopy = new ArrayList<>(persistenceEvents);

                        //clear the current list. We want to leave the persistent data on the file
                        EventManager.getInstance(getContext()).clearPersistenceEventDataList(persistenceEvents, i + 1);
                        // The latch lets this background job wait until every send in the session
                        // has finished before it moves on to the next session.
                        final CountDownLatch latch = new CountDownLatch(persistenceEventsCopy.size());

                        for (int j = 0; j < persistenceEventsCopy.size(); j++) {

                            final DataSender persistenceDataSender = new DataSender(getContext());
                            persistenceDataSender.setEvent(persistenceEventsCopy.get(j));
                            persistenceDataSender.setCountDownLatch(latch);

                            // The senders are started on the main looper, because
                            // AsyncTask.execute must be called from the UI thread.
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    persistenceDataSender.execute();
                                }
                            });
                        }
                        // An interrupt ends the wait early; the flag is restored and the job reports
                        // failure, since the sends may not be done.
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return Result.FAILURE;
                        }

                    }

                }

            }
            result = Result.SUCCESS;

            } catch (RuntimeException e) {

                result = Result.FAILURE;
            }
            return  result;
        }

        /**
         * Schedules a job and ensures that it runs under certain conditions:
         * - network must be connected
         */
        public static void scheduleJob() {

            // The job runs between 10 seconds and about 2.8 hours after scheduling, and only while
            // connected.
            new JobRequest.Builder(PersistJob.TAG)
                    .setExecutionWindow(10_000L, 10_000_000L)
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setRequirementsEnforced(true)
                    .build()
                    .schedule();
        }
    }
}
