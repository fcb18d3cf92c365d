package com.renbezo.network;

public interface AdLoadCallback
{
    void onAdResponse(AdHttpResponse response);
    void onAdReady();
    void onAdDismissed();
}
