/*
 * Wraps a raw HTTP response and turns its JSON body into fields once parse is called; until then
 * every getter returns its default. parse reads message and code for any status, and reads the
 * fill data only for a 200 response marked as filled.
 */
package com.renbezo.network;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdHttpResponse {

  private JSONObject placement;
  private JSONArray ads;
  private HttpResponse response;
  private boolean success = false;
  private boolean filled = false;
  private String html;
  private int code;
  private String message;


  private AdHttpResponse(HttpResponse response) {
    this.response = response;
  }

  public static AdHttpResponse from(HttpResponse response) {
    return new AdHttpResponse(response);
  }

  /**
   * Any failure, such as a body that is not JSON, a missing message or code, or an empty ads
   * array, is rethrown unchanged for AdRequestTask to catch. Example: a 500 with valid JSON leaves
   * success and filled false but still sets message.
   */
  public void parse() {
    try {
      String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
      JSONObject body = new JSONObject(responseString);
      this.success = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
      this.message = body.getString("message");
      this.code = body.getInt("code");
      if (this.success) {
        this.filled = body.getBoolean("isFilled");
        if (this.filled) {
          this.placement = body.getJSONObject("placement");
          this.ads = body.getJSONArray("ads");
          // Only the first ad's html is kept here; the whole array stays available from getAds.
          this.html = ads.getJSONObject(0).getString("html");
        }
      }
    } catch (Throwable err) {
      throw sneakyRethrow(err);
    }
  }

  public boolean isSuccess() {
    return success;
  }

  public boolean isFilled() {
    return filled;
  }

  public String getHtml() {
    return html;
  }

  public JSONObject getPlacement() {
    return placement;
  }

  public String getMessage() {
    return message;
  }

  public JSONArray getAds() {
    return ads;
  }

  // Rethrows a checked exception unchanged, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
