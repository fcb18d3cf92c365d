/*
 * Downloads one image URL on a background thread and decodes it into a Bitmap. On the main thread,
 * it hands the result and the task's tag to the asset callback of the ad that started it.
 */
package com.renbezo.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageLoadTask extends AsyncTask
{
    AdResponse listener =  null;
    String tag;

    ImageLoadTask(AdResponse _listener, String _tag)
    {
        listener = _listener;
        tag = _tag;
    }

    /**
     * Only the first parameter is used. A failed connection or read gives null, as does data the
     * decoder cannot read.
     */
    protected Bitmap downloadBitmap(String... params)
    {
        Bitmap bmp = null;
        try
        {
            URL url = new URL(params[0]);

            URLConnection connection = url.openConnection();
            connection.connect();

            InputStream in = connection.getInputStream();
            BufferedInputStream buffStream = new BufferedInputStream(in);
            bmp = BitmapFactory.decodeStream(buffStream);
            buffStream.close();
            in.close();
        }
        catch (IOException e)
        {
        }

        return bmp;
    }

    protected void deliverBitmap(Bitmap result)
    {
        // Also called with null, so the callback must handle a missing bitmap. The tag field is
        // reported here.
        listener.getAssetCallback().onImageLoaded(result, tag);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return downloadBitmap((String[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        deliverBitmap((Bitmap)result);
    }
}
