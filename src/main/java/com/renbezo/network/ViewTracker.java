/*
 * Holds the views whose ads await impression tracking and runs the impression checker over them on
 * one background thread. Views are weak keys, so an entry disappears once its view is garbage
 * collected.
 */
package com.renbezo.network;

import android.view.View;

import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViewTracker
{
    private static ViewTracker instance = new ViewTracker();
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static final ImpressionChecker impressionChecker = new ImpressionChecker();
    private static AtomicBoolean running = new AtomicBoolean(false);

    static WeakHashMap trackedViews = new WeakHashMap();

    public static void start()
    {
        // The compare-and-set makes repeat calls schedule nothing more.
        if (running.compareAndSet(false, true))
        {
            try
            {
                // The checker runs at once and then 500 ms after each run ends.
                scheduler.scheduleWithFixedDelay(impressionChecker, 0, 500, TimeUnit.MILLISECONDS);
            } catch (Exception ex)
            {
            }
        }
    }

    public static void track(View view, AdResponse ad, AdType type)
    {
        if (view == null || ad == null)
        {
            return;
        }

        // Tracking the same view again replaces its state, which restarts its visibility timer and
        // counts.
        ad.markAppeared();
        trackedViews.put(view, new ViewState(ad, type));
    }
}
