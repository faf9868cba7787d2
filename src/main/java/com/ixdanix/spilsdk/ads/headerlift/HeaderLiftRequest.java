package com.ixdanix.spilsdk.ads.headerlift;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonSyntaxException;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.models.ads.headerlift.TunnlConfig;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches the HeaderLift configuration off the main thread and passes the parsed result or an
 * error to the listener.
 */
public class HeaderLiftRequest extends AsyncTask<String, Void, String>
{
  private HeaderLiftRequestListener listener;
  private Context context;

  /**
   * @param listener Listener which will handle the response from the HeaderLift request
   */
  public HeaderLiftRequest(Context context, HeaderLiftRequestListener listener)
  {
    this.listener = listener;
    this.context = context;
  }

  /**
   * Send GET request to HeaderLift
   * @return Response String configuration data
   */
  private String GET()
  {
    LoggingUtil.v("Called HeaderLiftRequest.POST(String param)");

    String response = "";
    String errorMessage = null;

    HttpsURLConnection connection = null;
    try
    {
      String serverURL = HeaderLiftManager.getInstance().getURL();

      String bundleId = SpilSdk.getInstance(context).getApplicationPackageName();
      // The bundle id is appended without URL encoding, and the base URL is assumed to carry no
      // query string yet.
      serverURL += "?bundleid=" + bundleId;

      LoggingUtil.d("Tunnl url: "+serverURL);

      URL url = new URL(serverURL);
      // The cast fails with a ClassCastException for a non-HTTPS URL; that exception is not among
      // those caught.
      connection = (HttpsURLConnection) url.openConnection();

      connection.setRequestMethod("GET");
      // Read timeout 8 s, connect timeout 4 s, so a stalled server blocks this background task for
      // up to about 12 s.
      connection.setReadTimeout(8000);
      connection.setConnectTimeout(4000);
      connection.setDoOutput(true);
      connection.setDoInput(true);

      //Get response
      int responseCode = connection.getResponseCode();

      if (responseCode == HttpsURLConnection.HTTP_OK)
      {
        response = readInputStreamToString(connection);
      }
      else
      {
        InputStream errorStream = connection.getErrorStream();
        Scanner sc = new Scanner(errorStream);
        // The \Z delimiter makes next() return the whole error body in one token; an empty body
        // has no token.
        sc.useDelimiter("\\Z");

        //Get error response
        errorMessage = sc.hasNext() ? sc.next() : "";

        LoggingUtil.e("Error retrieving data! Response code: " + responseCode + " Error: " + errorMessage);
      }
    }
    catch(UnknownHostException | SocketTimeoutException | SocketException e)
    {
      //No connection
      e.printStackTrace();
      // The response stays empty, so onPostExecute reports the Error on the main thread.
    }
    catch(SecurityException|IOException|ArrayIndexOutOfBoundsException e)
    {
      LoggingUtil.w("Response Code: "+errorMessage+"\nStacktrace: ");
      e.printStackTrace();
    }
    catch(NullPointerException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        // Throws if the connection was never opened; that exception is caught and only printed.
        connection.disconnect();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }

    // Empty on every failure path, which onPostExecute treats as an error.
    return response;
  }

  /**
   * Reads the response body of the connection into a single string, or returns null if reading fails
   */
  private String readInputStreamToString(HttpURLConnection connection)
  {
    LoggingUtil.v("Called DataSender.readInputStreamToString(HttpURLConnection connection)");

    String result  = null;
    StringBuilder sb = new StringBuilder();
    InputStream is = null;

    try
    {
      is = new BufferedInputStream(connection.getInputStream());
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      String inputLine = "";
      while ((inputLine = br.readLine()) != null)
      {
        // Lines are joined with no separator, so line breaks in the body are dropped.
        sb.append(inputLine);
      }
      result = sb.toString();
    }
    catch (Exception e)
    {
      LoggingUtil.i("Error reading InputStream");
    }
    finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e)
        {
          LoggingUtil.i("Error closing InputStream");
        }
      }
    }

    return result;
  }

  @Override
  protected String doInBackground(String... params)
  {
    LoggingUtil.v("Called HeaderLiftRequest.doInBackground(String... params)");

    // Parameters are ignored; the URL comes from HeaderLiftManager.
    return GET();
  }

  @Override
  protected void onPostExecute(String response)
  {
    LoggingUtil.v("Called HeaderLiftRequest.onPostExecute(String response)");

		/*
     * Check if the request was successful.
		 *
		 * If no response or an empty response was received, call the listener's Error method.
		 */
    if(response == null || response.isEmpty())
    {
      // A null body from a failed read and an empty body from a non-200 reply are reported the
      // same way.
      listener.Error(ErrorCodes.ConfigServerError);
    }
    else
    {
      LoggingUtil.d("Received Tunnl configuration: "+response);

      try
      {
        //Parse response
        TunnlConfig tunnlConfig = SpilSdk.getInstance(context).getGson().fromJson(response, TunnlConfig.class);

				/*
         * Send the parsed configurations back to the HeaderLift Manager using the Success method of listener
				 */
        listener.Success(tunnlConfig);
      }
      catch(JsonSyntaxException e)
      {
        e.printStackTrace();
        listener.Error(ErrorCodes.ConfigServerError);
      }
    }

    //Clear listener
    listener = null;
    // References are dropped so the task does not keep the listener or context alive after
    // completion.
    context = null;
  }
}
