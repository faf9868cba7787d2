package com.ixdanix.spilsdk.sender;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.ixdanix.encryption.message.MessageSH;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.config.spil.SpilConfigManager;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.EventManager;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.social.SocialManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class extends an AsyncTask class and manages the execution of sending the event data
 * 
 */
public class DataSender extends AsyncTask<String, Void , String>
{
    /**
     * Interface object that has the reference to the {@linkplain EventActionListener}
     * This class must be used this time, otherwise the async task
     * won't be able to use the interface methods, since the method is called
     * at a later time.
     */
    private EventActionListener actionListener;
    
    /**
     * latch is used to synchronize persistence event threads
     */
    private CountDownLatch countDownLatch;
    
    /**
     * The event object associated to the Data Sender.
     */
    private Event event;
    
    
    private Context context;
    
    private int responseCode;
    
    
    /**
     * The constructor.
     * 
     * @param context Context object of the application
     */
    public DataSender(Context context){
        this.context = context;
    }
    
    
    /**
     * Class for specifying an Sdk HTTP Exception.
     * This class uses as the parent superclass the @{link Exception}
     */
    class SpilHttpException
    extends Exception
    {
    public SpilHttpException(String message)
    {
        super(message);
    }
    }

    /**
    * Executes the HTTP POST Request method in order to send the data to the server.
    * 
    * @return A string containing the result of the request.
    */
    private String POST(){
        String response = "";
        HttpsURLConnection con = null;
        String errorMessage = null;
        InputStream inputStream = null;
        LoggingUtil.v("Called DataSender.POST(String param)"); 
        try {
            
            // we build a customText variable in case the event is retried for whatever reason
            String customText = "";
            // A retry reason set by an earlier failed attempt is sent along, so the server can
            // tell a resent event from a first send.
            if (this.event.hasRetryReason())
            {
                customText = "&retryreason=" + this.event.getRetryReason();
            }
            
            /* building events json package */
            JsonObject send = new JsonObject();
            send.addProperty("id", EventManager.getInstance(context).getSendId());
            send.addProperty("ts", System.currentTimeMillis());
            // Offset in minutes, including daylight saving: UTC+1 in summer gives (3600000 +
            // 3600000) / 60000 = 120.
            send.addProperty("timezoneOffset", (Calendar.getInstance(TimeZone.getDefault()).get(Calendar.ZONE_OFFSET) + Calendar.getInstance(TimeZone.getDefault()).get(Calendar.DST_OFFSET)) / (60 * 1000));
            
            // -1 means no stored status, and then the priv parameter is left out of both strings.
            int privacy = SpilSdk.getInstance(context).getStorageUtil().getInt("gdprStatus", -1);
            
            /* building logger content */
            String loggerContent = "SpilSDKEvent: "
                    +"name="+ event.getName()
                    +"&data="+ event.data.toString()
                    +"&customData="+ event.customData.toString()
                    +"&send="+ send.toString()
                    +"&queued=" + (event.isQueued() ? 1 : 0)
                    + ((privacy > -1) ? ("&priv=" + privacy) : "")
                    + customText;
            
            /* building post parameters */ 
            String postContent = "name="+ URLEncode(event.getName())
                    +"&data="+ URLEncode(event.data.toString())
                    +"&customData="+ URLEncode(event.customData.toString())
                    +"&send="+ send.toString()
                    +"&queued="+ (event.isQueued() ? 1 : 0)
                    + ((privacy > -1) ? ("&priv=" + privacy) : "")
                    + customText;

            /* append debugMode parameter */
            if(SpilConfigManager.getInstance(this.context).isDebugModeEnabled()){
                postContent += "&debugMode=true";
                loggerContent += "&debugMode=true";
            }

            // The logger gets the raw token while the body gets the encoded one.
            if(event.getSpilToken() != null) {
                postContent += "&spilToken=" + URLEncode(event.getSpilToken());
                loggerContent += "&spilToken=" + event.getSpilToken();
            }
            /* building sh content */
            String shValue = MessageSH.getSH(postContent,context.getPackageName(),SpilSdk.getInstance(context).getSpilUID());

            postContent += "&sh=" + URLEncode(shValue);
            
            /* send message content in the log as debug */
            LoggingUtil.d(loggerContent);

            LoggingUtil.d("Environment set to: "+ SpilSdk.getInstance(context).getEnvironment().getName());
            String endPointUrl = SpilSdk.getInstance(context).getEnvironment().getURL();
            
            // Only production inserts the configured subdomain in front of the environment URL;
            // every other environment uses the URL as is. The event name is the last path segment.
            switch (SpilSdk.getInstance(context).getEnvironment())
            {
                case PRODUCTION:
                    endPointUrl = "https://"+ SpilConfigManager.getInstance(context).spil.subDomain + endPointUrl +SpilSdk.getInstance(context).getApplicationPackageName()+"/"+event.getName();
                    break;
                       default:
                    endPointUrl = "https://"+ endPointUrl + SpilSdk.getInstance(context).getApplicationPackageName()+"/"+event.getName();
                    break;
            }
            
            /* Creating request */
            URL url = new URL(endPointUrl);            
            // The cast assumes an https endpoint, which both branches above build.
            con = (HttpsURLConnection) url.openConnection();
            
            con.setRequestMethod("POST");
            con.setReadTimeout(8000);
            con.setConnectTimeout(4000);
            con.setDoInput(true);
            con.setDoOutput(true);
            
            /* send data */
            OutputStream os = con.getOutputStream();     
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(postContent);

            writer.flush();
            writer.close();
            os.close();
            
            responseCode = con.getResponseCode();
            /* Getting the response */ 
            if(responseCode == HttpsURLConnection.HTTP_OK) {
                response = readInputStreamToString(con);
            }else {
                /* Getting the error stream response */
                
                inputStream = con.getErrorStream();
                
                // The delimiter \Z makes the scanner return the whole error body as one token. An
                // empty body has no token and gives an empty message.
                Scanner scn = new Scanner(inputStream);
                scn.useDelimiter("\\Z");
                errorMessage = scn.hasNext() ? scn.next() : "";

                // 401 is handed to the social manager and is not retried. Gateway errors are
                // raised as ConnectException so the retry branch below handles them. Other codes
                // are dropped after the error handling.
                if(responseCode == 401) {
                    LoggingUtil.w("Response error: " + errorMessage);
                    SocialManager.getInstance(context).processUnauthorizedResponse(errorMessage);

                }
                else if (responseCode == 502 || responseCode == 503 || responseCode == 504) {
                    throw  new ConnectException("\n"+ errorMessage);
                }
                else {
                    throw  new SpilHttpException("\n"+ errorMessage);
                }
            }

        }catch(UnknownHostException | SocketTimeoutException | SocketException e)
        {
           if (e instanceof SocketTimeoutException) {
               event.setRetryReason("sockettimeout");
           } else if(e instanceof ConnectException) {
               event.setRetryReason(String.format(Locale.ENGLISH, "http_%d", responseCode));
           } else if(e instanceof UnknownHostException) {
               event.setRetryReason("unknownhostexception");
           } else {
               event.setRetryReason("socketexception");
           }

           addToRecentEvents();
           // Only a first send is requeued; an event that is already queued is not queued again,
           // so it does not loop.
           if (!event.isQueued()) {
               event.handleNetworkError(context);
               LoggingUtil.d("Event will be queued due to slow connection: " + event.toString()); // Not as an error, since this is normal behavior
               SpilSdk.getInstance(context).trackEventQueued(event, actionListener);
           }
        }
        catch(SecurityException | IOException | SpilHttpException | ArrayIndexOutOfBoundsException e){
            LoggingUtil.w("Response Code: "+ errorMessage +"\nStacktrace: " );
            e.printStackTrace();
            event.handleNetworkError(context);
        }
        catch(NullPointerException e){
            e.printStackTrace();
            event.handleNetworkError(context);
        }
        finally
        {
            try
            {
                // With assertions off a null connection reaches disconnect and throws; the catch
                // below absorbs that.
                assert con != null;
                con.disconnect();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Empty on failure or for non-200 codes, and null if reading a 200 body fails.
        return response;
    }

    /**
     * Helper method to URLEncode a string
     * @param data string to be encoded
     * @return the URLEncoded string
     * @throws UnsupportedEncodingException
     */
    private static String URLEncode(String data) throws UnsupportedEncodingException {

        return URLEncoder.encode(data, "UTF-8");
    }

    private void addToRecentEvents()
    {
        // Only name, timestamp and the queued flag are copied: these three are the fields that
        // duplicate detection compares.
        Event recentEvent = new Event(context);

        recentEvent.setName(event.getName());
        recentEvent.setTimestamp(event.getTimestamp());
        recentEvent.setQueued(event.isQueued());
        EventManager.getInstance(context).addToRecentSentEvents(recentEvent);
    }

    private String readInputStreamToString(HttpURLConnection connection) {
        LoggingUtil.v("Called DataSender.readInputStreamToString(HttpURLConnection connection)");
        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream in = null;

        try {
            in = new BufferedInputStream(connection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line ;

            // readLine drops line breaks, so a multi-line body comes back joined without
            // separators.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            LoggingUtil.i("Error reading InputStream");
            result = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LoggingUtil.i("Error closing InputStream");
                }
            }
        }
        return result;
    }


    /**
     * The actual executor of the HTTP POST request.
     * 
     * @param params An array of string characters.
     * @return A string with the result of the HTTP POST request
     */
    @Override
    protected String doInBackground( String... params){
        LoggingUtil.v("Called DataSender.doInBackground(String... params)");
        return POST();
        
    }
       
    /**
     * This method returns the EventActionListener object associated to the object.
     * 
     * @return an instance of the {@linkplain EventActionListener} class.
     */
    public EventActionListener getActionListener(){
        return actionListener;
    }
    
    /**
     * This method returns the {@linkplain Event} object associated to this instance
     * of the DataSender class.
     */
    public Event getEvent(){
        return event;
    }
    
    /**
     * This method is executed after the HTTP POST task has been finished.
     * It initialises the {@linkplain ResponseEvent} object with a given response.
     * It also fires the various callbacks if the are needed to be fired,
     * providing them with the response or getting them informed of any error.
     * 
     * @param response The response string.
     */
    @Override
    protected void onPostExecute( String response){
        LoggingUtil.v("Called DataSender.onPostExecute(String response)");
        ResponseEvent responseEvent;
        // Each finished send is recorded here, and again on a network error, so the offline path
        // can spot duplicates.
        addToRecentEvents();

        // A queued event only gets a synthetic "queued" response; the real server response is
        // parsed only for a direct send.
        if(!this.event.isQueued()){
            // Build the ResponseEvent from the response string
            responseEvent = ResponseEvent.Build(response);
        }
        else{
            // Create ResponseEvent with a type, since it's queued only
            responseEvent = new ResponseEvent();
            responseEvent.setName(event.getName());
            responseEvent.setType("queued");

            // call global event action listener if it is set
            if(SpilSdk.getInstance(context).globalEventActionListener != null)
            {
                SpilSdk.getInstance(context).globalEventActionListener.onResponse(responseEvent);
            }
            else
            {
                // process the queued events
                // notice that this does not remove the Event from the list of queued ones.
                SpilSdk.getInstance(context).processResponseEvent(responseEvent, null);
            }
        }
        
        if( actionListener != null){
            actionListener.onResponse(responseEvent);
        }
        
        // Counting down last lets PersistJob wait until every sender's callbacks have run.
        if(countDownLatch != null){
            countDownLatch.countDown();
        }
    }
    
    /**
     * A setter method for storing the EventListener instance.
     * 
     * @param actionListener an instance of the {@linkplain EventActionListener} class. 
     */
    public void setActionListener(EventActionListener actionListener){
        LoggingUtil.v("Called DataSender.setActionListener(EventActionListener actionListener)");
        this.actionListener = actionListener;
    }

    /**
     * A setter method for storing the latch, used to synchronize events flushing in the background
     * @param latch
     */
    public void setCountDownLatch(CountDownLatch latch){
        this.countDownLatch = latch; 
    }
    
    /**
     *  A setter method for storing the {@linkplain Event} object associated to the request.
     *  
     * @param event an instance of the {@linkplain Event} class.
     */
    public void setEvent(Event event){
        this.event = event;
    }
}
