/*
 * Events that AdManager.dispatchEvent maps to methods of the listener for the current ad type.
 */
package com.renbezo.network;

public enum AdEvent {
  adDidLoad,
  adDidNotLoad,
  adDidFailToLoad,
  adWillAppear,
  adDidAppear,
  adWillDisappear,
  adDidDisappear,
  userWillLeaveApp,
  onAdImpression,
  onAdClick;
}
