/*
 * Callbacks for an ad request's reply and for its close and dismiss steps.
 */
package com.renbezo.network;

public interface AdLoadCallback
{
    void onAdResponse(AdHttpResponse response);
    void onCloseRequested();
    void onAdDismissed();
}
