/*
 * Callbacks for custom ads; onAdLoaded receives the AdWrapper, and impressions and clicks arrive
 * with a message.
 */
package com.renbezo;

import com.renbezo.ad.AdWrapper;

public interface CustomAdListener {

  void onUserLeaveApp();

  void onAdLoaded(AdWrapper ad);

  void onAdFailed(Exception adException);

  void onAdNotLoaded(String message);

  void onAdImpression(String message);

  void onAdClick(String message);
}
