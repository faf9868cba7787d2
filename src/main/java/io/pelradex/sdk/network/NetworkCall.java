/*
 * Sends one event payload as an HTTPS POST and returns the server's verified answer, or an empty
 * string when the call fails. makeNetworkCall writes the JSON from NetworkApi, gzipping it when
 * the config allows and the payload is large enough, and signs it with a Ph header. On HTTP 200 it
 * reads the body, checks the server's Ph header against it, and appends some response header
 * values into the JSON. Network failures and gateway errors give the event a retry reason and hand
 * it to the queue, while other failures only call the event's error handler.
 */
package io.pelradex.sdk.network;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.encryption.message.MessagePH;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.other.GZIPCompression;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class NetworkCall {

    /**
     * The result is the body on HTTP 200 after the Ph check; every other path returns "". That
     * includes 401, which breaks out of the switch and falls through to the final return with
     * response still empty.
     */
    static String makeNetworkCall(Context context, NetworkApi api) {

        LoggingUtil.v("Called NetworkCall.makeNetworkCall(String param)");

        HttpsURLConnection connection = null;
        String response = "";
        int statusCode = 0;
        String statusMessage = null;

        try {

            String urlString = api.getApiUrl();
            URL url = new URL(urlString);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
			// Going over the 8 s read limit or the 4 s connect limit raises
			// SocketTimeoutException, which the first catch turns into the "sockettimeout" retry
			// reason.
			connection.setReadTimeout(8000); // milliseconds
			connection.setConnectTimeout(4000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			String json = api.getEventPayload();
			// The Ph header is built from the uncompressed JSON, the app package name and the SDK
			// user id. It is set before the body is written because request headers can no longer
			// be changed once getOutputStream has been called.
			connection.setRequestProperty("Ph", MessagePH.generate(json,PelradexSDK.getInstance(context).getApplicationPackageName(),PelradexSDK.getInstance(context).getPelradexUID()));

            //enabling native gzip compression.
            if(PelradexConfigManager.getInstance(context).spil.gzipCompression && json.getBytes("UTF-8").length > PelradexConfigManager.getInstance(context).spil.compressionThreshold) {
                // Gzip is used only when the config flag is on and the UTF-8 byte length, not the
                // character count, is above compressionThreshold; a payload exactly at the
                // threshold is sent plain.
                LoggingUtil.d("Compression used for event.");
                connection.setRequestProperty("Content-Encoding", "gzip");
                BufferedOutputStream bufGZOS = new BufferedOutputStream(connection.getOutputStream());
                bufGZOS.write(GZIPCompression.compress(json));
                bufGZOS.flush();
                bufGZOS.close();
            } else {
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
            }
			// getResponseCode completes the request and blocks until the status line arrives, so
			// timeouts and host errors surface here or at getOutputStream above.
			statusCode = connection.getResponseCode();

            if(statusCode == HttpsURLConnection.HTTP_OK) {

                // Lines are joined without line breaks, and a read error yields null.
                response = readInputStreamToString(connection);

                //if running unit testing, replace with pre-set response
                if(PelradexSDK.getInstance(context).isUnitTesting()) {
                    response = readMockResponse(context, response, api.getEvent().getName());
                }

                // The answer is accepted only if the server sent a Ph header and MessagePH.verify
                // accepts it for the body as read, before any header values are appended below.
                // Failing either check throws PelradexHttpException, which the second catch
                // handles.
                if(connection.getHeaderField("Ph") == null) throw new PelradexHttpException("Server security failed. No information was sent from the server");
                if(!MessagePH.verify(response, connection.getHeaderField("Ph"))) throw new PelradexHttpException("Server security failed. Failed verification");

                try {
                    //add segments received from home call, to the response
                    if(connection.getHeaderField("x-spil-segments") != null) {
                        String segments = ", \"segments\":\"" + connection.getHeaderField("x-spil-segments") + "\"";
                        // Each value is inserted just before the last character, which is taken to
                        // be the closing brace of a JSON object. For example, {"a":1} (length 7)
                        // with header X becomes {"a":1, "segments":"X"}. The header text goes in
                        // as is, with no escaping.
                        response = new StringBuffer(response).insert(response.length() - 1, segments).toString();
                    }

                    //add serviceData received from home call, to the response
                    if(connection.getHeaderField("x-spil-data") != null) {
                        String serviceData = ", \"serviceData\":\"" + connection.getHeaderField("x-spil-data") + "\"";
                        response = new StringBuffer(response).insert(response.length() - 1, serviceData).toString();
                    }
                }
                catch(OutOfMemoryError | Exception ignored) {}

                return response;
            } else {
                InputStream responseStream = connection.getErrorStream();
                Scanner s = new Scanner(responseStream);
                s.useDelimiter("\\Z");
                // The \Z delimiter makes next() return the whole error body in one token; an empty
                // body gives an empty message.
                statusMessage = s.hasNext() ? s.next() : "";

                // Response not successful
                switch (statusCode) {
                    case HttpsURLConnection.HTTP_UNAUTHORIZED:
                        LoggingUtil.w("Response error: " + statusMessage);
                        SocialManager.getInstance(context).processUnauthorizedResponse(statusMessage);
                        break;

                    // Statuses 502, 503 and 504 throw ConnectException, a SocketException
                    // subclass, so the first catch takes them and records the reason as http_ plus
                    // the status, for example http_503.
                    case HttpsURLConnection.HTTP_BAD_GATEWAY:
                    case HttpsURLConnection.HTTP_UNAVAILABLE:
                    case HttpsURLConnection.HTTP_GATEWAY_TIMEOUT:
                        throw new ConnectException("\n" + statusMessage);

                    // Any other non-200 status, such as 400 or 500, goes to the second catch and
                    // is not queued for retry.
                    default:
                        throw new PelradexHttpException("\n" + statusMessage);
                }
            }
        }
        catch (UnknownHostException | SocketTimeoutException | SocketException exc) {

            // A ConnectException thrown by the socket itself, before any status is read, finds
            // statusCode still 0 and records http_0.
            if(exc instanceof SocketTimeoutException) {
                api.getEvent().setRetryReason("sockettimeout");
            }
            else if(exc instanceof ConnectException) {
                api.getEvent().setRetryReason(String.format(Locale.ENGLISH,"http_%d", statusCode));
            }
            else {
                if(exc instanceof UnknownHostException) {
                    api.getEvent().setRetryReason("unknownhostexception");
                }
                else {
                    api.getEvent().setRetryReason("socketexception");
                }
            }
            // The event is always noted among recent events, but only one not yet marked queued
            // gets its error handler run and is tracked as queued.
            api.addToRecentEvents();
            if (!api.getEvent().isQueued()) {
                api.getEvent().handleNetworkError(context);
                LoggingUtil.d("Event will be queued due to slow connection: " + api.getEvent().toString());
                PelradexSDK.getInstance(context).trackEventQueued(api.getEvent(), api.getActionListener());
            }
        }
        catch (SecurityException | IOException | ArrayIndexOutOfBoundsException | PelradexHttpException exc) {
            LoggingUtil.w("Response Code: " + statusMessage + "\nStacktrace: ");
            exc.printStackTrace();
            api.getEvent().handleNetworkError(context);
            // an answer that failed its Ph check is not handed on
            response = "";
        }
        catch(NullPointerException npe) {
            npe.printStackTrace();
            api.getEvent().handleNetworkError(context);
        }
        finally {
            try {
                // This runs on every path; if no connection was opened, the resulting exception is
                // printed and ignored.
                connection.disconnect();
            }
            catch(Exception exc) {
                exc.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Returns the body with its line breaks removed, or null if reading fails; the stream is
     * closed either way.
     */
    private static String readInputStreamToString(HttpURLConnection connection) {

        LoggingUtil.v("Called NetworkCall.readInputStreamToString(HttpURLConnection connection)");

        String result = null;
        StringBuilder sb = new StringBuilder();
        InputStream in = null;
        try {
            in = new BufferedInputStream(connection.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e){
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
     * Looks for an asset at mock/<eventName>.json, and keeps the live response if the asset cannot
     * be opened or read.
     */
    private static String readMockResponse(Context context, String originalResponse, String eventName) {

        String jsonString = null;

        try {
            InputStream is = context.getAssets().open("mock/"+eventName+".json");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            jsonString = new String(buffer, "UTF-8");

        }
        catch (IOException ex) {
            LoggingUtil.w("No mock response was found. Using live data retrieved from the server.");
            jsonString = null;
        }

        return jsonString != null ? jsonString : originalResponse;
    }

    /**
     * Thrown for non-200 statuses outside the gateway group and for a missing or failed Ph check,
     * and always caught inside makeNetworkCall.
     */
    static class PelradexHttpException extends Exception {
        PelradexHttpException(String message) {super(message);}
    }
}
