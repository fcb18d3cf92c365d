/*
 * Builds the JSON body of an ad request: subclasses supply the user, device and meta objects, and
 * this class adds the placement name, the slot count and the preloading flag. toEntity serialises
 * a freshly built body into an HTTP entity with content type application/json each time it is
 * called.
 */
package com.renbezo.network;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseAdRequest {
  private String placementName;
  private boolean preloading;
  private int slots;

  BaseAdRequest(String placementName, boolean preloading, int slots) {
    this.placementName = placementName;
    this.preloading = preloading;
    this.slots = slots;
  }

  /**
   * Hooks run in the order user, device, meta; a JSONException from any of them is rethrown
   * unchecked, so it surfaces from toEntity.
   */
  private JSONObject buildJson() {
    try {
      JSONObject body = new JSONObject();
      body.put("user", buildUser());
      body.put("device", buildDevice());
      body.put("meta", buildMeta());
      JSONObject placement = new JSONObject();
      placement.put("name", placementName);
      placement.put("slots", slots);
      body.put("placement", placement);
      body.put("preloading", preloading);
      return body;
    } catch (JSONException err) {
      throw sneakyRethrow(err);
    }
  }

  protected abstract JSONObject buildUser() throws JSONException;

  protected abstract JSONObject buildDevice() throws JSONException;

  protected abstract JSONObject buildMeta() throws JSONException;

  /**
   * The JSON is sent as UTF-8.
   */
  protected StringEntity toEntity() {
    try {
      return new StringEntity(buildJson().toString(), "application/json", "UTF-8");
    } catch (UnsupportedEncodingException err) {
      throw sneakyRethrow(err);
    }
  }

  // Rethrows a checked exception unchanged, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
