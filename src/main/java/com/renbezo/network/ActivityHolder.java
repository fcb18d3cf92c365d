/*
 * Keeps the most recent activity behind a weak reference, so holding it does not stop the activity
 * from being collected, and opens URLs from it.
 */
package com.renbezo.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class ActivityHolder
{
    private static WeakReference activity = null;

    public static WeakReference getActivity()
    {
        return activity;
    }

    public static void setActivity(Activity _activity)
    {
        activity = new WeakReference(_activity);
    }

    public static void openUrl(String url)
    {
        // An empty destination opens nothing.
        if (url.isEmpty())
        {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If the activity has been collected, the view intent is dropped silently.
        if (activity.get() != null)
        {
            ((Activity) activity.get()).startActivity(i);
        }
    }
}
