/*
 * Ad kinds used to route both listener events and request responses.
 */
package com.renbezo.network;

public enum AdType {
  INTERSTITIAL,
  CUSTOM,
  INSTREAM
}
