/*
 * Fetches the app's list of screen tags from the server in the background and hands it to the
 * callback given to execute. doInBackground signs a JSON params object with an HMAC over
 * timestamp, params and timestamp using the config secret key. It sends the params as a GET query
 * parameter with timestamp and hmac headers, and reads a 200 body as a JSON array of strings.
 * Other statuses and exceptions are only logged. On every path the finally block passes the list,
 * or null when loading failed before the list was created, to the first callback if it is
 * non-null.
 */
package com.sydalio.android;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LoadScreentagsTask extends AsyncTask<ResultCallback<List<String>>, Void, Void> {

    final ScreenshotOverlay overlay;
    final ScreenshotOverlay owner;

    LoadScreentagsTask(ScreenshotOverlay overlay, ScreenshotOverlay owner) {
        this.overlay = overlay;
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(ResultCallback<List<String>>... callbacks) {
        HttpURLConnection urlConnection = null;
        URL url = null;

        List<String> screenTags = null;
        String paramsString;

        // For example, base URL B and app id 7 give B/v3/mobile-apps/sdk/7/screenTag; the query
        // string is appended below.
        String urlToServer = this.owner.baseUrl + "/v3/mobile-apps/sdk/" + this.owner.config.appId + "/screenTag";

        JSONObject paramsJson = new JSONObject();
        // Unix time in seconds, e.g. 1234567 ms gives "1234". The same string is signed and sent
        // as a header, so both must come from this one value.
        String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);

        // paramsJson has no entries, so this is an empty JSON object, yet it is still signed and
        // sent as the params query value.
        paramsString = paramsJson.toString();
        Logger.debug("paramstring : %s", paramsString);

        // The timestamp goes on both sides of the params text, e.g. timestamp T and params P give
        // the signed string TPT.
        String stringToMac = timestamp + paramsString + timestamp;

        String mac = DeviceInfo.hmacSha256(stringToMac, this.owner.config.secretKey);
        int code = 0;


        try {

            // URL-encoding as UTF-8 makes the braces and quotes of the JSON legal inside the query
            // string.
            urlToServer += "?params=" + URLEncoder.encode(paramsString, "UTF-8");
            url = new URL(urlToServer);

            //Open Connection
            urlConnection = (HttpURLConnection) url.openConnection();
            //Use a get method.
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("timestamp", timestamp);
            urlConnection.setRequestProperty("hmac", mac);

            // getResponseCode sends the request; network failures surface here as IOException and
            // reach the catch blocks below.
            code = urlConnection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {

                JSONObject jsonErrorResponse = null;
                StringBuilder sb = new StringBuilder();
                // For 400 and above the body comes from getErrorStream; other non-200 codes such
                // as 204 or 3xx are read from getInputStream.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        code >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream()
                ));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                String data = sb.toString();
                urlConnection.disconnect();

                // A body that is not a JSON object leaves jsonErrorResponse null, and the next
                // branch logs the raw text instead.
                try {
                    jsonErrorResponse = new JSONObject(data);
                } catch (Exception e) {
                    Logger.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                }

                if (jsonErrorResponse == null) {
                    Logger.error("Error 167 - Failed to parse json response. (%s)", data);
                } else {
                    String errorMsg = null;

                    // A missing "message" key is logged at debug level and reported as "No message
                    // found" together with the status code.
                    try {
                        errorMsg = jsonErrorResponse.getString("message");
                    } catch (JSONException e) {
                        Logger.debug("Error doesn't contain a message. (%s)", data);
                    }
                    Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", errorMsg == null ? "No message found" : errorMsg, code);
                }

            } else {

                Logger.debug("parsing screenTags...");
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                Logger.debug("response %s", builder.toString());

                // The body must be a top-level JSON array; an object or non-JSON body throws
                // JSONException, which the final Exception handler logs, leaving screenTags null.
                JSONArray jsonArray = new JSONArray(builder.toString());

                // The list is created before the loop, so an exception part-way through leaves a
                // partly filled list that the finally block still delivers.
                screenTags = new ArrayList();


                for (int i = 0; i < jsonArray.length(); i++) {
                    Logger.debug("screenTag %s", jsonArray.getString(i));
                    screenTags.add(jsonArray.getString(i));
                }


            }

        } catch (MalformedURLException e) {

            Logger.error("Error 169 - MalformedURLException %s", e, e);

        } catch (IOException e) {

            Logger.error("Error 170 - IOException %s", e, e);
        } catch (Exception e) {
            Logger.error("Error 171 - Exception %s", e, e);

        } finally {
            // Runs on every path, including after the error branch has already disconnected.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Only callbacks[0] is used, and it is read unconditionally, so execute needs at least
            // one argument. The callback runs on this background thread, so UI work must be posted
            // from it.
            ResultCallback<List<String>> callback = callbacks[0];
            if (callback != null) {
                callback.onResult(screenTags);
            }
        }

        return null;
    }

}
