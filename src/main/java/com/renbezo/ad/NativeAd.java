/*
 * A custom ad built from a response's JSON object. It records which of the headline, image and
 * icon getters the app has read, and impression tracking checks those flags through isValid. A
 * finished image download makes the loader announce the ad as loaded. A click reports two events
 * and then opens the ad's destination through the stored activity.
 */
package com.renbezo.ad;

import android.graphics.Bitmap;

import com.renbezo.AdManager;
import com.renbezo.network.ActivityHolder;
import com.renbezo.network.AdEvent;
import com.renbezo.network.AdResponse;

import org.json.JSONObject;

public class NativeAd extends AdResponse
{
    private boolean hasHeadline = false;
    private boolean hasImage = false;
    private boolean hasIcon = false;

    public NativeAd(JSONObject json)
    {
        super(json);
    }

    @Override
    public void onImageLoaded(Bitmap result, String tag)
    {
        super.onImageLoaded(result, tag);
        AdLoader.getInstance().notifyAdLoaded();
    }

    /**
     * The app calls this when its ad view is clicked: the click is reported, then the app is left
     * for the destination.
     */
    public void click()
    {
        AdManager.dispatchEvent(AdEvent.onAdClick, "Ad clicked: " + getDestinationUrl(), null, null);
        AdManager.dispatchEvent(AdEvent.userWillLeaveApp, null, null, null);
        ActivityHolder.openUrl(getDestinationUrl());
    }

    @Override
    public boolean isValid()
    {
        // Valid means the base checks pass, the headline was read, and the image or the icon was
        // read. For example, reading only the headline and the icon is enough.
        return super.isValid() && hasHeadline && (hasImage || hasIcon);
    }

    @Override
    public String getHeadline()
    {
        // The flag is set on each read and is never cleared, so a single read counts for the life
        // of the ad.
        hasHeadline = true;
        return super.getHeadline();
    }

    @Override
    public Bitmap getImage()
    {
        hasImage = true;
        return super.getImage();
    }

    @Override
    public Bitmap getIcon()
    {
        hasIcon = true;
        return super.getIcon();
    }
}
