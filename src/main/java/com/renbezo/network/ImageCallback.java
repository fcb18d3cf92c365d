package com.renbezo.network;

import android.graphics.Bitmap;

/**
 * Receives a downloaded bitmap together with the tag its download was started with.
 */
public interface ImageCallback
{
    void onImageLoaded(Bitmap bitmap, String tag);
}
