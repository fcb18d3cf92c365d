/*
 * Represents one native ad built from an ad JSON object, with colour strings taken from the
 * placement JSON and a clicked flag that the renderer reads. When an image finishes loading, it
 * notifies the shared AdAdapter so the row is redrawn with the asset in place of the placeholder.
 */
package com.a.a.nativead;

import android.graphics.Bitmap;

import com.renbezo.network.AdResponse;
import com.renbezo.network.ImageCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAd extends AdResponse implements ImageCallback {

    private String ctaColor;
    private String ctaTextColor;
    private String backgroundColor;
    private String borderColor;
    private String headerTextColor;

    private boolean clicked = false;

    public NativeAd(JSONObject object, JSONObject placement) {
        super(object);
        readColors(placement);
    }

    private void readColors(JSONObject placement) {
        try {
            // All five colours are read in one try block. A missing key stops reading there and
            // leaves that colour and every later one null, but the ad is still created.
            ctaColor = placement.getString("ctaColor");
            ctaTextColor = placement.getString("ctaTextColor");
            backgroundColor = placement.getString("backgroundColor");
            borderColor = placement.getString("borderColor");
            headerTextColor = placement.getString("headerTextColor");
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public void markClicked() {
        // The private flag is only ever set to true, so once clicked the ad is always rendered
        // collapsed.
        this.clicked = true;
    }

    public boolean isClicked() {
        return clicked;
    }

    /*
     * Ad asset is ready.
     * Notify AdAdapter to display it.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, String tag) {
        super.onImageLoaded(bitmap, tag);
        AdAdapter.getInstance().notifyDataSetChanged();
    }

    public String getHeaderTextColor() {
        return headerTextColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getCtaTextColor() {
        return ctaTextColor;
    }

    public String getCtaColor() {
        return ctaColor;
    }
}
