/*
 * Drives a single full-screen HTML interstitial: load or show asks for one ad through
 * AdRequestTask, onAdResponse receives the result, and a filled ad is either cached for a later
 * show or, if a show is waiting, added at once as an InterstitialWebView over the activity's
 * content view. The singleton keeps the cached response, the web view and a pending-show flag. The
 * static state field gates requests so that only READY starts a new one. Closing, dismissing or
 * leaving through a link removes or destroys the web view, and reset returns everything to READY
 * with no cached ad.
 */
package com.a.a.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.renbezo.AdManager;
import com.renbezo.network.ActivityHolder;
import com.renbezo.network.AdEvent;
import com.renbezo.network.AdHttpResponse;
import com.renbezo.network.AdLoadCallback;
import com.renbezo.network.AdRequestTask;
import com.renbezo.network.AdType;
import com.renbezo.network.AssetState;

public class InterstitialManager implements AdLoadCallback {

    private InterstitialWebView webView = null;
    private AdHttpResponse response = null;
    /**
     * Set when show is called before an ad has arrived, so that onAdResponse displays the ad as
     * soon as it is filled instead of only caching it.
     */
    private boolean showPending = false;

    private static InterstitialManager instance = new InterstitialManager();
    /**
     * Starts as this manager, so the close path in onCloseRequested ends in onAdDismissed below.
     */
    private AdLoadCallback delegate = this;

    /**
     * Static and shared by all calls. It becomes LOADING while a request runs or an ad is on
     * screen, and only reset or an unshown fill puts it back to READY.
     */
    private static AssetState state = AssetState.READY;

    /**
     * Does nothing unless ads may be requested and state is READY, so a second load or show during
     * a request never starts a duplicate one. The task asks for one interstitial; preloading is
     * true only when called from load.
     */
    private void requestLoad(String placement, boolean preloading) {
        if (AdManager.canRequestAds()) {
            switch (state) {
                case READY:
                    state = AssetState.LOADING;
                    AdRequestTask task = new AdRequestTask(preloading, 1, AdType.INTERSTITIAL);
                    task.execute(new String[]{placement});
                    break;

                default:
                    break;
            }
        }
    }

    public static InterstitialManager getInstance() {
        return instance;
    }

    private void showAd() {

        // Returns before any appear event is sent when no activity is held, leaving the response
        // cached.
        if (ActivityHolder.getActivity() == null)
            return;

        Activity activity = (Activity) ActivityHolder.getActivity().get();

        AdManager.dispatchEvent(AdEvent.adWillAppear, null, null, null);

        webView = new InterstitialWebView(activity);
        webView.loadHtml(response.getHtml());

        // Adding to the activity's root content view draws the ad over the app's own layout
        // without starting a new activity.
        ViewGroup vg = activity.findViewById(android.R.id.content);
        vg.addView(webView);

        AdManager.dispatchEvent(AdEvent.adDidAppear, null, null, null);
    }

    @Override
    public void onCloseRequested() {
        AdManager.dispatchEvent(AdEvent.adWillDisappear, null, null, null);
        // The parent is looked up rather than assumed because the view may already be detached;
        // after removing it, the delegate's onAdDismissed destroys it and resets.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        delegate.onAdDismissed();
    }

    /**
     * READY with a cached response shows the ad at once and moves to LOADING while it is on screen.
     * READY without one marks the show pending and requests an ad. LOADING only marks the show
     * pending.
     */
    public void show(Activity activity, String placement) {
        if (AdManager.canRequestAds()) {
            switch (state) {
                case READY:
                    // Stored before any request, so showAd can find the activity whether it runs
                    // now or later from onAdResponse.
                    ActivityHolder.setActivity(activity);
                    if (response == null) {
                        showPending = true;
                        requestLoad(placement, false);
                    } else {
                        state = AssetState.LOADING;
                        showAd();
                    }
                    break;

                case LOADING:
                    showPending = true;
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onAdResponse(AdHttpResponse response) {
        // A failed request and an unfilled one send different events, but both reset, which also
        // clears any pending show so the next call starts fresh.
        if (response.isSuccess()) {
            if (response.isFilled()) {
                if (showPending) {
                    this.response = response;
                    // With a show waiting, the ad is displayed at once and state stays LOADING
                    // while it is on screen; it returns to READY only through reset on dismissal
                    // or a link.
                    showAd();
                    AdManager.dispatchEvent(AdEvent.adDidLoad, null, null, null);
                } else {
                    this.response = response;
                    AdManager.dispatchEvent(AdEvent.adDidLoad, null, null, null);
                    // With no show waiting, the response is cached and state returns to READY, so
                    // a later show displays it without a new request.
                    state = AssetState.READY;
                }

            } else {
                AdManager.dispatchEvent(AdEvent.adDidNotLoad, response.getMessage(), null, null);
                reset();
            }
        } else {
            AdManager.dispatchEvent(AdEvent.adDidFailToLoad, null, new Exception(response.getMessage()), null);
            reset();
        }
    }

    public void load(String placement) {
        requestLoad(placement, true);
    }

    @Override
    public void onAdDismissed() {
        AdManager.dispatchEvent(AdEvent.adDidDisappear, null, null, null);
        // Destroys the view after onCloseRequested has detached it; reset then drops the cached
        // response, so the next show must request a new ad.
        webView.destroy();
        reset();
    }

    public void openExternalUrl(String url) {
        AdManager.dispatchEvent(AdEvent.userWillLeaveApp, null, null, null);

        // Leaving the app tears the ad down completely before opening the link, so no interstitial
        // remains when the user comes back.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        webView.destroy();

        ActivityHolder.openUrl(url);
        reset();
    }

    public AdLoadCallback getDelegate() {
        return delegate;
    }

    /**
     * Nulls the web view without detaching or destroying it; the callers above do both first.
     */
    public void reset() {
        response = null;
        webView = null;
        showPending = false;
        state = AssetState.READY;
    }
}
