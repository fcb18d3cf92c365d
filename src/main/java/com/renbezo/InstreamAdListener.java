/*
 * Callbacks for instream ads; AdManager calls them while INSTREAM is the routed type.
 */
package com.renbezo;

public interface InstreamAdListener {

  void onUserLeaveApp();

  void onAdLoaded();

  void onAdFailed(Exception adException);

  void onAdNotLoaded(String message);
}
