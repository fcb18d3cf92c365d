/*
 * Parses one ad object into display fields, image assets and impression trackers, and records the
 * ad's display state. The constructor rejects objects missing any required AdField key, then
 * parses each known key; IMAGE and ICON_IMAGE start background image loads that report back
 * through onImageLoaded, and TRACKERS keeps the impression tracker URLs. Tracker progress is kept
 * per URL as 0 (not sent), 1 (pending) or 2 (registered), set by the mark methods and onValidated,
 * and onValidated sends the impression event when every tracker has reached 2.
 */
package com.renbezo.network;

import android.graphics.Bitmap;

import com.renbezo.AdManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse implements ImageCallback, ResultCallback {

  private String headline;
  private String subHeadline;
  private String destinationUrl;
  private String iconUrl;
  private String ctaText;
  private String imageUrl;
  private int imageWidth;
  private int imageHeight;
  private int iconWidth;
  private int iconHeight;
  private Bitmap image;
  private Bitmap icon;
  private AssetState imageState;
  private AssetState iconState;
  private boolean valid = false;
  private boolean appeared = false;
  private boolean disappeared = false;
  /**
   * Keys are tracker URLs and values the 0/1/2 states; a URL listed twice is kept once.
   */
  private HashMap trackers = new HashMap();
  /**
   * Both callbacks are this object, exposed through the getters so other code can report image
   * loads and tracking results back to this response.
   */
  private ImageCallback assetCallback = this;
  private ResultCallback trackingCallback = this;

  public AdResponse(JSONObject response) {
    if (hasRequiredKeys(response)) {
      this.valid = true;
      Iterator<String> keys = response.keys();
      while (keys.hasNext()) {
        String k = keys.next();
        try {
          AdField field = AdField.fromKey(k);
          String value = response.getString(k);
          this.parseField(field, value);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } else {
      throw new IllegalArgumentException("JSONObject is not valid!");
    }
  }

  /**
   * Example: keys headline, image and destinationUrl lack trackers, so the constructor throws.
   */
  private boolean hasRequiredKeys(JSONObject json) {
    Iterator<String> keys = json.keys();
    Set<String> jsonKeys = new HashSet<String>();
    while (keys.hasNext()) {
      jsonKeys.add(keys.next());
    }
    return jsonKeys.containsAll(AdField.requiredKeys);
  }

  private void parseField(AdField field, String value) {
    try {
      // Unknown keys map to a null field and are ignored.
      if (field == null) return;
      switch (field) {
        case HEADLINE:
          this.headline = value;
          break;
        case SUB_HEADLINE:
          this.subHeadline = value;
          break;
        case DESTINATION_URL:
          this.destinationUrl = value;
          break;
        case CTA_TEXT:
          this.ctaText = value;
          break;
        case IMAGE:
          JSONObject imageJson = new JSONObject(value);
          this.imageUrl = (String) imageJson.get("url");
          // The casts need whole-number JSON values; a fractional width fails and is reported as
          // an invalid value.
          this.imageHeight = (Integer) imageJson.get("height");
          this.imageWidth = (Integer) imageJson.get("width");
          this.imageState = AssetState.LOADING;
          // The tag must match the one onImageLoaded checks; the state stays LOADING until that
          // callback arrives.
          ImageLoadTask imageTask = new ImageLoadTask(this, "IMAGE");
          imageTask.execute(new String[]{this.imageUrl});
          break;
        case ICON_IMAGE:
          JSONObject iconJson = new JSONObject(value);
          this.iconUrl = (String) iconJson.get("url");
          this.iconHeight = (Integer) iconJson.get("height");
          this.iconWidth = (Integer) iconJson.get("width");
          this.iconState = AssetState.LOADING;
          ImageLoadTask iconTask = new ImageLoadTask(this, "ICON");
          iconTask.execute(new String[]{this.iconUrl});
          break;
        case TRACKERS:
          JSONArray trackers = new JSONArray(value);
          for (int i = 0; i < trackers.length(); i++) {
            // Only impression trackers are kept, each starting at 0; other types are dropped.
            if (trackers.getJSONObject(i).getString("type").equals("impression")) {
              this.trackers.put(trackers.getJSONObject(i).getString("url"), 0);
            }
          }
          break;
        default:
          break;
      }
    } catch (Exception e) {
      throw new IllegalArgumentException("JSONObject key (" + value + ") has an invalid value.");
    }

  }

  @Override
  public void onImageLoaded(Bitmap bitmap, String tag) {
    // Tags other than IMAGE and ICON change nothing.
    if (tag.equals("IMAGE")) {
      this.image = bitmap;
      imageState = AssetState.READY;
    }
    else if (tag.equals("ICON")) {
      this.icon = bitmap;
      iconState = AssetState.READY;
    }
  }

  @Override
  public void onValidated(Boolean success, String url) {
    // Example: with trackers a=2 and b=1, success for b makes both 2 and fires the impression
    // event; a failure for b puts it back to 0.
    if (success) {
      trackers.put(url, 2);
      if (this.allTrackersRegistered()) {
        AdManager.dispatchEvent(AdEvent.onAdImpression, "Registered Ad impression successfully", null, null);
      }
    } else {
      trackers.put(url, 0);
    }
  }

  public void markTrackerPending(String url) {
    trackers.put(url, 1);
  }

  public boolean isValid() {
    return valid;
  }

  public void markAppeared() {
    this.appeared = true;
  }

  /**
   * Unlike onValidated, this sets 2 without checking for or sending the impression event.
   */
  public void markTrackerSent(String url) {
    trackers.put(url, 2);
  }

  public void markDisappeared() {
    this.disappeared = true;
  }

  public String getHeadline() {
    return headline;
  }

  public String getDestinationUrl() {
    return destinationUrl;
  }

  public String getCtaText() {
    return ctaText;
  }

  public boolean isImageReady() {
    return this.imageState == AssetState.READY;
  }

  /**
   * iconState stays null when the ad has no iconImage key, so this is false then as well as while
   * loading.
   */
  public boolean isIconReady() {
    return this.iconState == AssetState.READY;
  }

  public boolean hasAppeared() {
    return appeared;
  }

  public boolean hasDisappeared() {
    return disappeared;
  }

  public int getImageWidth() {
    return imageWidth;
  }

  public int getImageHeight() {
    return imageHeight;
  }

  public int getIconWidth() {
    return iconWidth;
  }

  public int getIconHeight() {
    return iconHeight;
  }

  public Bitmap getImage() {
    return image;
  }

  public Bitmap getIcon() {
    return icon;
  }

  public ImageCallback getAssetCallback() {
    return assetCallback;
  }

  public ResultCallback getTrackingCallback() {
    return trackingCallback;
  }

  public HashMap getTrackers() {
    return trackers;
  }

  /**
   * An empty map counts as not registered, so an ad with no impression trackers never reports all
   * registered.
   */
  public boolean allTrackersRegistered() {
    if (trackers.isEmpty()) {
      return false;
    }

    for (Object e : trackers.entrySet()) {
      Map.Entry<String, Integer> entry = (Map.Entry) e;
      if (entry.getValue() == 0 || entry.getValue() == 1) {
        return false;
      }
    }
    return true;
  }

  public boolean hasPendingTracker() {
    for (Object e : trackers.entrySet()) {
      Map.Entry<String, Integer> entry = (Map.Entry) e;
      if (entry.getValue() == 1) {
        return true;
      }
    }
    return false;
  }

}
