/*
 * Per-view tracking data: the ad, its format, when it first became visible enough (0 means not
 * yet), and how many passes each tracker URL has been through.
 */
package com.renbezo.network;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ViewState
{
    final AdResponse ad;
    long firstVisibleTime;
    Map impressionCounts;
    AdType format;

    ViewState(AdResponse _ad, AdType _format)
    {
        ad = _ad;
        firstVisibleTime = 0;
        impressionCounts = new HashMap();
        format = _format;

        // Counts start at 0 only for the trackers the ad has when this state is built. The checker
        // reads a count for each tracker URL it iterates.
        for (Map.Entry entry : (Set<Map.Entry>) ad.getTrackers().entrySet())
        {
            impressionCounts.put(entry.getKey(), 0);
        }
    }
}
