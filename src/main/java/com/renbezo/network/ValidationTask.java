/*
 * Sends a GET to one tracker URL on a background thread and decides whether the server accepted
 * it. The outcome goes to the ad's tracking callback on the main thread, together with the URL,
 * which is kept so the ad can tell which tracker it was.
 */
package com.renbezo.network;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidationTask extends AsyncTask
{
    private AdResponse listener = null;
    private String url;

    ValidationTask(AdResponse _listener, String _url)
    {
        listener = _listener;
        url = _url;
    }

    /**
     * The result is true only for HTTP 200 with a JSON body that has a "message" string and a
     * "code" of 0. For example, a 200 reply with {"message":"ok","code":0} is true, and code 3 is
     * false. A body missing "message", or any network or parse error, falls through to false.
     */
    protected Boolean requestValidation(String... params)
    {
        Boolean result = false;

        HttpClient httpClient = HttpClientFactory.createClient();

        try
        {
            HttpGet httpGet = new HttpGet(params[0]);
            HttpResponse response = httpClient.execute(httpGet);
            String rawOutput = EntityUtils.toString(response.getEntity(), "UTF-8");
            JSONObject json = new JSONObject(rawOutput);

            int code;
            Boolean status200;

            status200 = (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK);

            json.getString("message");
            code = json.getInt("code");

            if (status200)
            {
                result = (code == 0);
            } else
            {
                result = false;
            }
        } catch (ClientProtocolException e)
        {
        } catch (IOException e)
        {
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (Exception ex)
        {
        }

        return result;
    }

    protected void deliverResult(Boolean result)
    {
        super.onPostExecute(result);
        listener.getTrackingCallback().onValidated(result, url);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return requestValidation((String[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliverResult((Boolean)result);
    }
}
