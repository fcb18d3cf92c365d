/*
 * Runs one ad request off the main thread and hands the parsed result to the loader for its ad
 * type. doInBackground builds the JSON body through AdRequestFactory, posts it with the app key as
 * Authorization, and parses the reply; onPostExecute then routes the result by the adType given to
 * the constructor, not by AdManager's current type.
 */
package com.renbezo.network;

import android.os.AsyncTask;

import com.renbezo.AdManager;
import com.renbezo.ad.AdLoader;
import com.a.a.interstitial.InterstitialManager;
import com.a.a.nativead.NativeAdLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;

public class AdRequestTask extends AsyncTask {

  protected boolean preloading;
  protected int slots;
  /**
   * One client per task; sendRequest shuts it down and clears it afterwards, so each task sends
   * one request.
   */
  protected HttpClient httpClient = HttpClientFactory.createClient();
  protected AdType adType;

  public AdRequestTask(boolean preloading, int slots, AdType adType) {
    this.preloading = preloading;
    this.slots = slots;
    this.adType = adType;
  }

  protected AdHttpResponse sendRequest(String... params) {
    AdHttpResponse response = null;
    try {
      AdRequest adRequest = AdRequestFactory.create(params[0], this.preloading, this.slots);
      HttpPost request = new HttpPost(AdConfig.getEndpointUrl());
      request.addHeader("Content-Type", "application/json");
      request.addHeader("Authorization", AdManager.getAppKey());
      request.setEntity(adRequest.toEntity());
      HttpResponse httpResponse = httpClient.execute(request);
      response = AdHttpResponse.from(httpResponse);
      response.parse();
    } catch (Exception e) {
      response = null;
      AdManager.dispatchEvent(AdEvent.adDidFailToLoad, null, e, null);
      if (adType == AdType.INTERSTITIAL) {
        InterstitialManager.getInstance().reset();
      }
    } finally {
      if (httpClient != null) {
        ClientConnectionManager conman = httpClient.getConnectionManager();
        if (conman != null)
          conman.shutdown();
        httpClient = null;
      }
    }
    return response;
  }

  protected void deliverResponse(AdHttpResponse response) {
    super.onPostExecute(response);
    // Non-200 and unfilled responses are still delivered; only a failed send or parse yields null.
    if (response != null) {
      switch (adType) {
        case INTERSTITIAL:
          InterstitialManager.getInstance().getDelegate().onAdResponse(response);
          break;
        case INSTREAM:
          NativeAdLoader.getInstance().getDelegate().onResponse(response);
          break;
        case CUSTOM:
          AdLoader.getInstance().getListener().onResponse(response);
          break;
      }
    }
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // params[0] is the placement name; the cast needs the task to be executed with an actual
    // String array.
    return this.sendRequest((String[]) params);
  }

  @Override
  protected void onPostExecute(Object response) {
    this.deliverResponse((AdHttpResponse) response);
  }
}
