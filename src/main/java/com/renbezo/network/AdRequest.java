/*
 * Fills the user, device and meta parts of a request body from the DeviceInfo that AdManager held
 * when the request was built. BaseAdRequest calls these hooks and adds the placement part.
 */
package com.renbezo.network;

import android.location.Location;

import com.renbezo.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

class AdRequest extends BaseAdRequest {

  private DeviceInfo deviceInfo;

  public AdRequest(String placementName, boolean preloading, int slots) {
    super(placementName, preloading, slots);
    // Null if AdManager.init has not run; the build methods then throw NullPointerException when
    // the body is built.
    this.deviceInfo = AdManager.getDeviceInfo();
  }

  @Override
  protected JSONObject buildUser() throws JSONException {
    JSONObject user = new JSONObject();
    user.put("uuid", deviceInfo.getAndroidId());
    user.put("geo", buildGeo());
    // org.json removes a key given a null value, so gender is left out of the body; so is
    // dpidsha1, and geo whenever no location is known.
    user.put("gender", null);
    return user;
  }

  @Override
  protected JSONObject buildDevice() throws JSONException {
    JSONObject device = new JSONObject();
    device.put("dnt", deviceInfo.isAdTrackingLimited());
    device.put("ua", deviceInfo.getUserAgent());
    device.put("geo", buildGeo());
    device.put("carrier", deviceInfo.getCarrierName());
    device.put("language", deviceInfo.getLanguage());
    device.put("didsha1", deviceInfo.getHashedAndroidId());
    device.put("dpidsha1", null);
    device.put("make", deviceInfo.getManufacturer() + " " + deviceInfo.getModel());
    device.put("model", "Android");
    device.put("os", "Android");
    device.put("osv", deviceInfo.getOsVersion());
    device.put("connectiontype", deviceInfo.isNetworkConnected() ? 2 : 3);
    device.put("devicetype", 1);
    return device;
  }

  @Override
  protected JSONObject buildMeta() throws JSONException {
    JSONObject meta = new JSONObject();
    meta.put("sdkVersion", "3.0");
    meta.put("sandbox", AdManager.isSandbox());
    return meta;
  }

  /**
   * Returns null when no last location is known, so the caller's put leaves geo out; the location
   * is read afresh for user and for device.
   */
  protected JSONObject buildGeo() throws JSONException {
    JSONObject geo = new JSONObject();
    Location location = deviceInfo.getLastLocation();
    if (location == null) {
      return null;
    }
    geo.put("lng", location.getLongitude());
    geo.put("lat", location.getLatitude());
    return geo;
  }
}
