/*
 * Callbacks for interstitial ads, covering the appear and disappear stages, load failures and
 * leaving the app.
 */
package com.renbezo;

public interface InterstitialAdListener {

    void onAdWillAppear();

    void onAdFailed(Exception adException);

    void onAdNotLoaded(String message);

    void onAdDidAppear();

    void onAdWillDisappear();

    void onAdDidDisappear();

    void onUserLeaveApp();

  }
