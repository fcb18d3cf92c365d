/*
 * Holds the NativeAd built from a filled response so it can be handed to the app with the load
 * event.
 */
package com.renbezo.ad;

public class AdWrapper
{
    private boolean loaded = true;
    private NativeAd nativeAd;

    public AdWrapper(NativeAd nativeAd)
    {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd()
    {
        return nativeAd;
    }
}
