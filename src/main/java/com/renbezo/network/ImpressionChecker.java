/*
 * Runs on the view tracker's schedule over every tracked view. For each view it checks visibility,
 * starts a timer, and after one second of tracking sends the ad's tracker requests. A view leaves
 * the map when its ad has no pending tracker and all of its trackers are registered. A custom ad
 * also leaves once the timer is up if the app never read the required fields. ViewState carries
 * the timer and the per-tracker counts between runs.
 */
package com.renbezo.network;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.renbezo.AdManager;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class ImpressionChecker implements Runnable
{
    static void checkImpression(View view, ViewState state)
    {
        // While a tracker request is in flight, visibility is not sampled.
        if (state.ad.hasPendingTracker())
        {
            return;
        }

        // In-stream ads need 50% of their area on screen and custom ads need 90%. Other formats
        // never start the timer.
        switch (state.format)
        {
            case INSTREAM:
                if (isVisibleEnough(view, 50.0d))
                {
                    markVisibleStart(state);
                }
                break;
            case CUSTOM:
                if (isVisibleEnough(view, 90.0d))
                {
                    markVisibleStart(state);
                }
                break;
            default:
                break;
        }
    }

    static void sendPendingRequests(ViewState state)
    {
        for (Map.Entry entry : (Set<Map.Entry>) state.ad.getTrackers().entrySet())
        {
            String url = (String) entry.getKey();

            // A tracker is marked sent without a request when its map value is nonzero or its
            // count is above 2. Otherwise a validation request goes out and the tracker is marked
            // pending. Counts 0, 1 and 2 each send a request, so a tracker is requested at most
            // three times before count 3 marks it sent.
            if (((Integer) state.impressionCounts.get(url)).intValue() > 2 || ((Integer) entry.getValue()).intValue() != 0)
            {
                state.ad.markTrackerSent(url);
            } else
            {
                new ValidationTask(state.ad, url).execute(new String[]{url});
                state.ad.markTrackerPending(url);
            }

            state.impressionCounts.put(url, ((Integer) state.impressionCounts.get(url)) + 1);
        }
    }

    static boolean isVisibleEnough(View view, double percentVisible)
    {
        if (view == null || view.getVisibility() != View.VISIBLE)
        {
            return false;
        }

        // A view wholly off screen has no visible rect and counts as 0% visible.
        Rect screenRect = new Rect();
        if (!view.getGlobalVisibleRect(screenRect))
        {
            return false;
        }

        // For example, a 200×100 view showing a 200×90 rect gives 18000 × 100 / 20000 = 90, which
        // passes the 90% test. Integer division truncates, so 17999 gives 89, which fails.
        int visibleViewArea = screenRect.height() * screenRect.width();
        int totalViewArea = view.getHeight() * view.getWidth();

        long percent;

        if (totalViewArea > 0)
        {
            percent = (visibleViewArea * 100) / totalViewArea;
        } else
        {
            percent = 0;
        }

        return percent >= percentVisible;
    }

    static boolean canTrackImpression(ViewState state)
    {
        if (state.format == AdType.CUSTOM
                && !state.ad.isValid())
        {
            AdManager.dispatchEvent(AdEvent.onAdImpression, "Could not track impression because you haven't used required fields: Image/Icon, Headline.", null, null);
            return false;
        }

        return true;
    }

    static void markVisibleStart(ViewState state)
    {
        // Only the first qualifying sample sets the time. A later drop in visibility does not
        // reset it.
        if (state.firstVisibleTime == 0)
        {
            state.firstVisibleTime = SystemClock.uptimeMillis();
        }
    }

    static boolean isVisibleLongEnough(ViewState state)
    {
        // The one-second wait is measured on the uptime clock from that first qualifying sample.
        return !state.ad.hasPendingTracker()
               && state.firstVisibleTime != 0
               && SystemClock.uptimeMillis() - state.firstVisibleTime >= 1000;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run()
    {
        Iterator it = ViewTracker.trackedViews.entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry<View, ViewState> entry = (Map.Entry<View, ViewState>) it.next();
            View viewKey = entry.getKey();
            ViewState viewState = entry.getValue();

            // An ad that is done with all its trackers is dropped from tracking.
            if (!viewState.ad.hasPendingTracker()
                && viewState.ad.allTrackersRegistered())
            {
                try
                {
                    it.remove();
                } catch (ConcurrentModificationException ex)
                {
                }
            } else
            {
                checkImpression(viewKey, viewState);

                if (isVisibleLongEnough(viewState))
                {
                    // A custom ad that fails validation is removed rather than retried, after its
                    // failure event is sent.
                    if (canTrackImpression(viewState))
                    {
                        sendPendingRequests(viewState);
                    } else
                    {
                        try
                        {
                            it.remove();
                        } catch (ConcurrentModificationException ex)
                        {
                        }
                    }
                }
            }
        }
    }
}
