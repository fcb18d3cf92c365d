package com.renbezo.network;

import android.graphics.Bitmap;

/**
 * Receives a downloaded bitmap together with the URL it came from.
 */
public interface ImageCallback
{
    void onImageLoaded(Bitmap bitmap, String url);
}
