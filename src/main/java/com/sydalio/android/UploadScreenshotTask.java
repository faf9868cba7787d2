/*
 * Uploads one PNG screenshot with its screen tag, string positions and device details to the
 * server as multipart/form-data, and reports success as a Boolean. doInBackground gathers the
 * params into a map and converts them to JSON. It signs the JSON text with an HMAC over timestamp,
 * body and timestamp using the config secret key. It then sends the PNG as part "file" and the
 * JSON as part "stringBody". Only status 200 counts as success; other statuses and exceptions are
 * logged and yield false, which the finally block passes to the first callback if it is non-null.
 */
package com.sydalio.android;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UploadScreenshotTask extends AsyncTask<ResultCallback<Boolean>, Void, Void> {

    final ScreenshotOverlay overlay;
    final ScreenshotOverlay owner;
    /**
     * May hold Strings and ScreenshotOverlay.StringPosition objects; other element types are
     * dropped during JSON conversion.
     */
    final List positions;
    final String screenTag;
    /**
     * Written raw as the "file" part; its length also becomes that part's Content-Length header.
     */
    final byte[] screenshot;

    UploadScreenshotTask(ScreenshotOverlay overlay, ScreenshotOverlay owner, List positions, String screenTag, byte[] screenshot) {
        this.overlay = overlay;
        this.owner = owner;
        this.positions = positions;
        this.screenTag = screenTag;
        this.screenshot = screenshot;
    }

    @Override
    protected Void doInBackground(ResultCallback<Boolean>... callbacks) {
        String timestamp;
        String stringBody;
        // For example, 1234 ms gives "***1234***". Multipart parsing requires this delimiter not
        // to occur inside the PNG bytes or the JSON body.
        String boundary = "***" + System.currentTimeMillis() + "***";
        // HashMap keeps no key order, so field order in the JSON can vary between runs. The HMAC
        // stays valid because it is computed over the exact text that is sent.
        Map<String, Object> params = new HashMap<String, Object>();
        String baseUrl = owner.baseUrl;
        params.put("stringPositions", positions);
        params.put("screenTag", screenTag);
        params.put("deviceModel", DeviceInfo.deviceModel);
        params.put("platform", DeviceInfo.platform);
        params.put("operatingSystem", DeviceInfo.osVersion);
        params.put("bundleVersion", DeviceInfo.versionName);
        // Falls back from the full language tag to the language code, then to the config default.
        // For example, if "de-AT" is unsupported but "de" is supported, "de" is sent.
        String locale = DeviceInfo.languageTag;
        if (!owner.config.isLanguageSupported(locale)) {
            locale = DeviceInfo.languageCode;
            if (!owner.config.isLanguageSupported(locale)) {
                locale = owner.config.defaultLanguage;
            }
        }
        params.put("deviceLanguageLong", locale);
        params.put("width", DeviceInfo.screenWidth);
        params.put("height", DeviceInfo.screenHeight);

        URL url;
        // Stays false unless a 200 response arrives.
        Boolean imageUploaded = false;
        String lineEnd = "\r\n";
        String twoHyphens = "--";


        String uploadUrl = baseUrl + "/v3/mobile-apps/sdk/" + owner.config.appId + "/uploadScreenshot";
        JSONObject paramsJson = new JSONObject();

        // Convert the params to JSON; string positions become nested objects
        for (String paramName : params.keySet()) {
            try {
                Object param = params.get(paramName);
                // Lists become JSONArrays: Strings are added as they are, and each StringPosition
                // becomes an object with key, x, y, width and height.
                if (param instanceof List) {
                    JSONArray list = new JSONArray();
                    for (Object element : (List) param) {
                        if (element instanceof String) {
                            list.put(element);
                        } else if (element instanceof ScreenshotOverlay.StringPosition) {
                            JSONObject jsonSP = new JSONObject();
                            jsonSP.put("key", ((ScreenshotOverlay.StringPosition) element).key);
                            jsonSP.put("x", ((ScreenshotOverlay.StringPosition) element).x);
                            jsonSP.put("y", ((ScreenshotOverlay.StringPosition) element).y);
                            jsonSP.put("width", ((ScreenshotOverlay.StringPosition) element).width);
                            jsonSP.put("height", ((ScreenshotOverlay.StringPosition) element).height);
                            list.put(jsonSP);
                        }
                    }
                    paramsJson.put(paramName, list);
                } else {
                    // JSONObject.put with a null value removes the key, so a null screenTag is
                    // left out of the JSON rather than sent as null.
                    paramsJson.put(paramName, param);
                }
            } catch (JSONException e) {
                // A failing put is logged, that param is left out, and the loop carries on with
                // the rest.
                Logger.error("Error 165 - Error creating JSONObject", e.getLocalizedMessage(), e);
            }
        }
        Logger.debug("params as JSON : %s", paramsJson);

        // Unix seconds. The same string is signed and sent in the timestamp header.
        timestamp = Long.toString(Calendar.getInstance().getTimeInMillis() / 1000);
        stringBody = paramsJson.toString();

        // Same layout as the screen-tag request: timestamp T and body B give TBT.
        String stringToMac = timestamp + stringBody + timestamp;
        Logger.debug("stringToMac : %s", stringToMac);

        String mac = DeviceInfo.hmacSha256(stringToMac, owner.config.secretKey);
        HttpURLConnection urlConnection = null;
        int code = 0;
        try {
            OutputStream request = null;
            url = new URL(uploadUrl);

            //Open Connection
            urlConnection = (HttpURLConnection) url.openConnection();
            //Use a post method.
            urlConnection.setRequestMethod("POST");

            // All request properties are set before getOutputStream, because they cannot be
            // changed once the connection is open.
            urlConnection.setRequestProperty("timestamp", timestamp);
            urlConnection.setRequestProperty("hmac", mac);
            //Allow Outputs
            urlConnection.setDoOutput(true);

            //Allow Inputs
            urlConnection.setDoInput(true);

            //Don't use a cached copy.
            urlConnection.setUseCaches(false);

            //Multipart Header
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Opening the output stream connects. Everything after this writes the body in order.
            request = urlConnection.getOutputStream();
            // The leading CRLF comes before the first delimiter, so a multipart parser treats it
            // as preamble.
            request.write((lineEnd).getBytes());

            // Each part is "--" plus boundary and CRLF, then its headers, a blank line, the data
            // and a closing CRLF.
            request.write((twoHyphens + boundary + lineEnd).getBytes());
            request.write(new StringBuilder()
                    .append("Content-Disposition: form-data; name=\"")
                    .append("file")
                    .append("\";filename=\"")
                    .append("screenshot.png")
                    .append("\"")
                    .append(lineEnd).toString().getBytes());

            request.write(new StringBuilder()
                    .append("Content-Type: " + "image/png")
                    .append(lineEnd).toString().getBytes());

            // This is a per-part header: for a 2048-byte PNG it reads "Content-Length: 2048".
            request.write(("Content-Length: " + screenshot.length + lineEnd).getBytes());
            // The blank line ends the part headers; the next bytes are the data.
            request.write((lineEnd).getBytes());

            //Write Screenshot
            request.write(screenshot);
            request.write((lineEnd).getBytes());

            //Write stringBody
            request.write((twoHyphens + boundary + lineEnd).getBytes());
            request.write(new StringBuilder()
                    .append("Content-Disposition: form-data; name=\"")
                    .append("stringBody")
                    .append("\"")
                    .append(lineEnd)
                    .toString().getBytes());

            request.write((lineEnd).getBytes());
            // These are the same JSON characters that were signed, so the server can check the
            // hmac against this part.
            request.write(stringBody.getBytes());
            request.write((lineEnd).getBytes());


            // The closing delimiter adds "--" after the boundary, which ends the multipart body.
            request.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes());

            request.flush();

            // Reading the status completes the request. It may throw IOException, which leaves
            // imageUploaded false.
            code = urlConnection.getResponseCode();
            Logger.debug("response code %s", code);
            if (code != HttpURLConnection.HTTP_OK) {

                JSONObject json = null;
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        code >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream()
                ));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                String data = sb.toString();
                urlConnection.disconnect();


                // A non-object body leaves json null and is logged raw below.
                try {
                    json = new JSONObject(data);
                } catch (Exception e) {
                    Logger.error("Error 166 - Exception while parsing response. (%s)", e.getLocalizedMessage(), e);
                }

                if (json == null) {
                    Logger.error("Error 167 - Failed to parse json response. (%s)", data);
                } else {
                    String errorMsg = null;

                    try {
                        errorMsg = json.getString("message");
                    } catch (JSONException e) {
                        Logger.debug("Error doesn't contain a message. (%s)", data);
                    }
                    Logger.error("Error 168 - Response ErrorMessage: %s - StatusCode: %d", errorMsg == null ? "No message found" : errorMsg, code);
                }

            } else {

                // Only exactly 200 sets success; 201 or 204 are treated as failures by the branch
                // above.
                imageUploaded = true;

            }

        } catch (MalformedURLException e) {

            Logger.error("Error 169 - MalformedURLException %s", e, e);

        } catch (IOException e) {

            Logger.error("Error 170 - IOException %s", e, e);

        } catch (Exception e) {
            Logger.error("Error 171 - Exception %s", e, e);

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // callbacks[0] is read unconditionally, so execute needs at least one argument. The
            // callback runs on this background thread.
            ResultCallback<Boolean> callback = callbacks[0];
            if (callback != null) {
                callback.onResult(imageUploaded);
            }
        }

        return null;
    }

}
