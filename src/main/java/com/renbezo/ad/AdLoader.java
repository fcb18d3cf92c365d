/*
 * Requests one custom ad and receives the reply as its own ResponseCallback, through a single
 * shared instance. A filled reply's first ad has its "json" object turned into a NativeAd and kept
 * in a wrapper. No-fill and error replies each send one event through AdManager. The load event is
 * not sent here: notifyAdLoaded sends it later, with the kept wrapper, when NativeAd reports its
 * image loaded.
 */
package com.renbezo.ad;

import android.app.Activity;

import com.renbezo.AdManager;
import com.renbezo.network.ActivityHolder;
import com.renbezo.network.AdEvent;
import com.renbezo.network.AdHttpResponse;
import com.renbezo.network.AdRequestTask;
import com.renbezo.network.AdType;
import com.renbezo.network.ResponseCallback;

public class AdLoader implements ResponseCallback
{
    private static AdLoader instance = new AdLoader();

    public static AdLoader getInstance()
    {
        return instance;
    }

    private AdWrapper ad;
    ResponseCallback listener = this;

    public ResponseCallback getListener()
    {
        return listener;
    }

    /**
     * Asks for one custom ad. The activity is kept for opening the ad's destination on a click.
     */
    public void load(Activity activity, String placement)
    {
        // The activity is stored before the permission check, so it is replaced even when no
        // request goes out.
        ActivityHolder.setActivity(activity);
        // When AdManager refuses requests, nothing is sent and no event is dispatched.
        if (AdManager.canRequestAds())
        {
            new AdRequestTask(false, 1, AdType.CUSTOM).execute(new String[]{placement});
        }
    }

    @Override
    public void onResponse(AdHttpResponse response)
    {
        // There are three outcomes: a parse failure and a failed request both send
        // adDidFailToLoad; a successful but unfilled reply sends adDidNotLoad with the server
        // message.
        if (response.isSuccess())
        {
            if (response.isFilled())
            {
                try
                {
                    // If parsing throws, the field keeps whatever ad an earlier reply stored.
                    ad = new AdWrapper(new NativeAd(response.getAds().getJSONObject(0).getJSONObject("json")));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    AdManager.dispatchEvent(AdEvent.adDidFailToLoad, null, e, null);
                }
            } else
            {
                AdManager.dispatchEvent(AdEvent.adDidNotLoad, response.getMessage(), null, null);
            }
        } else
        {
            AdManager.dispatchEvent(AdEvent.adDidFailToLoad, null, new Exception(response.getMessage()), null);
        }
    }

    public void notifyAdLoaded()
    {
        AdManager.dispatchEvent(AdEvent.adDidLoad, null, null, ad);
    }
}
